package eu.peltelor.android.egeocompasspro.calibrations;

import android.util.Log;
import android.view.View;

import eu.peltelor.android.egeocompasspro.R;

/**
 * Starts the third phase after a delay.
 */
final class MagneticThirdStartListener implements View.OnClickListener {

    final ActivityMagneticCalibration activity;

    // Allow this listener class to be created only within a class in the same package
    MagneticThirdStartListener(ActivityMagneticCalibration activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("Calibration Activity:", "Button [3/3]Start calibration PRESSEDd");

        this.activity.calibrateButton.setText(R.string.calibration_mag_button_running3);
        this.activity.calibrateButton.setEnabled(false);
        // Sampling starts 3000 ms after the click, leaving the user time to place the phone.
        this.activity.handler.postDelayed(this.activity.sensorController, 3000);

        // and start the periodic process
        this.activity.periodicCheck = new CalibrationPoller(this.activity);
        // Posted 50 ms after the sampler, so the first poll always comes after sampling has begun.
        this.activity.handler.postDelayed(this.activity.periodicCheck, 3050);
    }
}
