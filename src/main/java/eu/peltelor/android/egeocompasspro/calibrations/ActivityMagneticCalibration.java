package eu.peltelor.android.egeocompasspro.calibrations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import eu.peltelor.android.egeocompasspro.R;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;
import eu.peltelor.android.egeocompasspro.stereonet.StereonetView;

/**
 * Three-step magnetic calibration driven by one button. Each step swaps the button's click
 * listener, and the result is the averaged vector from the three samples.
 */
public class ActivityMagneticCalibration extends Activity {

    Context context;

    // Button and animation elements/objects
    PhoneAnimationView magneticView;						// Custom view - draw the phone's image in the animation
    /**
     * Reused for every phase; its listener and text change as the calibration moves on.
     */
    Button calibrateButton;
    RotateAnimation buttonAnimation;						// Create a new rotation animation (for text rotation)
    RotateAnimation progressAnimation;						// Create a new rotation animation (for the progress bar)

    // Vector - measures calibration values
    float[] averageVector;									// Average vector computed from the three samples
    float[] sample1;
    float[] sample2;
    float[] sample3;

    //DATABASE ADAPTER and MEASURE OBJECTS
    private MeasurementDatabase dbAdapter;

    // Progress bar
    ProgressBar progressBar;								// progress bar instance, (it's necessary to increment the progressbar while calibrating)
    
    // Sensor capture and Periodic check objects
    private StereonetView stereonetView;
    MagneticFieldCalibrator sensorController;
    CalibrationPoller periodicCheck;
    /**
     * Used to post delayed sampling, polling and toast runnables on the UI thread.
     */
    Handler handler;

    // widget state flags
    boolean recording;


    /**
     * Only drops the reference; anything already posted to handler stays queued.
     */
    final void stopPeriodicCheck() {
        periodicCheck = null;
        Log.d("Calibration Activity:", "PeriodicCheck STOPPED via stopPeriodicCheck() method");
    }

    final void storeCalibration(float[] vector) {
        MeasurementDatabase db = this.dbAdapter;

        // The log line is written only when every update succeeds; && stops at the first failed
        // update.
        if (db.updateSetting("MAGNETIC_CORRECTION_X", Float.toString(vector[0])) &&
            db.updateSetting("MAGNETIC_CORRECTION_Y", Float.toString(vector[1])) &&
            db.updateSetting("MAGNETIC_CORRECTION_Z", Float.toString(vector[2]))) {
            Log.d("eGEODbAdapter", "Magnetic Calibration stored into DATABASE");
        }
    }

    /** First sampling phase done: store the sample and prepare the second phase. */
    final void completeFirstPhase() {
        this.calibrateButton.setText(R.string.calibration_mag_button_start2);
        this.calibrateButton.startAnimation(this.buttonAnimation);
        this.calibrateButton.setEnabled(true);
        this.calibrateButton.invalidate();
        this.magneticView.playIntroAnimation();
        this.stopPeriodicCheck();
        // The sample is read after the poller reference is dropped, and the listener for the next
        // phase is set last.
        this.sample1 = this.sensorController.getFilteredValues();
        this.calibrateButton.setOnClickListener(new MagneticSecondStartListener(this));
    }

    /** Second sampling phase done: store the sample and prepare the third phase. */
    final void completeSecondPhase() {
        this.calibrateButton.setText(R.string.calibration_mag_button_start3);
        this.calibrateButton.setEnabled(true);
        this.magneticView.playFrames();
        this.stopPeriodicCheck();
        this.sample2 = this.sensorController.getFilteredValues();
        this.calibrateButton.setOnClickListener(new MagneticThirdStartListener(this));
    }

