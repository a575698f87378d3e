package eu.peltelor.android.egeocompasspro;

/**
 * This class is used to update the user interface with current sensor values.
 */
final class PitchRefreshTask implements Runnable {

  /** Only update the display every second. */
  final int UPDATE_TIME_MILLIS = 1000;

  /**
   * Points to the DipsWithPitch instance that instantiated this task.
   */
  final DipsWithPitch owner;

  /**
   * Constructor.
   *
   * @param owner
   *          Point to the DipsWithPitch using this.
   */
  PitchRefreshTask(DipsWithPitch owner) {
    this.owner = owner;
  }

  /**
   * The task reschedules owner.updateTask only while it is non-null. Setting it to null ends the
   * one-second loop after this run.
   */
  @Override
  public final void run() {

    // Is the updater still active?
    if (owner.updateTask != null) {

      // Update current display values.
      owner.updateLocationLabels();

      // Schedule the next update.
      owner.handler.postDelayed(owner.updateTask, UPDATE_TIME_MILLIS);
    }
  }

}
