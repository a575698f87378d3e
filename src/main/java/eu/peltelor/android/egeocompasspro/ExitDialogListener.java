/*
 * Closes dialog 1 and then finishes the owning activity, whichever dialog button was pressed.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

  final EGEOCompassPro owner;

  ExitDialogListener(EGEOCompassPro owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    owner.dismissDialog(1);
    owner.finish();
  }
}
