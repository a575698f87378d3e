/*
 * Asks for a project, reads its measurements from MeasurementDatabase and shows them as a
 * StereonetView, with a sliding drawer whose legend lists one entry per plotted project. onCreate
 * wires up the layout, the label toggle and the database, works out the density scale and then
 * opens the project dialog. ProjectSelectListener and LabelToggleListener share this activity's
 * package-private fields, and both run the same steps in order: clearLegend, buildStereonetView,
 * addStereonetView. projectName, scale and showLabels hold the current choice, so either listener
 * can rebuild the plot from them.
 */
package eu.peltelor.android.egeocompasspro.stereonet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.ToggleButton;

import analytics.tracking.session.client.SessionTracker;
import eu.peltelor.android.egeocompasspro.R;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

/**
 * Activity that plots the measurements of a project on a stereonet.
 */

public class Plot extends Activity{

	final Context context = this;
	MeasurementDatabase database;
	/**
	 * Both branches of buildStereonetView use this field and reassign it for each project's query,
	 * closing it once that project's rows are read.
	 */
	Cursor cursor;
	StereonetView stereonetView;
	LinearLayout itemsLayout;
	private LinearLayout.LayoutParams itemParams = 
			new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);

	private ViewGroup.LayoutParams legendParams = 
			new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
	SlidingDrawer drawer;
	private ToggleButton labelsToggle;
	boolean showLabels = false;
	double scale;
	/**
	 * Set by ProjectSelectListener and reused when the label toggle rebuilds the plot.
	 */
	String projectName;

	/**
	 * Builds a fresh view and appends legend items, so callers clear the legend first. With "<All
	 * Projects>" each project gets the next palette and its own legend entry, and colours repeat
	 * after eight projects. Every cursor opened here is closed before the view is returned.
	 */
	StereonetView buildStereonetView(Context ctx, double scale, String projectName, boolean showLabels) {

		StereonetView tempStereonetView = new StereonetView(ctx, scale, showLabels);
		if (projectName.equals("<All Projects>")) {
			Cursor query = database.getProjects();
			//one palette sequence for each StereonetView
			PaintPalette paintPalette = new PaintPalette();
			query.moveToFirst();
			// Rows are read until the position passes the last row, where moveToNext leaves it
			// equal to the count.
			while (query.getPosition() < query.getCount()) {
				// Column 1 of each project row is read as the project name.
				String pname = String.valueOf(
						query.getString(1));
				cursor = database.queryMeasurementsByProject(pname);
				cursor.moveToFirst();
				int id = cursor.getColumnIndex("_id");
				int dip = cursor.getColumnIndex("dip");
				int dipangle = cursor.getColumnIndex("dipangle");
				int type = cursor.getColumnIndex("measure_type");
				int orientation = cursor.getColumnIndex("dip_orientation");
				//choose the palette to use
				Paint[] tempPalette = paintPalette.nextPalette();
				//for every measurement build a mark
				while (cursor.getPosition() < cursor.getCount()) {
					Integer mid = Integer.valueOf(cursor.getInt(id));
					// The dip column is passed as the mark's direction and dipangle as its angle.
					// Text that is not a number makes Float.valueOf throw.
					Float d = Float.valueOf(cursor.getString(dip));
					Float da = Float.valueOf(cursor.getString(dipangle));
					String t = String.valueOf(cursor.getString(type));
					String o = String.valueOf(cursor.getString(orientation));
					// Only the types dip and lineation are drawn, and rows of any other type are
					// skipped.
					if(t.equals("dip")){
						tempStereonetView.addPointMark(d, da, mid, o, tempPalette);
					}
					if(t.equals("lineation")){
						tempStereonetView.addLineMark(d, da, o, tempPalette);
					}
					cursor.moveToNext();
				}
				cursor.close();
				// The legend entry is added after that project's marks, so legend order follows
				// palette order: the first project gets the eighth pair and the second gets the
				// seventh.
				addLegendItem(tempPalette, pname);
				query.moveToNext();
			}
			query.close();
		} else {

			cursor = database.queryMeasurementsByProject(projectName);
			cursor.moveToFirst();
			int id = cursor.getColumnIndex("_id");
			int dip = cursor.getColumnIndex("dip");
			int dipangle = cursor.getColumnIndex("dipangle");
			int type = cursor.getColumnIndex("measure_type");
			int orientation = cursor.getColumnIndex("dip_orientation");

			// A fresh palette here means a single project always gets the eighth pair.
			PaintPalette paintPalette = new PaintPalette();
			//choose the palette to use
			Paint[] tempPalette = paintPalette.nextPalette();
			//for every measurement build a mark
			while (cursor.getPosition() < cursor.getCount()) {
				Integer mid = Integer.valueOf(cursor.getInt(id));
				Float d = Float.valueOf(cursor.getString(dip));
				Float da = Float.valueOf(cursor.getString(dipangle));
				String t = String.valueOf(cursor.getString(type));
				String o = String.valueOf(cursor.getString(orientation));
				if(t.equals("dip")){
					tempStereonetView.addPointMark(d, da, mid, o, tempPalette);
				}
				if(t.equals("lineation")){
					tempStereonetView.addLineMark(d, da, o, tempPalette);
				}
				cursor.moveToNext();
			}
			addLegendItem(tempPalette, projectName);
			cursor.close();
		}
		return tempStereonetView;
	}

	final void clearLegend() {
		itemsLayout.removeAllViews();
		itemsLayout.invalidate();
	}

	final void addLegendItem(Paint[] tempPalette, String projectName) {
		// This uses the scale from onCreate, and its circle radii of 5 and 3 times scale match the
		// plot's point marks.
		LegendItemView legendItemView = new LegendItemView(this, tempPalette, projectName, scale);
		legendItemView.setLayoutParams(legendParams);
		itemsLayout.addView(legendItemView, itemParams);
		itemsLayout.invalidate();
	}

	final void addStereonetView(StereonetView tempStereonetView) {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		//replace existing plot view in the layout
		View oldStereonet = rl.findViewWithTag("wulff");
		// The previous plot is found by the tag that every StereonetView sets on itself.
		if (oldStereonet != null) { 
			oldStereonet.setVisibility(View.GONE);
			rl.removeView(oldStereonet);
		}
		//add new plot to the layout at index 0 so it is beneath other items
		rl.addView(tempStereonetView, 0, lp);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SessionTracker.getInstance( this ).onStartSession( this );
		setContentView(R.layout.plot);

		// The legend container must be found before any build, since addLegendItem adds to it.
		itemsLayout = (LinearLayout) findViewById(R.id.slidingDrawerDynamicItems);
		itemsLayout.setBackgroundColor(Color.parseColor("#33FFFFFF"));
		drawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);

		labelsToggle = (ToggleButton) findViewById(R.id.toggleLabelsButton);
		labelsToggle.setOnCheckedChangeListener(new LabelToggleListener(this));

		database = new MeasurementDatabase(this);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
		manager.getDefaultDisplay().getMetrics(metrics); 
		// Build.VERSION.SDK is a string, and densityDpi is used only on API levels above 3.
		int APIVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
		if (APIVersion > 3 ){
			// The integer division happens before the value becomes a double: densityDpi 240 gives
			// 2.0, while 160 and 120 both give 1.0.
			scale =  metrics.densityDpi/120;
		}
		else { scale = 1.5; }
		// onCreateDialog builds the dialog the first time id 0 is shown. Later showDialog(0) calls
		// from the menu reuse that dialog, so its project list is the one read then.
		showDialog(0);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			CharSequence[] projectNames = database.getProjectNames();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.stereonet_select_project_title));
			builder.setSingleChoiceItems(
					projectNames, -1, new ProjectSelectListener(this, projectNames));
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the one onMenuItemSelected answers by reopening the project dialog.
		menu.add(0, 1, 1, R.string.menu_plot_plot_other_project).setIcon(R.drawable.menu_plot);
		super.onCreateOptionsMenu(menu);
		return true;
	}


	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the session started in onCreate, and onResume reports each return to the activity.
		SessionTracker.getInstance( this ).onStopSession( this );
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			showDialog(0);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	@Override
	public void onResume() {
		super.onResume();
		SessionTracker.getInstance( this ).onActivityResume( this );
	}

}
