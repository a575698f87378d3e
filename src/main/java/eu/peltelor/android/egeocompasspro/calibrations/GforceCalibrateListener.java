package eu.peltelor.android.egeocompasspro.calibrations;

import android.util.Log;
import android.view.View;

/**
 * Stores the current g-force correction of the cross view.
 */
final class GforceCalibrateListener implements View.OnClickListener {

    final ActivityGforceCalibration activity;

    // Allow this listener class to be created only within a class in the same package
    GforceCalibrateListener(ActivityGforceCalibration activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        try {
            this.activity.gforceView.saveCorrection();
        } catch (NumberFormatException nfEx) {
            // A NumberFormatException is only logged and nothing is shown to the user.
            Log.d("LOG", nfEx.getMessage());
        }
    }
}
