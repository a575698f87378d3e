/*
 * Draws a pre-rotated marker bitmap centred on its map position and, on a tap, hit-tests every
 * MarkerOverlay in the map's overlay list. draw projects the geographic point to pixels and keeps
 * that point, and onTap reads each marker's kept point to build its hit box. A hit tells the
 * hosting MapOfData the marker's index, swaps the previous selected overlay for a new one showing
 * the selected bitmap, and vibrates briefly.
 */
package eu.peltelor.android.egeocompasspro.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Vibrator;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/**
 * Map overlay that draws a rotated marker and selects it when tapped.
 */
public final class MarkerOverlay extends Overlay{
	/**
	 * onTap casts this to MapOfData, so the overlay must be built with that activity as its
	 * context.
	 */
	private Context context;
	private Bitmap icon;
	private Bitmap selectedIcon;
	private GeoPoint geoPoint;
	private Point screenPoint;
	private float rotation;
	private int index;

	private Matrix matrix;

	public MarkerOverlay(GeoPoint geo, Bitmap img, Bitmap selImg, int rot, Context ctx, int ind) {
		this.context = ctx;
		this.geoPoint = geo;
		this.rotation = rot;
		this.index = ind;

		matrix = new Matrix();
		matrix.postRotate(this.rotation);   

		int mw = img.getWidth();
		int mh = img.getHeight();

		// The rotation by rot degrees is done once here, so draw only copies the finished bitmap.
		this.icon = Bitmap.createBitmap(img, 0, 0, mw, mh, matrix, true);

		this.selectedIcon = Bitmap.createBitmap(selImg, 0, 0, mw, mh, matrix, true);
	}

	@Override 
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		super.draw(canvas, mapView, shadow);

		// screenPoint is set only here, so onTap finds a marker at the position of its last draw.
		screenPoint = mapView.getProjection().toPixels(geoPoint, screenPoint);
		canvas.drawBitmap(icon, 
				screenPoint.x - this.icon.getWidth() / 2, 
				screenPoint.y - this.icon.getHeight() / 2, 
				null);
		return true;
	}

	public final boolean onTap(GeoPoint geo, MapView mapView) {
		boolean hit = false;
		Projection prj = mapView.getProjection();
		Point point = new Point();
		prj.toPixels(geo, point);
		List<Overlay> ov = mapView.getOverlays();
		for (Overlay o : ov) {
			if (o instanceof MarkerOverlay == false) {
				continue;
			}
			MarkerOverlay fo = (MarkerOverlay) o;
			int w = fo.icon.getWidth();
			// The box reaches one icon width from the centre on every side. For example, a
			// 20-pixel-wide icon answers taps in a 40 by 40 square.
			int right = fo.screenPoint.x + w;
			int bottom = fo.screenPoint.y + w;
			int left = fo.screenPoint.x - w;
			int top = fo.screenPoint.y - w;
			if( point.x >= left && point.x <= right && point.y >= top && point.y <= bottom){
				// located inside the marker
				hit = true;
				((MapOfData) context).updateMeasureList(fo.index);
				MarkerOverlay oldSelectedMarker = ((MapOfData) context).getSelectedMarker();
				if (oldSelectedMarker != null) {
					int idx = ov.indexOf(oldSelectedMarker);
					ov.remove(idx);
				}

				MarkerOverlay selectedMarker = new MarkerOverlay(fo.geoPoint, 
						fo.selectedIcon, fo.selectedIcon, 0, this.context, 0);
				((MapOfData) context).setSelectedMarker(selectedMarker);
				ov.add(((MapOfData) context).getSelectedMarker());

				//vibrate a bit on touching
				((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
				break;
			}
		}

		return hit;
	}
}
