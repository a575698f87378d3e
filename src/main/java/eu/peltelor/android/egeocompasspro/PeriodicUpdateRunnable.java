package eu.peltelor.android.egeocompasspro;

final class PeriodicUpdateRunnable implements Runnable {

	final Lineations parent;

	PeriodicUpdateRunnable(Lineations lineations) {
		parent = lineations;
	}

	@Override
	public final void run() {
		// The loop repeats every second only while sensorUpdater is set. Setting it to null stops
		// the loop after the current run.
		if (parent.sensorUpdater != null) {
			Lineations.updateLocationInfo(parent);
			parent.handler.postDelayed(parent.sensorUpdater, 1000L);
		}
	}

}
