package eu.peltelor.android.egeocompasspro;

import android.location.GpsSatellite;
import android.location.GpsStatus;

/**
 * Listens for changes to the GPS status.
 * Whenever the GPS status changes, this listener gets an
 * up-to-date GPS status.
 */
final class GpsStatusListener implements GpsStatus.Listener {

  /**
   * Points to the DipCompassView instance that instantiated this
   * GpsStatusListener.
   */
  final DipCompassView owner;

  /**
   * Default constructor.
   *
   * @param owner
   *          The DipCompassView instance that has instantiated this
   *          GpsStatusListener.
   */
  GpsStatusListener(DipCompassView owner) {
    this.owner = owner;
  }

  /**
   * This method is automatically called whenever a GPS status update occurs.
   * This method records whether the GPS is running, the time to first fix
   * and the current satellite counts.
   *
   * @param event
   *          See GpsStatus class constants.
   */
  @Override
  public final void onGpsStatusChanged(int event) {

    // Make sure we still have a location manager.
    if (owner.locationManager != null) {

      // Save the new GPS status for later.
      owner.gpsStatus = owner.locationManager.getGpsStatus(owner.gpsStatus);
      // Store information about GPS satellite position lock strength.
      switch (event) {

      // Has the GPS engine started?
        case GpsStatus.GPS_EVENT_STARTED:
          // hasFix follows engine start and stop events, not fix acquisition: it is true from
          // start until stop.
          owner.hasFix = true;
          break;

        // Has the GPS engine stopped?
        case GpsStatus.GPS_EVENT_STOPPED:
          owner.hasFix = false;
          break;

        // How long did it take for us to get a GPS fix?
        case GpsStatus.GPS_EVENT_FIRST_FIX:
          // Time to first fix, in milliseconds, is stored in timeToFirstFix.
          owner.timeToFirstFix = owner.gpsStatus.getTimeToFirstFix();
          break;

        // How many satellites are we currently seeing?
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
          // Reset current satellite count so we can do a new count.
          owner.satelliteCount = 0;
          // Both counters are zeroed first, so each status event gives a fresh count instead of
          // adding to the previous one.
          owner.satelliteFixCount = 0;

          // Loop through all GPS satellite.
          for (GpsSatellite currentSat : owner.gpsStatus.getSatellites()) {
            // Every listed satellite counts as visible, but only those used in the fix add to
            // satelliteFixCount, so satelliteFixCount <= satelliteCount (e.g. 9 visible, 6 used).
            owner.satelliteCount++; // Increase visible satellite count.

            // Increase satellite fix count.
            if (currentSat.usedInFix()) {
              owner.satelliteFixCount++;
            }
          }
          break;
          // Other events leave the counters unchanged, though the status object was still
          // refreshed above.
          default: /* do nothing */
      }
    }
  }

}
