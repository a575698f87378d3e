/*
 * Listens for location fixes and writes each one into a DipImageView's fields: a copy of the fix,
 * a GeomagneticField for that place and time, and, only when the view's useDeclination flag is
 * set, the field's declination. The provider callbacks are empty, so losing or regaining GPS
 * leaves the last values in place.
 */
package eu.peltelor.android.egeocompasspro;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the location of a DipImageView up to date.
 *
 */
final class DipImageLocationUpdater implements LocationListener {
	
	/**
	 * The view whose location, geomagneticField and declination fields are written directly on
	 * every fix.
	 */
	final DipImageView view;
	
	/**
	 * Listener that stores each GPS fix on the view and, when auto declination is on, refreshes
	 * the view's declination.
	 */
	DipImageLocationUpdater(DipImageView instance) {
		view = instance;
	}

	@Override
	public final void onLocationChanged(Location location) {
		// The fix is copied so the view keeps its own Location object.
		view.location = new Location(location);
		// The field model takes latitude, longitude, altitude in metres and the fix time in
		// milliseconds, so the declination depends on both place and date. It is built from the
		// copy, so later changes to the caller's Location do not affect it.
		view.geomagneticField = new GeomagneticField((float)view.location.getLatitude(), (float)view.location.getLongitude(), (float)view.location.getAltitude(), view.location.getTime());
		// With auto declination off, the declination given to the view's constructor is kept.
		if (view.useDeclination) {
			view.declination = view.geomagneticField.getDeclination();
		}
	}
    
	/* (non-Javadoc)
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
	@Override
    public final void onProviderDisabled(String s) {		
	}
    
    /* (non-Javadoc)
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
	@Override
    public final void onProviderEnabled(String s) {		
	}		

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public final void onStatusChanged(String s, int i, Bundle b) {		
	}
}
