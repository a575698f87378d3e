/*
 * Shows a confirmation dialog before the latest lineation is erased; its message is HTML read from
 * a raw resource, cancel just closes it and yes hands over to EraseConfirmListener.
 */
package eu.peltelor.android.egeocompasspro;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;

import eu.peltelor.android.egeocompasspro.settings.GeoMath;

final class EraseLastClickListener implements View.OnClickListener {

    final Lineations lineations;

    EraseLastClickListener(Lineations lineations) {
            this.lineations = lineations;
    }

    @Override
    public final void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.lineations.context);
            builder.setTitle(R.string.dialog_title_warning);
            builder.setIcon(android.R.drawable.ic_menu_delete);
            builder.setMessage(Html.fromHtml(GeoMath.readRawResource(this.lineations.getResources(), R.raw.confirm_erase_last_measurement)));
            builder.setNeutralButton(R.string.cancel, null);
            // The delete happens only in EraseConfirmListener, so closing the dialog any other way
            // leaves the data untouched.
            builder.setPositiveButton(R.string.yes, new EraseConfirmListener(this));
            builder.show();
    }
}
