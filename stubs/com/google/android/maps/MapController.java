/*
 * Stand-in for the map add-on's MapController (the add-on is not served): moves the MapView's
 * centre and zoom level at once, with no animation.
 */
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.centre = point;
        mapView.invalidate();
    }

    public int setZoom(int zoomLevel) {
        mapView.zoomLevel = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
        mapView.invalidate();
        return mapView.zoomLevel;
    }

    /** Takes the closest zoom level whose view still shows both spans, given in microdegrees. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = MapView.MAX_ZOOM;
        while (zoom > MapView.MIN_ZOOM && (spanE6(mapView.viewWidth(), zoom) < lonSpanE6
                || spanE6(mapView.viewHeight(), zoom) < latSpanE6)) {
            zoom--;
        }
        setZoom(zoom);
    }

    private static double spanE6(int pixels, int zoom) {
        return pixels / (256.0 * Math.pow(2, zoom)) * 360E6;
    }
}
