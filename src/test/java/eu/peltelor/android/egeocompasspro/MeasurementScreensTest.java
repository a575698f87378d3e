/*
 * Runs the main, project and measurement screens end to end on the fake device from DeviceShadows.
 * Each test stores settings, starts a screen with the extras the main screen passes, tilts the
 * phone or sends a fix, then checks toasts, status text and the saved rows printed by rows.
 * Delete-last is driven through the confirmation dialog's Yes button. Click sounds are tracked
 * through a create listener, so a test can check that every player ended. The shared helpers are
 * static so other tests can use them.
 */
package eu.peltelor.android.egeocompasspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import eu.peltelor.android.egeocompasspro.calibrations.ActivityGforceCalibration;
import eu.peltelor.android.egeocompasspro.calibrations.ActivityMagneticCalibration;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceShadows.GpsStatusLocationManager.class)
public class MeasurementScreensTest {

    /** Plane dipping 100° / 60.5°, phone top up-dip. */
    static final float[] G_100_60 = {0f, 8.53819f, 4.83068f};
    /**
     * Readings used with DeviceShadows.tilt for a 100° plane; MeasurementRulesTest uses them too.
     */
    static final float[] B_100_60 = {19.69616f, -33.10406f, -22.71966f};
    /** Plane dipping 250° / 20.5°. */
    static final float[] G_250_20 = {0f, 3.43553f, 9.18875f};
    static final float[] B_250_20 = {-18.79385f, -7.60108f, -39.86245f};

