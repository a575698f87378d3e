package eu.peltelor.android.egeocompasspro.calibrations;

import android.util.Log;
import android.view.View;

import eu.peltelor.android.egeocompasspro.R;

/**
 * Starts the first of the three sampling phases.
 */
final class MagneticStartListener implements View.OnClickListener {

    final ActivityMagneticCalibration activity;

    // Allow this listener class to be created only within a class in the same package
    MagneticStartListener(ActivityMagneticCalibration activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("Calibration Activity:", "Button [1/3]Start calibration PRESSED");

        // this flag is used to stop back button being pushed during calibration phase
        this.activity.recording = true;

        this.activity.calibrateButton.setText(R.string.calibration_mag_button_running1);  // Change button text
        this.activity.calibrateButton.setEnabled(false);                                  // and disable further pressings
        // run() is called directly, so sampling starts synchronously on the UI thread.
        this.activity.sensorController.run();                                             // Start sampling the sensor

        // and start the periodic process
        Log.d("Calibration Activity:", "PeriodicCheck STARTED via startPeriodicCheck() method");
        // A new poller replaces any previous reference; the first check runs immediately.
        this.activity.periodicCheck = new CalibrationPoller(this.activity);
        this.activity.periodicCheck.run();
    }
}
