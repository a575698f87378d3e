package eu.peltelor.android.egeocompasspro.map;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

import eu.peltelor.android.egeocompasspro.R;
import eu.peltelor.android.egeocompasspro.datatable.DataRowAdapter;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

/**
 * List used to display measurement details when an item is selected on the map
 * 
 */
public final class MeasureListView extends ListView {

    private Cursor cursor;
    /**
     * Reference to database
     */
    private MeasurementDatabase dbHelper;
    /**
     * Reference to context
     */
    private Context context;

    /**
     * Each list opens its own database helper on the given context.
     */
    public MeasureListView(final Context context) {
	super(context);
	this.context = context;
	dbHelper = new MeasurementDatabase(context);
    }

    /**
     * Load measurements stored in the database with given measurement Id
     * 
     * @param measureId
     *            measurement id
     */
    public final void loadMeasures(final int measureId) {
	// "from" and "to" pair up by position. measure_type and dip_orientation appear twice: as text,
	// and both mapped to the same image view. The type must come before the orientation so that
	// DataRowAdapter.setViewImage can choose the drawable.
	String[] from = new String[]{"_id", "project", "dip", "dipangle", "pitch", "measure_type", "dip_orientation", "measure_date", "measure_type", "dip_orientation"};
	int[] to = new int[]{R.id.DataRowTextView_ID, R.id.DataRowTextViewPROJECT, R.id.DataRowTextViewDIP, R.id.DataRowTextViewDIPANGLE, R.id.DataRowTextViewPITCH, R.id.DataRowTextViewTYPE, R.id.DataRowTextViewORIENTATION,
		R.id.DataRowTextViewDATE, R.id.DataRowImageViewTYPE, R.id.DataRowImageViewTYPE};
	// The cursor must also contain the "dip" column that DataRowAdapter reads. It stays open as
	// the adapter's data until the next call, which closes it.
	if (cursor != null) cursor.close();
	cursor = dbHelper.getMeasurement(measureId);
	DataRowAdapter dataCursor = new DataRowAdapter(context, cursor, from, to);
	this.setAdapter(dataCursor);
    }
}