    private Context app;
    private MeasurementDatabase db;
    /**
     * Filled by the create listener as each MediaPlayer is made. Each test gets a new instance, so
     * the list starts empty.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceShadows.install(app);
        db = new MeasurementDatabase(app);
        // Set before any screen starts, so that no click sound is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Every click sound has been played and its player released. */
    private void assertPlayersReleased() {
        // One second is enough for each 100 ms clip to finish and its player to be released. An
        // empty list fails, so a screen that played no sound does not pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    /** The intent the main screen starts a measurement screen with. */
    static Intent measureIntent(Context context, Class<?> screen) {
        // The extras are copied from measureIntent as they are. The project test shows string01,
        // string02 and string03 passed on by the main screen.
        return new Intent(context, screen).putExtra("string01", true).putExtra("string05", false)
                .putExtra("string02", 2).putExtra("string03", 15).putExtra("string06", "Alps");
    }

    static void idle() {
        // Runs pending main-thread work, such as posted refreshes or dialog effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Delete last and answers Yes. */
    static void deleteLast(Activity screen) {
        screen.findViewById(R.id.DelLastButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Only the positive (Yes) button leads to the deletion; the neutral button only closes the
        // dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Rows newest first: type, orientation, dip, dipangle, strike, pitch, lat, lon, quota, accuracy, declination, project. */
    static String rows(MeasurementDatabase db) {
        StringBuilder out = new StringBuilder();
        // Reads straight from the measurements table, newest first, so the first line is the last
        // saved measurement.
        Cursor c = db.open().database.rawQuery("SELECT * FROM measurements ORDER BY _id DESC", null);
        while (c.moveToNext()) {
            // Columns are printed out of table order (dip 1, dipangle 2, strike 4, pitch 3,
            // declination 9 after accuracy 11), so a schema change moves these indices.
            out.append(c.getString(5)).append(' ').append(c.getString(6)).append(' ')
               .append(c.getInt(1)).append('/').append(c.getInt(2)).append(' ').append(c.getInt(4)).append(' ').append(c.getInt(3))
               .append(" @").append(c.getDouble(7)).append(',').append(c.getDouble(8)).append(',').append(c.getDouble(10))
               .append(" ±").append(c.getDouble(11)).append(" d").append(c.getDouble(9)).append(' ').append(c.getString(15)).append('\n');
        }
        c.close();
        return out.toString();
    }

    /** Menu items 1 and 2 open the G-force and the magnetic calibration. */
    static void assertCalibrationMenu(Activity screen) {
        // The menu is built directly on the screen, so its titles can be checked without showing
        // it.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertEquals(screen.getString(R.string.menu_calibration_magnetic), menu.findItem(2).getTitle().toString());
        shadowOf(screen).clickMenuItem(1);
        // Each click starts a new activity; getNextStartedActivity takes them in order, so the two
        // checks must stay in this order.
        assertEquals(ActivityGforceCalibration.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(2);
        assertEquals(ActivityMagneticCalibration.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chooseProjectOpensTheMeasurementScreen() {
        // Two projects stored at times 1000 and 2000 make the prompt list them.
        db.insertMeasurementAutoId(10, 20, 0, 280, "dip", "normal", 0, 0, 0, 0, 0, "", 1000L, "-", "Alps");
        db.insertMeasurementAutoId(10, 20, 0, 280, "dip", "normal", 0, 0, 0, 0, 0, "", 2000L, "-", "Dolomites");
        EGEOCompassPro main = Robolectric.buildActivity(EGEOCompassPro.class).setup().get();

        main.findViewById(R.id.ButtonLineation).performClick();
        ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        // The lineations button uses request code 6; main maps that result to Lineations below.
        assertEquals(6, prompt.requestCode);
        ProjectPrompt chooser = Robolectric.buildActivity(ProjectPrompt.class, prompt.intent).setup().get();

        // The spinner lists the stored projects behind a blank row that the drop-down hides.
        Spinner spinner = chooser.findViewById(R.id.projectSpinner);
        // Three entries: the hidden blank row and the two stored projects.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals(View.GONE, spinner.getAdapter().getDropDownView(0, null, spinner).getVisibility());
        chooser.cancelable = false;
        // Choosing position 2 copies that project's name into the text field.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getAdapter().getView(2, null, spinner), 2, 0);
        EditText name = chooser.findViewById(R.id.ProjectEditText);
        assertEquals("Dolomites", name.getText().toString());

        // Quotes and semicolons are removed and the ends trimmed, so this is saved as "Dolomites
        // 2".
        name.setText(" Dolo\"mi;tes 2 ");
        chooser.findViewById(R.id.OKButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("Dolomites 2", db.getSetting("DATA_PROJECT"));

        // Returns OK for request code 6, so the main screen starts Lineations with the same
        // extras.
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Lineations.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("string01", false));
        assertEquals(2, started.getIntExtra("string02", -1));
        assertEquals(15, started.getIntExtra("string03", -1));

        // An empty name is stored as the empty project.
        main.findViewById(R.id.ButtonDip).performClick();
        prompt = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4, prompt.requestCode);
        chooser = Robolectric.buildActivity(ProjectPrompt.class, prompt.intent).setup().get();
        ((EditText) chooser.findViewById(R.id.ProjectEditText)).setText(" ;\" ");
        chooser.findViewById(R.id.OKButton).performClick();
        assertEquals("", db.getSetting("DATA_PROJECT"));
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        // Request code 4 leads to Dips.
        assertEquals(Dips.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void measureDips() {
        db.updateSetting("DATA_PROJECT", "Alps");
        // The manual declination appears as d0.5 in each saved row.
        db.updateSetting("MANUAL_DECLINATION", "0.5");
        Dips dips = Robolectric.buildActivity(Dips.class, measureIntent(app, Dips.class)).setup().get();
        TextView status = (TextView) dips.statusView;
        assertEquals(app.getString(R.string.dips_no_measure), status.getText().toString());

        DeviceShadows.tilt(dips, G_100_60, B_100_60);
        dips.findViewById(R.id.SaveButton).performClick();
        assertEquals(app.getString(R.string.dips_measure_saved_normal), ShadowToast.getTextOfLatestToast());
        // Saving before any fix stores location and accuracy as 0, as the second row shows.
        assertTrue(status.getText().toString().contains("100°/60° dip"));

        DeviceShadows.fix(dips, 46.5, 11.25, 1200, 5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dips.latText.getText().toString().contains("46.5"));
        DeviceShadows.tilt(dips, G_250_20, B_250_20);
        // A long click saves with the overturned orientation, and this time the row has the fix
        // values.
        dips.findViewById(R.id.SaveButton).performLongClick();
        assertEquals(app.getString(R.string.dips_measure_saved_overturned), ShadowToast.getTextOfLatestToast());
        assertEquals("dip overturned 250/20 160 0 @46.5,11.25,1200.0 ±5.0 d0.5 Alps\n"
                + "dip normal 100/60 10 0 @0.0,0.0,0.0 ±0.0 d0.5 Alps\n", rows(db));

        deleteLast(dips);
        assertEquals(app.getString(R.string.dips_measure_last_erased), ShadowToast.getTextOfLatestToast());
        assertEquals("dip normal 100/60 10 0 @0.0,0.0,0.0 ±0.0 d0.5 Alps\n", rows(db));
        // The second delete removes the last row, and the third finds nothing and shows the
        // nothing-to-erase toast while the status falls back to dips_no_measure.
        deleteLast(dips);
        deleteLast(dips);
        assertEquals(app.getString(R.string.dips_measure_notting_to_erase), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.dips_no_measure), status.getText().toString());
        assertPlayersReleased();

        assertCalibrationMenu(dips);
    }

    @Test
    public void measureDipsWithPitch() {
        db.updateSetting("DATA_PROJECT", "Alps");
        db.updateSetting("MANUAL_DECLINATION", "0.5");
        // Auto declination is on, yet the first save, before any fix, still stores the manual 0.5.
        db.updateSetting("AUTO_DECLINATION", "true");
        DipsWithPitch screen = Robolectric.buildActivity(DipsWithPitch.class, measureIntent(app, DipsWithPitch.class)).setup().get();

        // Pitch computation starts off; menu item 3 switches it on and stores the choice.
        DeviceShadows.tilt(screen, new float[] {3.90323f, 8.37050f, 3.30690f}, new float[] {-19.43739f, -25.49786f, -31.17767f});
        screen.findViewById(R.id.SaveButton).performClick();
        // Menu item 3 turns pitch on and writes PITCH_COMPUTION as "true". The first save, made
        // before it, has pitch 0.
        shadowOf(screen).clickMenuItem(3);
        assertEquals("true", db.getSetting("PITCH_COMPUTION"));

        DeviceShadows.fix(screen, 10.0, 20.0, 50, 3f);
        float declination = screen.sensorView.getDeclination();
        // The screen's declination must match a field model for the same place and today's date;
        // 0.01 allows for the small time gap.
        assertEquals(new android.hardware.GeomagneticField(10f, 20f, 50f, System.currentTimeMillis()).getDeclination(), declination, 0.01f);
        DeviceShadows.tilt(screen, new float[] {3.90323f, 8.37050f, 3.30690f}, new float[] {-19.43739f, -25.49786f, -31.17767f});
        screen.findViewById(R.id.SaveButton).performClick();
        // The saved dip is the whole-degree part, as the cast gives: for example, a declination of
        // 4.3 gives 204. Strike is dip − 90 and pitch is 65.
        int dip = (int) (200 + declination);
        assertEquals("dip normal " + dip + "/70 " + (dip - 90) + " 65 @10.0,20.0,50.0 ±3.0 d" + (double) declination + " Alps\n"
                + "dip normal 200/70 110 0 @0.0,0.0,0.0 ±0.0 d0.5 Alps\n", rows(db));
        assertTrue(((TextView) screen.statusView).getText().toString().contains(dip + "°/70° dip"));
        // A long-click save is deleted again, leaving the two rows checked above.
        screen.findViewById(R.id.SaveButton).performLongClick();
        deleteLast(screen);
        assertPlayersReleased();

        // The next screen opens in the stored mode.
        DipsWithPitch again = Robolectric.buildActivity(DipsWithPitch.class, measureIntent(app, DipsWithPitch.class)).setup().get();
        DeviceShadows.tilt(again, new float[] {3.90323f, 8.37050f, 3.30690f}, new float[] {-19.43739f, -25.49786f, -31.17767f});
        // A new screen reads PITCH_COMPUTION at start, so pitch is 65 without touching the menu.
        again.sensorView.initDipValues();
        assertEquals(65.0, again.sensorView.getPitch(), 0.0);
        assertCalibrationMenu(again);
    }

    @Test
    public void measureLineations() {
        db.updateSetting("DATA_PROJECT", "Alps");
        db.updateSetting("MANUAL_DECLINATION", "0.5");
        Lineations screen = Robolectric.buildActivity(Lineations.class, measureIntent(app, Lineations.class)).setup().get();
        // With no rows, the delete is confirmed but only the nothing-to-erase toast appears.
        deleteLast(screen);
        assertEquals(app.getString(R.string.lineations_measure_notting_to_erase), ShadowToast.getTextOfLatestToast());

        DeviceShadows.tilt(screen, G_100_60, B_100_60);
        screen.findViewById(R.id.SaveButton).performClick();
        DeviceShadows.tilt(screen, new float[] {0f, 7.56964f, 6.23993f}, new float[] {10.00000f, -41.88218f, -12.07820f});
        // A long click on the lineations screen saves orientation "opposite" and shows the
        // overturned toast.
        screen.findViewById(R.id.SaveButton).performLongClick();
        assertEquals(app.getString(R.string.lineations_measure_saved_overturned), ShadowToast.getTextOfLatestToast());
        // The direction in the status is padded to three digits: 030.
        assertTrue(((TextView) screen.statusView).getText().toString().contains("030°/50° lineation"));
        assertEquals("lineation opposite 30/50 300 0 @0.0,0.0,0.0 ±0.0 d0.5 Alps\n"
                + "lineation normal 100/60 10 0 @0.0,0.0,0.0 ±0.0 d0.5 Alps\n", rows(db));

        deleteLast(screen);
        assertEquals(app.getString(R.string.lineations_measure_last_erased), ShadowToast.getTextOfLatestToast());
        assertEquals("lineation normal 100/60 10 0 @0.0,0.0,0.0 ±0.0 d0.5 Alps\n", rows(db));
        // After the delete, the status no longer shows the erased 030° reading.
        assertFalse(((TextView) screen.statusView).getText().toString().contains("030°"));
        assertPlayersReleased();
        assertCalibrationMenu(screen);
    }

    /** A paused screen keeps no refresh queued, and resuming starts one loop again. */
    @Test
    public void pausedScreensStopRefreshing() {
        ActivityController<DipsWithPitch> pitch = Robolectric.buildActivity(DipsWithPitch.class, measureIntent(app, DipsWithPitch.class)).setup();
        // The task is taken before pause, so the check covers the same Runnable that was queued.
        Runnable task = pitch.get().updateTask;
        pitch.pause();
        assertFalse(pitch.get().handler.hasCallbacks(task));
        pitch.resume();
        // The field is read again after resume, and a refresh loop must be queued again.
        assertTrue(pitch.get().handler.hasCallbacks(pitch.get().updateTask));

        ActivityController<Dips> dips = Robolectric.buildActivity(Dips.class, measureIntent(app, Dips.class)).setup();
        // Dips and Lineations keep their refresh in sensorUpdater instead of updateTask, and only
        // pausing is checked for them.
        task = dips.get().sensorUpdater;
        dips.pause();
        assertFalse(dips.get().handler.hasCallbacks(task));

        ActivityController<Lineations> lineations = Robolectric.buildActivity(Lineations.class, measureIntent(app, Lineations.class)).setup();
        task = lineations.get().sensorUpdater;
        lineations.pause();
        assertFalse(lineations.get().handler.hasCallbacks(task));
    }
}
