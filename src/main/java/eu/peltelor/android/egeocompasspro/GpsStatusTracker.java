/*
 * Listens for GPS status events and writes the results straight into fields of the
 * LineationImageView it was built with. Those results are the time to first fix, the number of
 * satellites seen and used in a fix, and a started/stopped flag. Nothing happens while that view
 * has no location manager.
 */
package eu.peltelor.android.egeocompasspro;

import android.location.GpsSatellite;
import android.location.GpsStatus;

/**
 * Tracks {@link GpsStatus} to get information about {@link GpsSatellite}.
 */
final class GpsStatusTracker implements GpsStatus.Listener {

	/**
	 * The compass sensor.
	 */
	final LineationImageView sensor;

	/**
	 * Description of the Constructor
	 *
	 * @param sensor  The sensor
	 */
    GpsStatusTracker(LineationImageView sensor) {
        this.sensor = sensor;

    }

	/**
	 * {@inheritDoc}
	 */
	public final void onGpsStatusChanged(int eventId) {
		if (sensor.locationManager != null) {
			// The previous GpsStatus is passed back so the manager can refill it, and the returned
			// object replaces the field either way.
			sensor.gpsStatus = sensor.locationManager.getGpsStatus(sensor.gpsStatus);
			switch (eventId) {
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					sensor.timeToFirstFix = sensor.gpsStatus.getTimeToFirstFix();
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// Both counters restart at zero on every satellite event, so they reflect only
					// the latest list; e.g. 8 satellites with 5 used in the fix give nbSat 8 and
					// nbSatFix 5.
					sensor.nbSat = 0;
					sensor.nbSatFix = 0;
					for (GpsSatellite it : sensor.gpsStatus.getSatellites()) {
						sensor.nbSat++;
						if (it.usedInFix()) {
							sensor.nbSatFix++;
						}

					}
					break;
				case GpsStatus.GPS_EVENT_STARTED:
					sensor.gpsFixed = true;
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					sensor.gpsFixed = false;
					break;
				default:
					break;
			}
		}
	}
		
}
