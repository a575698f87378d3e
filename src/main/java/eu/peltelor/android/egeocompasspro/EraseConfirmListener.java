/*
 * Handles the yes button of the dialog that EraseLastClickListener builds, reaching the activity's
 * database, context, strings and status view through that listener's lineations field.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.widget.Toast;

import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

/**
 * Runs after the user confirms. It deletes the latest lineation, reports the result by sound and
 * toast, then refreshes the status view.
 */
final class EraseConfirmListener implements android.content.DialogInterface.OnClickListener {

	final EraseLastClickListener parentListener;

	EraseConfirmListener(EraseLastClickListener eraselastclicklistener) {
		parentListener = eraselastclicklistener;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		MeasurementDatabase database = parentListener.lineations.database;
		// An id of 0 or less means no lineation exists; the delete is skipped, nbDeleted stays 0
		// and the error sound and message follow.
		long lastLineationId = database.getLastLineationId();
		int nbDeleted = 0;
		MediaPlayer mediaPlayer;
		String toastMessage;
		if(lastLineationId > 0){
		    database.open();
		    // Deletes by _id and returns the number of rows removed, which is 1 when the row
		    // existed.
		    nbDeleted = database.database.delete("measurements", "_id=" + lastLineationId, null);
		    database.helper.close();
		}
		if(nbDeleted == 1){
			toastMessage = parentListener.lineations.getString(R.string.lineations_measure_last_erased);
			mediaPlayer = MediaPlayer.create(this.parentListener.lineations.context, R.raw.button16);
		} else {
			toastMessage = parentListener.lineations.getString(R.string.lineations_measure_notting_to_erase);
			mediaPlayer = MediaPlayer.create(this.parentListener.lineations.context, R.raw.error1);
		}
		// Quiet playback at 0.2 on both channels.
		mediaPlayer.setVolume(0.2f, 0.2f);
		// The player frees itself once the click has played.
		mediaPlayer.setOnCompletionListener(MediaPlayer::release);
		mediaPlayer.start();
		Toast.makeText(this.parentListener.lineations.getBaseContext(), toastMessage, Toast.LENGTH_SHORT).show();
		dialoginterface.dismiss();


		// Reloads afterwards to show the new latest lineation or the no-measure text.
		parentListener.lineations.statusView.loadLastLineationMeasurement();
	}
}
