/*
 * Image view that turns smoothed accelerometer and magnetometer readings into a lineation trend,
 * lineation angle, strike and pitch, and prints the trend and angle over a lineation image. Sensor
 * handling, calibration, GPS wiring and the start, stop and createAngleValues call order follow
 * the DipImageView pattern, with GpsStatusTracker and DeclinationListener as the GPS helpers and
 * SensorSnapshot behind the getters. The trend comes from passing the magnetic vector and the
 * device's negative Y axis through projectToPlane with the acceleration and taking the angle
 * between them, then keeping that angle or 360 minus it.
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
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import eu.peltelor.android.egeocompasspro.settings.GeoMath;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;
import eu.peltelor.android.egeocompasspro.settings.RunningAverage;

import java.util.Locale;

public final class LineationImageView extends ImageView implements SensorEventListener {

	Location location;
	private String missingSensors;
	private MeasurementDatabase settings;
	boolean gpsFixed;
	int nbSat;
	int nbSatFix;
	private double correctionX;
	private double correctionY;
    /**
     * Null until createAngleValues builds it; the angle getters read through it with string keys.
     */
    private SensorSnapshot angleValues;
	private boolean isSmallScreen;
    LocationManager locationManager;
	private LocationProvider locationProvider;
	GpsStatus gpsStatus;
	private DeclinationListener locationUpdater;
	private GpsStatusTracker gpsStatusUpdater;
	double declination;
	boolean useDeclination;
	int timeToFirstFix;
	SensorManager sensorManager;
	private final int sensorDelay;
	private int filterSize;
	private Sensor orientationSensor;
	private Sensor accelerometer;
	private Sensor magneticSensor;
	private Bitmap lineationBitmap;
	private int bitmapHeight;
	private int bitmapWidth;
	Paint paint;
	GeomagneticField geomagneticField;
	
	/**
	 * Trend in whole degrees 0–359 once a sensor event has run; lineationAngle is the tilt,
	 * computed the same way as the dip angle in DipImageView.
	 */
	double lineation;
	double lineationAngle;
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
	 * initialDeclination is unboxed, so a null value throws NullPointerException.
	 */
	public LineationImageView(Context ctx, int delay, int averageSize, Double initialDeclination, boolean autoDeclination) {
		super(ctx);
		missingSensors = "";
		gpsFixed = false;
		nbSat = 0;
		nbSatFix = 0;
		isSmallScreen = false;

        // The full-size image is decoded here and again below, so its size is known before the
        // screen check.
        lineationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lineationimage);
    	bitmapHeight = lineationBitmap.getHeight();
    	bitmapWidth = lineationBitmap.getWidth();

        // Stays 1.0 on SDK "3", where the density lookup below is skipped.
        density = 1.0;

		context = ctx;
        settings = new MeasurementDatabase(ctx);
		declination = initialDeclination;
		useDeclination = autoDeclination;
        sensorManager = (SensorManager)ctx.getSystemService(Context.SENSOR_SERVICE);
		sensorDelay = delay;
		filterSize = averageSize;

        try
        {
        	// A missing sensor type leaves the field null and adds its name to missingSensors.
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
        
        // On SDK "3" both the small-screen check and the density lookup are skipped.
        if (Build.VERSION.SDK.equals("3")) {
            isSmallScreen = false;
        } else {
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
        		isSmallScreen = true;
            }
            
           	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
           	DisplayMetrics mMetrics = new DisplayMetrics();
           	Display mDisplay = wm.getDefaultDisplay();
           	mDisplay.getMetrics(mMetrics);
           	int densityDpi = mMetrics.densityDpi;
    	    // Unlike DipImageView, this maps DENSITY_XHIGH (320 dpi) to 2 explicitly; 480 dpi
    	    // gives 3, and any unlisted value gives dpi/160, so 400 dpi gives 2.5.
    	    if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
    		    density = 1.5;
    		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
    			density = 1;
    		} else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
    			density = 1;
    		} else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
    			density = 2;
    		} else if (densityDpi == DisplayMetrics.DENSITY_HIGH *2) {
    			density = 3;
    		} else {
    			density = densityDpi/160.0;
    		}
        }
        
	    if (isSmallScreen) {
	        lineationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lineationimage_small_for_fixeddipimageview);
	    	bitmapHeight = lineationBitmap.getHeight();
	    	bitmapWidth = lineationBitmap.getWidth();
	    } else {
	        lineationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lineationimage);
	    	bitmapHeight = lineationBitmap.getHeight();
	    	bitmapWidth = lineationBitmap.getWidth();
	    }
     	paint = new Paint();
    	paint.setColor(Color.YELLOW);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is 25 scaled by density, so a density of 2 gives 50.
        paint.setTextSize((int)(25 * density));        
        	
		lineation = 0.0D;
		lineationAngle = 0.0D;
		// 270 pairs with a trend of 0 under the strike rule in onSensorChanged.
		strike = 270D;
		pitch = 0.0D;
        accelX = 0.0D;
        accelY = 0.0D;
        accelZ = 0.0D;
        magX = 0.0D;
        magY = 0.0D;
        magZ = 0.0D;

    	// The corrections are still 0 here; start reads the stored values.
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

    public final void start()
    {
        // parseDouble throws if a stored correction is null or not a number, and that happens
        // before any listener is registered.
        correctionX = Double.parseDouble(settings.getSetting("CORRECTION_X"));
        correctionY = Double.parseDouble(settings.getSetting("CORRECTION_Y"));
        
        sensorManager.registerListener(this, orientationSensor, sensorDelay);
        sensorManager.registerListener(this, accelerometer, sensorDelay);
        sensorManager.registerListener(this, magneticSensor, sensorDelay);
        // The manager is fetched again after stop clears it, and GPS updates are requested with no
        // minimum time or distance.
        if(locationManager == null)
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if(locationProvider == null && locationManager != null)
            locationProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
        if(locationManager != null)
        {
            gpsStatusUpdater = new GpsStatusTracker(this);
            locationManager.addGpsStatusListener(gpsStatusUpdater);
            locationUpdater = new DeclinationListener(this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationUpdater);
        }
    }

    public final void stop()
    {
        // One unregister call removes this listener from all three sensors; clearing the GPS
        // fields makes the next start build new helpers.
        sensorManager.unregisterListener(this);
        if(locationManager != null)
        {
        	if (locationUpdater != null) {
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
    }
    
    public final void createAngleValues()
    {
        // Call this whenever the getters should reflect the current angles; they read the object
        // built here.
        angleValues = new SensorSnapshot(this);
    }
	
	@Override
	public final void onAccuracyChanged(Sensor sensor, int i) {
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The image is drawn turned 180 degrees about its centre, and the canvas is turned back so
		// the text is upright.
		canvas.rotate(180F, bitmapWidth / 2, bitmapHeight / 2);
		canvas.drawBitmap(lineationBitmap, 0F, 0F, null);
		canvas.rotate(-180F, bitmapWidth / 2, bitmapHeight / 2);		
		// A trend of 7 and an angle of 62.9 print as "007° / 62°".
		String imageDisplay = String.format(Locale.US, "%1$03d\u00B0 / %2$d\u00B0",
				(int) lineation, (int) lineationAngle);
		// The baseline sits two text sizes above the centre, which is 100 pixels above it at size
		// 50.
		canvas.drawText(imageDisplay, bitmapWidth / 2, bitmapHeight / 2 - paint.getTextSize()*2, paint);
	}

	@Override
	protected final void onMeasure(int i, int j) {
		// The view is always the bitmap's size, whatever the parent asks.
		setMeasuredDimension(lineationBitmap.getWidth(), lineationBitmap.getHeight());
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		
		float[] rawValues = event.values.clone();   // Important to clone!!!
        // Orientation events skip both branches yet still recompute every angle from the stored
        // values.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        	accelX = accelFilterX.addSample(rawValues[0]);
        	// The offsets come off the smoothed X and Y averages; Z is left as averaged.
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

        // Tilt comes from the X–Z magnitude over accelY. Equal magnitudes give atan(1) = 45, so
        // the angle is 45 for either sign of accelY; accelY at 9.81 with X and Z at 0 gives 90.
        double dipNinetyRotation = Math.sqrt(Math.pow(accelX, 2) + Math.pow(accelZ, 2));
        dipNinetyRotation = dipNinetyRotation / accelY;
        // stays 0 when accelY is 0
        double newLineationAngle = 0D;
        // Both accelZ branches compute alike, so only the sign of accelY picks the formula.
        if (accelZ > 0) {
            if (accelY > 0)
                newLineationAngle = Math.abs(90D - (Math.toDegrees(Math.atan(dipNinetyRotation))));
            if (accelY < 0)
            	newLineationAngle = Math.abs(90D + (Math.toDegrees(Math.atan(dipNinetyRotation))));
        }
        else {
            if (accelY > 0)
            	newLineationAngle = Math.abs(90D - (Math.toDegrees(Math.atan(dipNinetyRotation))));
            if (accelY < 0)
            	newLineationAngle = Math.abs(90D + (Math.toDegrees(Math.atan(dipNinetyRotation))));
        }
        lineationAngle = newLineationAngle;


        // The magnetic vector and the device's -Y axis both go through projectToPlane with the
        // acceleration, and magProjAngle is the angle between the two results.
        double[] magProj = GeoMath.projectToPlane(magX, magY, magZ, accelX, accelY, accelZ);
        
        double[] m =   {    0D,  -1D,  0D   };
        double[] mProj = GeoMath.projectToPlane(m[0], m[1], m[2], accelX, accelY, accelZ);
        
        double magProjAngle = GeoMath.angleBetweenDegrees(magProj[0], magProj[1], magProj[2], mProj[0], mProj[1], mProj[2]);

        // yProd crosses the field with the acceleration; its angle to mProj, below or above 90,
        // chooses the branch below.
        double[] yProd = GeoMath.crossProduct(magX, magY, magZ, accelX, accelY, accelZ);
        
        double yProdAngle = GeoMath.angleBetweenDegrees(yProd[0], yProd[1], yProd[2], mProj[0], mProj[1], mProj[2]);
        
        // Each branch keeps magProjAngle or 360 minus it (180 + (180 - a)). Only yProdAngle and
        // the 45-degree lineationAngle threshold decide, since the accelZ cases match. With
        // magProjAngle 40, yProdAngle 30 and lineationAngle 20, the trend is 320.
        if (yProdAngle < 90) {
        	  if (accelZ > 0) {
        		  if (lineationAngle < 45) { lineation = 180 + (180 - magProjAngle);
        		  } else { lineation = magProjAngle; }
        	  } else {	//accelZ <= 0
        		  if (lineationAngle < 45) { lineation = 180 + (180 - magProjAngle);
        		  } else { lineation = magProjAngle; }
        	  }
          } else {
        	  if (accelZ > 0) {
        		  if (lineationAngle < 45) { lineation = magProjAngle;
        		  } else { lineation = 180 + (180 - magProjAngle); }
        	  } else {	//accelZ <= 0
        		  if (lineationAngle < 45) { lineation = magProjAngle;
        		  } else { lineation = 180 + (180 - magProjAngle); }
        	  } 
          }

        // Declination is added before truncation, then the trend is wrapped to 0–359. The strike
        // follows the same minus-90 rule as in DipImageView.
        lineation = ((int)(lineation + d) % 360 + 360) % 360;
        strike = (lineation >= 90) ? lineation-90 : lineation+270;

        // Pitch is acos of accelY over the X–Y magnitude, in the range 0–180, rounded by rint; X
        // and Y both 0 give NaN.
        double z = Math.sqrt(Math.pow(accelY, 2) + Math.pow(accelX, 2));
        pitch = accelY / z;
        pitch = Math.acos(pitch);
        pitch = Math.toDegrees(pitch);
        pitch = Math.rint(pitch);

        // Trigger view to update itself
        invalidate();

	}
	
    public final Location getLocation()
    {
        return location;
    }
    /**
     * location is never assigned in this class, so these getters need it set from outside first.
     */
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
     * Reads the SensorSnapshot built by createAngleValues under the "DIP" key.
     */
    public final double getDip()
    {
        return angleValues.getValue("DIP");
    }

    public final double getDipAngle()
    {
        return angleValues.getValue("DIPANGLE");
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
        return angleValues.getValue("PITCH");
    }

    public final double getStrike()
    {
        return angleValues.getValue("STRIKE");
    }

	
}
