/*
 * Handles a tap in the project dialog by showing a toast with the project name, rebuilding the
 * plot for that project and closing the dialog.
 */
package eu.peltelor.android.egeocompasspro.stereonet;

import android.content.DialogInterface;
import android.widget.Toast;

import eu.peltelor.android.egeocompasspro.R;

/**
 * Listen to the selection of project in the stereonet plot.
 */

final class ProjectSelectListener implements android.content.DialogInterface.OnClickListener {
	final Plot plot;
	private final CharSequence[] projectNames;

	ProjectSelectListener(Plot plot, CharSequence[] projectNames) {
		this.plot = plot;
		this.projectNames = projectNames;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		Toast.makeText(plot.getApplicationContext(), String.format(plot.getResources().getString(R.string.stereonet_project_plotted), projectNames[item]), Toast.LENGTH_SHORT).show();

		plot.clearLegend();

		// The name is stored on the activity so the label toggle rebuilds the same project.
		plot.projectName = (String) projectNames[item];
		plot.stereonetView = plot.buildStereonetView(plot.context, plot.scale, plot.projectName, plot.showLabels);
		plot.addStereonetView(plot.stereonetView);
		// Keeps the legend drawer drawn above the newly added plot.
		plot.drawer.bringToFront();

		// Dismissing the dialog instead of removing it keeps it available for reuse from the menu.
		plot.dismissDialog(0);
	}

}
