/*
 * Copies the view's four angle fields into an array when constructed, so later sensor updates
 * leave it unchanged; valueFor picks one by key.
 */
package eu.peltelor.android.egeocompasspro;

/**
 * AngleValues. Contains the values for DIP, DIPANGLE, STRIKE and PITCH
 *
 */
final class AngleValues {

	private double values[];
	final DipImageView view;
	
	public AngleValues(DipImageView imageView) {
		view = imageView;
		values = new double[4];
		values[0] = imageView.dip;
		values[1] = imageView.dipAngle;
		values[2] = imageView.strike;
		values[3] = imageView.pitch;
	}

	/**
	 * Returns 0.0 when s matches none of the four keys.
	 */
	public final double valueFor(String s) {
		double d = 0.0D;
		if (s == "DIP") {
			d = values[0];
		}
		if (s == "DIPANGLE") {
			d = values[1];
		}
		if (s == "STRIKE") {
			d = values[2];
		}
		if (s == "PITCH") {
			d = values[3];
		}
		return d;
	}
}
