/*
 * Stand-in for the map add-on's MapView (the add-on is not served): no tiles; it keeps a centre
 * and zoom level, draws its overlays and hands a tap to them.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;
    /** The size taken before the view is laid out. */
    private static final int DEFAULT_SIZE = 256;

    GeoPoint centre = new GeoPoint(0, 0);
    int zoomLevel = MIN_ZOOM;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No controls or tiles are drawn, so these two change nothing. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public void setSatellite(boolean on) {
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public Projection getProjection() {
        return new Projection(centre, zoomLevel, viewWidth(), viewHeight());
    }

    int viewWidth() {
        return getWidth() > 0 ? getWidth() : DEFAULT_SIZE;
    }

    int viewHeight() {
        return getHeight() > 0 ? getHeight() : DEFAULT_SIZE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event but ACTION_UP is consumed and ignored here, so a drag never pans the map and
        // any release counts as a tap, whereas the add-on's MapView pans on a drag.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            if (overlay.onTap(point, this)) {
                invalidate();
                return true;
            }
        }
        return false;
    }
}
