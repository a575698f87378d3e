/*
 * Gives the Robolectric tests a fake device. A LocationManager shadow accepts GpsStatus listeners;
 * install adds the sensors and gives media players a short clip; event builds a single sensor
 * reading; tilt and fix push readings or a GPS fix through the shadow managers. tilt and fix idle
 * the main looper afterwards, so work the screens post runs before the test checks anything.
 * install must run before a screen is created, so that it finds its sensors.
 */
package eu.peltelor.android.egeocompasspro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The device's part of the measurement screens: a LocationManager that accepts GpsStatus
 * listeners (as a device does for an app that targets API 8), sensors, their events and fixes.
 */
public final class DeviceShadows {

    @Implements(LocationManager.class)
    public static class GpsStatusLocationManager extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            // Reports the listener as added, although it never receives any GPS status callbacks.
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    private DeviceShadows() {
    }

    static SensorManager sensors(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Adds the three sensors the app needs and lets the click sounds be created. */
    static void install(Context context) {
        // These are the sensor types the app looks up; getDefaultSensor returns the added sensor
        // once it is in place.
        for (int type : new int[] {Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sensors(context)).addSensor(ShadowSensor.newInstance(type));
        }
        // Every data source gets a 100 ms clip with no preparation delay, so click sounds finish
        // and can be released within the one-second idle used by the tests.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static SensorEvent event(Context context, int type, float x, float y, float z) {
        // Looks up the sensor installed by install, so that listeners see a reading from the
        // sensor type they expect.
        Sensor sensor = sensors(context).getDefaultSensor(type);
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build();
    }

    /** Holds the phone still: sends gravity and field readings for a whole 15-sample window. */
    static void tilt(Context context, float[] gravity, float[] field) {
        // Fifteen accelerometer-and-field pairs fill the screens' averaging window, so the
        // averages equal the given vectors.
        for (int i = 0; i < 15; i++) {
            shadowOf(sensors(context)).sendSensorEventToListeners(event(context, Sensor.TYPE_ACCELEROMETER, gravity[0], gravity[1], gravity[2]));
            shadowOf(sensors(context)).sendSensorEventToListeners(event(context, Sensor.TYPE_MAGNETIC_FIELD, field[0], field[1], field[2]));
        }
        // Runs the work the listeners posted, so views and text are up to date when the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void fix(Context context, double lat, double lon, double altitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        // Stamped with the current time, so GeomagneticField uses today's model date, as the pitch
        // test's own declination check does.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Enables GPS first; otherwise the simulated fix would not reach the listeners.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
