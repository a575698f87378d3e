package eu.peltelor.android.egeocompasspro;

import eu.peltelor.android.egeocompasspro.map2.Handler2;

/**
 * Callback object bound to an EGEOCompassPro activity.
 */
final class CompassHolder implements Handler2 {

  /**
   * Only stores the activity reference; this class declares no methods of its own.
   */
  final EGEOCompassPro owner;

  /**
   * Constructor.
   *
   * @param owner
   *          Points to the EGEOCompassPro activity that instantiated this object.
   */
  CompassHolder(EGEOCompassPro owner) {
    this.owner = owner;
  }

}
