/*
 * Stand-in for the map add-on's Projection (the add-on is not served): Web Mercator pixels
 * around the map's centre at its zoom level, computed for real; no tiles are drawn.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * This stub is a concrete class built from a centre, zoom level and view size, while the add-on's
 * Projection is an interface that its MapView supplies.
 */
public class Projection {

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    Projection(GeoPoint centre, int zoomLevel, int width, int height) {
        this.worldSize = 256.0 * Math.pow(2, zoomLevel);
        this.centreX = worldX(centre.getLongitudeE6());
        this.centreY = worldY(centre.getLatitudeE6());
        this.width = width;
        this.height = height;
    }

    private double worldX(int longitudeE6) {
        return (longitudeE6 / 1E6 + 180.0) / 360.0 * worldSize;
    }

    private double worldY(int latitudeE6) {
        double lat = Math.toRadians(latitudeE6 / 1E6);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        out.x = (int) Math.round(worldX(in.getLongitudeE6()) - centreX + width / 2.0);
        out.y = (int) Math.round(worldY(in.getLatitudeE6()) - centreY + height / 2.0);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        double wx = x - width / 2.0 + centreX;
        double wy = y - height / 2.0 + centreY;
        double lon = wx / worldSize * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }
}
