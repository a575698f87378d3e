package eu.peltelor.android.egeocompasspro.datatable;

import eu.peltelor.android.egeocompasspro.map2.Callback;

/**
 * A callback bound to its owning data table
 * 
 */
final class DataTableOwnerRef implements Callback {
    /**
     * Owner class
     */
    final DataTable dataTable;

    /**
     * Fixes the owning table for the lifetime of this callback.
     */
    DataTableOwnerRef(DataTable dataTable) {
	this.dataTable = dataTable;
    }

}
