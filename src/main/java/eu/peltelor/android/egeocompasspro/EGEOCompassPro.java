/*
 * Runs the start screen from which the other activities are launched. onCreate loads a purchase
 * flag from preferences, picks the Russian or default layout, and reads sensor speed, smoothing
 * average and project name from MeasurementDatabase. It sets locked by comparing the stored unlock
 * key with a key derived from the device id, and specialVersion from a resource list of device
 * ids. It then checks for three required sensors and for GPS, and posts message 105 or 101 after a
 * short delay to a DialogHandler; onCreateDialog builds the missing-sensor and GPS dialogs under
 * ids 1 and 2. The options menu and onActivityResult start the other activities, passing the lock
 * state, sensor settings and project name as intent extras.
 */
package eu.peltelor.android.egeocompasspro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import eu.peltelor.android.egeocompasspro.map2.Handler2;
import eu.peltelor.android.egeocompasspro.settings.GeoMath;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;
import eu.peltelor.android.egeocompasspro.datatable.DataTable;
import eu.peltelor.android.egeocompasspro.map.MapOfData;
import eu.peltelor.android.egeocompasspro.stereonet.Plot;

import java.util.Locale;

public class EGEOCompassPro extends Activity {

	/**
	 * Sensor manager variable.
	 */
	private SensorManager sensorManager;
	private LocationManager locationManager;
	MeasurementDatabase settings;
	// LOCKING MANAGEMENT
	boolean locked; // false if unlocked, true if locked
	private boolean specialVersion;
	private int sensorAverage; // smoothing average
	private String projectName; // name of the measurements
	
	// Sensor speed (sensorSpeed)
	private static int sensorSpeed;
	

	/**
	 * Gets "<br>NAME" appended once per absent sensor in onCreate; it stays the empty literal only
	 * when all three sensors are present, and dialog 1 shows it as HTML.
	 */
	private String missingSensors = "";     		// test sensors support
	Context context = this; 
	/**
	 * Read from this activity's preferences in onCreate and only forwarded to DataTable.
	 */
	private boolean saveDataPurchased = false;
	/**
	 * Receives the delayed messages 101 and 105 posted at the end of onCreate.
	 */
	public Handler handler = new DialogHandler(this); 		// messages handler
	Handler2 listener= new CompassHolder(this); 	// callback
	
	
	float declination = 0;

	
	// Activity
	/**
	 * ActivityResult
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the unlock prompt and 1 from AppSettings; codes 4, 5 and 6
		// start a measurement activity whatever the resultCode, and codes 2 and 7, used by the
		// menu, match no case and do nothing.
		switch (requestCode)	{
	    	case 0:{ // UNLOCKING PROMPT
	    		// Only RESULT_OK unlocks, and only in memory; the next onCreate recomputes locked
	    		// from the stored key.
	    		if (resultCode == Activity.RESULT_OK){locked=false;}break;}
	    	case 1: { // APPSETTING ACTIVITY
	    		if (resultCode == Activity.RESULT_OK) {
	    			// get new sensors update
	    			sensorSpeed=Integer.parseInt(GeoMath.speedToCode(settings.getSetting("SENSORS_SPEED").trim()));	
	    			sensorAverage=Integer.parseInt(settings.getSetting("SENSORS_AVERAGE").trim());		
	    		}break;}
	    	case 4: { // DIPS MEASUREMENT PROMPT
	        	Intent intent = new Intent(context, Dips.class);
	        	// string01, string02 and string03 are the keys DipsWithPitch reads as locked,
	        	// sensorSpeed and sensorAverage.
	        	intent.putExtra( "string01", locked);
	        	intent.putExtra( "string05", specialVersion);
	        	intent.putExtra( "string02", sensorSpeed);
	        	intent.putExtra( "string03", sensorAverage);
	        	intent.putExtra( "string06", projectName);
	        	startActivity(intent);
			    break;}
	    	case 5: { // DIPS PITCH MEASUREMENT PROMPT
	    		Intent intent = new Intent(context, DipsWithPitch.class);
	    		intent.putExtra( "string01", locked);
	    		intent.putExtra( "string05", specialVersion);
	    		intent.putExtra( "string02", sensorSpeed);
	    		intent.putExtra( "string03", sensorAverage);
	    		intent.putExtra( "string06", projectName);
	    		startActivity(intent);
	    		break;}
	    	case 6: { // LINEATIONS MEASUREMENT PROMPT
	    		Intent intent = new Intent(context, Lineations.class);
	    		intent.putExtra( "string01", locked);
	    		intent.putExtra( "string05", specialVersion);
	    		intent.putExtra( "string02", sensorSpeed);
	    		intent.putExtra( "string03", sensorAverage);
	    		intent.putExtra( "string06", projectName);
	    		startActivity(intent);
			    break;}
		}
	}
	

	/**
	 * Creation.
	 */
	@SuppressWarnings("static-access")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// LOAD SAVEDDATA PURCHASED
		SharedPreferences savedDataPref = getPreferences(Activity.MODE_PRIVATE);
		// Defaults to false when the preference has never been written.
		saveDataPurchased = savedDataPref.getBoolean("savedataPurchase", false);
		Log.d("LOG", "Loaded data: Save Data Enabled = " + String.valueOf(saveDataPurchased));

		
		// Open main        	    
        String defaultLanguage = Locale.getDefault().getLanguage();
        // Ru
        if (defaultLanguage.equals("ru")) {
                // Only the language code is compared, so every "ru" locale gets this layout; both
                // layouts must define every view id looked up below.
                setContentView(R.layout.egeocompasspro_ru);
        }
        // Others
        else {
                setContentView(R.layout.egeocompasspro);
        }

