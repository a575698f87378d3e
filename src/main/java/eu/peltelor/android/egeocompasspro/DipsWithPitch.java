/*
 * Runs the dip-with-pitch measuring screen. onCreate takes lock state, sensor speed and smoothing
 * average from the launching intent and reads the project, declination and pitch settings from
 * MeasurementDatabase. It hands these to a DipCompassView centred in the layout, with a
 * LastMeasurementView at the bottom. The save and delete buttons delegate to listener objects that
 * receive this activity. onResume starts a refresh task and the sensors, and onPause and onStop
 * stop them; updateLocationLabels copies satellites, declination and the last location from the
 * compass view into the text labels. The options menu toggles pitch computation or opens one of
 * two calibration screens.
 */
package eu.peltelor.android.egeocompasspro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;
import eu.peltelor.android.egeocompasspro.calibrations.ActivityGforceCalibration;
import eu.peltelor.android.egeocompasspro.calibrations.ActivityMagneticCalibration;

@SuppressWarnings("deprecation")
public class DipsWithPitch extends Activity {

	private static boolean debug = false;
	private boolean locked; // false if unlocked, true if locked
	private int sensorSpeed; // speed of the sensors
	private int sensorAverage; // smoothing average
	private Double manualDeclination; // declination
	private boolean autoDeclination;
	private boolean pitchComputation; // pitchComputation
	MeasurementDatabase settings;
	String projectName; // name of the measurements
	// grafica
	DipCompassView sensorView;
	LastMeasurementView statusView;
	TextView latView; // LAT
	TextView lonView; // LON
	TextView altitudeView; // ALT
	TextView accuracyView; // ACC
	TextView satellitesView; // NUMSATS
	TextView declinationView; // DECLINATION
	Handler handler;
	Runnable updateTask;
	final Context context = this;

	String satelliteLabel, fixLabel, accuracyLabel,altitudeLabel, latLabel, lonLabel,declinationLabel;

	// Activity
	/**
	 * ActivityResult
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creation.
	 */
	@SuppressWarnings("static-access")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extraBundle = getIntent().getExtras();

		// Without extras, locked stays false and sensorSpeed and sensorAverage stay 0, and those
		// zeros are passed unchanged to DipCompassView.
		if (extraBundle != null) {
			// The locking status of the application
			this.locked = extraBundle.getBoolean("string01");
			// the speed of the sensors
			this.sensorSpeed = extraBundle.getInt("string02");
			// The keys string01 to string03 match those EGEOCompassPro puts when it launches this
			// activity; the project name is not read from the extras but from the settings below.
			this.sensorAverage = extraBundle.getInt("string03");
		}

		// Open main view
		setContentView(R.layout.dipswithpitch);

		// creo uno handler predefinito
		handler = new Handler();

		// SETTINGS
		settings = new MeasurementDatabase(this);
		this.projectName = settings.getSetting("DATA_PROJECT");
		// Double.parseDouble throws on text that is not a number, so MANUAL_DECLINATION must hold
		// a numeric string or creation fails.
		manualDeclination = Double.parseDouble(settings.getSetting("MANUAL_DECLINATION"));
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text, or
		// null, gives false.
		autoDeclination = Boolean.parseBoolean(settings.getSetting("AUTO_DECLINATION"));
		// The view receives this flag only at construction; later changes reach it through
		// togglePitch in onMenuItemSelected.
		pitchComputation = Boolean.parseBoolean(settings.getSetting("PITCH_COMPUTION"));
		settings.helper.close();

		// View  
		sensorView = new DipCompassView(this, sensorSpeed, sensorAverage,manualDeclination, autoDeclination, pitchComputation);
		statusView = new LastMeasurementView(this);
		statusView.setTextColor(Color.GREEN);
		latView = (TextView) findViewById(R.id.LatTextView);
		lonView = (TextView) findViewById(R.id.LonTextView);
		altitudeView = (TextView) findViewById(R.id.QuotaTextView);
		accuracyView = (TextView) findViewById(R.id.AccuracyTextView);
		satellitesView = (TextView) findViewById(R.id.SatellitesTextView);
		declinationView = (TextView) findViewById(R.id.DeclinationTextView);

