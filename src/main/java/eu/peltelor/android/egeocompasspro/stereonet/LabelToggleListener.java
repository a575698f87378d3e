package eu.peltelor.android.egeocompasspro.stereonet;

import android.widget.CompoundButton;

/**
 * Switches the measurement labels of the stereonet on or off and redraws
 * the plot.
 */

final class LabelToggleListener implements CompoundButton.OnCheckedChangeListener {
	final Plot plot;

	LabelToggleListener(Plot plot) {
		this.plot = plot;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// showLabels is set before the rebuild, which reads it. The legend is cleared because the
		// rebuild re-adds its items for plot.projectName.
		plot.showLabels = isChecked;
		plot.clearLegend();
		plot.stereonetView = plot.buildStereonetView(plot.context, plot.scale, plot.projectName, plot.showLabels);
		plot.addStereonetView(plot.stereonetView);

	}

}
