/*
 * Dip-measurement screen. onCreate reads sensor speed and averaging from the intent extras and
 * reads tolerance and declination settings from a MeasurementDatabase. It then builds a
 * DipImageView compass, two level indicators and a last-measurement status view, and places them
 * in the centre RelativeLayout next to the GPS text fields, which start as "<n/a>".
 * refreshLocationInfo copies satellite counts, declination and position from the compass view into
 * those fields. onResume creates and runs a RefreshTask and starts the three sensor views, while
 * onPause closes the status view's database helper, removes that task from handler and stops the
 * views, keeping start and stop paired.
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

import eu.peltelor.android.egeocompasspro.calibrations.ActivityGforceCalibration;
import eu.peltelor.android.egeocompasspro.calibrations.ActivityMagneticCalibration;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

public class Dips extends Activity {

	private static boolean running = false;

	String latLabel;

	String lonLabel;

	String declinationLabel;

	private boolean demoVersion;

	private int sensorSpeed;

	private int sensorAverage;

	String projectName;

	private double horizontalTolerance;

	MeasurementDatabase settings;

	DipImageView compassView;

	private HorizontalLevelView pitchIndicator;

	private VerticalLevelView rollIndicator;

	LastMeasurementView statusView;

	Handler handler;

	RefreshTask sensorUpdater;

	TextView latText;

	TextView lonText;

	TextView quotaText;

	TextView accuracyText;

	TextView satellitesText;
	
	TextView declinationText;

	String satelliteLabel;

	String inFixLabel;

	String accuracyLabel;

	String quotaLabel;
	
	private Double manualDeclination;
	
	private boolean autoDeclination;
	
	final Context context = this;

	// Shows the current satellite count, declination and, when available, the GPS position
	void refreshLocationInfo() {
		Location location = compassView.getLocation();
		float declination = compassView.getDeclination();
		int nbSat = compassView.getNbSat();
		int nbSatFix = compassView.getNbSatFix();
		satellitesText.setText(String.format(satelliteLabel + ": %d (%d " + inFixLabel + ")",
				Integer.valueOf(nbSat), Integer.valueOf(nbSatFix)));
		// %.0f rounds to whole degrees, so a declination of 2.6 is shown as "3 °", and the text
		// ends with a dash separator.
		declinationText.setText(String.format(declinationLabel + ": %.0f \u00b0 - ",
				Float.valueOf(declination)));
		// Without a location, the four position fields keep their previous text, which is
		// initially the "<n/a>" placeholders set in onCreate.
		if (location != null) {
			// Format code 0 is Location.FORMAT_DEGREES, which gives decimal degrees such as
			// 45.12345 rather than degrees, minutes and seconds.
			latText.setText(latLabel + ": " + Location.convert(location.getLatitude(), 0) + "\u00b0");
			lonText.setText(" -  " + lonLabel + ": " + Location.convert(location.getLongitude(), 0) + "\u00b0");
			// Altitude and accuracy are rounded to whole metres by %.0f.
			quotaText.setText(String.format(quotaLabel + ": %.0f m", Double.valueOf(location.getAltitude())));
			accuracyText.setText(String.format(accuracyLabel + ": %.0f m", Float.valueOf(location.getAccuracy())));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without extras, sensorSpeed and sensorAverage stay 0 and demoVersion stays false, and
		// those zeros are passed to all three sensor views.
		if (extras != null) {
			demoVersion = extras.getBoolean("string01");
			sensorSpeed = extras.getInt("string02");
			sensorAverage = extras.getInt("string03");
		}

		setContentView(R.layout.dips);
		
		handler = new Handler();
		settings = new MeasurementDatabase(this);
		projectName = settings.getSetting("DATA_PROJECT");
		// These settings are read only in onCreate and handed to the view constructors, so changes
		// saved elsewhere reach this screen only when it is recreated.
		horizontalTolerance = Double.parseDouble(settings.getSetting("HORIZONTAL_TOLERANCE"));
		manualDeclination = Double.parseDouble(settings.getSetting("MANUAL_DECLINATION"));
		autoDeclination = Boolean.parseBoolean(settings.getSetting("AUTO_DECLINATION"));
		// The views are constructed before being added to rl, and all three sensor views receive
		// the same speed and averaging values.
		compassView = new DipImageView(this, sensorSpeed, sensorAverage, manualDeclination, autoDeclination);
		pitchIndicator = new HorizontalLevelView(this, sensorSpeed, sensorAverage, horizontalTolerance);
		rollIndicator = new VerticalLevelView(this, sensorSpeed, sensorAverage, horizontalTolerance);
		statusView = new LastMeasurementView(this);
		statusView.setTextColor(0xff00ff00);
		latText = (TextView) findViewById(R.id.LatTextView);
		lonText = (TextView) findViewById(R.id.LonTextView);
		quotaText = (TextView) findViewById(R.id.QuotaTextView);
		accuracyText = (TextView) findViewById(R.id.AccuracyTextView);
		satellitesText = (TextView) findViewById(R.id.SatellitesTextView);
		declinationText = (TextView) findViewById(R.id.DeclinationTextView);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayoutCenter);
		RelativeLayout.LayoutParams lpCompass = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpCompass.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpCompass.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(compassView, lpCompass);
		RelativeLayout.LayoutParams lpStatus = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpStatus.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpStatus.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl.addView(statusView, lpStatus);
		// Called once here; nothing in this class reloads the status view on resume.
		statusView.loadLastDipMeasurement();
		RelativeLayout.LayoutParams lpPitch = new RelativeLayout.LayoutParams(
				25, 25);
		lpPitch.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpPitch.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(pitchIndicator, lpPitch);
		RelativeLayout.LayoutParams lpRoll = new RelativeLayout.LayoutParams(
				25, 25);
		lpRoll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpRoll.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(rollIndicator, lpRoll);
		Button pitchButton = (Button) findViewById(R.id.PitchButton);
		// Left disabled and given no listener here.
		pitchButton.setEnabled(false);
		satelliteLabel = context.getString(R.string.dips_measure_satellite);
		inFixLabel = context.getString(R.string.dips_measure_in_fix);
		accuracyLabel = context.getString(R.string.dips_measure_accuracy);
		quotaLabel = context.getString(R.string.dips_measure_quotastring);
		latLabel = context.getString(R.string.dips_measure_lat);
		lonLabel = context.getString(R.string.dips_measure_lon);
		declinationLabel = context.getString(R.string.dips_measure_declination);
		// Placeholders shown until refreshLocationInfo receives a non-null location.
		accuracyText.setText(accuracyLabel + ": <n/a>");
		latText.setText(latLabel + ": <n/a>");
		lonText.setText(" -  " + lonLabel + ": <n/a>");
		satellitesText.setText(satelliteLabel + ": <n/a>");
		quotaText.setText(quotaLabel + ": <n/a>");
		declinationText.setText(declinationLabel + ": <n/a> - ");
		Button saveButton = (Button) findViewById(R.id.SaveButton);
		saveButton.setText(Html.fromHtml(getString(R.string.button_savedip_text)));
		// A short click and a long click on the same button go to different listeners.
		saveButton.setOnClickListener(new DipSaveListener(this));
		saveButton.setOnLongClickListener(new DipOverturnedSaveListener(this));
		Button delLastMeasurementButton = (Button) findViewById(R.id.DelLastButton);
		delLastMeasurementButton.setTextColor(Color.DKGRAY);
		delLastMeasurementButton.setTextSize(20);
		delLastMeasurementButton.setOnClickListener(new DipEraseConfirmListener(
				this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 must match cases 1 and 2 in onMenuItemSelected.
		menu.add(0, 1, 1, R.string.menu_calibration_gforce).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, 2, 2, R.string.menu_calibration_magnetic).setIcon(android.R.drawable.ic_menu_compass);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Ids other than 1 and 2 fall through the switch, and every selection is then passed to the
	 * superclass, whose result is returned.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			startActivity(new Intent(this, ActivityGforceCalibration.class));
			break;
		case 2:
			startActivity(new Intent(this, ActivityMagneticCalibration.class));
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onPause() {
		// The status view's database helper is closed first; onStop repeats this close.
		statusView.db.helper.close();
		// The pending refresh is dropped, so each resume runs exactly one loop.
		handler.removeCallbacks(sensorUpdater);
		// Cleared so that onResume always builds a fresh RefreshTask.
		sensorUpdater = null;
		compassView.stop();
		pitchIndicator.stop();
		rollIndicator.stop();
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new task is built on each resume and run once synchronously, before the sensor views
		// start.
		sensorUpdater = new RefreshTask(this);
		sensorUpdater.run();
		compassView.start();
		pitchIndicator.start();
		rollIndicator.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		// Repeats the helper close and compass stop that onPause already did; the two level
		// indicators are stopped only in onPause.
		statusView.db.helper.close();
		sensorUpdater = null;
		compassView.stop();
		super.onStop();
	}
}
