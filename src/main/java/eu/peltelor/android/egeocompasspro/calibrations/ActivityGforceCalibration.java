/*
 * Runs the gravity calibration screen: a stereonet fills the layout and a CalibrationCrossView
 * sits centered above it, and the cross view holds the correction. Pressing the CalibrateG button
 * saves that correction through GforceCalibrateListener, and the single options menu item resets
 * it. The cross view's sensor listeners are registered in onResume and unregistered in onPause and
 * again in onStop, so they run only while the screen is in the foreground.
 */
package eu.peltelor.android.egeocompasspro.calibrations;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import eu.peltelor.android.egeocompasspro.R;
import eu.peltelor.android.egeocompasspro.stereonet.StereonetView;

public class ActivityGforceCalibration extends Activity {

	private StereonetView stereonetView;
	CalibrationCrossView gforceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("LOG", "CALIBRATION onCreate Started!");

		RelativeLayout rlMain = (RelativeLayout) getLayoutInflater().inflate(R.layout.calibration_gforce, null);
		setContentView(rlMain);

        stereonetView = new StereonetView(this);

        gforceView = new CalibrationCrossView(this);

        RelativeLayout.LayoutParams paramsFullscreen = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        paramsFullscreen.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsFullscreen.addRule(RelativeLayout.CENTER_VERTICAL);
        // The stereonet is added before the cross, so the cross is drawn on top of it.
        rlMain.addView(stereonetView, paramsFullscreen);

        RelativeLayout.LayoutParams paramsCross = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsCross.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsCross.addRule(RelativeLayout.CENTER_VERTICAL);
        rlMain.addView(gforceView, paramsCross);

		Button buttonDoCalibrate = (Button) findViewById(R.id.CalibrateG);
		
		// The listener reaches gforceView through this activity, so the view must already exist
		// when a click arrives, which the order of onCreate ensures.
		buttonDoCalibrate.setOnClickListener(new GforceCalibrateListener(this));
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the value matched in onMenuItemSelected; changing one means changing the
		// other.
		menu.add(0, 0, 0, R.string.menu_calibration_reset).setIcon(android.R.drawable.ic_menu_revert);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		  case 0:

		    gforceView.resetCorrection();
		    Toast.makeText(getBaseContext(), R.string.calibration_reset_message, Toast.LENGTH_SHORT).show();

		    break;
		}
		// Every item, the reset included, is still passed on to the superclass.
		return super.onMenuItemSelected(featureId, item);
	}
	
	
	@Override
	protected void onPause() {
		Log.d("LOG", "ONPAUSE TestApp Launched");
		gforceView.unregisterListeners();
		super.onPause();
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    Log.d("LOG", "ONRESUME TestApp Launched");
	    gforceView.registerListeners();
	}
	@Override
	protected void onStop() {
		Log.d("LOG", "ONSTOP TestApp Launched");
		// After a pause this repeats the unregister call already made in onPause on the same view.
		gforceView.unregisterListeners();
		super.onStop();
	}
}
