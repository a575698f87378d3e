/*
 * Draws a small dot in the centre of the view whose colour shows how far the device's x axis is
 * from level, using accelerometer readings smoothed by running averages. start() loads the x and y
 * calibration corrections from the settings database and registers for accelerometer events, and
 * stop() unregisters. Each event updates the filtered vector, recomputes angle and invalidates the
 * view. onDraw then paints green within tolerance or red beyond it.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import eu.peltelor.android.egeocompasspro.settings.GeoMath;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;
import eu.peltelor.android.egeocompasspro.settings.RunningAverage;

/**
 * This specialized {@link View} displays a simple horizontal bubble level.
 */
public final class HorizontalLevelView extends View implements SensorEventListener {
   
	private int viewWidth;
	private int viewHeight;
   
	private String errorMessage = "";   

	/**
	 * Filtered acceleration with the calibration corrections subtracted from x and y; z is never
	 * corrected.
	 */
	private double ax, ay, az;
	
	private Canvas canvas;
	private final double tolerance;
	
	/**
	 * Tilt in degrees derived from ax: 0 when ax is zero and negative when ax is positive.
	 */
	Double angle;
	final private Paint okPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final private Paint alertPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private RunningAverage xfilter, yfilter, zfilter;
	private float radius;
	
	SensorManager sensorManager;
	private Sensor accelerometer;

	private final int filterSize;
	private final int sensorDelay;
	
	private MeasurementDatabase database;
	
	private double correctionX;
	private double correctionY;

	/**
	 * Builds a new view instance.
	 *
	 * @param context the context running this view
	 */
	public HorizontalLevelView ( Context context, int sensorDelay, int filterSize, double tolerance ) {
		
		super(context);
		
		this.database = new MeasurementDatabase(context);
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.sensorDelay = sensorDelay;
		this.filterSize = filterSize;
		this.tolerance = tolerance;
		this.radius = 10;
		
		okPaint.setColor(Color.GREEN);
		okPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		okPaint.setStrokeWidth(2);
		alertPaint.setColor(Color.RED);
		alertPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		alertPaint.setStrokeWidth(2);
		
		try {
			this.accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		} catch (IndexOutOfBoundsException ioob) {
			this.errorMessage += "<br>ACCELEROMETER";			
		}

		// correctionX and correctionY are still zero here because only start() loads them, so the
		// starting vector is (0, 0, 9.8) and angle starts at 0.
		ax = 0.0 - correctionX;
		ay = 0.0 - correctionY;
		az = 9.8;
		
		xfilter = new RunningAverage(filterSize);
		yfilter = new RunningAverage(filterSize);
		zfilter = new RunningAverage(filterSize);		

		angle = 0.0;
	}
		
	/**
	 * Loads the calibration corrections and registers the accelerometer listener.
	 */
	public final void start() {
		// A setting that is not a number makes parseDouble throw before registerListener runs, so
		// no events would arrive.
		correctionX = Double.parseDouble(database.getSetting("CORRECTION_X"));
		correctionY = Double.parseDouble(database.getSetting("CORRECTION_Y"));
		sensorManager.registerListener(this, accelerometer, sensorDelay);
	}
	
	
	public final void stop() {
		sensorManager.unregisterListener(this);
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) { }	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		

		viewWidth = getWidth();
		viewHeight = getHeight();
		this.canvas = canvas;

		// The dot is drawn only while angle is above -0.5; e.g. with tolerance 1, angle -0.3 and
		// 0.8 are green, 2 is red, and -2 draws nothing.
		if(angle > -0.5){		
			if (Math.abs(angle) > tolerance)
				this.canvas.drawCircle(viewWidth/2, viewHeight/2, radius, alertPaint);
			else
				this.canvas.drawCircle(viewWidth/2, viewHeight/2, radius, okPaint);
		}
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
		
		final float[] values = event.values.clone();

		// Running-average filter on the accelerometer data
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			
			// Each axis is averaged first and corrected afterwards, so new corrections take effect
			// on the next event without refilling the filters.
			ax = xfilter.addSample(values[0]) - correctionX;			
			ay = yfilter.addSample(values[1]) - correctionY;
			az = zfilter.addSample(values[2]);			
			
		}				
	
        final double tmp = GeoMath.vectorLength(ax,ay,az);
        
		// acos of ax over the value from vectorLength, minus 90, makes ax 0 read as 0 degrees; a
		// quotient of about 0.087 gives 85 degrees, so angle becomes -5.
		angle = Math.toDegrees(Math.acos(ax/tmp)) - 90;

		// invalidate schedules onDraw, so the dot's colour follows each event.
		this.invalidate();

    }
	
	
}
