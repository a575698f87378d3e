/*
 * Runs the lineation measuring screen. It reads sensor speed and averaging from the launching
 * intent and loads the project, tolerance and declination settings. It then places a
 * LineationImageView compass and a LastMeasurementView into the centre layout, and builds two
 * bubble-level views alongside them. onResume starts the periodic updater and all three sensor
 * views, and onPause removes the pending update and stops them. The save, long-click and erase
 * buttons hand their work to separate listener classes that read this activity's package-visible
 * fields.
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

public class Lineations extends Activity {
	
	
	/**
	 * Localized label prefixes, filled from string resources in onCreate and used by
	 * updateLocationInfo.
	 */
	String latLabel;
	String lonLabel;
	String declinationLabel;

	private static boolean sEnabled = false;

	private HorizontalLevelView horizontalView;
	private VerticalLevelView verticalView;
	LineationImageView compassView;
	MeasurementDatabase database;

	private Double manualDeclination;
	private boolean autoDeclination;

	/**
	 * The {@link Handler} to execute update event.
	 */
	Handler handler;
	
	/**
	 * Non-null only between onResume and the next onPause or onStop.
	 */
	PeriodicUpdateRunnable sensorUpdater;

	TextView latView;
	TextView lonView;
	TextView altitudeView;
	TextView accuracyView;
	TextView satellitesView;
	TextView declinationView;

	String satellitesLabel;
	String fixLabel;
	String accuracyLabel;
	String altitudeLabel;
	String projectName;
	
	/**
	 * Used to display latest measurement data.
	 */
	LastMeasurementView statusView;
	
	private int sensorSpeed;
	private int sensorAverage;
	private boolean fixedMode;
	private double horizontalTolerance;
	
	final Context context = this;
	
	
	/**
	 * Refreshes the satellite, declination and position views from the compass view.
	 */
	static void updateLocationInfo(Lineations lineations) {
		// All values come from compassView. The satellite and declination lines are always
		// rewritten, while the position lines keep their previous text, initially <n/a>, until a
		// location exists.
		Location location = lineations.compassView.getLocation();
		float declination = lineations.compassView.getDeclination();
		int nbSat = lineations.compassView.getNbSat();
		int nbSatFix = lineations.compassView.getNbSatFix();
		// The label is joined into the format string, so 7 satellites with 5 in fix read as the
		// label, then ": 7 (5 ", the fix label and ")".
		lineations.satellitesView.setText(String.format(lineations.satellitesLabel + ": %d (%d " + lineations.fixLabel + ")", nbSat, nbSatFix));
		// %.0f rounds, so a declination of 2.6 is shown as 3.
		lineations.declinationView.setText(String.format(lineations.declinationLabel + ": %.0f \u00b0 - ", declination));
		if (location != null) {
			// FORMAT_DEGREES renders plain decimal degrees, such as 45.12345.
			lineations.latView.setText(lineations.latLabel + ": " + Location.convert(location.getLatitude(), Location.FORMAT_DEGREES) + "\u00b0");
			lineations.lonView.setText(" -  " + lineations.lonLabel + ": " + Location.convert(location.getLongitude(), Location.FORMAT_DEGREES) + "\u00b0");
			lineations.altitudeView.setText(String.format(lineations.altitudeLabel + ": %.0f m", location.getAltitude()));
			lineations.accuracyView.setText(String.format(lineations.accuracyLabel + ": %.0f m", location.getAccuracy()));
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Getting intent extras
		Bundle extras = getIntent().getExtras();
		// Without extras the three fields keep their defaults of false, 0 and 0, and those zeros
		// are passed to the sensor views as delay and filter size.
		if (extras != null) {
			fixedMode = extras.getBoolean("string01");
			sensorSpeed = extras.getInt("string02");
			sensorAverage = extras.getInt("string03");
		}		
		
		setContentView(R.layout.lineations);

		handler = new Handler();
		database = new MeasurementDatabase(this);

		this.projectName = database.getSetting("DATA_PROJECT");
		this.horizontalTolerance = Double.parseDouble(database.getSetting("HORIZONTAL_TOLERANCE"));
		manualDeclination = Double.parseDouble(database.getSetting("MANUAL_DECLINATION"));
		autoDeclination = Boolean.parseBoolean(database.getSetting("AUTO_DECLINATION"));
		// All four settings are read before the helper is closed; each sensor view builds its own
		// MeasurementDatabase.
		database.helper.close();
		
		compassView = new LineationImageView(this, sensorSpeed, sensorAverage, manualDeclination, autoDeclination);
		horizontalView = new HorizontalLevelView(this, sensorSpeed, sensorAverage, horizontalTolerance);
		// Both level views share the horizontal tolerance setting.
		verticalView = new VerticalLevelView(this, sensorSpeed, sensorAverage, horizontalTolerance);
		statusView = new LastMeasurementView(this);
		statusView.setTextColor(Color.GREEN);
		
		latView = (TextView) findViewById(R.id.LatTextView);
		lonView = (TextView) findViewById(R.id.LonTextView);
		altitudeView = (TextView) findViewById(R.id.QuotaTextView);
		accuracyView = (TextView) findViewById(R.id.AccuracyTextView);
		satellitesView = (TextView) findViewById(R.id.SatellitesTextView);
		declinationView = (TextView) findViewById(R.id.DeclinationTextView);
		
		RelativeLayout layoutC = (RelativeLayout) findViewById(R.id.RelativeLayoutCenter);
		RelativeLayout.LayoutParams paramsc = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		paramsc.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsc.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutC.addView(compassView, paramsc);
		RelativeLayout.LayoutParams paramsd = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		paramsd.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutC.addView(statusView, paramsd);
		
		// Latest measurement part area.
		statusView.loadLastLineationMeasurement();

		satellitesLabel = context.getString(R.string.dips_measure_satellite);
		fixLabel = context.getString(R.string.dips_measure_in_fix);
		accuracyLabel = context.getString(R.string.dips_measure_accuracy);
		altitudeLabel = context.getString(R.string.dips_measure_quotastring);

		latLabel = context.getString(R.string.dips_measure_lat);
		lonLabel = context.getString(R.string.dips_measure_lon);
		declinationLabel = context.getString(R.string.dips_measure_declination);

		// Placeholder text stays until updateLocationInfo replaces it.
		accuracyView.setText(accuracyLabel + ": <n/a>");
		latView.setText(latLabel + ": <n/a>");
		lonView.setText(" -  " + lonLabel + ": <n/a>");
		satellitesView.setText(satellitesLabel + ": <n/a>");
		altitudeView.setText(altitudeLabel + ": <n/a>");
		declinationView.setText(declinationLabel + ": <n/a> - ");

		Button pitchButton = (Button) findViewById(R.id.PitchButton);
		// The pitch button stays disabled and gets no listener on this screen.
		pitchButton.setEnabled(false);

		Button saveButton = (Button) findViewById(R.id.SaveButton);
        saveButton.setText(Html.fromHtml(getString(R.string.button_savelineation_text)));

		// A short click runs SaveLineationListener, which writes one measurement row and then
		// refreshes statusView.
		saveButton.setOnClickListener(new SaveLineationListener(this));		
		saveButton.setOnLongClickListener(new LineationLongClickListener(this));
		
		Button delLastButton = (Button) findViewById(R.id.DelLastButton);
        delLastButton.setTextColor(Color.DKGRAY);
        delLastButton.setTextSize(20);
		delLastButton.setOnClickListener(new EraseLastClickListener(this));
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the ones onMenuItemSelected switches on.
		menu.add(0, 1, 1, R.string.menu_calibration_gforce).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, 2, 2, R.string.menu_calibration_magnetic).setIcon(android.R.drawable.ic_menu_compass);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		Intent startCalibration;

		// Any other id only reaches the superclass call below, which also runs after either
		// calibration activity is started.
		switch (item.getItemId()) {
			case 1:
				startCalibration = new Intent(this, ActivityGforceCalibration.class);
				startActivity( startCalibration );
				break;
				
			case 2:
				startCalibration = new Intent(this, ActivityMagneticCalibration.class);
				startActivity( startCalibration );
				break;
				
			default:
				break;
		}
		
		return super.onMenuItemSelected(featureId, item);
	}
	
	


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		// Each close here is repeated in onStop, which always follows onPause.
		statusView.db.helper.close();
		// The pending refresh is dropped, so each resume runs exactly one loop.
		handler.removeCallbacks(sensorUpdater);
		sensorUpdater = null;
		compassView.stop();
		horizontalView.stop();
		verticalView.stop();
		database.helper.close();
		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Periodic view update.
		sensorUpdater = new PeriodicUpdateRunnable(this);
		// The new updater is run once directly instead of being posted to handler.
		sensorUpdater.run();
		
		// The sensors restart after every pause, and each level view reloads its calibration
		// corrections in start().
		compassView.start();
		horizontalView.start();
		verticalView.start();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}	
	
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	protected void onStop() {
		statusView.db.helper.close();
		// onPause has already removed the pending update and stopped the level views, which are
		// not stopped again here.
		sensorUpdater = null;
		compassView.stop();
		database.helper.close();
		super.onStop();
	}
}
