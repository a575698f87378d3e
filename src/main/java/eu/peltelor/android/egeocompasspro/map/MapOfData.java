package eu.peltelor.android.egeocompasspro.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import eu.peltelor.android.egeocompasspro.R;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

import java.util.List;

/**
 * Map containing georeferenced measured of a single project
 * 
 */
public class MapOfData extends MapActivity {
    /** Maximum longitude measured */
    int maxLon = 0;
    /** Maximum latitue measured */
    int maxLat = 0;
    /** Minimum longitude measured */
    int minLon = 0;
    /** Minimum latitude measured */
    int minLat = 0;
    MapView mapView;
    MapController mapController;
    /** Cursor used to scroll the measures from the database */
    Cursor cursor;
    List overlays;
    GeoPoint maxPoint;
    GeoPoint minPoint;
    Context context;
    CharSequence[] projectNames;
    String selectedProject;
    MarkerOverlay selectedMarker;
    MeasureListView measureList;
    TextView hintView;
    /** Reference to database */
    MeasurementDatabase dbHelper = new MeasurementDatabase(this);
    /**
     * Listener used to capture the user chosen project to be displayed on the
     * map
     */
    DialogInterface.OnClickListener projectListener = new ProjectSelectListener(this);

    /**
     * @return the selectedMarker
     */
    public final MarkerOverlay getSelectedMarker() {
	return selectedMarker;
    }

    /**
     * hide the hint and update the measure list view with a selected
     * measurement details if a measurement was selected
     * 
     * @param selectedMeasureId
     *            id of the selected measurement
     */
    protected final void updateMeasureList(final int selectedMeasureId) {
	hintView.setVisibility(View.INVISIBLE);

	// Ids of zero or below leave the list unchanged, but the hint is hidden in every case.
	if (selectedMeasureId > 0) {
	    measureList.loadMeasures(selectedMeasureId);
	}
    }

    /**
     * @param selectedMarker
     *            the selectedMarker to set
     */
    public final void setSelectedMarker(MarkerOverlay selectedMarker) {
	this.selectedMarker = selectedMarker;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.google.android.maps.MapActivity#isRouteDisplayed()
     */
    @Override
    protected boolean isRouteDisplayed() {
	return false;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	selectedMarker = null;
	context = this;
	setContentView(R.layout.mapofdata);
	mapView = (MapView) findViewById(R.id.mapview1);
	mapView.setBuiltInZoomControls(true);
	mapView.setSatellite(true);

	// measure view
	measureList = new MeasureListView(this);
	// The list is display-only and sits over the map as extra content.
	measureList.setPadding(5, 5, 5, 5);
	measureList.setBackgroundColor(Color.BLACK);
	measureList.setClickable(false);
	measureList.setFocusable(false);
	measureList.setFocusableInTouchMode(false);
	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	// Added after the layout, so it is drawn above the map.
	addContentView(measureList, params);

	// Hint view
	String hint = getString(R.string.map_activity_tap_for_info);
	hintView = new TextView(this);
	hintView.setText(hint);
	hintView.setTextColor(Color.YELLOW);
	hintView.setPadding(5, 5, 5, 5);
	hintView.setBackgroundColor(Color.BLACK);
	hintView.setClickable(false);
	hintView.setFocusable(false);
	hintView.setFocusableInTouchMode(false);
	// The hint is added last and stays on top until updateMeasureList hides it.
	addContentView(hintView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	// Opens the project chooser as soon as the map opens. Managed dialogs are created once, so
	// project names are read only on the first show.
	showDialog(0);
    }

    /**
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
	Dialog dialog;
	switch (id) {
	case 0:
	    projectNames = dbHelper.getProjectNames();
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getResources().getString(R.string.map_activity_select_project_title));
	    // -1 leaves no item preselected. Tapping an item calls projectListener straight away.
	    builder.setSingleChoiceItems(projectNames, -1, projectListener);
	    dialog = builder.create();
	    break;
	default:
	    // Any other id has no dialog.
	    dialog = null;
	}
	return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Item id 1 is handled in onMenuItemSelected.
	menu.add(0, 1, 1, R.string.menu_mapmode_map_other_project).setIcon(android.R.drawable.ic_menu_mapmode);

	super.onCreateOptionsMenu(menu);
	return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

	switch (item.getItemId()) {
	case 1:
	    // Reopens the same project chooser dialog.
	    showDialog(0);
	    break;

	}

	return super.onMenuItemSelected(featureId, item);
    }

}
