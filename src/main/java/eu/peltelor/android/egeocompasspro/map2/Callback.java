/*
 * An empty public interface; it declares no methods to implement.
 */
package eu.peltelor.android.egeocompasspro.map2;

public interface Callback {
}
