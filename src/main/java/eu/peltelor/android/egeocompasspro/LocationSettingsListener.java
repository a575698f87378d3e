/*
 * Opens the system location source settings screen from the owning activity and then closes the
 * dialog, ignoring which button was pressed.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsListener implements DialogInterface.OnClickListener {

  final EGEOCompassPro owner;

  LocationSettingsListener(EGEOCompassPro owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(
        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    owner.startActivity(intent);
    dialog.dismiss();
  }
}
