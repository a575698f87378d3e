package eu.peltelor.android.egeocompasspro;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.widget.Toast;

/**
 * This listener gets called when the user chose YES in the confirm erasing dialog.
 *
 */
final class PitchEraseConfirmedListener implements DialogInterface.OnClickListener {

  /**
   * Kept only to reach the DipsWithPitch owner through confirm.owner.
   */
  final PitchEraseConfirmListener confirm;

  /**
   * Constructor.
   */
  PitchEraseConfirmedListener(PitchEraseConfirmListener confirm) {
    this.confirm = confirm;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {

    String message = null;
    MediaPlayer snd;

    // Erase the last measurement.
    if (confirm.owner.settings.deleteLastDipMeasurement() == 1) {
      // Reached only when exactly one row was deleted; any other result, such as 0 when nothing is
      // stored, plays the error sound.
      snd = MediaPlayer.create(confirm.owner.context,
          R.raw.button16);
      message = confirm.owner.getString(R.string.dips_measure_last_erased);
    } else {
      snd = MediaPlayer.create(confirm.owner.context,
          R.raw.error1);
      message = confirm.owner.getString(R.string.dips_measure_notting_to_erase);
    }

    // Play feedback sound.
    snd.setVolume(.2f, .2f);
    // The player frees itself once the click has played.
    snd.setOnCompletionListener(MediaPlayer::release);
    // Played at 0.2 volume, quieter than the 0.5 used for save feedback.
    snd.start();
    // Tell user the result.
    Toast.makeText(confirm.owner.getBaseContext(), message,
        Toast.LENGTH_SHORT).show();
    dialog.dismiss();
    // Refresh after dismissing, so the status view no longer shows the erased row.
    confirm.owner.statusView.loadLastDipMeasurement();
  }
}