        // show version in main 
 		PackageInfo pInfo;		
		try {
			pInfo = this.getPackageManager().getPackageInfo( getPackageName(), 0);
			TextView tV = (TextView) findViewById(R.id.TextViewVersion);
			tV.setText("vers. " + pInfo.versionName + getString(R.string.version_suffix));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
 		
		// SETTINGS
 		settings=new MeasurementDatabase(this); 		
		// sensorSpeed is static, so this value is shared by all instances of the activity for as
		// long as the process lives.
		sensorSpeed=Integer.parseInt(GeoMath.speedToCode(settings.getSetting("SENSORS_SPEED").trim()));	
		this.sensorAverage=Integer.parseInt(settings.getSetting("SENSORS_AVERAGE").trim());		
 		this.projectName=settings.getSetting("DATA_PROJECT");
		// chiave presa dal database
 		String MY_UNLOCKING_KEY=new MeasurementDatabase(context).getSetting("UNLOCKING_KEY").trim();
 		// devo ricavare la vera chiave md5 rispetto all'imei
 		String IMEI=GeoMath.getDeviceId2(context);IMEI=(IMEI==null)?"000000000000000":IMEI;
 		// The expected key is the first 14 characters of the MD5 hex digest of the device id
 		// joined to a fixed suffix; any stored key that differs from it, an empty one included,
 		// leaves the app locked.
 		String TRUE_KEY=GeoMath.md5Hex(IMEI+"JaneRoe").trim().substring(0,14);
 		// se la chiave Ã¨ valida resta false (non blocca)
 		this.locked=!TRUE_KEY.equals(MY_UNLOCKING_KEY);
 		// controllo se ho un IMEI che non andrebbe mai bloccato
 		String specialIMEI=context.getResources().getString(R.string.special_IMEIs);
		// As before, a null device id is swapped for a fixed placeholder so the indexOf check
		// never receives null.
		IMEI=GeoMath.getDeviceId2(context);IMEI=(IMEI==null)?"000000000000000":IMEI;
		// SE VERO --> IS SPECIALVERSION
		this.specialVersion=(specialIMEI.indexOf(IMEI)>=0)?true:false;
		if(specialVersion){Log.i("LOG","IS_SPECIAL_VERSION"+ "\nIMEI: "+IMEI+"\nSpecialIMEI_List:"+specialIMEI);}
		else {Log.i("LOG","IS_NOT_SPECIAL_VERSION"+ "\nIMEI: "+IMEI+"\nSpecialIMEI_List:"+specialIMEI);}
 		
		// *** BUTTONS ***
        
        Button dipButton = (Button) findViewById(R.id.ButtonDip);
        dipButton.setOnClickListener(new DipsProjectPromptListener(this));
        dipButton.setOnLongClickListener(new OptionLongClickListener(this));
        Button dipPitchButton = (Button) findViewById(R.id.ButtonDipPitch);
        dipPitchButton.setOnClickListener(new DipsWithPitchProjectPromptListener(this));
        Button lineationButton = (Button) findViewById(R.id.ButtonLineation);
        lineationButton.setOnClickListener(new LineationsProjectPromptListener(this));
        
		/**
		 * Check if we have all the required sensors
		 */
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // orientation
        try{@SuppressWarnings("unused") Sensor orientationSensor=sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).get(0);}
        catch (IndexOutOfBoundsException e){
        	// getSensorList returns an empty list for an absent sensor type, so get(0) throws
        	// IndexOutOfBoundsException and control lands here.
        	missingSensors+="<br>ORIENTATION";
        }
        // accelerometro
        try{@SuppressWarnings("unused") Sensor accSensor=sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0); }
        catch (IndexOutOfBoundsException e){
        	missingSensors+="<br>ACCELEROMETER";
        }
        // magnetic field
        try{@SuppressWarnings("unused") Sensor magSensor= sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).get(0); }
        catch (IndexOutOfBoundsException e){
        	missingSensors+="<br>MAGNETIC_FIELD";
        }
 
	
	
   	/** Manage errors if missing sensors **/
  	int DELAY=300;	// ms di ritardo dalla creazione di Prompt
  	// The reference comparison holds because the field starts as the literal "" and every +=
  	// builds a new String, so it is still that same object only when nothing was appended.
  	if (missingSensors=="") {
    	// CENSISCO ORE LE UNITA' GPS FISICHE (ASSENTI)
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// isProviderEnabled reports whether the GPS provider is switched on, so a device whose GPS
		// is turned off also gets message 101.
		boolean missingGPS = !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (missingGPS) {
			Message msgObj = new Message();
			msgObj.what = 101;
			// Posted after DELAY*2, that is 600 ms; the missing-sensor message uses 300 ms, and
			// the GPS check is skipped when any sensor is missing.
			handler.sendMessageDelayed(msgObj, DELAY*2);
		}
  	} else {
    	// NON ABILITO AUTOMENU E CREO ERRORE SE MANCANO SENSORI
		Message msgObj = new Message();
		msgObj.what = 105;
		handler.sendMessageDelayed(msgObj, DELAY);
  	}
	}

	
	/** CREATION OF DIALOG **/
	@Override protected Dialog onCreateDialog(int id) {
	    AlertDialog dialog = null;
	    switch (id) {
	    	case 1:{
	    		//MISSING_SENSORS
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);builder.setTitle(android.R.string.dialog_alert_title);builder.setIcon(android.R.drawable.ic_dialog_alert);
   	            builder.setPositiveButton(R.string.close, new ExitDialogListener(this));
   	            String text="APPLICATION CANNOT RUN<br>Missing required sensors :";
   	            text+=missingSensors;
   	            // Html.fromHtml turns the <br> tags into line breaks: with the accelerometer and
   	            // magnetic sensor missing, each name appears on its own line under the heading.
   	            builder.setMessage(Html.fromHtml(text));dialog = builder.create();break;}
	    	case 2:{
	    		//NO_GPS
           	    AlertDialog.Builder builder = new AlertDialog.Builder(this); builder.setTitle(R.string.dialog_title_warning);
           	    builder.setIcon(android.R.drawable.ic_menu_compass);
           	    // A null listener means the neutral button only dismisses the dialog.
           	    builder.setNeutralButton(R.string.cancel, null);
           	    builder.setPositiveButton(R.string.yes, new LocationSettingsListener(this));
           	    builder.setMessage(Html.fromHtml(GeoMath.readRawResource(getResources(), R.raw.no_gps_sensor_warning)));dialog = builder.create();break;}
	    }
	    return dialog;
	}
	

	 /* Menu Appbuild*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// UNLOCK ITEM NOT LOCKED = ONLY IF APP IS NOT SPECIALVERSION (I.E. = NORMALVERSION)
		if(!this.specialVersion){menu.add(Menu.NONE,8,8,R.string.menu_unlock).setIcon(android.R.drawable.ic_lock_lock);}
		// Both branches add the same four items, so the lock state does not change the menu; the
		// order values 4 to 8 show plot, map, data table, settings and unlock in that order.
		if(this.locked || this.specialVersion){
			menu.add(Menu.NONE,6,6,R.string.menu_datatable).setIcon(android.R.drawable.ic_menu_agenda);
			menu.add(Menu.NONE,7,7,R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(Menu.NONE,5,5,R.string.menu_mapmode).setIcon(android.R.drawable.ic_menu_mapmode);
			menu.add(Menu.NONE,4,4,R.string.menu_plot).setIcon(R.drawable.menu_plot);
		} else {
			menu.add(Menu.NONE,6,6,R.string.menu_datatable).setIcon(android.R.drawable.ic_menu_agenda);
			menu.add(Menu.NONE,7,7,R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
      		menu.add(Menu.NONE,5,5,R.string.menu_mapmode).setIcon(android.R.drawable.ic_menu_mapmode);
      		menu.add(Menu.NONE,4,4,R.string.menu_plot).setIcon(R.drawable.menu_plot);
		} 
		  
		super.onCreateOptionsMenu(menu);
		return true;
	  }
	
	
	/**
	 * Use a menu to open the other activities.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		switch (item.getItemId()) {
		case 6:{
			Intent intent = new Intent(this, DataTable.class);
			// Only this launch prefixes its extra keys with the package name, giving for example
			// "eu.peltelor.android.egeocompasspro.string01", so these keys differ from the plain
			// ones sent to the other activities.
			String suf=getPackageName()+".";
			intent.putExtra(suf+"string01" , locked);
			intent.putExtra(suf+"string05", specialVersion);
			intent.putExtra(suf+"string02" , sensorSpeed);
			intent.putExtra(suf+"string03" , sensorAverage);
			intent.putExtra(suf+"string06" , projectName);
			intent.putExtra(suf+"string07", saveDataPurchased);
			startActivityForResult(intent, 2);
			break;}

		case 7:{
			Intent intent = new Intent(this, AppSettings.class);
			intent.putExtra("string01",locked);
			intent.putExtra("string05",specialVersion);
			startActivityForResult(intent, 1);
		    break;}
		case 5:{
			Intent intent = new Intent(this, MapOfData.class);
			intent.putExtra("string01",locked);
			intent.putExtra("string02",sensorSpeed);
			intent.putExtra("string03",sensorAverage);
			intent.putExtra("string06", projectName);
			startActivityForResult(intent, 7);
			break;}
		case 8:
			startActivityForResult(new Intent(this, UnlockPrompt.class), 0);
			break;
		case 4:{
			Intent intent = new Intent(this, Plot.class);
			intent.putExtra("string01",locked);
			startActivity(intent);
		    break;}
		}
		return super.onMenuItemSelected(featureId, item);
	}
	

	/**
	 * These lifecycle overrides only call the superclass.
	 */
	public void onStart() {super.onStart();}
	
 
	@Override
	protected void onRestart() {super.onRestart();}
	
    public void onResume() {super.onResume();}

    public void onPause() {
	    super.onPause();
    }
   

    protected void onStop() {
	    super.onStop();
    }
	
	
	public void onDestroy() {
	    super.onDestroy();
	    }  
	
	
	/**
	 * Save instance state.
	 */
    protected void onSaveInstanceState(Bundle icicle) {
        // No state of this activity is saved here, so after recreation locked, specialVersion and
        // the settings come back from onCreate reading storage again.
        super.onSaveInstanceState(icicle);
    }
	
	/**
	 * Restore instance state.
	 */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);
    }	
    
    
	/** The sensor listener and its callback functions. */
    // onAccuracyChanged is called when accuracy changes, and onSensorChanged when the value changes.
    // All the sensors return float values.
    private final SensorEventListener sensorListener = new CompassSensorListener(this);
    
	
   
	  
}
