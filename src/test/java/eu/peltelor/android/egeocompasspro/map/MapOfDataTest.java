/*
 * Checks in Robolectric that MapOfData offers a project chooser on launch, turns the chosen
 * project's positioned measurements into overlays on the stubbed MapView, centres and zooms on
 * them, and lists the measurement of a tapped marker. setUp seeds four rows before each test. The
 * helpers draw the map, tap at a position given in microdegrees by projecting it to pixels and
 * sending ACTION_UP, and read back the centre. The test then picks another project from the
 * options menu and checks that the selection and overlays are rebuilt for it.
 */
package eu.peltelor.android.egeocompasspro.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import eu.peltelor.android.egeocompasspro.R;
import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapOfDataTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MeasurementDatabase db = new MeasurementDatabase(app);
        // The seventh and eighth arguments are the latitude and longitude the test later taps. IDs
        // follow insert order, 1 to 4, which the item-id checks rely on.
        db.insertMeasurementAutoId(45, 30, 0, 315, "dip", "normal", 46.7, 11.1, 0, 900, 5, "", 1000L, "-", "Alps");
        db.insertMeasurementAutoId(120, 20, 0, 30, "lineation", "opposite", 46.5, 11.3, 0, 900, 5, "", 2000L, "-", "Alps");
        // This Alps row sits at 0, 0 and is the one the not-geolocated toast counts, which leaves
        // Alps with two markers.
        db.insertMeasurementAutoId(10, 10, 0, 280, "dip", "normal", 0, 0, 0, 0, 0, "", 3000L, "-", "Alps");
        db.insertMeasurementAutoId(200, 60, 0, 110, "dip", "overturned", 46.4, 11.8, 0, 900, 5, "", 4000L, "-", "Dolomites");
    }

    private static AlertDialog chooser() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void draw(MapView map) {
        // Bitmap.createBitmap throws for a zero width or height, so the view must already have a
        // size. The stub MapView's onDraw hands this canvas to each overlay.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void tap(MapView map, int latE6, int lonE6) {
        // The position goes to pixels with the current projection and back through fromPixels, so
        // it is rounded to a pixel: at zoom 18 one pixel spans 360 / (256 × 2^18) ≈ 5.4
        // microdegrees of longitude. Idling the main looper runs whatever the tap posted before
        // the next assertion.
        Point p = map.getProjection().toPixels(new GeoPoint(latE6, lonE6), null);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertCentre(MapView map, double lat, double lon) {
        // Integer halves pick the middle pixel, and the 0.001-degree tolerance covers that pixel's
        // rounding.
        GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
        assertEquals(lat, centre.getLatitudeE6() / 1E6, 0.001);
        assertEquals(lon, centre.getLongitudeE6() / 1E6, 0.001);
    }

    @Test
    public void mapsAProjectAndShowsATappedMarker() {
        MapOfData map = Robolectric.buildActivity(MapOfData.class).setup().get();
        // Runs pending main-looper work before the chooser is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = chooser();
        CharSequence[] items = shadowOf(dialog).getItems();
        assertEquals("<All Projects>|Alps|Dolomites", items[0] + "|" + items[1] + "|" + items[2]);

        shadowOf(dialog).clickOnItem(1);
        assertFalse(dialog.isShowing());
        assertTrue(ShadowToast.showedToast(String.format(app.getString(R.string.map_activity_project_confirmation), "Alps")));
        assertEquals(String.format(app.getString(R.string.map_activity_not_geolocated_measures), 1), ShadowToast.getTextOfLatestToast());
        MapView view = map.mapView;
        assertEquals(2, view.getOverlays().size());
        // 46.6, 11.2 is the midpoint of the two Alps positions, 46.7/11.1 and 46.5/11.3.
        assertCentre(view, 46.6, 11.2);
        assertTrue(view.getZoomLevel() <= 18);
        // A zoom that fits 120% of the larger span shows both markers.
        Point north = view.getProjection().toPixels(new GeoPoint(46700000, 11100000), null);
        Point south = view.getProjection().toPixels(new GeoPoint(46500000, 11300000), null);
        // Only the north-west point's lower bounds and the south-east point's upper bounds are
        // checked, since those are the sides each could fall off.
        assertTrue(north.x >= 0 && north.y >= 0 && south.x <= view.getWidth() && south.y <= view.getHeight());

        draw(view);
        // Taps the south-east marker, row 2; its list row shows ID 2, the first value 120 and the
        // type.
        tap(view, 46500000, 11300000);
        assertEquals(View.INVISIBLE, map.hintView.getVisibility());
        assertEquals(1, map.measureList.getAdapter().getCount());
        View row = map.measureList.getAdapter().getView(0, null, map.measureList);
        assertEquals("2 120 lineation", ((TextView) row.findViewById(R.id.DataRowTextView_ID)).getText() + " "
                + ((TextView) row.findViewById(R.id.DataRowTextViewDIP)).getText() + " "
                + ((TextView) row.findViewById(R.id.DataRowTextViewTYPE)).getText());
        assertNotNull(map.getSelectedMarker());
        // Selecting adds one overlay. Tapping the other marker keeps the count at 3, so the
        // selection overlay is replaced, not added again.
        assertEquals(3, view.getOverlays().size());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        draw(view);
        tap(view, 46700000, 11100000);
        assertEquals(3, view.getOverlays().size());
        assertEquals(1, map.measureList.getAdapter().getItemId(0));

        // Another project from the menu: its own markers, bounds and no selection.
        shadowOf(map).clickMenuItem(1);
        assertTrue(chooser().isShowing());
        shadowOf(chooser()).clickOnItem(2);
        assertNull(map.getSelectedMarker());
        assertEquals(1, view.getOverlays().size());
        assertCentre(view, 46.4, 11.8);
        // One point has no span, and the expected zoom is exactly 18, the same ceiling the Alps
        // check allows.
        assertEquals(18, view.getZoomLevel());
        draw(view);
        tap(view, 46400000, 11800000);
        assertEquals(2, view.getOverlays().size());
        assertEquals(4, map.measureList.getAdapter().getItemId(0));
    }
}
