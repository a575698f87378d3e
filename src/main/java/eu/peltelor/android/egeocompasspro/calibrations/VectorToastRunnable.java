package eu.peltelor.android.egeocompasspro.calibrations;

import android.util.Log;
import android.widget.Toast;

/**
 * Shows the stored calibration vector as a long toast.
 */
final class VectorToastRunnable implements Runnable {

    final MagneticSamplerRunnable sampler;

    // Allow this listener class to be created only within a class in the same package
    VectorToastRunnable(MagneticSamplerRunnable parent) {
        this.sampler = parent;
    }

    @Override
    public final void run() {

        // Read when the runnable runs, 500 ms after it was posted, not when it was created.
        final float[] vec = this.sampler.activity.averageVector;

        CharSequence chars = "X: " + vec[0] + " Y: " + vec[1] + " Z: " + vec[2];
        Toast.makeText(this.sampler.activity.context, chars, Toast.LENGTH_LONG).show();

        Log.d("Calibration Activity:", "MAG CALIB VECTOR X: " + vec[0] + " Y: " + vec[1] + " Z: " + vec[2]);
    }
}
