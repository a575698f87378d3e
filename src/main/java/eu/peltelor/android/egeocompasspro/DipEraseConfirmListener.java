/*
 * Handles the click on the Dips screen's delete-last button by opening a confirmation dialog built
 * from the owning Dips activity's context and resources. Its message is read from an HTML raw
 * resource through GeoMath.readRawResource and rendered with Html.fromHtml. Cancel only closes the
 * dialog. Yes hands this listener to EraseConfirmedListener, which does the erasing, so the click
 * alone never changes stored data.
 */
package eu.peltelor.android.egeocompasspro;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;

import eu.peltelor.android.egeocompasspro.settings.GeoMath;

/**
 * This listener pops up the erase last measurement confirmation dialog.
 *
 */
final class DipEraseConfirmListener implements View.OnClickListener {

  /**
   * The Dips activity that supplies the context and resources for the dialog;
   * EraseConfirmedListener receives this listener and so reaches the same activity.
   */
  final Dips owner;

  /**
   * Constructor.
   */
  DipEraseConfirmListener(Dips owner) {
    this.owner = owner;
  }

  /**
   * Nothing is deleted here. Deletion happens only if the user presses Yes, in
   * EraseConfirmedListener.
   */
  @Override
  public final void onClick(View arg0) {
    // A new dialog is built on every click, using the Dips activity's context.
    AlertDialog.Builder builder = new AlertDialog.Builder(
        owner.context);

    // Set dialog title and icon.
    builder.setTitle(R.string.dialog_title_warning);
    // Uses the platform's delete icon, so no app drawable is needed.
    builder.setIcon(android.R.drawable.ic_menu_delete);

    // Set dialog message from an HTML raw resource.
    builder.setMessage(Html.fromHtml(GeoMath.readRawResource(
        owner.getResources(), R.raw.confirm_erase_last_measurement)));


    // Set cancel button text and listener, which just closes the dialog.
    builder.setNeutralButton(R.string.cancel, null);

    // Set OK button text and listener, which erases the last measurement.
    builder.setPositiveButton(R.string.yes, new EraseConfirmedListener(this));

    // Show dialog.
    builder.show();
  }
}
