/*
 * An empty final class with no fields and no declared methods.
 */
package eu.peltelor.android.egeocompasspro.map2;

public final class Marker {
}
