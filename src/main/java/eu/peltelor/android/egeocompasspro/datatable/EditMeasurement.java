package eu.peltelor.android.egeocompasspro.datatable;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import eu.peltelor.android.egeocompasspro.LastMeasurementView;
import eu.peltelor.android.egeocompasspro.R;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

public class EditMeasurement extends Activity {
    /**
     * log tag for debugging purpose
     */
    public static String logTag = "EditMeasurement";
    /**
     * database connector
     */
    MeasurementDatabase dbHelper = new MeasurementDatabase(this);
    /**
     * id of the measure to be edited
     */
    long measureId = -1L;
    /**
     * edit text of the body
     */
    private EditText bodyEditText;
    /**
     * view showing the details of the edited measurement
     */
    private LastMeasurementView measureView;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.data_edit);
	bodyEditText = (EditText) findViewById(R.id.edit_measure_body);

	// An id from saved state takes precedence, so a recreated activity keeps editing the same
	// measurement.
	if (savedInstanceState != null) {
	    this.measureId = savedInstanceState.getLong("_id");
	} else {
	    this.measureId = -1;
	}
	// Without a saved id the intent extra is used; -1 means no measurement was chosen.
	if (this.measureId == -1) {
	    Bundle extras = getIntent().getExtras();
	    this.measureId = (extras != null) ? extras.getLong("_id") : -1;
	}
	// create the view
	measureView = new LastMeasurementView(this, measureId);
	// add a view
	RelativeLayout r = (RelativeLayout) findViewById(R.id.EditRelativeLayout);
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	r.addView(measureView, params);
	measureView.showMeasurementDetails();

	// Populate the fields with data from the current note
	if (measureId != -1) {
	    Log.d(logTag, "Start populating fields");
	    // Placeholder that stays visible if the query returns no row for this id.
	    bodyEditText.setText("Write your note here!");
	    Cursor cursor = dbHelper.getMeasurement(measureId);
	    if (cursor.moveToFirst()) {
		bodyEditText.setText(cursor.getString(cursor.getColumnIndexOrThrow("body")));
	    }
	    cursor.close();
	}
	// Same view as bodyEditText; the save listener reads the body from it.

	Button confirmButton = (Button) findViewById(R.id.edit_measure_confirm);
	// The listener writes the body back and finishes this activity with a result code.
	SaveMeasurementClickListener saveMeasurementClickListener = new SaveMeasurementClickListener(this, bodyEditText);
	confirmButton.setOnClickListener(saveMeasurementClickListener);

    }

    /**
     * Keeps the edited id, so a recreated activity goes on with the same measurement.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
	super.onSaveInstanceState(outState);
	outState.putLong("_id", measureId);
    }
}
