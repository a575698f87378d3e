package eu.peltelor.android.egeocompasspro;

/**
 * Simple container class used to perform value copy from the current compass
 * display values.
 *
 */
final class Readings {

  /**
   * Points to the DipCompassView instance that instantiated this object.
   */
  final DipCompassView owner;

  /** Copied values: dip direction, dip angle, strike and pitch. */
  double[] values;

  /**
   * Default constructor. Gets a copy of the current display values.
   *
   * @param owner
   *          The DipCompassView instance that has instantiated this object.
   */
  Readings(DipCompassView owner) {
    this.owner = owner;

    // The index order is fixed: 0 dip direction, 1 dip angle, 2 heading, 3 pitch. getValue depends
    // on it.
    values = new double[4];

    // Copy current compass display values.
    values[0] = owner.dipDirection;
    values[1] = owner.dipAngle;
    // Index 2 holds headingAngle, and getValue returns it for the "STRIKE" key.
    values[2] = owner.headingAngle;
    values[3] = owner.pitch;
  }

  /**
   * Returns the copied value for the given key, or 0 for an unknown key.
   * Keys are compared by reference.
   */
  static double getValue(Readings readings, String key) {
    // Each test replaces value only on a match, so a key that matches none of the four returns
    // 0.0.
    double value = key == "DIP" ? readings.values[0] : 0.0;
    value = key == "DIPANGLE" ? readings.values[1] : value;
    value = key == "STRIKE" ? readings.values[2] : value;
    return key == "PITCH" ? readings.values[3] : value;
  }

}
