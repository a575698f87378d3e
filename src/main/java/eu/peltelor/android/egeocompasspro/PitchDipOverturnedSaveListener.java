/*
 * On a long press, saves the sensor view's dip, dip angle, pitch and strike as an "overturned"
 * measurement for the owner's project, then vibrates, plays a click, shows a toast and refreshes
 * the status view. Unlike the plain dip version, the pitch column holds a measured value.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.Context;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

final class PitchDipOverturnedSaveListener implements View.OnLongClickListener {

  final DipsWithPitch owner;

  /**
   * Constructor.
   */
  PitchDipOverturnedSaveListener(DipsWithPitch owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onLongClick(View view) {
    // If a NumberFormatException occurs, the later steps are skipped and the press is still
    // reported as handled.
    try {
      owner.sensorView.initDipValues();

      Location gpsLoc = owner.sensorView.getLocation();
      // Each cast truncates toward zero: a pitch of -30.8 becomes -30, and a strike of 359.6
      // becomes 359.
      int dip = (int) owner.sensorView.getDip();
      int angle = (int) owner.sensorView.getDipAngle();
      int strike = (int) owner.sensorView.getStrike();
      int pitch = (int) owner.sensorView.getPitch();
      long time = System.currentTimeMillis();
      if (gpsLoc != null) {
        owner.settings.insertMeasurementAutoId(dip, angle, pitch, strike,
            "dip",
            "overturned", owner.sensorView
                .getLatitude(), owner.sensorView.getLongitude(), owner.sensorView
                .getDeclination(), owner.sensorView.getAltitude(), owner.sensorView
                .getAccuracy(), "", time,
            "-", owner.projectName);
      } else {
        // Without a location, latitude, longitude, altitude and accuracy go in as 0, while
        // declination still comes from the sensor view.
        owner.settings.insertMeasurementAutoId(dip, angle, pitch, strike,
            "dip",
            "overturned",
            0, 0, owner.sensorView
            .getDeclination(), 0, 0, "", time,
            "-", owner.projectName);
      }

      // Measurement saved. Provide a little audio/vibrate feedback.
      Vibrator vibrator = (Vibrator) owner.getSystemService(
          Context.VIBRATOR_SERVICE);
      MediaPlayer snd = MediaPlayer.create(owner.context,
          R.raw.button16);
      // Vibrate 100 milliseconds.
      vibrator.vibrate(100);
      snd.setVolume(.5f, .5f);
      // The player frees itself once the click has played.
      snd.setOnCompletionListener(MediaPlayer::release);
      // Play soft click sound.
      snd.start();
      // Tell user measurement was saved.
      String message = owner
          .getString(R.string.dips_measure_saved_overturned);
      Toast.makeText(owner.getBaseContext(), message,
          Toast.LENGTH_SHORT).show();
      // Refresh the status view last, so it includes the row just inserted.
      owner.statusView.loadLastDipMeasurement();
    } catch (NumberFormatException e) {
      // Ignored.
    }
    // Returning true marks the long press as consumed, so no ordinary click follows it.
    return true;
  }
}
