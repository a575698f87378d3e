/*
 * Click handler for the CSV file list. It stores the chosen file's full path on the data table and
 * then shows the dialog that confirms replacing the data.
 */
package eu.peltelor.android.egeocompasspro.datatable;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class CsvItemClickListener implements AdapterView.OnItemClickListener {
    final DataTable dataTable;

    CsvItemClickListener(DataTable dataTable) {
	this.dataTable = dataTable;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {

	// The clicked row view itself must be a TextView holding the file name, or this cast fails.
	TextView csvFileNameStoredInTheEditText = (TextView) v;
	// Stores the full path of the picked file for the replace dialog to use.
	dataTable.csvFilePath = Environment.getExternalStorageDirectory().getPath() + "/eGEOCompassPro/" + csvFileNameStoredInTheEditText.getText().toString();
	dataTable.showDialog(DataTable.DIALOG_CONFIRM_REPLACE_DATA);

    }
}
