/*
 * Confirm handler that deletes every stored measurement, refreshes the owning table's list, closes
 * the dialog and reports the count in a toast.
 */
package eu.peltelor.android.egeocompasspro.datatable;

import android.content.DialogInterface;
import android.widget.Toast;

import eu.peltelor.android.egeocompasspro.R;

final class ClearDataClickListener implements DialogInterface.OnClickListener {
    final DataTable dataTable;

    ClearDataClickListener(DataTable dataTable) {
	this.dataTable = dataTable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	// deleteAllMeasurements returns how many rows it removed, and that number is shown in the
	// toast. The list is refreshed afterwards so it shows the now empty table.
	int measurementsNumber = dataTable.database.deleteAllMeasurements();
	dataTable.refreshList();
	dialog.dismiss();
	Toast.makeText(dataTable.context, dataTable.context.getString(R.string.data_table_memory_now_empty) + ":\n" + measurementsNumber + " " + dataTable.context.getString(R.string.data_table_measurements_were_removed), Toast.LENGTH_LONG). //$NON-NLS-1$
			show();
    }

}
