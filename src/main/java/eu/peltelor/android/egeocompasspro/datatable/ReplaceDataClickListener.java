package eu.peltelor.android.egeocompasspro.datatable;

import android.content.DialogInterface;
import android.widget.Toast;

import eu.peltelor.android.egeocompasspro.R;
import eu.peltelor.android.egeocompasspro.settings.CsvImporter;

import java.io.IOException;

final class ReplaceDataClickListener implements DialogInterface.OnClickListener {
    final DataTable dataTable;

    ReplaceDataClickListener(DataTable dataTable) {
	this.dataTable = dataTable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	// Every row is deleted before the import, because the imported rows keep their own ids. The
	// number shown in the toast is the count removed, not the count imported.
	int measurementsNumber = dataTable.database.deleteAllMeasurements();
	boolean imported = false;
	try {
	    // A refused file has already been reported by the importer; a failed read is reported
	    // here. Either way the deletion above stands and no replacement is announced.
	    imported = CsvImporter.importCsv(dataTable.csvFilePath, dataTable.context);
	} catch (IOException e1) {
	    e1.printStackTrace();
	    Toast.makeText(dataTable.context, R.string.data_table_csv_not_imported, Toast.LENGTH_LONG).show();
	}
	dataTable.refreshList();
	// Closes both the file chooser and this confirmation dialog.
	dataTable.alertDialog.dismiss();
	dialog.dismiss();
	if (imported)
	    Toast.makeText(dataTable.context, measurementsNumber + " " + dataTable.context.getString(R.string.data_table_measurements_were_replaced), Toast.LENGTH_SHORT).show(); // $NON-NLS-1$
    }

}
