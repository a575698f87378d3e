package eu.peltelor.android.egeocompasspro.calibrations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.widget.ImageView;

import eu.peltelor.android.egeocompasspro.R;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

/**
 * Draws a cross shifted by the device tilt, computed from the accelerometer minus a stored
 * correction.
 */
public final class CalibrationCrossView extends ImageView implements SensorEventListener{
	/** The Bitmap resource for the Cross image. */
	 private Bitmap crossBitmap	= BitmapFactory.decodeResource(getResources(), R.drawable.cross);
	 
	/** Width of the Cross image. */
	private int bitmapWidth		= crossBitmap.getWidth();
	
	/** Height of the Cross image. */
	private int bitmapHeight	= crossBitmap.getHeight();

	double centerX		= 0F;

	double centerY 		= 0F;
	
	/** Reference to the system sensor manager */
	private SensorManager sensorManager;
	
	/** Accelerometer sensor, or null if there is none */
	private Sensor sensor;
	
	double rawX;
	double rawY;
	double rawZ;
	
	/** user corrections */
	double correctionX;
	double correctionY;
	
	/** Scaling factor from degrees to pixels */
	private float scale;
	
	/** Width and height of the view in pixels **/
	private int size;
	
	/** Reference to the SQLite database */
	private MeasurementDatabase database;
	
	/**
	 * Constructor for the CalibrationCrossView class
	 * @param context
	 * The Context the view is running in, through which
     * it can access the current app resources (eg: an object of type Activity)
	 */
	public CalibrationCrossView(Context context) {
		super(context);
			
		//Database handler
		database = new MeasurementDatabase(context); 
		
	    // correction settings 
	    correctionX = Double.parseDouble(database.getSetting("CORRECTION_X"));
	    // Both settings must already hold numeric strings; parseDouble throws if a value is null
	    // or not a number.
	    correctionY = Double.parseDouble(database.getSetting("CORRECTION_Y"));
	    
	    Log.i("LOG", "X - Y Calbration values from DB: "+correctionX+ " - "+correctionY);
	 		
		// sensors
		sensorManager  = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		try{
			// Uses the first accelerometer found; with none, sensor stays null.
			sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		}catch (IndexOutOfBoundsException e) {
			sensor = null;
		}	
		
		//Scaling factor for the re-sized pictures
		scale = 15F;
		// Fixed 316-pixel square at 15 px per degree, so about 10.5 degrees of tilt moves the
		// cross from the centre to the edge (158 / 15).
		size  = 316; 
			
		invalidate();
		
	}
	
	/**
	 * Register this view as a listener for
	 * the accelerometer using the game sampling rate
	 * @return void
	 */	
	public final void registerListeners() {
		
		// Register for sensor updates.
		sensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_GAME);	
		Log.d("LOG", "registerAllListeners ended");
	}
	
	/**
	 * Unregister the sensors.
	 * @return void
	 */	
	public final void unregisterListeners() {
		
		sensorManager.unregisterListener(this);		
		Log.d("LOG", "unregisterAllListeners ended");
	}
	
	/**
	 * Called when sensor values have changed.
	 * @param event the SensorEvent
	 * @return void
	 */
	public final void onSensorChanged(SensorEvent event) {
		
		// Use a local copy of the sensor values
		float[] sensorArray = event.values.clone();
		
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// sensor value array contains -> x-axis, y-axis, z-axis respectively
			
			// reciving acceleration on 3 axis
			rawX = sensorArray[0];
			rawY = sensorArray[1];
			rawZ = sensorArray[2];
		}
		
		// Redraws on every event, even when the sensor type does not match.
		invalidate();
		
	}
	
	/**
	 * Called when the accuracy of a sensor has changed.
	 * @param sensor, accuracy
	 * @return void
	 */
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		// We must implement this, but we don't need to do anything here.
	}
	
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and always asks for size by size pixels.
		setMeasuredDimension(size, size);
	}
	 
	@Override
	public final void onDraw(Canvas canvas){
		double roll  = 0.0F;
		double pitch = 0.0F;
		
		// angles in degrees and direction
		pitch = Math.toDegrees(Math.atan2( rawY - correctionY , rawZ));
		// Tilt angles come from atan2 against Z. With X minus its correction at 1.0 and Z at 9.8,
		// roll is about 5.8 degrees, which shifts the cross 87 px.
		roll  = Math.toDegrees(Math.atan2( rawX - correctionX , rawZ));
		
		// translate for the image draw
		canvas.translate( (int) ( roll * scale ), ( int ) ( pitch * scale )  );
		
		// Draws the bitmap centred, so with zero tilt the translate is zero and the cross sits in
		// the middle.
		canvas.drawBitmap(crossBitmap, size/2 - bitmapWidth/2 , size/2 - bitmapHeight/2 ,null );
		super.onDraw(canvas);
		
	}
	 
	public final void saveCorrection(){
		// The current raw reading becomes the zero point, so the present tilt then draws centred.
		// It is stored so the next view loads it.
		correctionX = rawX;
		correctionY = rawY;
		database.updateSetting("CORRECTION_X", String.valueOf(correctionX));
		database.updateSetting("CORRECTION_Y", String.valueOf(correctionY));
	}

	public final void resetCorrection(){
		// Zero correction means the tilt is measured straight from the raw accelerometer values.
		correctionX = 0F;
		correctionY = 0F;
		database.updateSetting("CORRECTION_X", String.valueOf(correctionX));
		database.updateSetting("CORRECTION_Y", String.valueOf(correctionY));
	}
}
