/*
 * On a long press, saves the current dip reading from the compass view as an "overturned"
 * measurement for the owner's project. It then vibrates, plays a click, shows a toast and reloads
 * the last measurement into the status view. The pitch column is always stored as 0 here.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.Context;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

final class DipOverturnedSaveListener implements View.OnLongClickListener {

  final Dips owner;

  /**
   * Constructor.
   */
  DipOverturnedSaveListener(Dips owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onLongClick(View view) {
    // If a NumberFormatException is thrown anywhere in this block, the remaining steps are skipped
    // without telling the user.
    try {
      owner.compassView.createAngleValues();

      Location gpsLoc = owner.compassView.getLocation();
      // The casts truncate toward zero, so a dip of 45.9 is stored as 45 and -12.7 as -12.
      int dip = (int) owner.compassView.getDip();
      int angle = (int) owner.compassView.getDipAngle();
      int strike = (int) owner.compassView.getStrike();
      long time = System.currentTimeMillis();
      if (gpsLoc != null) {
        owner.settings.insertMeasurementAutoId(dip, angle, 0, strike,
            "dip",
            "overturned", owner.compassView
                .getLatitude(), owner.compassView.getLongitude(), owner.compassView
                .getDeclination(), owner.compassView.getAltitude(), owner.compassView
                .getAccuracy(), "", time,
            "-", owner.projectName);
      } else {
        // Without a location, latitude, longitude, altitude and accuracy are stored as 0, while
        // the declination is still taken from the view.
        owner.settings.insertMeasurementAutoId(dip, angle, 0, strike,
            "dip",
            "overturned",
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
          .getString(R.string.dips_measure_saved_overturned);
      Toast.makeText(owner.getBaseContext(), message,
          Toast.LENGTH_SHORT).show();
      owner.statusView.loadLastDipMeasurement();
    } catch (NumberFormatException e) {
      // Ignored.
    }
    // Returning true consumes the long press, so the view's ordinary click handling does not also
    // run for it.
    return true;
  }
}
