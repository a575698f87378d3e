package eu.peltelor.android.egeocompasspro.calibrations;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import eu.peltelor.android.egeocompasspro.settings.RunningAverage;

/**
 * Records filtered magnetic field samples for one calibration pass.
 */
public final class MagneticFieldCalibrator implements SensorEventListener, Runnable {
	
	/**
	 * True only from run() until the 250th sample of a pass, or until unregisterListeners().
	 */
	private boolean recording = false;

	/** Number of samples recorded in the current pass. */
	private int sampleCount 	= 0;

	private float filteredX		= 0F;
	private float filteredY		= 0F;
	private float filteredZ		= 0F;

	/** The sensor manager. */
	private SensorManager sensorManager;

	private Sensor sensor;

	/**
	 * Starts at 1 and rises by one each time a pass completes. reset() does not touch it, so it
	 * counts passes over this object's life.
	 */
	private int passCount		= 1; 
	
	/**
	 * registerListener reads this value in microseconds, so 20 becomes 20000 µs; 250 samples then
	 * take about 5 s at the nominal rate.
	 */
	private int samplingDelay = 20;	// 20ms
		
	private RunningAverage filterX		;
	private RunningAverage filterY		;
	private RunningAverage filterZ		;
	
	/**
	* Create a new Calibrator to record the data signals.
	*/
	public MagneticFieldCalibrator(Context context) {
		
		// Get the reference to the system sensor managerfield.
		this.sensorManager  = (SensorManager) context.getSystemService(Context.
				SENSOR_SERVICE);
		
		try{
			    this.sensor = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).get(0);
		}catch (IndexOutOfBoundsException e) {
				this.sensor = null;
		}
		
		// The window size of 250 equals the number of samples in one pass.
		this.filterX  = new RunningAverage(250);
		this.filterY  = new RunningAverage(250);
		this.filterZ  = new RunningAverage(250);
	}

	/** Stop recording samples.
	*/
	private final void stopRecording() {
		Log.d("MagnticFieldCalibrator:","MagneticFieldCalibrator stopRecording");
		
		recording = false;
		
	}

	/** @return The latest filtered magnetic field values (x, y, z). */
	public final float[]  getFilteredValues() {
		
		// A new array on each call, filled from the latest filtered values, which are 0 until a
		// sample arrives.
		float[] returnFilterValues = new float[3];
		
		returnFilterValues[0] = this.filteredX;
		returnFilterValues[1] = this.filteredY;
		returnFilterValues[2] = this.filteredZ;
		
		return returnFilterValues;
	}
	
	protected final void registerListeners() {
		
		// Register for sensor updates.
		sensorManager.registerListener(this,
		sensor,
		samplingDelay * 1000);
		Log.d("MagnticFieldCalibrator:","MagneticFieldCalibrator registerAllListeners");
	}
	
	protected final void unregisterListeners() {
		// Stops recording before unregistering, so a pass cut short here leaves passCount
		// unchanged.
		stopRecording();
		
		sensorManager.unregisterListener(this);
		Log.d("MagnticFieldCalibrator:","MagneticFieldCalibrator unregisterAllListeners");
	}
	
	public final void reset() {
		sampleCount = 0;
		
		this.filteredX = 0F;
		this.filteredY = 0F;
		this.filteredZ = 0F;
		
		// New filters, so samples from an earlier pass are not carried into the next one.
		this.filterX  = new RunningAverage(250);
		this.filterY  = new RunningAverage(250);
		this.filterZ  = new RunningAverage(250);
		
		Log.d("MagnticFieldCalibrator:","Calibration resetted");
	}
	
	public final boolean isRecording() {
		return recording;	
	}

	public final int getPassCount() {
		return passCount;
	}
		
	public final int getSampleCount() {
		return sampleCount;
	}
	
	@Override
	public final void run() {
		//inherited by Runnable
		//starts a new recording pass.
		Log.d("MagnticFieldCalibrator:","MagneticFieldCalibrator startRecording");
		
		// Counters and filters are cleared before recording is switched on.
		reset();
		recording = true;
	}
	
	/**
	* Called when sensor values have changed.
	* @param event the SensorEvent
	*/
	@Override
	public final void onSensorChanged(SensorEvent event) {
		
		// Use a local copy of the sensor values
		float[] sensorArray = event.values.clone();

		// Events from other sensor types are ignored.
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			
			if ( recording ) {
				
				sampleCount++;
				
				this.filteredX = (float) filterX.addSample(sensorArray[0]);
				this.filteredY = (float) filterY.addSample(sensorArray[1]);
				this.filteredZ = (float) filterZ.addSample(sensorArray[2]);
	
				Log.v("MagnticFieldCalibrator:", "Filtered X: " + filteredX + " Filtered Y:" + 
						filteredY + " Filtered Z:" + 
						filteredZ);
		        
				Log.v("MagnticFieldCalibrator:", "Un-Filte X: " + sensorArray[0] + " Un-Filte Y:" + 
						sensorArray[1] + " Un-Filte Z:" + 
						sensorArray[2]);
				
				// The pass ends at exactly 250 samples. Recording is off afterwards, so passCount
				// rises only once per pass.
				if (sampleCount == 250) {
					
					stopRecording();
					
					passCount++;

				}
			} 
		}
	
	}

	/**
	* Called when the accuracy of a sensor has changed.
	*/
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		// We must implement this, but we don't need to do anything here.
	}
} // End MagneticFieldCalibrator Class
