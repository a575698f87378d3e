package eu.peltelor.android.egeocompasspro.calibrations;

import android.util.Log;
import android.view.View;

import eu.peltelor.android.egeocompasspro.R;

/**
 * Starts the second sampling phase.
 */
final class MagneticSecondStartListener implements View.OnClickListener {

    final ActivityMagneticCalibration activity;

    // Allow this listener class to be created only within a class in the same package
    MagneticSecondStartListener(ActivityMagneticCalibration activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("Calibration Activity:", "Button [2/3]Start calibration PRESSED");

        // Flips the progress bar 180 degrees at once, using the fill-after animation set up in
        // onCreate.
        this.activity.progressBar.startAnimation(this.activity.progressAnimation);
        this.activity.progressBar.invalidate();

        this.activity.calibrateButton.setText(R.string.calibration_mag_button_running2);  // Change button text
        this.activity.calibrateButton.setEnabled(false);                                  // and disable further pressing
        this.activity.calibrateButton.invalidate();
        // The button stays disabled until completeSecondPhase enables it again.
        this.activity.sensorController.run();                                             // Start sampling the sensor

        // and start the periodic process
        Log.d("Calibration Activity:", "PeriodicCheck STARTED via startPeriodicCheck() method");
        // A new poller is used for this phase because stopPeriodicCheck dropped the one from the
        // first phase.
        this.activity.periodicCheck = new CalibrationPoller(this.activity);
        this.activity.periodicCheck.run();
    }
}
