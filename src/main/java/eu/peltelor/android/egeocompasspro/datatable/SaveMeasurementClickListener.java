/*
 * Save handler for the edit screen. It writes the edited text into the measurement's body column,
 * reports through the activity result whether a row changed, and then finishes the activity.
 */
package eu.peltelor.android.egeocompasspro.datatable;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

final class SaveMeasurementClickListener implements View.OnClickListener {
    final EditMeasurement measurement;
    private final EditText bodyText;

    /**
     * @param measurement
     *            activity editing the measurement
     * @param text
     *            edit text holding the new body
     */
    SaveMeasurementClickListener(EditMeasurement measurement, EditText text) {
	this.measurement = measurement;
	this.bodyText = text;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
	boolean result;
	MeasurementDatabase dbHelper = measurement.dbHelper;
	long measureId = measurement.measureId;
	String measureBody = bodyText.getText().toString();
	ContentValues values = new ContentValues();
	String whereClause;

	result = false;
	values.put("body", measureBody); // $NON-NLS-1$
	dbHelper.open();
	{
	    // The filter is built from the numeric id. An id of -1 matches no row, so the update count
	    // is 0 and result stays false.
	    whereClause = "_id=" + measureId; //$NON-NLS-1$
	    result = dbHelper.database.update("measurements", values, whereClause, null) > 0;
	}
	dbHelper.helper.close();
	// RESULT_OK is set only when at least one row was updated. Otherwise RESULT_FIRST_USER tells
	// the caller that nothing was saved.
	if (result) {
	    measurement.setResult(Activity.RESULT_OK);
	} else {
	    measurement.setResult(Activity.RESULT_FIRST_USER);
	}
	measurement.finish();
    }

}
