package eu.peltelor.android.egeocompasspro.calibrations;

import android.util.Log;
import android.view.View;

/**
 * Final button action once the calibration is complete.
 */
final class QuitActivityListener implements View.OnClickListener {

    final ActivityMagneticCalibration activity;

    // Allow this listener class to be created only within a class in the same package
    QuitActivityListener(ActivityMagneticCalibration activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("Calibration Activity:", "Quitting Calibration Activity");

        // Only closes the activity; the calibration has already been stored.
        this.activity.finish();
    }
}
