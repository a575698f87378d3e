/*
 * Keeps a LineationImageView's location, geomagnetic model and declination in step with location
 * updates. Each fix is copied and used to build a GeomagneticField from its latitude, longitude,
 * altitude and time, while provider enable, disable and status events are ignored.
 */
package eu.peltelor.android.egeocompasspro;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class DeclinationListener implements LocationListener {
    private final LineationImageView owner;

    DeclinationListener(LineationImageView instance) {
        owner = instance;
    }

    @Override
    public final void onLocationChanged(Location newloc) {
        owner.location = new Location(newloc);
        owner.geomagneticField = new GeomagneticField((float) owner.location.getLatitude(),
                (float) owner.location.getLongitude(), (float) owner.location.getAltitude(),
                        owner.location.getTime());

        // With useDeclination off, geomagneticField still updates but declination keeps its last
        // value.
        if (owner.useDeclination) {
            owner.declination = owner.geomagneticField.getDeclination();
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
