/*
 * On a tap, saves the current dip reading as a "normal" measurement for the owner's project with
 * pitch 0, then gives vibration, sound and toast feedback and reloads the last measurement into
 * the status view. It matches the long-press overturned save except for the stored label and the
 * message.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.Context;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

final class DipSaveListener implements View.OnClickListener {

  final Dips owner;

  /**
   * Constructor.
   */
  DipSaveListener(Dips owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    // A NumberFormatException anywhere in this block skips the rest, including the feedback, with
    // no message to the user.
    try {
      owner.compassView.createAngleValues();

      Location gpsLoc = owner.compassView.getLocation();
      int dip = (int) owner.compassView.getDip();
      int angle = (int) owner.compassView.getDipAngle();
      int strike = (int) owner.compassView.getStrike();
      long time = System.currentTimeMillis();
      // With a location, latitude, longitude, altitude and accuracy come from the view; otherwise
      // they are written as 0, while declination is always read from the view.
      if (gpsLoc != null) {
        owner.settings.insertMeasurementAutoId(dip, angle, 0, strike,
            "dip",
            "normal", owner.compassView
                .getLatitude(), owner.compassView.getLongitude(), owner.compassView
                .getDeclination(), owner.compassView.getAltitude(), owner.compassView
                .getAccuracy(), "", time,
            "-", owner.projectName);
      } else {
        owner.settings.insertMeasurementAutoId(dip, angle, 0, strike,
            "dip",
            "normal",
            0, 0, owner.compassView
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
          .getString(R.string.dips_measure_saved_normal);
      Toast.makeText(owner.getBaseContext(), message,
          Toast.LENGTH_SHORT).show();
      // Runs after the insert so the status view picks up the row just written.
      owner.statusView.loadLastDipMeasurement();
    } catch (NumberFormatException e) {
      // Ignored.
    }
  }

}
