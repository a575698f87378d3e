/*
 * Image view that reads the accelerometer and magnetometer, smooths each axis with a running
 * average, and turns the latest readings into a dip direction, dip angle, strike and pitch, which
 * onDraw prints over a dip image. Callers drive it with start and stop, which add and remove the
 * sensor, GPS status and location listeners. createAngleValues freezes the current angles for the
 * getDip, getDipAngle, getStrike and getPitch getters. GPS fields are package-visible so the GPS
 * helper objects can write satellite counts, fix state and location straight into the view.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import eu.peltelor.android.egeocompasspro.settings.GeoMath;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;
import eu.peltelor.android.egeocompasspro.settings.RunningAverage;

import java.util.Locale;

public final class DipImageView extends ImageView implements SensorEventListener {

	Location location;
	/**
	 * Gets a "<br>"-prefixed sensor name appended for each sensor type whose lookup finds no
	 * device.
	 */
	private String missingSensors;
	private MeasurementDatabase settings;
	boolean gpsFixed;
	int nbSat;
	int nbSatFix;
	/**
	 * Calibration offsets subtracted from the smoothed X and Y accelerations; they stay zero until
	 * start reads them from the settings database.
	 */
	private double correctionX;
	private double correctionY;
    /**
     * Null until createAngleValues runs, so the angle getters need that call first; it holds the
     * angles as they stood at that call.
     */
    private AngleValues angleValues;
	private boolean isSmallScreen;
    LocationManager locationManager;
	private LocationProvider locationProvider;
	GpsStatus gpsStatus;
	private DipImageLocationUpdater locationUpdater;
	private GpsStatusUpdater gpsStatusUpdater;
	/**
	 * Degrees added to the raw dip before it is wrapped into 0–359 in onSensorChanged.
	 */
	double declination;
	boolean useDeclination;
	int timeToFirstFix;
	SensorManager sensorManager;
	private final int sensorDelay;
	private final int filterSize;
	private Sensor orientationSensor;
	private Sensor accelerometer;
	private Sensor magneticSensor;
	private Bitmap dipBitmap;
	private int bitmapHeight;
	private int bitmapWidth;
	Paint paint;
	GeomagneticField geomagneticField;
	
	/**
	 * Dip direction is a whole number of degrees in 0–359; all four values are recomputed on every
	 * sensor event.
	 */
	double dip;
	double dipAngle;
	double strike;
	double pitch;

	private double accelX;
	private double accelY;
	private double accelZ;
	private double magX;
	private double magY;
	private double magZ;
	
	private Context context;
    double density;
	
	//Running Averages
	private RunningAverage  accelFilterX;
	private RunningAverage	accelFilterY;
	private RunningAverage	accelFilterZ;
	private RunningAverage	magFilterX;
	private RunningAverage	magFilterY;
	private RunningAverage	magFilterZ;

	/**
	 * Pairs with stop. parseDouble throws if a stored correction is null or not a number, and that
	 * happens before any listener is registered.
	 */
	public final void start() {
		
		//Read the calibration data from the database
		correctionX = Double.parseDouble(settings.getSetting("CORRECTION_X"));
		correctionY = Double.parseDouble(settings.getSetting("CORRECTION_Y"));
		Log.d("LOG", "Calibration values retrieved: X=" + correctionX + " Y=" + correctionY);

    	sensorManager.registerListener(this, orientationSensor, sensorDelay);
    	sensorManager.registerListener(this, accelerometer, sensorDelay);
    	sensorManager.registerListener(this, magneticSensor, sensorDelay);
		
		//Try to get the GPS data
        if(locationManager == null) {
        	// Fetched again after stop clears it, so start can run once more after stop.
        	locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		}
        
        if(locationProvider == null && locationManager != null)
			locationProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);

        //If we are not linked to the GPS the Location instance is empty
        if (locationManager != null) {
        	gpsStatusUpdater = new GpsStatusUpdater(this);
        	locationManager.addGpsStatusListener(gpsStatusUpdater);
        	locationUpdater = new DipImageLocationUpdater(this);
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationUpdater);
        }
        Log.d("LOG", "RegisterAllListeners ended");
	}
	
	public final void stop() {
		
    	// Removing this listener drops all three sensor registrations in one call.
    	sensorManager.unregisterListener(this);
		if (locationManager != null) {
			if(locationUpdater != null) {
				locationManager.removeUpdates(locationUpdater);
				locationUpdater = null;
			}
			if (gpsStatusUpdater != null) {
				locationManager.removeGpsStatusListener(gpsStatusUpdater);
				gpsStatusUpdater = null;
			}
			locationProvider = null;
			locationManager = null;
		}

        Log.d("LOG", "UnregisterAllListeners ended");
}
	
    /**
     * Copies dip, dipAngle, strike and pitch into a new AngleValues; call it whenever the getters
     * should see the current angles.
     */
    public final void createAngleValues()
    {
        angleValues = new AngleValues(this);
    }
	
	/**
	 * initialDeclination is unboxed into declination, so a null value throws NullPointerException;
	 * delay goes to registerListener and averageSize sizes each filter.
	 */
	public DipImageView(Context ctx, int delay, int averageSize, Double initialDeclination, boolean autoDeclination) {
		super(ctx);
		missingSensors = "";
		gpsFixed = false;
		nbSat = 0;
		nbSatFix = 0;

		isSmallScreen = false;
			context = ctx;
			settings = new MeasurementDatabase(ctx);
			declination = initialDeclination;
			useDeclination = autoDeclination;
	        sensorManager = (SensorManager)ctx.getSystemService(Context.SENSOR_SERVICE);
			sensorDelay = delay;
			filterSize = averageSize;

	        try
	        {
	        	// An empty sensor list makes get(0) throw, which is caught; the field stays null
	        	// and the sensor name is added to missingSensors.
	        	orientationSensor = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).get(0);
	        }
	        catch(IndexOutOfBoundsException e)
	        {
	        	missingSensors += "<br>ORIENTATION";
	        }
	        try
	        {
	        	accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
	        }
	        catch(IndexOutOfBoundsException e)
	        {
	        	missingSensors += "<br>ACCELEROMETER";
	        }
	        try
	        {
	        	magneticSensor = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).get(0);
	        }
	        catch(IndexOutOfBoundsException e)
	        {
	        	missingSensors += "<br>MAGNETIC_FIELD";
	        	}
        
        // When the SDK string is "3", the screen-size check is skipped and the full-size image is
        // used.
        if (Build.VERSION.SDK.equals("3")) {
            isSmallScreen = false;
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
    		isSmallScreen = true;
        }
        
       	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
       	DisplayMetrics mMetrics = new DisplayMetrics();
       	Display mDisplay = wm.getDefaultDisplay();
       	mDisplay.getMetrics(mMetrics);
       	int densityDpi = mMetrics.densityDpi;
	    // Scale factor for the text size: 240 dpi gives 1.5, medium and low both give 1, 480 dpi
	    // gives 3, and any other value gives dpi/160, so 320 dpi gives 2.0.
	    if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
		    density = 1.5;
		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			density = 1;
		} else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			density = 1;
		} else if (densityDpi == DisplayMetrics.DENSITY_HIGH *2) {
			density = 3;
		} else {
			density = densityDpi/160.0;
		}
        
	    if (isSmallScreen) {
	        dipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dipimage_small_for_fixeddipimageview);
	    	bitmapHeight = dipBitmap.getHeight();
	    	bitmapWidth = dipBitmap.getWidth();
	    } else {
	        dipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dipimage);
	    	bitmapHeight = dipBitmap.getHeight();
	    	bitmapWidth = dipBitmap.getWidth();
	    }
     	paint = new Paint();
    	paint.setColor(Color.YELLOW);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize((int)(30*density));        
        	
		dip = 0.0D;
		dipAngle = 0.0D;
		// 270 matches a dip of 0 under the strike rule in onSensorChanged (0 + 270).
		strike = 270D;
		pitch = 0.0D;
        accelX = 0.0D;
        accelY = 0.0D;
        accelZ = 0.0D;
        magX = 0.0D;
        magY = 0.0D;
        magZ = 0.0D;

    	// correctionX and correctionY are still 0 here, so the accelerations stay at 0; start
    	// loads the real offsets.
    	accelX = accelX - correctionX;
    	accelY = accelY - correctionY;
        
        //Initialize Running Averages
        accelFilterX = new RunningAverage(filterSize);
        accelFilterY = new RunningAverage(filterSize);
        accelFilterZ = new RunningAverage(filterSize);
        magFilterX = new RunningAverage(filterSize);
        magFilterY = new RunningAverage(filterSize);
        magFilterZ = new RunningAverage(filterSize);

	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int i) {
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

    	// The image is drawn turned 180 degrees about its centre, and the canvas is turned back so
    	// the text drawn after it is upright.
    	canvas.rotate(180F, bitmapWidth / 2, bitmapHeight / 2);
    	canvas.drawBitmap(dipBitmap, 0F, 0F, null);
		canvas.rotate(-180F, bitmapWidth / 2, bitmapHeight / 2);		
    	// Both angles are truncated to int; a dip of 5 and a dip angle of 37.8 print as "005° /
    	// 37°".
    	String imageDisplay = String.format(Locale.US, "%1$03d\u00B0 / %2$d\u00B0",
    			(int) dip, (int) dipAngle);
    	if (isSmallScreen) {
        	canvas.drawText(imageDisplay, bitmapWidth / 2, bitmapHeight / 2 - 20, paint);
    	} else {
        	canvas.drawText(imageDisplay, bitmapWidth / 2, (int)(bitmapHeight * 0.3), paint);
    	}		
	}

	@Override
	protected final void onMeasure(int i, int j) {
		setMeasuredDimension(dipBitmap.getWidth(), dipBitmap.getHeight());
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		
		float[] rawValues = event.values.clone();   // Important to clone!!!
        // Orientation events match neither branch but still recompute every angle from the stored
        // values.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        	accelX = accelFilterX.addSample(rawValues[0]);
        	// The offset is subtracted from the running average, not from the raw sample; Z has no
        	// offset.
        	accelX = accelX - correctionX;
        	accelY = accelFilterY.addSample(rawValues[1]);
        	accelY = accelY - correctionY;
        	accelZ = accelFilterZ.addSample(rawValues[2]);
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
        	magX = magFilterX.addSample(rawValues[0]);
        	magY = magFilterY.addSample(rawValues[1]);
        	magZ = magFilterZ.addSample(rawValues[2]);
        }

        double d = declination;
    	double[] n = {0D,1D,0D};
    	
        // Both cross products with gravity are perpendicular to the acceleration; acos of their
        // normalised dot product gives the raw angle in 0–180.
        double[] dipVector = GeoMath.crossProduct(accelX, accelY, accelZ, magX, magY, magZ);
        double[] strikeVector = GeoMath.crossProduct(accelX, accelY, accelZ, n[0], n[1], n[2]);
        
        double dipVectorLength = GeoMath.vectorLength(dipVector[0], dipVector[1], dipVector[2]);
        double strikeVectorLength = GeoMath.vectorLength(strikeVector[0], strikeVector[1], strikeVector[2]);
        double angle = GeoMath.dotProduct(dipVector[0], dipVector[1], dipVector[2], strikeVector[0], strikeVector[1], strikeVector[2]);
        // If either length is 0, as before any accelerometer sample arrives, angle becomes NaN,
        // and the (int) cast below then turns dip into 0.
        angle = angle / (dipVectorLength*strikeVectorLength);
        angle = Math.toDegrees(Math.acos(angle));
                
        double dip2 = 0D;
        // The signs of magX and accelZ choose between 180 - angle and 180 + angle. With angle 30,
        // magX > 0 and accelZ > 0 give 150, while accelZ <= 0 gives 210.
        if (magX > 0) {
        	if (accelZ > 0) {
        		dip2 = 180 - angle;
        	}
        	else {	//accelZ <= 0
        		dip2 = angle + 180;
        	}
        }
        else {	//magX <= 0
        	if (accelZ > 0) {
        		dip2 = angle + 180;
        	}
        	else {	//accelZ <= 0
        		dip2 = 180 - angle;
        	}
        }
        
        // Declination is added before truncation, then the dip is wrapped to 0–359. For example,
        // 150.7 + 2.5 gives 153 and 358.7 + 2.5 gives 1.
        dip = ((int)(dip2 + d) % 360 + 360) % 360;
        // Strike is dip minus 90, wrapping below 0: a dip of 120 gives 30 and a dip of 45 gives
        // 315.
        strike = (dip >= 90) ? dip-90 : dip+270;        
    	
        // Tilt comes from the X–Z magnitude over accelY. If both are 5, atan(1) is 45 and the
        // angle is 45; with accelY at -5 it is 90 + (-45) = 45 again.
        double dipNinetyRotation = Math.sqrt(Math.pow(accelX, 2) + Math.pow(accelZ, 2));
        dipNinetyRotation = dipNinetyRotation / accelY;
        // stays 0 when accelY is 0
        double newDipAngle = 0D;
        if (accelZ > 0) {
            if (accelY > 0)
                newDipAngle = Math.abs(90D - (Math.toDegrees(Math.atan(dipNinetyRotation))));
            if (accelY < 0)
                newDipAngle = Math.abs(90D + (Math.toDegrees(Math.atan(dipNinetyRotation))));
        }
        else {
            if (accelY > 0)
                newDipAngle = Math.abs(90D - (Math.toDegrees(Math.atan(dipNinetyRotation))));
            if (accelY < 0)
                newDipAngle = Math.abs(90D + (Math.toDegrees(Math.atan(dipNinetyRotation))));
        }
        dipAngle = newDipAngle;
        
        // Pitch is acos of accelY over the X–Y magnitude, in the range 0–180, rounded by rint.
        // Equal X and Y give acos(0.707) = 45; X and Y both 0 give NaN.
        double z = Math.sqrt(Math.pow(accelY, 2) + Math.pow(accelX, 2));
        pitch = accelY / z;
        pitch = Math.acos(pitch);
        pitch = Math.toDegrees(pitch);
        pitch = Math.rint(pitch);

        // Trigger view to update itself
        invalidate();

	}
	
    /**
     * location is only set by DipImageLocationUpdater. The location getters below need at least
     * one fix first.
     */
    public final Location getLocation()
    {
        return location;
    }
    public final float getAccuracy()
    {
        return location.getAccuracy();
    }

    public final float getAltitude()
    {
        return (float)location.getAltitude();
    }

    public final float getDeclination()
    {
        return (float)declination;
    }

    /**
     * Reads the AngleValues copy, not the live field, so the result changes only after
     * createAngleValues.
     */
    public final double getDip()
    {
        return angleValues.valueFor("DIP");
    }

    public final double getDipAngle()
    {
        return angleValues.valueFor("DIPANGLE");
    }

    public final float getLatitude()
    {
        return (float)location.getLatitude();
    }

    public final float getLongitude()
    {
        return (float)location.getLongitude();
    }

    public final int getNbSat()
    {
        return nbSat;
    }

    public final int getNbSatFix()
    {
        return nbSatFix;
    }
    
    public final double getPitch()
    {
        return angleValues.valueFor("PITCH");
    }

    public final double getStrike()
    {
        return angleValues.valueFor("STRIKE");
    }

	
}
