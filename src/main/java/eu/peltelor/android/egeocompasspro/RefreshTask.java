package eu.peltelor.android.egeocompasspro;

/**
 * This class is used to update the user interface with current sensor values.
 */
final class RefreshTask implements Runnable {

  /** Only update the display every second. */
  final int UPDATE_TIME_MILLIS = 1000;

  /**
   * Points to the Dips instance that instantiated this task.
   */
  final Dips owner;

  /**
   * Constructor.
   *
   * @param owner
   *          Point to the Dips activity using this.
   */
  RefreshTask(Dips owner) {
    this.owner = owner;
  }

  /**
   * The task reschedules owner.sensorUpdater only while it is non-null. Setting it to null stops
   * the loop after the current run.
   */
  @Override
  public final void run() {

    // Is the updater still active?
    if (owner.sensorUpdater != null) {

      // Update current display values.
      owner.refreshLocationInfo();

      // Schedule the next update.
      owner.handler.postDelayed(owner.sensorUpdater, UPDATE_TIME_MILLIS);
    }
  }

}
