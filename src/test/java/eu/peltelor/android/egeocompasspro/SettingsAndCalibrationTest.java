/*
 * Robolectric tests for the main screen, the settings screen, the unlock prompt and the two
 * calibration screens, all sharing one MeasurementDatabase built on the test application. Each
 * test builds activities with Robolectric and feeds them fake sensor events through DeviceShadows
 * and the shadowed sensor manager. It advances the main looper so that posted and delayed work
 * runs, then checks toasts, started intents and the stored setting strings. DeviceShadows.install
 * must run before an activity is built for the sensors to exist, and missingSensorsEndTheApp omits
 * it to reach the missing-sensor dialog.
 */
package eu.peltelor.android.egeocompasspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import eu.peltelor.android.egeocompasspro.calibrations.ActivityGforceCalibration;
import eu.peltelor.android.egeocompasspro.calibrations.ActivityMagneticCalibration;
import eu.peltelor.android.egeocompasspro.calibrations.MagneticFieldCalibrator;
import eu.peltelor.android.egeocompasspro.calibrations.PhoneAnimationView;
import eu.peltelor.android.egeocompasspro.datatable.DataTable;
import eu.peltelor.android.egeocompasspro.map.MapOfData;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;
import eu.peltelor.android.egeocompasspro.stereonet.Plot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The GpsStatusLocationManager shadow from DeviceShadows is installed for every test in this
 * class, not only for those that call DeviceShadows.install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceShadows.GpsStatusLocationManager.class)
public class SettingsAndCalibrationTest {

