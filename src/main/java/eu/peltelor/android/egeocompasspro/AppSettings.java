/*
 * Settings screen that loads stored values from a MeasurementDatabase into its controls. The
 * sensor speed and averaging spinners are preselected by matching the stored text against their
 * string-array entries, the manual declination goes into a signed decimal field, and the
 * auto-declination flag goes into a checkbox. The save button hands this activity to a
 * SaveSettingsListener, and this class itself writes nothing back.
 */
package eu.peltelor.android.egeocompasspro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

public class AppSettings extends Activity {

	/**
	 * Defaults to true and is replaced only when the intent carries extras; if the extras lack the
	 * key, getBoolean then yields false.
	 */
	private boolean demoVersion;

	private boolean specialVersion;

	private int selectedIndex;

	EditText declinationEditText;
	
	CheckBox autoDeclCheckBox;

	Context context = this;

	/**
	 * Created during field initialisation, before onCreate runs, with this activity as its
	 * context.
	 */
	MeasurementDatabase settings = new MeasurementDatabase(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.appsettings);

		Bundle extras = getIntent().getExtras();
		demoVersion = true;
		if (extras != null) {
			demoVersion = extras.getBoolean("string01");
			Log.d("LOG", "DEMOVERSION : " + demoVersion);
			specialVersion = extras.getBoolean("string05");
			Log.d("LOG", "SPECIALVERSION : " + specialVersion);
		}

		Spinner speedSpinner = (Spinner) findViewById(R.id.SensorSpeedSpinner);
		ArrayAdapter<CharSequence> speedAdapter = ArrayAdapter
				.createFromResource(this, R.array.sensor_speed_array_txt,
						android.R.layout.simple_spinner_item);
		speedSpinner.setAdapter(speedAdapter);
		speedAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The stored speed is trimmed so that padding spaces do not block a match; the averaging
		// value below is compared exactly as stored.
		String databaseSensorSpeed = settings.getSetting("SENSORS_SPEED")
				.trim();
		Log.d("LOG", "databaseSensorSpeedr: " + databaseSensorSpeed);

		// Linear search for the entry equal to the stored text; with no match, selectedIndex keeps
		// its field default of 0, so the first entry is shown.
		for (int i = 0; i < speedAdapter.getCount(); i++) {
			String element = (String) speedAdapter.getItem(i);
			if (databaseSensorSpeed.equals(element)) {
				selectedIndex = i;
				break;
			}
		}
		speedSpinner.setSelection(selectedIndex);

		Spinner averageSpinner = (Spinner) findViewById(R.id.SensorAverageSpinner);
		ArrayAdapter<CharSequence> averageAdapter = ArrayAdapter
				.createFromResource(this, R.array.sensor_average_array,
						android.R.layout.simple_spinner_item);
		averageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		averageSpinner.setAdapter(averageAdapter);
		
		String databaseSensorAverage = settings.getSetting("SENSORS_AVERAGE");
		// Reset so that a speed match, for example index 2, is not carried over when the stored
		// averaging value matches no entry.
		selectedIndex = 0;
		for (int i = 0; i < averageAdapter.getCount(); i++) {
			String element = (String) averageAdapter.getItem(i);
			if (databaseSensorAverage.equals(element)) {
				selectedIndex = i;
				break;
			}
		}
		averageSpinner.setSelection(selectedIndex);
		
		// Lettura valore dichiarazione magnetica dal database
		declinationEditText = (EditText) findViewById(R.id.declinationEditText);
		// The keyboard is limited to digits, a decimal point and a minus sign, so negative values
		// such as -2.5 can be typed.
		declinationEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		// Parsing and re-printing normalises the stored text, so "2" is shown as "2.0"; stored
		// text that is not a number throws NumberFormatException here.
		double db_MANUAL_DECLINATION = Double.parseDouble(settings.getSetting("MANUAL_DECLINATION"));
		declinationEditText.setText(Double.toString(db_MANUAL_DECLINATION));
		
		//Lettura flag per calcolo automatico dichiarazione magnetica
		autoDeclCheckBox = (CheckBox) findViewById(R.id.autoDeclCheckBox);
		// parseBoolean yields true only for "true" in any letter case; any other text, or null,
		// leaves the box unchecked.
		boolean db_AUTO_DECLINATION = Boolean.parseBoolean(settings.getSetting("AUTO_DECLINATION"));
		autoDeclCheckBox.setChecked(db_AUTO_DECLINATION);

		
		Button saveSettingsButton = (Button) findViewById(R.id.SaveButton);
		saveSettingsButton.setText(R.string.settings_save_button);
		saveSettingsButton.setOnClickListener(new SaveSettingsListener(this));

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
