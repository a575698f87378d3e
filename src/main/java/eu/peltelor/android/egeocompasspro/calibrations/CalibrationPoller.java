package eu.peltelor.android.egeocompasspro.calibrations;

import android.util.Log;

/** The Runnable command which is executed periodically to check the calibration progress.
 */
final class CalibrationPoller implements Runnable {
	/**
	 * Held so the poller and the ProgressUpdater it posts can reach the activity's handler,
	 * calibrator and progress bar.
	 */
	final ActivityMagneticCalibration calibration;
	
	CalibrationPoller(ActivityMagneticCalibration parent) {
		this.calibration		= parent;
	}

	// Re-schedules itself while the calibrator is still recording,
	// then starts the next calibration step for the finished pass.
	@Override
	public final void run() {
		
		// A null periodicCheck means polling was stopped, so a run already queued ends here
		// without posting again.
		if (calibration.periodicCheck != null ) {
			
			if (calibration.sensorController.isRecording()) {
				Log.v("Calibration Activity:", "..calibration still in progress");
				// Polls again every 50 ms while the pass records.
				calibration.handler.postDelayed(calibration.periodicCheck, 50);
				calibration.handler.post(new ProgressUpdater(this));
			} else {
				Log.d("Calibration Activity:","..calibration completed!!");
				calibration.stopPeriodicCheck();
				
				// The pass count is raised when a pass finishes, so 2 means the first pass has
				// just ended; any other count starts nothing.
				switch (calibration.sensorController.getPassCount()) {
				case 2:
					calibration.completeFirstPhase();
					break;
					
				case 3:
					calibration.completeSecondPhase();
					break;
					
				case 4:
					calibration.completeCalibration();
					break;
				}
			}
		}
	}
}