    private Context app;
    /**
     * Reads and writes the same settings store the activities use, so a value a screen saves can
     * be checked here and a value written here is what a screen loads.
     */
    private MeasurementDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new MeasurementDatabase(app);
    }

    /**
     * Runs every main-looper task posted to fall due within the next millis milliseconds, which is
     * how delayed dialogs, toasts and button updates get to appear.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Pops the next started intent, so each call consumes one and the calls must follow the order
     * in which the activity started things.
     */
    private String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenMenuAndGpsWarning() {
        DeviceShadows.install(app);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Disabling the provider before the activity is built is what makes the warning appear.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        EGEOCompassPro main = Robolectric.buildActivity(EGEOCompassPro.class).setup().get();
        advance(600);
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(10);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // A RoboMenu filled by onCreateOptionsMenu only proves the items exist, while
        // clickMenuItem below goes through the activity's own handler.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int id : new int[] {4, 5, 6, 7, 8}) {
            assertNotNull(menu.findItem(id));
        }
        shadowOf(main).clickMenuItem(6);
        Intent table = shadowOf(main).getNextStartedActivity();
        assertEquals(DataTable.class.getName(), table.getComponent().getClassName());
        // A freshly built main screen passes true under string01 and false under string05, both
        // keyed with the package name and a dot.
        assertTrue(table.getBooleanExtra(app.getPackageName() + ".string01", false));
        assertFalse(table.getBooleanExtra(app.getPackageName() + ".string05", true));
        shadowOf(main).clickMenuItem(7);
        assertEquals(AppSettings.class.getName(), started(main));
        shadowOf(main).clickMenuItem(5);
        assertEquals(MapOfData.class.getName(), started(main));
        shadowOf(main).clickMenuItem(4);
        assertEquals(Plot.class.getName(), started(main));
        shadowOf(main).clickMenuItem(8);
        assertEquals(UnlockPrompt.class.getName(), started(main));
    }

    @Test
    public void missingSensorsEndTheApp() {
        // With no DeviceShadows.install the three sensor types are missing, so the dialog names
        // all of them and confirming it finishes the activity.
        EGEOCompassPro main = Robolectric.buildActivity(EGEOCompassPro.class).setup().get();
        advance(300);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("ORIENTATION") && message.contains("ACCELEROMETER") && message.contains("MAGNETIC_FIELD"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(10);
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsAreStoredAndTakenByTheMainScreen() {
        DeviceShadows.install(app);
        EGEOCompassPro main = Robolectric.buildActivity(EGEOCompassPro.class).setup().get();
        shadowOf(main).clickMenuItem(7);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The settings screen is built from the intent the main screen started, so it sees the
        // same extras a real launch would.
        AppSettings screen = Robolectric.buildActivity(AppSettings.class, open).setup().get();
        Spinner speed = screen.findViewById(R.id.SensorSpeedSpinner);
        Spinner average = screen.findViewById(R.id.SensorAverageSpinner);
        // These starting values match the defaults checked in databaseDefaultsAndUnknownSettings.
        assertEquals("Normal", speed.getSelectedItem());
        assertEquals("15", average.getSelectedItem());
        assertEquals("0.0", ((EditText) screen.findViewById(R.id.declinationEditText)).getText().toString());

        // Spinner index 2 stores "Fast" and index 1 stores "5", as the joined string below shows.
        speed.setSelection(2);
        average.setSelection(1);
        ((EditText) screen.findViewById(R.id.declinationEditText)).setText("-3.5");
        ((CheckBox) screen.findViewById(R.id.autoDeclCheckBox)).setChecked(true);
        screen.findViewById(R.id.SaveButton).performClick();
        assertEquals(app.getString(R.string.settings_on_save_response_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Every setting is stored as a string, the checkbox as "true" or "false".
        assertEquals("Fast|5|-3.5|true", db.getSetting("SENSORS_SPEED") + "|" + db.getSetting("SENSORS_AVERAGE") + "|"
                + db.getSetting("MANUAL_DECLINATION") + "|" + db.getSetting("AUTO_DECLINATION"));

        // Delivering RESULT_OK lets the main screen reload its settings before the dip button is
        // pressed.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        main.findViewById(R.id.ButtonDip).performClick();
        // The dip button first opens a screen for a result, and only the RESULT_OK answer makes
        // the main screen start the dip activity.
        Intent prompt = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, null);
        Intent dips = shadowOf(main).getNextStartedActivity();
        // The saved "Fast" reaches the dip activity as 1 under string02 and the average 5 arrives
        // unchanged under string03.
        assertEquals(1, dips.getIntExtra("string02", -1));
        assertEquals(5, dips.getIntExtra("string03", -1));

        // A declination that is not a number is refused and the stored one stays.
        AppSettings again = Robolectric.buildActivity(AppSettings.class, open).setup().get();
        ((EditText) again.findViewById(R.id.declinationEditText)).setText("east");
        // A failed save shows the fail toast and leaves the stored declination at its previous
        // value of -3.5.
        again.findViewById(R.id.SaveButton).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.settings_on_save_response_fail)));
        assertEquals("-3.5", db.getSetting("MANUAL_DECLINATION"));
    }

    @Test
    public void wrongUnlockKeyKeepsTheAppLocked() {
        DeviceShadows.install(app);
        // The prompt reads the device id only with READ_PHONE_STATE granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The trailing space in this id is gone by the time the prompt shows it, as the endsWith
        // check on the code text shows.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809 ");
        // A key stored before the prompt opens is shown pre-filled in the code field.
        db.updateSetting("UNLOCKING_KEY", "old-key");
        EGEOCompassPro main = Robolectric.buildActivity(EGEOCompassPro.class).setup().get();
        shadowOf(main).clickMenuItem(8);
        Intent open = shadowOf(main).getNextStartedActivity();
        UnlockPrompt prompt = Robolectric.buildActivity(UnlockPrompt.class, open).setup().get();
        assertTrue(((TextView) prompt.findViewById(R.id.CodeTextView)).getText().toString().endsWith("\n356938035643809"));
        EditText code = prompt.findViewById(R.id.CodeEditText);
        assertEquals("old-key", code.getText().toString());

        // The request button opens an ACTION_VIEW intent whose query carries the version and the
        // trimmed device id.
        prompt.findViewById(R.id.RequestActivationCodeButton).performClick();
        Intent browser = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("?ver=v1.0&sn=356938035643809"));

        // The spaces around the key are trimmed before it is saved, and the key is stored even
        // though unlocking fails.
        code.setText(" 0123456789abcd ");
        prompt.findViewById(R.id.OKButtonKey).performClick();
        assertEquals("0123456789abcd", db.getSetting("UNLOCKING_KEY"));
        assertEquals(app.getString(R.string.unlockprompt_unlockfailed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(prompt).getResultCode());
        // A canceled result leaves the main screen's locked flag true.
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertTrue(main.locked);
    }

    @Test
    public void gforceCalibrationStoresAndResetsTheCorrection() {
        DeviceShadows.install(app);
        ActivityGforceCalibration screen = Robolectric.buildActivity(ActivityGforceCalibration.class).setup().get();
        // The CalibrateG click stores the x and y of this single accelerometer reading as
        // CORRECTION_X and CORRECTION_Y.
        shadowOf(DeviceShadows.sensors(app)).sendSensorEventToListeners(DeviceShadows.event(app, Sensor.TYPE_ACCELEROMETER, 0.25f, -0.5f, 9.8f));
        screen.findViewById(R.id.CalibrateG).performClick();
        assertEquals(0.25, Double.parseDouble(db.getSetting("CORRECTION_X")), 1e-6);
        assertEquals(-0.5, Double.parseDouble(db.getSetting("CORRECTION_Y")), 1e-6);

        // The dip views subtract it: a reading equal to the correction is flat.
        DipImageView view = new DipImageView(app, 0, 1, 0.0, false);
        view.start();
        view.onSensorChanged(DeviceShadows.event(app, Sensor.TYPE_ACCELEROMETER, 0.25f, -0.5f, 9.8f));
        view.stop();
        assertEquals(0.0, view.dipAngle, 0.0);

        // Menu item 0 resets both corrections to 0.0 and shows the reset toast.
        shadowOf(screen).clickMenuItem(0);
        assertEquals(app.getString(R.string.calibration_reset_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0.0, Double.parseDouble(db.getSetting("CORRECTION_X")), 0.0);
        assertEquals(0.0, Double.parseDouble(db.getSetting("CORRECTION_Y")), 0.0);
    }

    /**
     * Sends 250 identical magnetic readings, the count at which the calibrator stops recording,
     * then runs 60 ms of posted work so the button text updates.
     */
    private void pass(float x, float y, float z) {
        for (int i = 0; i < 250; i++) {
            shadowOf(DeviceShadows.sensors(app)).sendSensorEventToListeners(DeviceShadows.event(app, Sensor.TYPE_MAGNETIC_FIELD, x, y, z));
        }
        advance(60);
    }

    @Test
    public void magneticCalibrationRunsThreePasses() {
        DeviceShadows.install(app);
        ActivityMagneticCalibration screen = Robolectric.buildActivity(ActivityMagneticCalibration.class).setup().get();
        Button button = screen.findViewById(R.id.CalibrateM);
        button.performClick();
        // While a calibration runs, the back key is consumed and only shows a warning toast.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(app.getString(R.string.calibration_mag_locked_backbutton_warning), ShadowToast.getTextOfLatestToast());
        pass(1f, 20f, -50f);
        assertEquals(app.getString(R.string.calibration_mag_button_start2), button.getText().toString());

        button.performClick();
        pass(3f, 24f, -30f);
        assertEquals(app.getString(R.string.calibration_mag_button_start3), button.getText().toString());

        button.performClick();
        advance(3000);
        pass(0f, 0f, -30f);
        assertEquals(app.getString(R.string.calibration_mag_button_completed), button.getText().toString());
        // The expected x and y are the midpoints of the first two passes (1 and 3 give 2, 20 and
        // 24 give 22), and z equals the -30 that both later passes read.
        assertEquals("2.0|22.0|-30.0", db.getSetting("MAGNETIC_CORRECTION_X") + "|" + db.getSetting("MAGNETIC_CORRECTION_Y")
                + "|" + db.getSetting("MAGNETIC_CORRECTION_Z"));
        advance(500);
        // The summary toast appears only after another 500 ms of posted work.
        assertEquals("X: 2.0 Y: 22.0 Z: -30.0", ShadowToast.getTextOfLatestToast());
        button.performClick();
        assertTrue(screen.isFinishing());

        // A fresh screen's menu item 0 zeroes all three magnetic corrections and finishes the
        // screen.
        ActivityMagneticCalibration reset = Robolectric.buildActivity(ActivityMagneticCalibration.class).setup().get();
        shadowOf(reset).clickMenuItem(0);
        assertEquals("0.0|0.0|0.0", db.getSetting("MAGNETIC_CORRECTION_X") + "|" + db.getSetting("MAGNETIC_CORRECTION_Y")
                + "|" + db.getSetting("MAGNETIC_CORRECTION_Z"));
        assertTrue(reset.isFinishing());

        // Frames started again while a sequence plays restart it, and one sequence runs to the end.
        PhoneAnimationView phone = new PhoneAnimationView(app);
        // Calling playFrames again 500 ms into a sequence restarts it, and after 3 s the view
        // rests on the phone_24 frame.
        phone.playFrames();
        advance(500);
        phone.playFrames();
        advance(3000);
        assertEquals(R.drawable.phone_24, shadowOf(phone.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void passesCountOnlyWhileRecording() {
        DeviceShadows.install(app);
        MagneticFieldCalibrator calibrator = new MagneticFieldCalibrator(app);
        // A reading that arrives before run() is ignored, so the sample count stays 0.
        calibrator.onSensorChanged(DeviceShadows.event(app, Sensor.TYPE_MAGNETIC_FIELD, 9f, 9f, 9f));
        assertEquals(0, calibrator.getSampleCount());
        calibrator.run();
        // isRecording is true up to the 249th sample and false from the 250th, so the last ten
        // readings are not counted.
        for (int i = 1; i <= 260; i++) {
            calibrator.onSensorChanged(DeviceShadows.event(app, Sensor.TYPE_MAGNETIC_FIELD, i <= 125 ? 2f : 4f, 0f, 0f));
            assertEquals(i < 250, calibrator.isRecording());
        }
        assertEquals(250, calibrator.getSampleCount());
        assertEquals(2, calibrator.getPassCount());
        // The filtered x is the mean of 125 readings of 2 and 125 of 4: (250 + 500) / 250 = 3.
        assertEquals(3.0f, calibrator.getFilteredValues()[0], 1e-5f);
        // A new pass starts from empty filters.
        calibrator.run();
        // After a new run() the first reading of 8 gives a filtered 8 exactly, so the filters
        // restart empty while the pass count stays 2.
        calibrator.onSensorChanged(DeviceShadows.event(app, Sensor.TYPE_MAGNETIC_FIELD, 8f, 0f, 0f));
        assertEquals(8.0f, calibrator.getFilteredValues()[0], 0f);
        assertEquals(2, calibrator.getPassCount());
    }

    @Test
    public void databaseDefaultsAndUnknownSettings() {
        StringBuilder defaults = new StringBuilder();
        for (String name : new String[] {"DATA_PROJECT", "UNLOCKING_KEY", "SENSORS_SPEED", "SENSORS_AVERAGE", "HORIZONTAL_TOLERANCE",
                "CORRECTION_X", "CORRECTION_Y", "CORRECTION_Z", "MAGNETIC_CORRECTION_X", "MAGNETIC_CORRECTION_Y",
                "MAGNETIC_CORRECTION_Z", "MANUAL_DECLINATION", "AUTO_DECLINATION", "PITCH_COMPUTION"}) {
            defaults.append(db.getSetting(name)).append('|');
        }
        // DATA_PROJECT and UNLOCKING_KEY default to empty strings, and the trailing bar comes from
        // the loop appending one after every value.
        assertEquals("||Normal|15|2.5|0.0|0.0|0.0|0.0|0.0|0.0|0.0|false|false|", defaults.toString());
        // An unknown name is refused by updateSetting and answered by getSetting with the
        // NO_SUCH_SETTING marker instead of null.
        assertFalse(db.updateSetting("COLOUR", "red"));
        assertEquals("NO_SUCH_SETTING", db.getSetting("COLOUR"));
    }
}
