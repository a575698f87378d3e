/*
 * Copies four values from a LineationImageView when it is constructed, so later changes to that
 * view leave them unchanged. getValue then returns them by key.
 */
package eu.peltelor.android.egeocompasspro;

/**
 * Makes a copy of the sensor status.
 */
final class SensorSnapshot {

   /**
    * Values.
    */
   private double[] values;

   /**
    * The compass sensor.
    */
   final LineationImageView sensor;

   /**
    * Constructor.
    *
    * @param sensor  The compass sensor to watch
    */
    public SensorSnapshot(LineationImageView sensor) {
        this.sensor = sensor;
        values = new double[4];
        values[0] = sensor.lineation;
        values[1] = sensor.lineationAngle;
        values[2] = sensor.strike;
        values[3] = sensor.pitch;
    }

	/**
	 * Gets a value of the SensorSnapshot object
	 *
	 * @param key  DIP, DIPANGLE, STRIKE or PITCH
	 * @return     The stored value, 0 for any other key
	 */
    public final double getValue(String key) {
        double result = 0;
        // Each check overwrites result only on a match, so any other key leaves the initial 0;
        // e.g. STRIKE returns the strike captured at construction.
        result = key == "DIP" ? values[0] : result;
        result = key == "DIPANGLE" ? values[1] : result;
        result = key == "STRIKE" ? values[2] : result;
        result = key == "PITCH" ? values[3] : result;
        return result;
    }
}
