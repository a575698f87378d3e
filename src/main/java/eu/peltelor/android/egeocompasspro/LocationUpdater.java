package eu.peltelor.android.egeocompasspro;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Listens for updates from a LocationManager.
 * Whenever an update occurs, this listener updates the object field
 * for the current Location.
 */
final class LocationUpdater implements LocationListener {

  /**
   * Points to the DipCompassView instance that instantiated this
   * LocationUpdater.
   */
  final DipCompassView owner;

  /**
   * Default constructor.
   *
   * @param owner
   *          The DipCompassView instance that has instantiated this
   *          LocationUpdater.
   */
  LocationUpdater(DipCompassView owner) {
    this.owner = owner;
  }

  /**
   * This method is automatically called whenever a location update occurs.
   * It saves a copy of the new Location, rebuilds the magnetic field model
   * for it and, if enabled, updates the declination.
   *
   * @param location
   *          The current Location.
   */
  @Override
  public final void onLocationChanged(Location location) {
    // Store a copy so the saved fix does not share the Location object passed in by the location
    // manager.
    owner.location = new Location(location);

    // Get an instance of the new magnetic field model (at current
    // location).
    owner.geomagneticField = new GeomagneticField((float) owner.location
        .getLatitude(), (float) owner.location.getLongitude(),
        (float) owner.location.getAltitude(), owner.location.getTime());

    // Get declination to adjust compass bearing.
    if (owner.declinationEnabled) {
      // The field model is rebuilt on every update, but declination changes only while enabled;
      // otherwise the last value stays.
      owner.declination = owner.geomagneticField.getDeclination();
    }
  }

  /**
   * Provider and status changes are ignored; owner.location keeps the last fix received.
   */
  @Override
  public final void onProviderDisabled(String provider) {
    /* Do Nothing */
  }

  @Override
  public final void onProviderEnabled(String provider) {
    /* Do Nothing */
  }

  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras) {
    /* Do Nothing */
  }

}
