/*
 * List adapter that shows one CSV file name per row. It inflates the row layout only when no
 * recycled row is offered, and keeps the name view in a holder stored in the row's tag.
 */
package eu.peltelor.android.egeocompasspro.datatable;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.peltelor.android.egeocompasspro.R;

final class CsvFileAdapter extends ArrayAdapter {

	Context context;
	String[] fileNames = null;
	int rowLayoutId = R.layout.csvfile_row;
	final DataTable dataTable;

	public CsvFileAdapter(DataTable dataTable, Context context,
			String[] fileNamesArray) {
		super(context, R.layout.csvfile_row, fileNamesArray);
		this.dataTable = dataTable;
		this.context = context;
		fileNames = fileNamesArray;

	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		CsvFileViewHolder holder;

		if (row == null) {
			// The context is cast to Activity to reach its inflater, so the adapter must be built
			// with an Activity context or this cast throws.
			LayoutInflater li = ((Activity) context).getLayoutInflater();
			row = li.inflate(rowLayoutId, parent, false);

			holder = new CsvFileViewHolder(this);
			holder.nameView = (TextView) row.findViewById(R.id.CSVFileName);
			row.setTag(holder);
		} else {
			// A recycled row already carries its holder in the tag, so findViewById runs only once
			// per row view.
			holder = (CsvFileViewHolder) row.getTag();
		}

		String file = fileNames[position];
		holder.nameView.setText(file);

		return row;
	}
}