    /** Last sampling phase done: compute and store the calibration, then allow quitting. */
    final void completeCalibration() {
        this.calibrateButton.setText("");
        // A fresh animation without setFillAfter does not keep its end state, unlike the one set
        // up in onCreate.
        this.buttonAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.calibrateButton.startAnimation(this.buttonAnimation);
        this.calibrateButton.setText(R.string.calibration_mag_button_completed);
        this.calibrateButton.setEnabled(true);
        this.stopPeriodicCheck();
        // sample3 must be set before the sampler runs, because it reads all three samples. The
        // sampler runs synchronously here, not posted.
        this.sample3 = this.sensorController.getFilteredValues();
        new MagneticSamplerRunnable(this).run();
        this.calibrateButton.setOnClickListener(new QuitActivityListener(this));

        // notify the end of the calibration
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Starts at once and gives three 200 ms pulses separated by 200 ms gaps; -1 means no
        // repeat. Needs the VIBRATE permission.
        vibrator.vibrate(new long[] {0, 200, 200, 200, 200, 200}, -1);

        // Lets the back key work again now that sampling is over.
        this.recording = false;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Calibration Activity:", "CALIBRATION onCreate Started!");

        this.context = this;

        // Fullscreen layout
        RelativeLayout rlMain = (RelativeLayout) getLayoutInflater().inflate(R.layout.calibration_magnetic, null);
        setContentView(rlMain);

        /* LAYOUT ELEMENTS INIT */

        stereonetView = new StereonetView(this);
        RelativeLayout.LayoutParams paramsStereonet = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsStereonet.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMain.addView(stereonetView, paramsStereonet);

        // Progress Bar Initialize
        this.progressBar = (ProgressBar) findViewById(R.id.MagCalibrProgressBar);
        // The progress bar goes from 0 to 250.
        this.progressBar.setMax(250);
        this.progressBar.bringToFront();
        this.progressBar.invalidate();

        // Set new custom content view on the MagneticCalibration Animation Layout
        this.magneticView = new PhoneAnimationView(this);
        RelativeLayout.LayoutParams paramsMagnetic = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsMagnetic.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMain.addView(this.magneticView, paramsMagnetic);
        magneticView.bringToFront();

        // Calibration DoCalibrate Button
        this.calibrateButton = (Button) this.findViewById(R.id.CalibrateM);
        this.calibrateButton.setMinLines(2);
        // Width is in pixels.
        this.calibrateButton.setWidth(240);
        this.calibrateButton.bringToFront();
        this.calibrateButton.invalidate();

        /* END LAYOUT ELEMENTS INIT */


        // cache data about the sensors we use
        this.sensorController = new MagneticFieldCalibrator(this);

        // The object that manages the periodic sampling routine
        this.handler = new Handler();
        this.recording = false;

        // Create the animations already at the beginning
        // Start to Run animation
        buttonAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        buttonAnimation.setFillAfter(true);
        buttonAnimation.setDuration(0);

        // Started on the progress bar when the second phase begins.
        progressAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        progressAnimation.setFillAfter(true);
        progressAnimation.setDuration(0);

        // just to be sure - all widgets in defined state
        this.calibrateButton.setText(R.string.calibration_mag_button_start1);
        this.calibrateButton.setEnabled(true);
        this.calibrateButton.invalidate();
        // No poller should be active before the first click.
        this.stopPeriodicCheck();

        // Pressing Start Button will begin the reading and storing of the values.
        this.calibrateButton.setOnClickListener(new MagneticStartListener(this));

        // DB//
        dbAdapter = new MeasurementDatabase(context);
    }


    /** Create the options menu - resetCorrection button! */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, R.string.menu_calibration_reset).setIcon(android.R.drawable.ic_menu_revert);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /** If the back button pressed while the calibration process is active.
    * Put on hold the keypress listening and turn it on again when the calibration process is complete.
    *
    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so the activity cannot be left in the middle of
        // sampling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.recording) {
            // Stopping back button press while widget state activity/calibration is active!
            Log.d("Calibration Activity:", "BackButton pression intercepted and stopped WHILE in recording workflow");
            Toast.makeText(this.context, R.string.calibration_mag_locked_backbutton_warning, Toast.LENGTH_LONG).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /** Respond to the menu item selection - resetCorrection to factory values */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case 0:

        // The reset writes a zero vector to the settings and then closes the activity.
        this.sensorController.reset();
        this.storeCalibration(new float[] {0.0f, 0.0f, 0.0f});
        Toast.makeText(getBaseContext(), R.string.calibration_reset_message, Toast.LENGTH_SHORT).show();

        this.finish();

        break;
        }

        return super.onMenuItemSelected(featureId, item);
    }


    @Override
    protected void onPause() {
        Log.d("Calibration Activity:", "ONPAUSE Calibration Magnetic Launched");
        this.sensorController.unregisterListeners();

        // stop the periodic checking of current state
        this.periodicCheck = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Calibration Activity:", "ONRESUME Calibration Magnetic Launched");
        // Registered again on every resume to match the unregister calls in onPause and onStop.
        this.sensorController.registerListeners();
    }

    @Override
    protected void onStop() {
        Log.d("Calibration Activity:", "ONSTOP Calibration Magnetic Launched");
        this.sensorController.unregisterListeners();
        super.onStop();
    }
}
