/*
 * Listens for GPS status events for a DipImageView and writes the results into that view's
 * package-visible fields: time to first fix, satellites seen and used in the fix, and whether the
 * GPS engine runs. Events are ignored once the view's locationManager is null, which stop sets.
 */
package eu.peltelor.android.egeocompasspro;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import java.util.Iterator;

/**
 * GpsStatusUpdater keeps a track of the gps status for DipImageView
 *
 */
final class GpsStatusUpdater implements android.location.GpsStatus.Listener {

	final DipImageView view;
	
	GpsStatusUpdater(DipImageView instance) {
		view = instance;
	}

	@Override
	public final void onGpsStatusChanged(int event) {
		if (view.locationManager != null) {
			// Passes back the previous GpsStatus object so getGpsStatus can refill it.
			view.gpsStatus = view.locationManager.getGpsStatus(view.gpsStatus);
			switch(event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				view.timeToFirstFix = view.gpsStatus.getTimeToFirstFix();
				break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				view.nbSat = 0;
				view.nbSatFix = 0;
				for (Iterator iterator = view.gpsStatus.getSatellites().iterator(); iterator.hasNext();) {
					GpsSatellite satellite = (GpsSatellite)iterator.next();
					view.nbSat = view.nbSat + 1;
					if (satellite.usedInFix()) {
						view.nbSatFix = view.nbSatFix + 1;
					}
				}

				break;

			case GpsStatus.GPS_EVENT_STARTED:
				view.gpsFixed = true;
				break;

			case GpsStatus.GPS_EVENT_STOPPED:
				view.gpsFixed = false;
				break;
			}
		}
	}
}
