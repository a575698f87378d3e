/*
 * Handles a choice in the project dialog. It loads the geolocated measurements of that project, or
 * of all projects, and replaces the map overlays with one marker per row. It then centres and
 * zooms the map to fit them. Results go into shared fields of MapOfData: the selected project,
 * cursor, overlays, the four bounds and two corner points. It needs projectNames to be filled
 * first, since item indexes that array. Rows at latitude or longitude 0.0 are left off the map and
 * counted in a warning toast instead.
 */
package eu.peltelor.android.egeocompasspro.map;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import eu.peltelor.android.egeocompasspro.R;

final class ProjectSelectListener implements DialogInterface.OnClickListener {
    final MapOfData mapOfData;

    ProjectSelectListener(final MapOfData mapOfData) {
	this.mapOfData = mapOfData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int item) {

	String toastStringSuccessMessage;
	// item is the position in the single-choice list, which is built from projectNames, so it
	// indexes the same array. The project name fills the confirmation string's format placeholder.
	toastStringSuccessMessage = String.format(mapOfData.getResources().getString(R.string.map_activity_project_confirmation), mapOfData.projectNames[item].toString());
	Toast.makeText(mapOfData.getApplicationContext(), toastStringSuccessMessage, Toast.LENGTH_SHORT).show();

	mapOfData.selectedProject = (String) mapOfData.projectNames[item];
	mapOfData.mapController = mapOfData.mapView.getController();
	// All eight icons are decoded once per selection, and every marker of the same kind shares the
	// same Bitmap objects.
	Bitmap thumbDipNormalIcon = BitmapFactory.decodeResource(mapOfData.getResources(), R.drawable.dipimgsmall_normal);
	Bitmap thumbDipOverturnedcon = BitmapFactory.decodeResource(mapOfData.getResources(), R.drawable.dipimgsmall_overturned);
	Bitmap thumbLineationNormalcon = BitmapFactory.decodeResource(mapOfData.getResources(), R.drawable.lineationimgsmall_normal);
	Bitmap thumbLineationOppositeicon = BitmapFactory.decodeResource(mapOfData.getResources(), R.drawable.lineationimgsmall_opposite);

	Bitmap thumbDipNormalIconHighLighted = BitmapFactory.decodeResource(mapOfData.getResources(), R.drawable.dipimgsmall_normal_highlighted);
	Bitmap thumbDipOverturnedIconHighLighted = BitmapFactory.decodeResource(mapOfData.getResources(), R.drawable.dipimgsmall_overturned_highlighted);
	Bitmap thumbLineationNormalIconHighLighted = BitmapFactory.decodeResource(mapOfData.getResources(), R.drawable.lineationimgsmall_normal_highlighted);
	Bitmap thumbLineationOppositeIconHighLighted = BitmapFactory.decodeResource(mapOfData.getResources(), R.drawable.lineationimgsmall_opposite_highlighted);

	// Select from all projects
	mapOfData.overlays = mapOfData.mapView.getOverlays();
	// Old markers are removed before the new set is added, with the selection among them, and
	// the bounds start unset for this choice.
	mapOfData.overlays.clear();
	mapOfData.setSelectedMarker(null);
	mapOfData.maxLat = mapOfData.maxLon = mapOfData.minLat = mapOfData.minLon = 0;
	// The literal entry selects every project. It is compared by exact text, so it must match the
	// entry in projectNames.
	if (mapOfData.selectedProject.equals("<All Projects>"))// //$NON-NLS-1$
	{
	    mapOfData.dbHelper.open();
	    // measure_date is stored in milliseconds, so dividing by 1000 gives the Unix seconds that
	    // SQLite's datetime expects. Its year-first text still sorts in time order under the ORDER
	    // BY on the alias.
	    mapOfData.cursor = mapOfData.dbHelper.database.rawQuery("SELECT _id, dip, dipangle, pitch, strike, measure_type, dip_orientation, lat, lon, declination, quota, gpsaccuracy, body, datetime(measure_date/1000,'unixepoch','localtime') AS measure_date, tag, project FROM measurements WHERE lat<> 0.0 AND lon<> 0.0 ORDER BY measure_date", null); // $NON-NLS-1$ //$NON-NLS-2$
	    mapOfData.dbHelper.open();

	    // Two counts follow: every measurement, then only the geolocated ones. The difference is
	    // how many could not be placed on the map.
	    Cursor counter = mapOfData.dbHelper.database.rawQuery("SELECT _id FROM measurements", null); // $NON-NLS-1$ //$NON-NLS-2$
	    final int total = counter.getCount();
	    counter.close();
	    mapOfData.dbHelper.open();
	    counter = mapOfData.dbHelper.database.rawQuery("SELECT _id FROM measurements WHERE lat<> 0.0 AND lon<> 0.0", null); // $NON-NLS-1$ //$NON-NLS-2$
	    final int partial = counter.getCount();
	    counter.close();

	    // For example, 12 rows with 9 geolocated gives 3 for the warning's placeholder. When
	    // nothing is missing, no toast appears.
	    if (total - partial > 0) {
		String toastStringErrorMessage = String.format(mapOfData.getResources().getString(R.string.map_activity_not_geolocated_measures), total - partial);
		Toast.makeText(mapOfData.getApplicationContext(), toastStringErrorMessage, Toast.LENGTH_LONG).show();
	    }
	} else {
	    mapOfData.dbHelper.open();
	    // Same query as the branch above, with the project passed as a bound parameter.
	    mapOfData.cursor = mapOfData.dbHelper.database.rawQuery("SELECT _id, dip, dipangle, pitch, strike, measure_type, dip_orientation, lat, lon, declination, quota, gpsaccuracy, body, datetime(measure_date/1000,'unixepoch','localtime') AS measure_date, tag, project FROM measurements WHERE project=? AND lat<> 0.0 AND lon<> 0.0 ORDER BY measure_date", new String[] { mapOfData.selectedProject }); // $NON-NLS-1$ //$NON-NLS-2$
	    mapOfData.dbHelper.open();

	    Cursor counter = mapOfData.dbHelper.database.rawQuery("SELECT _id FROM measurements WHERE project=?", new String[] { mapOfData.selectedProject }); // $NON-NLS-1$
	    final int total = counter.getCount();
	    counter.close();
	    mapOfData.dbHelper.open();
	    counter = mapOfData.dbHelper.database.rawQuery("SELECT _id FROM measurements WHERE project=? AND lat<> 0.0 AND lon<> 0.0", new String[] { mapOfData.selectedProject }); // $NON-NLS-1$
	    final int partial = counter.getCount();
	    counter.close();
	    if (total - partial > 0) {
		String toastStringErrorMessage = String.format(mapOfData.getResources().getString(R.string.map_activity_not_geolocated_measures), total - partial);
		Toast.makeText(mapOfData.getApplicationContext(), toastStringErrorMessage, Toast.LENGTH_LONG).show();
	    }

	}

	// Column indexes are looked up once by name, so the loop does not depend on the order of the
	// SELECT list.
	int IdColumnIndex = mapOfData.cursor.getColumnIndex("_id"); //$NON-NLS-1$
	int typeColumnIndex = mapOfData.cursor.getColumnIndex("measure_type"); //$NON-NLS-1$
	int dipColumnIndex = mapOfData.cursor.getColumnIndex("dip"); //$NON-NLS-1$
	int orientationColumnIndex = mapOfData.cursor.getColumnIndex("dip_orientation"); //$NON-NLS-1$
	int latitudeColumnIndex = mapOfData.cursor.getColumnIndex("lat"); //$NON-NLS-1$
	int longitudeColumnIndex = mapOfData.cursor.getColumnIndex("lon"); //$NON-NLS-1$

	// Creates all the marker to be put on the map
	int total = mapOfData.cursor.getCount();
	Log.d("LOG", "Number of records found: " + total); //$NON-NLS-1$ //$NON-NLS-2$
	// One marker is built per returned row. moveToPosition visits each index from 0 to count - 1.
	for (int i = 0; i < total; i++) {
	    mapOfData.cursor.moveToPosition(i);
	    Log.d("LOG", "..inside the Cycle!"); //$NON-NLS-1$ //$NON-NLS-2$

	    String thisItemtype = mapOfData.cursor.getString(typeColumnIndex);
	    int id = mapOfData.cursor.getInt(IdColumnIndex);
	    int dip = mapOfData.cursor.getInt(dipColumnIndex);
	    String orientation_s = mapOfData.cursor.getString(orientationColumnIndex);
	    // Degrees are scaled to the integer microdegrees that GeoPoint takes, so 45.5 becomes
	    // 45,500,000. The value is read as a float, which keeps only about seven significant
	    // digits.
	    int lat = (int) (mapOfData.cursor.getFloat(latitudeColumnIndex) * 1E06);
	    int lon = (int) (mapOfData.cursor.getFloat(longitudeColumnIndex) * 1E06);

	    // Extracts the dimension of the map
	    if (mapOfData.maxLat == 0) {

		// A bound of 0 means unset: the first row seeds it, and later rows widen it with max or
		// min.
		mapOfData.maxLat = lat;
	    } else {
		mapOfData.maxLat = Math.max(mapOfData.maxLat, lat);
	    }
	    if (mapOfData.maxLon == 0) {
		mapOfData.maxLon = lon;
	    } else {
		mapOfData.maxLon = Math.max(mapOfData.maxLon, lon);
	    }
	    if (mapOfData.minLat == 0)
	    {
		mapOfData.minLat = lat;
	    } else {
		mapOfData.minLat = Math.min(mapOfData.minLat, lat);
	    }
	    if (mapOfData.minLon == 0) {
		mapOfData.minLon = lon;
	    } else {
		mapOfData.minLon = Math.min(mapOfData.minLon, lon);
	    }
	    Log.d("LOG", "dip" + dip + "dip_orientation" + orientation_s + "lat" + lat + "lon" + lon); //$NON-NLS-1$

	    // Create the GeoPoints to be positioned
	    GeoPoint point = new GeoPoint(lat, lon);
	    // Both icons stay null when the type is neither "dip" nor "lineation". Any orientation
	    // other than "normal" takes the overturned or opposite icon.
	    Bitmap thumbIcon = null;
	    Bitmap thumbIconHighlighted = null;
	    if (thisItemtype.equals("dip")) {
		if (orientation_s.equals("normal")) {
		    thumbIconHighlighted = thumbDipNormalIconHighLighted;
		    thumbIcon = thumbDipNormalIcon;
		} else {
		    thumbIconHighlighted = thumbDipOverturnedIconHighLighted;
		    thumbIcon = thumbDipOverturnedcon;
		}
	    }

	    if (thisItemtype.equals("lineation")) {
		if (orientation_s.equals("normal")) {
		    thumbIconHighlighted = thumbLineationNormalIconHighLighted;
		    thumbIcon = thumbLineationNormalcon;
		} else {
		    thumbIconHighlighted = thumbLineationOppositeIconHighLighted;
		    thumbIcon = thumbLineationOppositeicon;
		}
	    }

	    // Create the marker overlays and add them to the map
	    MarkerOverlay marker = new MarkerOverlay(point, thumbIcon, thumbIconHighlighted, dip, mapOfData.context, id);
	    mapOfData.overlays.add(marker);

	}

	// The loop has already read everything it needs, so the cursor is closed here.
	mapOfData.cursor.close();
	Log.i("LOG", "maxY: " + mapOfData.maxLat + "; maxX: " + mapOfData.maxLon + "; minY: " + mapOfData.minLat + "; minX: " + mapOfData.minLon);

	// Define the points for finding a good center of the map, and ensures
	// that all the elements are on the map
	mapOfData.maxPoint = new GeoPoint(mapOfData.maxLat, mapOfData.maxLon);
	mapOfData.minPoint = new GeoPoint(mapOfData.minLat, mapOfData.minLon);

	// Calculate the centering point of the map
	GeoPoint centerMap = new GeoPoint(mapOfData.maxLat - (mapOfData.maxLat - mapOfData.minLat) / 2, mapOfData.maxLon - (mapOfData.maxLon - mapOfData.minLon) / 2);

	// The centre lies halfway between the bounds. With maxLat 45,200,000 and minLat 45,100,000 it
	// is 45,200,000 - 50,000 = 45,150,000. With no rows, all bounds stay 0 and the centre is (0,
	// 0).
	mapOfData.mapController.animateTo(centerMap);

	// span with a 20% margin around the measures
	int latDistance = (int) (mapOfData.maxLat - mapOfData.minLat + (mapOfData.maxLat - mapOfData.minLat) * 0.2);
	int lonDistance = (int) (mapOfData.maxLon - mapOfData.minLon + (mapOfData.maxLon - mapOfData.minLon) * 0.2);

	// The larger span is used for both axes. A latitude range of 100,000 becomes 120,000 with the
	// margin, and if the longitude span comes to 60,000, 120,000 is requested for both.
	int distance = Math.max(latDistance, lonDistance);

	mapOfData.mapController.zoomToSpan(distance, distance);

	// A single measurement gives a span of 0. Whatever zoom level zoomToSpan then picks, it is
	// capped at 18.
	if (mapOfData.mapView.getZoomLevel() > 18) {
	    mapOfData.mapController.setZoom(18);
	}

	// Closes the project dialog that MapOfData creates under id 0, once the markers and view are
	// set.
	mapOfData.dismissDialog(0);

    }
}
