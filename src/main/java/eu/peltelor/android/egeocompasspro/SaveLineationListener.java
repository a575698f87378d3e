/*
 * Handles a click on the save button of the Lineations screen. It captures the compass view's
 * current angles and position, and inserts one lineation row into the activity's database under
 * the current project. It then vibrates and reloads the latest-measurement view.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.Context;
import android.location.Location;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Saves the current lineation measurement.
 */
final class SaveLineationListener implements OnClickListener {

    final Lineations activity;

	/**
	 *Constructor for the SaveLineationListener object
	 *
	 * @param activity  The activity
	 */
	SaveLineationListener(Lineations activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void onClick(View view) {

        // A NumberFormatException from any step skips everything after it, including the vibration
        // and the status refresh.
        try {

           // This runs before any getter, so dip, dip angle and strike are read only after it has
           // finished.
           activity.compassView.createAngleValues();

            final Location location = activity.compassView.getLocation();
            int dip = 0;
            int dipAngle = 0;
            int dipDirection = 0;
            final String dipCategory = "lineation";
            double latitudeS = 0;
            double longitudeS = 0;
            final String noDataStr = "-";
            double declination = 0;
            double altitudeS = 0;
            double accuracyS = 0;
            final String remarksS = "";
            final long timeStamp;
            final String geoTrueV = "normal";

            // The int casts truncate toward zero, e.g. 45.9 is stored as 45 and -3.7 as -3.
            dip = (int)(activity.compassView.getDip());
            dipAngle = (int)(activity.compassView.getDipAngle());
            // Strike is stored in the dip-direction slot.
            dipDirection = (int)(activity.compassView.getStrike());
            timeStamp = System.currentTimeMillis();

           // Without a location, latitude, longitude, altitude and accuracy are stored as 0, but
           // declination is still read from the compass view.
           if(location!=null){
            	latitudeS = activity.compassView.getLatitude();
            	longitudeS = activity.compassView.getLongitude();
            	declination = activity.compassView.getDeclination();
            	altitudeS = activity.compassView.getAltitude();
            	accuracyS = activity.compassView.getAccuracy();

            	// The third argument is always 0 and the remarks are always empty.
            	activity.database.insertMeasurementAutoId(dip, dipAngle, 0, dipDirection, dipCategory, geoTrueV, latitudeS, longitudeS, declination, altitudeS, accuracyS, remarksS, timeStamp, noDataStr, activity.projectName);
            	
           } else {
            	declination = activity.compassView.getDeclination();
            	activity.database.insertMeasurementAutoId(dip, dipAngle, 0, dipDirection, dipCategory, geoTrueV, 0, 0, declination, 0, 0, remarksS, timeStamp, noDataStr, activity.projectName);
           }
            
            // At each save, vibrate for 100 msec
            final Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	        vibrator.vibrate(100);
            
	            
	        // Update latest measurement view
	        activity.statusView.loadLastLineationMeasurement();
            
        } catch (NumberFormatException numberFormatException) {
            // Ignore
        }

	}
}
