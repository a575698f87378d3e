package eu.peltelor.android.egeocompasspro;

import android.content.Context;
import android.location.Location;
import android.os.Vibrator;
import android.view.View;

/**
 * On click, saves a "normal" dip measurement including pitch from the sensor view, then vibrates
 * and refreshes the status view.
 */
final class PitchDipSaveListener implements View.OnClickListener {

  final DipsWithPitch owner;

  /**
   * Constructor.
   */
  PitchDipSaveListener(DipsWithPitch owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    // A NumberFormatException anywhere below skips the vibration and refresh.
    try {
      // Saves a dip measurement with latitude, longitude, magnetic
      // declination, altitude, accuracy and system time. Without a location,
      // the missing values are zero.
      owner.sensorView.initDipValues();

      Location gpsLoc = owner.sensorView.getLocation();
      int dip = (int) owner.sensorView.getDip();
      int angle = (int) owner.sensorView.getDipAngle();
      int strike = (int) owner.sensorView.getStrike();
      // Unlike DipSaveListener, pitch is stored here; all four values are truncated toward zero,
      // e.g. -12.7 becomes -12.
      int pitch = (int) owner.sensorView.getPitch();
      long time = System.currentTimeMillis();
      if (gpsLoc != null) {
        owner.settings.insertMeasurementAutoId(dip, angle, pitch, strike,
            "dip",
            "normal", owner.sensorView
                .getLatitude(), owner.sensorView.getLongitude(), owner.sensorView
                .getDeclination(), owner.sensorView.getAltitude(), owner.sensorView
                .getAccuracy(), "", time,
            "-", owner.projectName);
      } else {
        owner.settings.insertMeasurementAutoId(dip, angle, pitch, strike,
            "dip",
            "normal",
            0, 0, owner.sensorView
            .getDeclination(), 0, 0, "", time,
            "-", owner.projectName);
      }

      // Measurement saved. Provide a little vibrate feedback.
      Vibrator vibrator = (Vibrator) owner.getSystemService(
          Context.VIBRATOR_SERVICE);
      // Vibrate 100 milliseconds.
      vibrator.vibrate(100);
      // This path gives vibration only, with no sound or toast.
      owner.statusView.loadLastDipMeasurement();
    } catch (NumberFormatException e) {
      // Ignored.
    }
  }

}
