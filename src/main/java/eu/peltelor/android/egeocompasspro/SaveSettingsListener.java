/*
 * Saves the settings screen when its button is clicked. The two spinner choices, the manual
 * declination and the auto-declination flag are written to the settings store in that order. A
 * toast then reports the outcome and the activity finishes with RESULT_OK.
 */
package eu.peltelor.android.egeocompasspro;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Saves the settings entered in the settings activity.
 */
final class SaveSettingsListener implements OnClickListener {
	
	final AppSettings settingsActivity;

	/**
	 *Constructor for the SaveSettingsListener object
	 *
	 * @param settingsActivity  The activity
	 */
	SaveSettingsListener(AppSettings settingsActivity) {
		this.settingsActivity = settingsActivity;
	}


	/**
	 * {@inheritDoc}
	 */
	public final void onClick(View view) {
		
		final Spinner sensorAverageSpinner = (Spinner) settingsActivity.findViewById(R.id.SensorAverageSpinner);
		// The spinners' items must be Strings, or this cast fails.
		String data_sensorAverage = (String) sensorAverageSpinner.getSelectedItem();
		boolean sensorAverageSave = settingsActivity.settings.updateSetting("SENSORS_AVERAGE", data_sensorAverage);
		
		final Spinner sensorSpeedSpinner = (Spinner) settingsActivity.findViewById(R.id.SensorSpeedSpinner);
		String data_sensorSpeed = (String) sensorSpeedSpinner.getSelectedItem();
		boolean sensorSpeedSave = settingsActivity.settings.updateSetting("SENSORS_SPEED", data_sensorSpeed);
		
		
		try{
			
			// Parsing and then re-printing normalizes the text, e.g. 2 is stored as 2.0.
			double tempDeclination = Double.parseDouble(settingsActivity.declinationEditText.getText().toString());
			settingsActivity.settings.updateSetting("MANUAL_DECLINATION", Double.toString(tempDeclination));
			
		} catch (NumberFormatException nfe) {
			// By this point the average and speed have already been written, while the
			// auto-declination flag is left unsaved.
			Toast.makeText(settingsActivity.context, R.string.settings_on_save_response_fail, Toast.LENGTH_SHORT).show();
			// The screen stays open, so the declination can be corrected and saved again.
			return;
		}
	
		boolean auto_declination = settingsActivity.autoDeclCheckBox.isChecked();
		boolean autoDeclinationSave = settingsActivity.settings.updateSetting("AUTO_DECLINATION", Boolean.toString(auto_declination));

		// Only the three recorded results decide the toast, since the declination update's result
		// is not kept, and the activity finishes either way.
		if ( sensorAverageSave && sensorSpeedSave && autoDeclinationSave ) {
			Toast.makeText(settingsActivity.context, R.string.settings_on_save_response_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(settingsActivity.context, R.string.settings_on_save_response_fail, Toast.LENGTH_SHORT).show();
		}
		settingsActivity.setResult(Activity.RESULT_OK);
		settingsActivity.finish();		
				
	}
}
