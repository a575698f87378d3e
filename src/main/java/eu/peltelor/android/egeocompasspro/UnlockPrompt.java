/*
 * Shows the unlock screen. It derives an expected key from this device's identifier, shows the
 * identifier under the header and in a mail link together with the app version, and prefills the
 * code field with the stored UNLOCKING_KEY setting. A toast confirms registration when the stored
 * key already matches. Requesting a code and confirming the entered one are handled by
 * ActivationRequestListener and UnlockClickListener.
 */
package eu.peltelor.android.egeocompasspro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import eu.peltelor.android.egeocompasspro.settings.GeoMath;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

/**
 * Shows the device serial and accepts the unlocking key.
 */
public class UnlockPrompt extends Activity {
	
	MeasurementDatabase database;
	EditText codeEdit;	
	private String unlockingKey;
	String unlockCode;

	String deviceSerial, expectedKey, versionName;
	Context context;
	
	/**
	 * Creates a new empty UnlockPrompt object.
	 */
	public UnlockPrompt() {
		database = new MeasurementDatabase(this);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock_dialog);
		
		deviceSerial = GeoMath.getDeviceId2(this).trim();
		// The expected key is the first 14 characters of md5Hex over the trimmed identifier plus a
		// fixed suffix; substring throws if that result is shorter than 14.
		String t = GeoMath.md5Hex(deviceSerial+"JohnDoe").trim();
		expectedKey = t.substring(0, 14);
		
		TextView headerView = (TextView) findViewById(R.id.CodeTextView);
		headerView.setText(headerView.getText() + "\n" + deviceSerial);
		
		PackageInfo pi = null;
		try {
			pi = ( PackageInfo ) getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionName = "v" + pi.versionName;
		
		WebView moreInfoWebView = (WebView) findViewById(R.id.WebViewWriteToAuthorUnlock);
		// The version name and the device identifier are placed into the link's subject and body.
		moreInfoWebView.loadData(	
				"<html><body bgcolor='#FFFF99'><p align='center'>" +
				"Mail to the author " + 
				"<a href='mailto:author@mail.example?subject=eGEO%20Compass%20Pro%20ver%20"+ versionName +"&body=Mail%20sent%20from%20device%20with%20Serial%20"+deviceSerial+"'>" +
				"John Doe</a></p></body></html>", 
				"text/html", "utf-8");
		
		Button unlockButton = (Button) findViewById(R.id.RequestActivationCodeButton);
		unlockButton.setText(R.string.unlockprompt_activationcoderequest);
		unlockButton.setOnClickListener(new ActivationRequestListener(this));
		
		context = this;
		codeEdit = (EditText) findViewById(R.id.CodeEditText);
		// Both keys are trimmed, so surrounding whitespace does not block a match, but the
		// comparison stays case-sensitive.
		unlockingKey = database.getSetting("UNLOCKING_KEY").trim();
		codeEdit.setText(unlockingKey);
		
		if (expectedKey.equals(unlockingKey))
			Toast.makeText(UnlockPrompt.this, "This copy of eGEOCompass is fully registered!", Toast.LENGTH_LONG).show();
		
      	Button okButton = (Button) findViewById(R.id.OKButtonKey);
		okButton.setText(R.string.prompt_project_okbutton);
		okButton.setOnClickListener(new UnlockClickListener(this));
	}
	
}
