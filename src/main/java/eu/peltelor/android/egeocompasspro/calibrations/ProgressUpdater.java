/*
 * Sets the calibration activity's progress bar to the calibrator's sample count, posted by the
 * poller on each check while recording continues.
 */
package eu.peltelor.android.egeocompasspro.calibrations;

final class ProgressUpdater implements Runnable {
	final CalibrationPoller calibrationPoller;			

	ProgressUpdater(CalibrationPoller poller) {
		calibrationPoller = poller;
	}
	
	@Override
	public final void run() {
		calibrationPoller.calibration.progressBar.setProgress(calibrationPoller.calibration.sensorController.getSampleCount());
	}
}
