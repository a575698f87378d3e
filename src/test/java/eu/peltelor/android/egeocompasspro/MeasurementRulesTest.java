/*
 * Checks the angle rules of the three measuring views, plus RunningAverage and
 * GeoMath.speedToCode, without starting any screen. Readings are fed straight into each view's
 * onSensorChanged. The fourth constructor argument is the declination in degrees, which is added
 * to the direction. Calibration is tested by storing CORRECTION_X and CORRECTION_Y, starting the
 * view so it reads them, and adding the same offsets to the gravity reading. The reading then
 * comes out as if uncalibrated.
 */
package eu.peltelor.android.egeocompasspro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;

import eu.peltelor.android.egeocompasspro.settings.GeoMath;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;
import eu.peltelor.android.egeocompasspro.settings.RunningAverage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceShadows.GpsStatusLocationManager.class)
public class MeasurementRulesTest {

    /**
     * The phone lies flat, with gravity on Z only, so every view must report a dip angle of 0.
     */
    static final float[] FLAT_G = {0f, 0f, 9.81f};
    /**
     * The field reading used with FLAT_G. Only its direction matters here, because the assertion
     * checks the angle alone.
     */
    static final float[] FLAT_B = {0f, 20f, -40f};
    /** Plane dipping 30° / 50.5°, phone top up-dip. */
    static final float[] G_030_50 = {0f, 7.56964f, 6.23993f};
    static final float[] B_030_50 = {10.00000f, -41.88218f, -12.07820f};
    /** Plane dipping 200° / 70.3°, phone turned 25° on the plane (the pitch view turns with it). */
    static final float[] G_200_70 = {3.90323f, 8.37050f, 3.30690f};
    static final float[] B_200_70 = {-19.43739f, -25.49786f, -31.17767f};
    /** Plane dipping 3° / 40.5°, phone top up-dip. */
    static final float[] G_003_40 = {0f, 6.37109f, 7.45958f};
    static final float[] B_003_40 = {1.04672f, -41.16520f, -17.44508f};

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceShadows.install(app);
    }

    /**
     * Accelerometer first, then field, the same order DeviceShadows.tilt uses. Calling the
     * listener directly skips the manager, so views that were never started still get the
     * readings.
     */
    private void feed(SensorEventListener view, float[] g, float[] b) {
        view.onSensorChanged(DeviceShadows.event(app, Sensor.TYPE_ACCELEROMETER, g[0], g[1], g[2]));
        view.onSensorChanged(DeviceShadows.event(app, Sensor.TYPE_MAGNETIC_FIELD, b[0], b[1], b[2]));
    }

    /**
     * Shifts only gravity X and Y, the two axes the stored corrections are taken from, and leaves
     * Z unchanged.
     */
    private static float[] plus(float[] g, float dx, float dy) {
        return new float[] {g[0] + dx, g[1] + dy, g[2]};
    }

    @Test
    public void dipImageViewAngles() {
        // With a declination of 0.5, the 100° plane reads 100, the whole-degree value of 100.5,
        // while dipAngle keeps its fraction (60.5 within 1e-3).
        DipImageView view = new DipImageView(app, 0, 1, 0.5, false);
        feed(view, FLAT_G, FLAT_B);
        assertEquals(0.0, view.dipAngle, 1e-6);
        feed(view, MeasurementScreensTest.G_100_60, MeasurementScreensTest.B_100_60);
        assertEquals(100.0, view.dip, 0.0);
        // Strike is dip minus 90: 100 gives 10 and 250 gives 160, while 30 wraps to 300.
        assertEquals(10.0, view.strike, 0.0);
        assertEquals(60.5, view.dipAngle, 1e-3);
        feed(view, MeasurementScreensTest.G_250_20, MeasurementScreensTest.B_250_20);
        assertEquals(250.0, view.dip, 0.0);
        assertEquals(160.0, view.strike, 0.0);
        assertEquals(20.5, view.dipAngle, 1e-3);
        feed(view, G_030_50, B_030_50);
        assertEquals(30.0, view.dip, 0.0);
        assertEquals(300.0, view.strike, 0.0);

        // A declination of 10.5 turns the dip direction; the stored calibration is taken off X and Y.
        new MeasurementDatabase(app).updateSetting("CORRECTION_X", "0.4");
        new MeasurementDatabase(app).updateSetting("CORRECTION_Y", "-0.3");
        DipImageView calibrated = new DipImageView(app, 0, 1, 10.5, false);
        // start() loads the corrections, so the offsets added by plus(...) are taken off again and
        // the 100° plane reads the same as uncalibrated.
        calibrated.start();
        feed(calibrated, plus(MeasurementScreensTest.G_100_60, 0.4f, -0.3f), MeasurementScreensTest.B_100_60);
        calibrated.stop();
        // 100° plane plus 10.5 declination is 110.5, stored as 110, and strike follows as 20.
        assertEquals(110.0, calibrated.dip, 0.0);
        assertEquals(20.0, calibrated.strike, 0.0);
        assertEquals(60.5, calibrated.dipAngle, 1e-3);

        // A declination that turns the dip direction past north is wrapped to 0–359.
        DipImageView nearNorth = new DipImageView(app, 0, 1, -5.5, false);
        // The 3° plane with a declination of −5.5 is −2.5, and the view reports 358 instead of a
        // negative angle; strike is 268.
        feed(nearNorth, G_003_40, B_003_40);
        assertEquals(358.0, nearNorth.dip, 0.0);
        assertEquals(268.0, nearNorth.strike, 0.0);
    }

    @Test
    public void dipCompassViewAngles() {
        // The extra last argument is passed as true here and in every other DipCompassView test.
        DipCompassView view = new DipCompassView(app, 0, 1, 0.5, false, true);
        feed(view, FLAT_G, FLAT_B);
        // Getters report the values from the last initDipValues call, so it must follow each feed.
        view.initDipValues();
        assertEquals(0.0, view.getDipAngle(), 0.0);
        feed(view, G_200_70, B_200_70);
        view.initDipValues();
        assertEquals(200.0, view.getDip(), 0.0);
        assertEquals(110.0, view.getStrike(), 0.0);
        // Unlike DipImageView, this view gives whole-degree values: 70 for the 70.3° plane.
        assertEquals(70.0, view.getDipAngle(), 0.0);
        // Pitch is 65 with the phone turned 25° on the plane; the second reading gives 125.
        assertEquals(65.0, view.getPitch(), 0.0);
        feed(view, new float[] {-4.32925f, 6.18280f, 6.26631f}, new float[] {32.18982f, -28.53736f, -12.22432f});
        view.initDipValues();
        assertEquals(30.0, view.getDip(), 0.0);
        assertEquals(300.0, view.getStrike(), 0.0);
        assertEquals(50.0, view.getDipAngle(), 0.0);
        assertEquals(125.0, view.getPitch(), 0.0);
        // Once toggled, pitch is reported as 0 for the same tilt that gave 65 before.
        view.togglePitch();
        feed(view, G_200_70, B_200_70);
        view.initDipValues();
        assertEquals(0.0, view.getPitch(), 0.0);

        new MeasurementDatabase(app).updateSetting("CORRECTION_X", "0.4");
        new MeasurementDatabase(app).updateSetting("CORRECTION_Y", "-0.3");
        DipCompassView calibrated = new DipCompassView(app, 0, 1, 10.5, false, true);
        // startSensors loads the stored corrections, the same role start() has in DipImageView.
        calibrated.startSensors();
        feed(calibrated, plus(G_200_70, 0.4f, -0.3f), B_200_70);
        calibrated.stopSensors();
        calibrated.initDipValues();
        // Declination moves the direction only, 200 + 10.5 giving 210, and pitch stays at 65.
        assertEquals(210.0, calibrated.getDip(), 0.0);
        assertEquals(65.0, calibrated.getPitch(), 0.0);

        // Plane dipping 3° / 50.3°, phone turned on it; the declination takes the direction past north.
        DipCompassView nearNorth = new DipCompassView(app, 0, 1, -5.5, false, true);
        // The same gravity as the 30°/50° reading, with a field that gives a 3° direction, which
        // −5.5 takes past north to 358.
        feed(nearNorth, new float[] {-4.32925f, 6.18280f, 6.26631f}, new float[] {25.82740f, -35.06045f, -10.18381f});
        nearNorth.initDipValues();
        assertEquals(358.0, nearNorth.getDip(), 0.0);
        assertEquals(268.0, nearNorth.getStrike(), 0.0);
    }

    @Test
    public void lineationImageViewAngles() {
        // Lineation and strike follow the dip rules: lineation 100 with strike 10, and the angle
        // keeps its fraction.
        LineationImageView view = new LineationImageView(app, 0, 1, 0.5, false);
        feed(view, MeasurementScreensTest.G_100_60, MeasurementScreensTest.B_100_60);
        assertEquals(100.0, view.lineation, 0.0);
        assertEquals(10.0, view.strike, 0.0);
        assertEquals(60.5, view.lineationAngle, 1e-3);
        // Only lineation and angle are checked for this reading; strike is not asserted.
        feed(view, new float[] {0f, 9.24731f, 3.27465f}, new float[] {-6.84040f, -31.43214f, -31.06814f});
        assertEquals(200.0, view.lineation, 0.0);
        assertEquals(70.5, view.lineationAngle, 1e-3);

        new MeasurementDatabase(app).updateSetting("CORRECTION_X", "0.4");
        new MeasurementDatabase(app).updateSetting("CORRECTION_Y", "-0.3");
        LineationImageView calibrated = new LineationImageView(app, 0, 1, 10.5, false);
        calibrated.start();
        // The 30° reading with declination 10.5 gives 40.5, stored as 40, and strike follows as
        // 310.
        feed(calibrated, plus(G_030_50, 0.4f, -0.3f), B_030_50);
        calibrated.stop();
        assertEquals(40.0, calibrated.lineation, 0.0);
        assertEquals(310.0, calibrated.strike, 0.0);

        // Past north, like the dip views: 3 − 5.5 is reported as 358, with strike 268.
        LineationImageView nearNorth = new LineationImageView(app, 0, 1, -5.5, false);
        feed(nearNorth, G_003_40, B_003_40);
        assertEquals(358.0, nearNorth.lineation, 0.0);
        assertEquals(268.0, nearNorth.strike, 0.0);
    }

    /** Small screens take the small images, and dense ones scale the reading text. */
    @Test
    @Config(qualifiers = "small-hdpi")
    public void smallDenseScreensTakeTheSmallImages() {
        LineationImageView lineation = new LineationImageView(app, 0, 1, 0.5, false);
        // With zero size specs the view sizes itself to its image, so the measured width shows
        // which bitmap was picked.
        lineation.measure(0, 0);
        assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.lineationimage_small_for_fixeddipimageview).getWidth(),
                lineation.getMeasuredWidth());
        // On an hdpi small screen the reading text is 37 pixels.
        assertEquals(37f, lineation.paint.getTextSize(), 0f);
        DipImageView dip = new DipImageView(app, 0, 1, 0.5, false);
        dip.measure(0, 0);
        assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.dipimage_small_for_fixeddipimageview).getWidth(),
                dip.getMeasuredWidth());
    }

    @Test
    public void runningAverageKeepsItsWindowAndSkipsNaN() {
        // Window of 3: 5 gives 5, then 7 gives 6, and NaN returns 0 and does not enter the window;
        // 3 then averages 5, 7 and 3 to 5, and 2 drops the 5 and averages 7, 3 and 2 to 4.
        RunningAverage average = new RunningAverage(3);
        assertEquals(5.0, average.addSample(5), 0.0);
        assertEquals(6.0, average.addSample(7), 0.0);
        assertEquals(0.0, average.addSample(Double.NaN), 0.0);
        assertEquals(5.0, average.addSample(3), 0.0);
        assertEquals(4.0, average.addSample(2), 0.0);
    }

    @Test
    public void speedNamesMapToSensorDelays() {
        // Names are trimmed before matching (" Normal " gives "2"), and unknown names give "-1".
        // Codes 0 to 3 line up with SensorManager's delay values, fastest to normal.
        assertEquals("3", GeoMath.speedToCode("Slowest"));
        assertEquals("2", GeoMath.speedToCode(" Normal "));
        assertEquals("1", GeoMath.speedToCode("Fast"));
        assertEquals("0", GeoMath.speedToCode("Insane"));
        assertEquals("-1", GeoMath.speedToCode("Quick"));
        String[] labels = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.sensor_speed_array_txt);
        // Every label in sensor_speed_array_txt must map to a known code, so a new label there
        // needs a matching name in speedToCode.
        for (String label : labels) {
            assertEquals(false, GeoMath.speedToCode(label).equals("-1"));
        }
    }
}
