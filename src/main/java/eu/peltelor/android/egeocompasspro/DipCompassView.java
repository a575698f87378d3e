/*
 * Turns accelerometer and magnetometer events into a dip direction, dip angle, pitch and image
 * rotation, and draws a rotated dip bitmap with those values as text. Each sensor axis passes
 * through its own running average, and onSensorChanged then combines the latest smoothed values of
 * both sensors and calls invalidate, so onDraw shows the newest result. startSensors loads the
 * calibration offsets and registers the sensor and GPS listeners, which receive this view, and
 * stopSensors removes them. The coordinate getters need a non-null location, and the getDip group
 * reads the Readings object that initDipValues creates.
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
import android.view.WindowManager;
import android.widget.ImageView;

import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;
import eu.peltelor.android.egeocompasspro.settings.RunningAverage;

import java.util.Locale;

public final class DipCompassView extends ImageView implements SensorEventListener {
	
	/**
	 * Whole degrees in 0–359 after each sensor event, declination included.
	 */
	double dipDirection = 0;
	double dipAngle = 0;
	/**
	 * dipDirection turned back by 90 degrees and kept in 0–359, e.g. 45 gives 315 and 120 gives
	 * 30.
	 */
	double headingAngle = 270;

	/**
	 * Whole degrees from atan2, so within −180..180; held at 0 while pitch is off.
	 */
	double pitch = 0;

	/**
	 * Degrees the canvas turns the dip bitmap about its centre, within 0–360.
	 */
	private double imageRotation = 0;
	
	boolean hasFix = false;
	int satelliteCount = 0;
	int satelliteFixCount = 0;

    private boolean smallScreen = false;
    
    int timeToFirstFix;

	private Bitmap gearBitmap;
	private int gearHeight;
	private int gearWidth;
	
	/**
	 * Text-size multiplier: 1.0 for low and medium density, 1.5 high, 2.0 xhigh, 3.0 xxhigh,
	 * otherwise dpi/160.
	 */
	double densityScale;

	private LocationProvider gpsProvider;
    private LocationUpdater gpsLocationListener;
    LocationManager locationManager;
	private GpsStatusListener gpsStatusListener;
	Location location;
	GpsStatus gpsStatus;
	GeomagneticField geomagneticField;
	double declination;
	boolean declinationEnabled;
	private boolean pitchEnabled;
	
	/**
	 * Null until initDipValues runs; the dip getters pass it to Readings.getValue.
	 */
	private Readings dipValues;
	
	/** Calibration offsets subtracted from the accelerometer readings */
	private double correctionX;
	/**
	 * Both offsets stay 0 until startSensors loads them; only X and Y are corrected.
	 */
	private double correctionY;

	private Context context;
	private final int sensorDelay;
	
	/**
	 * Sample count given to each of the six RunningAverage filters.
	 */
	private final int filterWindow;

	private SensorManager sensorManager;
	/**
	 * First sensor of each type, or null when the device lists none.
	 */
	private Sensor accelerometer;
	private Sensor magnetometer;
	
	/**
	 * Latest smoothed readings; the X and Y accelerations already have the offsets removed.
	 */
	private double accelX;
	private double accelY;
	private double accelZ;
	private double magneticX;
	private double magneticY;
	private double magneticZ;

	/**
	 * One filter per axis, so the axes are averaged independently; addSample's return value is
	 * what the fields above store.
	 */
	private RunningAverage filterAccelX;
	private RunningAverage filterAccelY;
	private RunningAverage filterAccelZ;
	private RunningAverage filterMagneticX;
	private RunningAverage filterMagneticY;
	private RunningAverage filterMagneticZ;

	private Bitmap dipBitmap;
	private int dipWidth;
	private int dipHeight;
	
	private Paint textPaint;

	private MeasurementDatabase settings;
		
	/**
	 * Loads the bitmaps, picks the density scale, finds the sensors and builds the filters, but
	 * registers nothing; startSensors does that.
	 */
	public DipCompassView(Context context, int sensorDelay, int filterWindow, Double declination, boolean declinationEnabled,
			boolean pitchEnabled){
		super(context);
		this.context = context;
		this.settings = new MeasurementDatabase(context);

		this.declination = declination;
		this.declinationEnabled = declinationEnabled;
		this.pitchEnabled = pitchEnabled;

		 // SDK "3" skips the screen-layout check, because the screenLayout size bits exist only
		 // from API level 4. smallScreen then stays false.
		 if(Build.VERSION.SDK.equals("3")){
	            this.smallScreen = false;
        } else {
	        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
	            this.smallScreen = true;
	        }        	
        }
				
		gearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gear_white_emboss_nonorth);
		gearHeight = gearBitmap.getHeight();
		gearWidth = gearBitmap.getWidth();

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		
		int density = metrics.densityDpi;
		
		if(density == DisplayMetrics.DENSITY_HIGH){
			densityScale = 1.5;
		} else if(density == DisplayMetrics.DENSITY_MEDIUM){
			densityScale = 1.0;
		} else if(density == DisplayMetrics.DENSITY_LOW){
			densityScale = 1.0;
		} else if(density == DisplayMetrics.DENSITY_XHIGH){
			densityScale = 2.0;
		} else if(density == DisplayMetrics.DENSITY_XXHIGH){
			densityScale = 3.0;
		} else {
			// Other densities scale from the 160 dpi baseline, e.g. 213 dpi gives about 1.33.
			densityScale = ((double)density / 160.0);
		}
	    Log.v("ZoblDipImageViewSensorListener", "Density Unknown: " + Integer.toString(density));

    	Log.v("ZoblDipImageViewSensorListener", "textPaintDensityCorrector: " + Double.toString(densityScale));

		this.sensorDelay = sensorDelay;
		this.filterWindow = filterWindow;

		sensorManager = ((SensorManager)context.getSystemService(Context.SENSOR_SERVICE));
        try {
            // getSensorList returns an empty list when no such sensor exists, so get(0) throws and
            // the field becomes null.
            accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        } catch (IndexOutOfBoundsException iob) {
            accelerometer = null;
        }
        try {
            magnetometer = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).get(0);
        } catch (IndexOutOfBoundsException iob) {
            magnetometer = null;
        }
        
		dipDirection = 0;
		dipAngle = 0;
		pitch = 0;
		
		// The offsets are still their default 0 here, so both values start at 0.
		accelX = 0 - correctionX;
		accelY = 0 - correctionY;
		accelZ = 0;
		magneticX = 0;
		magneticY = 0;
		magneticZ = 0;

		filterAccelX = new RunningAverage(this.filterWindow);
		filterAccelY = new RunningAverage(this.filterWindow);
		filterAccelZ = new RunningAverage(this.filterWindow);
		
		filterMagneticX = new RunningAverage(this.filterWindow);
		filterMagneticY = new RunningAverage(this.filterWindow);
		filterMagneticZ = new RunningAverage(this.filterWindow);
		
		// The dip bitmap sets the view size in onMeasure and the centre that onDraw rotates about.
		dipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dipimage4pitch_small);
		dipHeight = dipBitmap.getHeight();
		dipWidth = dipBitmap.getWidth();

		textPaint = new Paint();
		textPaint.setColor(Color.YELLOW);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
	    // Base size 25 scaled by density, e.g. 25 × 1.5 = 37.5 truncated to 37.
	    textPaint.setTextSize((int)(25 * this.densityScale));

    	Log.v("ZoblDipImageViewSensorListener", "setTextSize: " + Integer.toString((int)(25 * this.densityScale)));
	}
	
	/**
	 * Register for sensor and GPS updates.
	 */
	public final void startSensors(){
		// Reloaded on every start, so a new calibration applies from the next start; the settings
		// must hold numeric text or parseDouble throws.
		this.correctionX = Double.parseDouble(this.settings.getSetting("CORRECTION_X")); 
		this.correctionY = Double.parseDouble(this.settings.getSetting("CORRECTION_Y"));
		
		sensorManager.registerListener(this, accelerometer, sensorDelay);
		sensorManager.registerListener(this, magnetometer, sensorDelay);

		// Manager and provider are looked up again after stopSensors has cleared them.
		if(this.locationManager == null)
		    this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(this.gpsProvider == null && this.locationManager != null)
			this.gpsProvider = this.locationManager.getProvider(LocationManager.GPS_PROVIDER);
		if(this.locationManager != null){
            // Each start makes new listener objects and stopSensors removes exactly those, so
            // starts and stops should alternate.
            this.gpsStatusListener = new GpsStatusListener(this);
		    this.locationManager.addGpsStatusListener(this.gpsStatusListener);
		    this.gpsLocationListener = new LocationUpdater(this);			
	    // Zero minimum time and distance ask for every update the GPS provider delivers.
	    this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.gpsLocationListener);
		}
	}
	
	/**
	 * Unregister for sensor and GPS updates.
	 */
	public final void stopSensors(){
		sensorManager.unregisterListener(this);
		if(this.locationManager != null){
			if (gpsLocationListener != null) {
				this.locationManager.removeUpdates(this.gpsLocationListener);
				gpsLocationListener = null;
			}
			if (gpsStatusListener != null) {
				this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
				gpsStatusListener = null;
			}
			this.gpsProvider = null;
			this.locationManager = null;
		}
	}
	
	/**
	 * getDip, getStrike, getDipAngle and getPitch read the Readings object made here, so it must
	 * exist before they are called.
	 */
	public final void initDipValues(){
		this.dipValues = new Readings(this);
	}
	
	public final void togglePitch(){
		// Applies at the next sensor event, which either computes the pitch or sets it to 0.
		this.pitchEnabled = !this.pitchEnabled;
	}
	
	/**
	 * Returns the accuracy of the GPS fix.
	 *
	 * @return accuracy in meters.
	 */
	public final float getAccuracy(){
		// location stays null until a fix is stored, and this and the other coordinate getters
		// dereference it, so check getLocation first.
		return this.location.getAccuracy();
	}

	/**
	 * Returns the altitude of the current location.
	 *
	 * @return altitude in meters.
	 */
	public final float getAltitude(){
		return (float)this.location.getAltitude();
	}

	/**
	 * Returns the configured declination.
	 *
	 * @return declination in degrees.
	 */
	public final float getDeclination(){
		// The same value onSensorChanged adds to the computed direction.
		return (float)declination;
	}

	/**
	 * Returns the latitude in decimal format.
	 *
	 * @return latitude
	 */
	public final float getLatitude(){
		return (float)this.location.getLatitude();
	}

	/**
	 * Returns the longitude in decimal format.
	 *
	 * @return longitude
	 */
	public final float getLongitude(){
		return (float)this.location.getLongitude();
	}

	/**
	 * Returns the current location.
	 *
	 * @return location
	 */
	public final Location getLocation(){
		return this.location;
	}
	
	public final int getNbSat(){
		return this.satelliteCount;
	}
	
	public final int getNbSatFix(){
		return this.satelliteFixCount;
	}

	public final double getDip() {
		// Each of these getters fetches one named value from dipValues by its key.
		return (Readings.getValue(this.dipValues, "DIP"));
	}
	
	public final double getStrike() {
		return (Readings.getValue(this.dipValues, "STRIKE"));
	}

	public final double getDipAngle() {
		return (Readings.getValue(this.dipValues, "DIPANGLE"));
	}

	public final double getPitch() {
		return (Readings.getValue(this.dipValues, "PITCH"));
	}
	
	/**
	 * Called when the accuracy of a sensor changes; not used.
	 * @param sensor
	 * @param accuracy
	 */
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Draw gear icon in the center
		canvas.drawBitmap(gearBitmap, (dipWidth - gearWidth)/2, (dipHeight - gearHeight)/2, null);

		// Draw the dip image rotated by the measured angle
		canvas.rotate((float)imageRotation, dipWidth/2, dipHeight/2);
		// The gear was drawn before rotating, so only the dip bitmap turns; the canvas is not
		// restored, so the next rotation adds to this one.
		canvas.drawBitmap(dipBitmap, 0, 0, null);
		
		// Turn a further half circle before writing the text
		canvas.rotate((float)(180), dipWidth/2, dipHeight/2);
		
		// Write dip direction, dip angle and pitch
		String headingText = String.format(Locale.US, "%1$03d° / %2$d°", (int) (this.dipDirection), (int) (this.dipAngle));
		String pitchText = String.format(Locale.US, "Pitch: %1$d°", (int) (this.pitch));

		// In the frame turned a further 180 degrees, the heading line sits two text heights above
		// the centre and the pitch line one.
		canvas.drawText(headingText, dipWidth / 2, (dipHeight / 2) - (textPaint.getTextSize() * 2), textPaint);
		canvas.drawText(pitchText, dipWidth / 2, (dipHeight / 2) - textPaint.getTextSize(), textPaint);

	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the view is always exactly the size of the dip bitmap.
		setMeasuredDimension(this.dipBitmap.getWidth(), this.dipBitmap.getHeight());
	}

	/**
	 * This method gets called whenever the accelerometer or the
	 * magnetometer reports new values.
	 * @param event
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
		// The framework may reuse the event's array, so a copy is read.
		float[] recentValues = event.values.clone();

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Calibration is subtracted after filtering and only from X and Y; Z is used as
			// filtered.
			accelX = filterAccelX.addSample(recentValues[0]) - correctionX;
			accelY = filterAccelY.addSample(recentValues[1]) - correctionY;
			accelZ = filterAccelZ.addSample(recentValues[2]);
		}

		// Each event updates only its own sensor's fields, but every angle below is recomputed on
		// each event from the latest values of both sensors.
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			magneticX = filterMagneticX.addSample(recentValues[0]);
			magneticY = filterMagneticY.addSample(recentValues[1]);
			magneticZ = filterMagneticZ.addSample(recentValues[2]);
		}

		// Compute the dip
		
		// Current declination
		Double localDeclination = this.declination;

		// Roll in radians within −π/2..π/2; accelX of 0 makes the quotient infinite and gives
		// ±π/2, while accelX and accelY both 0 give NaN.
		double tr  = Math.atan(accelY/accelX); // ATAN(Y and X Accelerometers)
		double tt = accelX * Math.cos(tr) + accelY * Math.sin(tr); //(X*Cos(Roll Angle)+Y*Sin(Roll Angle))
		double pr = Math.atan(tt/ (-accelZ)); // ATAN(Roll Angle/Z Accelerometer
		// (X Mag*Cos(Pitch Angle)*Cos(Roll Angle)+Y Mag*Cos(Pitch Angle)*Sin(Roll Angle)+Z Mag*Sin(Pitch Angle))
		double xh = magneticX * Math.cos(pr) * Math.cos(tr) + magneticY * Math.cos(pr) * Math.sin(tr) + magneticZ *Math.sin(pr);
		// (Y Mag*Cos(Roll Angle)-X Mag*Sin(Roll Angle))
		double yh = -magneticX * Math.sin(tr) + magneticY * Math.cos(tr);

		// theta spans the full circle and gamma only −π/2..π/2; only the sign of their product,
		// with the sign of accelX, picks a branch below.
		double theta = Math.atan2(yh, xh);
		double gamma = Math.atan(xh / yh);
		double angleDegrees = Math.toDegrees(gamma);

		double directionCorrection = 0;

		// Each case yields one quadrant: the first branch gives 0–90 for angles ≥ 0 or 270–360 for
		// negative ones, the second 90–180 or 180–270; e.g. angleDegrees 30 gives 60 in the first
		// and 240 in the second.
		if((gamma * theta > 0.0 && accelX < 0.0) || (gamma * theta < 0.0 && accelX > 0.0)){
			if (angleDegrees >= 0.0) directionCorrection += 90.0 - angleDegrees;
			else directionCorrection += 270.0 - angleDegrees;
		} else {
			if (angleDegrees <= 0.0) directionCorrection += 90.0 - angleDegrees;
			else directionCorrection += 270.0 - angleDegrees;
		}

		// Declination is added after the correction, the sum is truncated and wrapped to 0–359,
		// e.g. 123.7 + 2.5 gives 126 and 358.2 + 2.5 gives 0.
		this.dipDirection = ((int) (directionCorrection + localDeclination) % 360 + 360) % 360;

		// The else branch takes every remaining value; e.g. 45 becomes 315 and 120 becomes 30.
		if (dipDirection >= 90) this.headingAngle = dipDirection - 90;
		else if (dipDirection < 90) this.headingAngle = dipDirection + 270;

		// Angle between gravity and the device Z axis, rounded and made positive, so 0–90: 0 lying
		// flat and 90 when accelZ is 0.
		dipAngle = Math.abs(Math.rint((float)(Math.toDegrees(Math.atan(Math.sqrt(Math.pow(accelY, 2) + Math.pow(accelX, 2)) / accelZ)))));

		if(this.pitchEnabled){
			// atan2 keeps the quadrant, e.g. accelX −1 and accelY 1 give 135.
			this.pitch = Math.rint(Math.toDegrees(Math.atan2(accelY, accelX)));
	    	this.pitch = (int) pitch;
		} else {
			this.pitch = 0;
		}
	    
	    // acos gives 0–180 degrees between the Y axis and the horizontal part of gravity; accelX
	    // and accelY both 0 give NaN.
	    this.imageRotation = Math.rint(Math.toDegrees(Math.acos(accelY / Math.sqrt(Math.pow(accelY, 2) + Math.pow(accelX, 2)))));

	    // Both halves reduce to accelX < 0, which mirrors the angle: accelX 0, accelY 1 gives 180;
	    // accelX −1, accelY 0 gives 90; accelX 1, accelY 0 gives 270.
	    if ((accelX < 0 && accelY >= 0) || ((accelX < 0 && accelY <= 0)))  {
            this.imageRotation = 180 - this.imageRotation;
        } else {
            this.imageRotation = 180 + this.imageRotation;
        }

	    // Requests a redraw so onDraw shows this event's values.
	    invalidate();
	}
}