		// Add the view to the layout
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.RelativeLayoutCenter);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(sensorView, params);
		sensorView.setPadding(0, 20, 0, 0); // TOP GAP
		RelativeLayout.LayoutParams paramsLevel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsLevel.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsLevel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(statusView, paramsLevel);
		statusView.loadLastDipMeasurement();

		// Other
		RelativeLayout.LayoutParams paramsLat = new RelativeLayout.LayoutParams(25, 25);
		paramsLat.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsLat.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams paramsLon = new RelativeLayout.LayoutParams(25, 25);
		paramsLon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsLon.addRule(RelativeLayout.CENTER_VERTICAL);

		// GUI LABELS
		satelliteLabel = context.getString(R.string.dips_measure_satellite);
		fixLabel = context.getString(R.string.dips_measure_in_fix);
		accuracyLabel = context.getString(R.string.dips_measure_accuracy);
		altitudeLabel = context.getString(R.string.dips_measure_quotastring);
		latLabel = context.getString(R.string.dips_measure_lat);
		lonLabel = context.getString(R.string.dips_measure_lon);
		declinationLabel = context.getString(R.string.dips_measure_declination);
		// set blank contents of labels at the startup
		accuracyView.setText(accuracyLabel + ": " + "<n/a>");
		// These placeholders stay until the first refresh; the " -  " before longitude and the " -
		// " after declination match the text updateLocationLabels writes, so the labels keep the
		// same layout once data arrives.
		latView.setText(latLabel + ": " + "<n/a>");
		lonView.setText(" -  " + lonLabel + ": " + "<n/a>");
		satellitesView.setText(satelliteLabel + ": " + "<n/a>");
		altitudeView.setText(altitudeLabel + ": " + "<n/a>");
		declinationView.setText(declinationLabel  + ": " + "<n/a>" + " - ");

		// DISABLING PITCH BRUTTON
		Button PitchButton = (Button) findViewById(R.id.PitchButton);
		PitchButton.setEnabled(false);

		// SAVE AND DEL BUTTONS
		Button SaveButton = (Button) findViewById(R.id.SaveButton);
		SaveButton.setText(Html.fromHtml(getString(R.string.button_savedip_text)));
		// A short click and a long click are handled by two separate listener objects, each given
		// this activity.
		SaveButton.setOnClickListener(new PitchDipSaveListener(this));
		SaveButton.setOnLongClickListener(new PitchDipOverturnedSaveListener(this));
		Button DelLastButton = (Button) findViewById(R.id.DelLastButton);
		DelLastButton.setTextColor(Color.DKGRAY);
		DelLastButton.setTextSize(20); // corrisponde al [size=20]
		DelLastButton.setOnClickListener(new PitchEraseConfirmListener(this));
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Item ids 1 to 3 are the cases handled in onMenuItemSelected; Menu.NONE is 0, so the two
		// calibration items share group 0 and the pitch toggle sits alone in group 2.
		menu.add(Menu.NONE, 1, 1, R.string.menu_calibration_gforce).setIcon(
				android.R.drawable.ic_menu_preferences);
		menu.add(0, 2, 2, R.string.menu_calibration_magnetic).setIcon(android.R.drawable.ic_menu_compass);
		menu.add(2, 3, 3, R.string.menu_toggle_pitch_compution).setIcon(
				android.R.drawable.ic_menu_preferences);
		
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Use a menu to switch options.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {

		case 3:
			// togglePitch takes no argument, so the local flag is flipped beside it to keep the
			// two in step, then stored so the next onCreate starts in the same state.
			sensorView.togglePitch();
			pitchComputation = !pitchComputation;
			settings.updateSetting("PITCH_COMPUTION", Boolean.toString(pitchComputation));
			break;
			
		case 1:
			startActivity(new Intent(this, ActivityGforceCalibration.class));
			break;
			
		case 2:
			startActivity(new Intent(this, ActivityMagneticCalibration.class));
			break;

		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Save instance state.
	 */
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
	}

	/**
	 * Restore instance state.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Resume the sensors.
	 */
	public void onResume() {
		super.onResume();
		// A new task object is made on every resume, and onPause removes the one held in
		// updateTask, so this field must keep pointing at the task that is posted.
		updateTask = new PitchRefreshTask(this);
		// run() is called directly so the labels fill at once. Each run reposts the task to the
		// handler until onPause removes it and clears updateTask.
		updateTask.run();
		sensorView.startSensors();
	}

	/**
	 * Stop the sensors.
	 */
	public void onPause() {
		// The pending refresh is dropped, so each resume runs exactly one loop.
		handler.removeCallbacks(updateTask);
		updateTask = null;
		sensorView.stopSensors();
		super.onPause();
	}

	/**
	 * Stop.
	 */
	protected void onStop() {
		// onStop follows onPause in the lifecycle, so after a normal pause stopSensors runs here a
		// second time.
		updateTask = null;
		sensorView.stopSensors();
		super.onStop();
	}

	/** Shows satellites, declination and the current location on the labels. */
	void updateLocationLabels() {
		// A null location leaves the latitude, longitude, altitude and accuracy labels with their
		// previous text, which at startup is the <n/a> placeholder.
		Location location = sensorView.getLocation();
		float declination = sensorView.getDeclination();
		int nbSat = sensorView.getNbSat();
		int nbSatFix = sensorView.getNbSatFix();
		satellitesView.setText(String.format(satelliteLabel + ": %d (%d " + fixLabel + ")", nbSat, nbSatFix));
		// %.0f rounds to whole degrees: a declination of 2.6 shows as "…: 3 ° - ".
		declinationView.setText(String.format(declinationLabel + ": %.0f \u00b0 - ", declination));
		if (location != null) {
			// Location.FORMAT_DEGREES gives decimal degrees with up to five decimals, so a
			// latitude of 45.1234567 shows as 45.12346°.
			latView.setText(latLabel + ": " + Location.convert(location.getLatitude(), Location.FORMAT_DEGREES) + "\u00b0");
			lonView.setText(" -  " + lonLabel + ": " + Location.convert(location.getLongitude(), Location.FORMAT_DEGREES) + "\u00b0");
			// Altitude and accuracy are rounded to whole metres; Location returns 0 for either
			// when the fix lacks it, so "0 m" can mean the value is missing.
			altitudeView.setText(String.format(altitudeLabel + ": %.0f m", location.getAltitude()));
			accuracyView.setText(String.format(accuracyLabel + ": %.0f m", location.getAccuracy()));
		}
	}

	/** Periodically updates the location labels. */
	private class UpdateTask implements Runnable {

		/**
		 * Refreshes the labels and then reposts itself, so once started it repeats every 1600 ms
		 * until its callbacks are removed from handler.
		 */
		public void run() {
			updateLocationLabels();

			// update periodically
			handler.postDelayed(this, 1600);
		}
	}

}
