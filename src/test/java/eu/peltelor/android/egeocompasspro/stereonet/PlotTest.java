/*
 * Robolectric tests of the stereonet screen, run with native graphics so that drawn bitmaps hold
 * real pixels. render lays a StereonetView out at 210 px and draws it, and near and count search
 * that bitmap for an exact colour; the tests use them to check where marks land. One test drives
 * Plot through picking a project, toggling labels, adding all projects from the menu, and the
 * lifecycle that the SessionTracker stub logs. One places marks on a StereonetView directly, and
 * one checks how PaintPalette cycles its colours.
 */
package eu.peltelor.android.egeocompasspro.stereonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ToggleButton;

import eu.peltelor.android.egeocompasspro.R;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlotTest {

    /**
     * CENTRE is SIZE / 2, and RADIUS leaves 5 px between the rim and each edge. Every position
     * check assumes StereonetView draws the net this way.
     */
    static final int SIZE = 210;
    static final int CENTRE = 105;
    static final int RADIUS = 100;
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Draws the net at 210 px, so its centre is at 105 and its radius 100. */
    static Bitmap render(StereonetView view) {
        // A raw 210 is a MeasureSpec in UNSPECIFIED mode, whose mode bits are zero. layout then
        // fixes the bounds at 210 × 210.
        view.measure(SIZE, SIZE);
        view.layout(0, 0, SIZE, SIZE);
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** True when a pixel of that colour lies within 2 px of (x, y). */
    static boolean near(Bitmap bitmap, int color, double x, double y) {
        // The window runs from the truncated coordinate −2 to +2, so x = 34.3 checks columns 32 to
        // 36. The bounds test keeps getPixel from throwing off the bitmap. Colours must match
        // exactly, alpha included.
        for (int i = (int) x - 2; i <= (int) x + 2; i++) {
            for (int j = (int) y - 2; j <= (int) y + 2; j++) {
                if (i >= 0 && j >= 0 && i < SIZE && j < SIZE && bitmap.getPixel(i, j) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                n += bitmap.getPixel(i, j) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void plotsAProjectWithItsLegend() {
        MeasurementDatabase db = new MeasurementDatabase(app);
        // Alps gets four rows and Andes one, so the chooser holds three items.
        db.insertMeasurementAutoId(90, 90, 0, 0, "dip", "normal", 0, 0, 0, 0, 0, "", 1000L, "-", "Alps");
        db.insertMeasurementAutoId(0, 0, 0, 0, "lineation", "normal", 0, 0, 0, 0, 0, "", 2000L, "-", "Alps");
        db.insertMeasurementAutoId(180, 0, 0, 0, "lineation", "opposite", 0, 0, 0, 0, 0, "", 3000L, "-", "Alps");
        db.insertMeasurementAutoId(270, 45, 0, 0, "contact", "normal", 0, 0, 0, 0, 0, "", 4000L, "-", "Alps");
        db.insertMeasurementAutoId(0, 90, 0, 0, "dip", "normal", 0, 0, 0, 0, 0, "", 5000L, "-", "Andes");
        // Clears earlier log lines so that only this launch's SessionTracker events are read at
        // the end.
        ShadowLog.clear();
        ActivityController<Plot> controller = Robolectric.buildActivity(Plot.class).setup();
        Plot plot = controller.get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(3, shadowOf(dialog).getItems().length);

        shadowOf(dialog).clickOnItem(1);
        assertFalse(dialog.isShowing());
        assertEquals(String.format(app.getString(R.string.stereonet_project_plotted), "Alps"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, plot.itemsLayout.getChildCount());
        // The colour a fresh palette gives first, at index 1. This matches only while Plot takes
        // the first palette for the first project it plots.
        int inner = new PaintPalette().nextPalette()[1].getColor();
        Bitmap net = render(plot.stereonetView);
        // Dip 90/90: pole on the west rim. Lineations plunging 0 at north (up) and south (down).
        assertTrue(near(net, inner, CENTRE - RADIUS, CENTRE));
        assertFalse(near(net, inner, CENTRE + RADIUS, CENTRE));
        assertTrue(near(net, inner, CENTRE, CENTRE - RADIUS));
        assertTrue(near(net, inner, CENTRE, CENTRE + RADIUS));
        // The contact at 270/45 is not plotted: nothing on the east side inside the rim.
        assertFalse(near(net, inner, CENTRE + RADIUS * Math.tan(Math.toRadians(22.5)), CENTRE));

        StereonetView before = plot.stereonetView;
        ((ToggleButton) plot.findViewById(R.id.toggleLabelsButton)).setChecked(true);
        assertTrue(plot.showLabels);
        assertNotSame(before, plot.stereonetView);
        assertEquals(1, plot.itemsLayout.getChildCount());
        assertTrue(count(render(plot.stereonetView), 0xFFFFFFFF) > count(net, 0xFFFFFFFF));

        shadowOf(plot).clickMenuItem(1);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // Item 0 adds every project as a second legend row, and the first plot is kept.
        shadowOf(again).clickOnItem(0);
        assertEquals(2, plot.itemsLayout.getChildCount());

        // Exactly three events, one each and in this order, are expected from create through
        // destroy.
        controller.pause().stop().destroy();
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SessionTracker")) {
            events.add(item.msg);
        }
        assertEquals(List.of("start Plot", "resume Plot", "stop Plot"), events);
    }

    @Test
    public void polesAndLinesSitWhereTheNetPutsThem() {
        Paint[] red = new PaintPalette().nextPalette();
        StereonetView view = new StereonetView(app, 1.0, false);
        view.addPointMark(0f, 0f, 1, "normal", red);
        view.addPointMark(135f, 90f, 2, "normal", red);
        view.addPointMark(90f, 60f, 3, "normal", red);
        view.addLineMark(90f, 90f, "normal", red);
        view.addLineMark(45f, 0f, "opposite", red);
        Bitmap net = render(view);
        int inner = red[1].getColor();
        double d = RADIUS / Math.sqrt(2);
        // d = 100 / √2 ≈ 70.7 px. A plane dipping 90 toward 135 has a horizontal pole toward 315,
        // so it sits on the north-west rim, and the south-east rim must stay empty.
        assertTrue(near(net, inner, CENTRE - d, CENTRE - d));
        // Dip 60 toward 90 gives a pole plunging 30 toward the west: 100 × tan(30°) ≈ 57.7 px left
        // of the centre, and nothing to the right.
        assertTrue(near(net, inner, CENTRE - RADIUS * Math.tan(Math.toRadians(30)), CENTRE));
        // The horizontal line toward 45 lands on the north-east rim, although it is marked
        // opposite.
        assertTrue(near(net, inner, CENTRE + d, CENTRE - d));
        assertFalse(near(net, inner, CENTRE + d, CENTRE + d));
        assertFalse(near(net, inner, CENTRE + RADIUS * Math.tan(Math.toRadians(30)), CENTRE));
    }

    @Test
    public void palettesRotateFromTheLast() {
        PaintPalette palette = new PaintPalette();
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            colours.add(palette.nextPalette()[0].getColor());
        }
        // Eight distinct colours and then a repeat of the first make a cycle of eight, whose last
        // colour is 0xFF0000B4.
        assertEquals(8, new java.util.HashSet<>(colours.subList(0, 8)).size());
        assertEquals(colours.get(0), colours.get(8));
        assertEquals(0xFF0000B4, (int) colours.get(7));
    }
}
