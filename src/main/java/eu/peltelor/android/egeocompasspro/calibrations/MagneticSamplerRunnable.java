/*
 * Turns the three filtered magnetometer samples held by the calibration activity into one
 * correction vector, stores it as the magnetic correction settings and schedules a toast that
 * shows it half a second later. The activity's sample1, sample2 and sample3 must all be set before
 * run is called, as completeCalibration does.
 */
package eu.peltelor.android.egeocompasspro.calibrations;

import android.util.Log;

final class MagneticSamplerRunnable implements Runnable {

    final ActivityMagneticCalibration activity;

    // Allow this listener class to be created only within a class in the same package
    MagneticSamplerRunnable(ActivityMagneticCalibration activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final float	s1x	= this.activity.sample1[0];
        final float	s1y	= this.activity.sample1[1];

        final float	s2x	= this.activity.sample2[0];
        final float	s2y	= this.activity.sample2[1];
        final float	s2z	= this.activity.sample2[2];

        final float	s3y	= this.activity.sample3[1];
        final float	s3z	= this.activity.sample3[2];

        // Each axis averages two of the samples: for example s1x = 10 and s2x = -6 give avgVx = 2.
        final float avgVx = (s1x + s2x) / 2;
        final float avgVy = (s1y + s2y) / 2;
        final float avgVz = (s2z + s3z) / 2;

        this.activity.averageVector = new float[] {avgVx, avgVy, avgVz};

        Log.d("Calibration Activity:", "MAG CALIB VECTOR X: " + avgVx + " Y: " + avgVy + " Y2: " + (s2y+s3y)/2 + " Z: " + avgVz);

        this.activity.storeCalibration(this.activity.averageVector);

        // Delay vector toast 1/2 second later
        this.activity.handler.postDelayed(new VectorToastRunnable(this), 500);
    }
}
