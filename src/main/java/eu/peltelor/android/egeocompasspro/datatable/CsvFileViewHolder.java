/*
 * Holds the file-name view of one CSV list row so it can be reused.
 */
package eu.peltelor.android.egeocompasspro.datatable;

import android.widget.TextView;

final class CsvFileViewHolder {
	TextView nameView;
	final CsvFileAdapter adapter;

	CsvFileViewHolder(CsvFileAdapter adapter) {
		this.adapter = adapter;
	}
}
