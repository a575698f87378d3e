/*
 * Builds a small triangle path on a stereonet, centred on a point given in unit-circle
 * coordinates. The point is scaled by the view's radius and moved to the view's centre. The
 * direction string picks where the apex points; any other string leaves the path empty.
 */
package eu.peltelor.android.egeocompasspro.stereonet;

import android.graphics.Path;

final class TriangleMarker extends Path {
    final StereonetView stereonet;
    // marker size in pixels
    float markerSize;

    public TriangleMarker(StereonetView stereonet, float x, float y, String direction){
        // 2·sin(60°)·2.5 ≈ 4.33 px, the half-width of the base and the apex offset.
        this.markerSize = (float) (2 * Math.sin((Math.PI / 3)) * 2.5);
        this.stereonet = stereonet;
        // For example, x = 0.5 with radius 100 and width 400 gives 250.
        x = x * stereonet.radius + stereonet.width/2;
        y = y * stereonet.radius;
        // Screen y grows downward, so the scaled y is subtracted from the centre.
        y = stereonet.height/2 - y;
        // "opposite" points the triangle down, "normal" points it up
        if (direction.equals("opposite")) {
            this.moveTo(x + this.markerSize, y - this.markerSize);
            this.lineTo(x - this.markerSize, y - this.markerSize);
            this.lineTo(x, y + this.markerSize);
            // The extra segments retrace the first edge, closing the outline without close().
            this.lineTo(x + this.markerSize, y - this.markerSize);
            this.lineTo(x - this.markerSize, y - this.markerSize);
        }

        if (direction.equals("normal")) {
            this.moveTo(x - this.markerSize, y + this.markerSize);
            this.lineTo(x + this.markerSize, y + this.markerSize);
            this.lineTo(x, y - this.markerSize);
            this.lineTo(x - this.markerSize, y + this.markerSize);
            this.lineTo(x + this.markerSize, y + this.markerSize);
        }
    }
}
