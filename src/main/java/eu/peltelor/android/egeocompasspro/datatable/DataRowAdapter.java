/*
 * Cursor adapter for measurement rows. The base class binds every mapped column, then the dip is
 * rewritten as a three-digit number and the type and orientation texts are turned into thumbnail
 * drawables.
 */
package eu.peltelor.android.egeocompasspro.datatable;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import eu.peltelor.android.egeocompasspro.R;

import java.util.Locale;

/**
 * Custom SimpleCursorAdapter to display the saved measurements in a custom way
 * 
 */
public final class DataRowAdapter extends SimpleCursorAdapter {

    /**
     * Type of the current row
     */
    private String currentType = "";
    /**
     * Index of the column containing the dip
     */
    private int dipColumnIndex;

    public DataRowAdapter(Context context, Cursor data, String[] from, int[] to) {
	super(context, R.layout.data_row, data, from, to);
	// The cursor must have a "dip" column, because bindView reads this index on every row.
	dipColumnIndex = data.getColumnIndex("dip");
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
	super.bindView(row, context, cursor);
	int dipCursorRow = cursor.getInt(dipColumnIndex);

	TextView dipView = (TextView) row.findViewById(R.id.DataRowTextViewDIP);

	if (dipView != null) {
	    // Zero-padded to three digits, so a dip of 7 shows as "007" and 45 as "045".
	    dipView.setText(String.format(Locale.US, "%1$03d", dipCursorRow));
	}

    }

    @Override
    public void setViewImage(ImageView v, String value) {
	// This relies on the type column being bound to the image view before the orientation column.
	// The type value only records currentType, and the orientation value that follows uses it to
	// choose a drawable.
	if (value.equals("dip")) {
	    currentType = "dip";
	}
	if (value.equals("lineation")) {
	    currentType = "lineation";
	}
	// "normal" alone is ambiguous, so currentType decides: after "dip" it becomes the dip-normal
	// thumbnail, after "lineation" the lineation-normal one. currentType is then reset so the next
	// row starts fresh.
	if (value.equals("normal")) {
	    {
		if (currentType.equals("dip")) {
		    value = String.valueOf(R.drawable.dipimgsmall_normal_thumb);
		}
		if (currentType.equals("lineation")) {
		    value = String.valueOf(R.drawable.lineationimgsmall_v1normal_thumb);
		}
		currentType = "";
	    }
	}
	if (value.equals("overturned")) {
	    value = String.valueOf(R.drawable.dipimgsmall_overturned_thumb);
	    currentType = "";
	}
	if (value.equals("opposite")) {
	    value = String.valueOf(R.drawable.lineationimgsmall_v1opposite_thumb);
	    currentType = "";
	}
	super.setViewImage(v, value);
    }

}
