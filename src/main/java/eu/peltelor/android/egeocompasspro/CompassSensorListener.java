/*
 * Folds each sensor reading's first value into the range -180 to 180 and stores it in the owning
 * activity's declination field, so a reading of 270 becomes -90.
 */
package eu.peltelor.android.egeocompasspro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class CompassSensorListener implements SensorEventListener {

  final EGEOCompassPro owner;

  CompassSensorListener(EGEOCompassPro owner) {
    this.owner = owner;
  }

  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    // no-op
  }

  @Override
  public final void onSensorChanged(SensorEvent event) {
    float heading = event.values[0];

    float previousHeading = owner.declination;

    // Normalize the heading to the range [-180, 180].
    while (heading < -180) {
      heading += 360;
    }
    // The bounds are inclusive: 180 and -180 pass through unchanged, and 540 takes one pass to
    // become 180.
    while (heading > 180) {
      heading -= 360;
    }

    owner.declination = heading;
  }
}
