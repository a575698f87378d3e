/*
 * On a long press, constructs a ShapefileExporter with the activity context, then consumes the
 * press only while the owner is locked.
 */
package eu.peltelor.android.egeocompasspro;

import android.view.View;

import eu.peltelor.android.egeocompasspro.settings.ShapefileExporter;

final class OptionLongClickListener implements View.OnLongClickListener {

  final EGEOCompassPro owner;

  OptionLongClickListener(EGEOCompassPro owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onLongClick(View button) {
    new ShapefileExporter(owner.context);
    if (owner.locked) {
      return true;
    } else {
      return false;
    }

  }
}
