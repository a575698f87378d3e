/*
 * Collects point and lineation marks with their paints and draws them on a circular net centred in
 * the view. The net's radius is set in onSizeChanged from the smaller side. A planar measurement
 * is plotted opposite its direction at tan(dip/2) of the radius, and a lineation toward its
 * direction at tan((90 - angle)/2) of the radius, with rotation 0 pointing up and 90 pointing
 * right. The view tags itself so Plot can find and replace it.
 */
package eu.peltelor.android.egeocompasspro.stereonet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 *  Stereonet View class.
 */

public final class StereonetView extends View {

	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Canvas canvas;
	int width;
	int height;

	//list array of points to plot
	private List pointMarks;
	/**
	 * Each entry in both lists is Object[]{float[] values, orientation text, Paint[] pair}, and
	 * onDraw casts by that layout.
	 */
	private List lineMarks;
	/**
	 * Stays zero until onSizeChanged runs, which puts every mark at the centre.
	 */
	float radius;
	private Context context;
	private boolean showLabels;
	private double scale;

	public StereonetView(Context c) {
		this(c, 158, false);
	}

	public StereonetView(Context c, double densityScale, boolean labels) {
		super(c);
		pointMarks = new ArrayList();
		lineMarks = new ArrayList();
		radius = 0;
		context = c;
		scale = densityScale;
		showLabels = labels;

		gridPaint.setColor(Color.WHITE);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth((float)1.05);

		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth((float)1.05);
		textPaint.setShadowLayer((float) (scale/2), -(float)(scale/2), (float) (scale/2), Color.BLACK);
		// Scales the default text size by scale/2, so scale 2 keeps it unchanged and scale 3 makes
		// it 1.5 times larger.
		textPaint.setTextSize((float)(textPaint.getTextSize() * scale / 2));

		backgroundPaint.setColor(Color.argb(255, 18, 28, 49));
		backgroundPaint.setStyle(Paint.Style.FILL);

		centerPaint.setColor(Color.YELLOW);
		centerPaint.setStyle(Paint.Style.STROKE);
		centerPaint.setStrokeWidth(4);

		setTag("wulff");
	}

	/** Adds a planar measurement to be plotted as a point mark.
	 * 
	 * @param dir dip direction in degrees
	 * @param dip dip angle in degrees
	 * @param mid measurement id, drawn as label
	 * @param orientation dip orientation text of the measurement
	 * @param tempPallette paints of the mark
	 */
	public final void addPointMark(float dir, float dip, int mid, String orientation,
			Paint[] tempPallette) {
		// The id is kept as a float and cast back in onDraw, which is exact for ids below
		// 16,777,216.
		float[] pdd = new float[] {dir, dip, mid};
		pointMarks.add(new Object[]{pdd, orientation, tempPallette});
	}
	
	public final void addLineMark(float dir, float dip,
			 String orientation, Paint[] tempPalette) {
		float[] pdd = new float[] {dir, dip};
		lineMarks.add(new Object[]{pdd, orientation, tempPalette});
	}


	/** Draws the net, the point marks and the lineation marks.
	 * 
	 */
	@Override
	protected final void onDraw(Canvas tempCanvas) {
		super.onDraw(tempCanvas);

		width = getWidth();
		height = getHeight();

		canvas = tempCanvas;
		canvas.drawCircle(width / 2, height / 2, radius, backgroundPaint);
		canvas.drawCircle(width / 2, height / 2, radius, gridPaint);
		canvas.drawLine(width / 2, height / 2 - radius, width / 2, height / 2
				+ radius, gridPaint);
		canvas.drawLine(width / 2 - radius, height / 2, width / 2 + radius,
				height / 2, gridPaint);

		Paint[] selectedPalette;

		boolean labelStatus = showLabels;

		// draw the measurements
		ListIterator it = pointMarks.listIterator();
		while (it.hasNext()) {
			Object[] s = (Object[]) it.next();
			float[] pdd = ((float[]) s[0]);
			selectedPalette = ((Paint[]) s[2]);
			float dir = (float) Math.toRadians(pdd[0]);
			float dip = (float) Math.toRadians(pdd[1]);
			int mid = (int) pdd[2];
			float rot;

			// For example, direction 90 and angle 90 give rot 270 degrees and t = tan(45) = 1.
			// That makes tx = 0 and ty = -1, so the mark lands on the left edge of the net.
			if (dir > (float)Math.PI)
				rot = dir - (float)Math.PI;
			else
				rot = dir + (float)Math.PI;

			float t = (float)Math.tan(dip / 2);
			float tx = (float) (t * Math.cos(rot));
			float ty = (float) (t * Math.sin(rot));

			if (labelStatus) {
				float cy = (height/2 - radius * tx);
				float cx = ty*radius + width/2;

				canvas.drawCircle(cx, cy, (float) (5 * scale), selectedPalette[0]);
				canvas.drawCircle(cx, cy, (float) (3 * scale), selectedPalette[1]);

				float tfi = (float) (-1.5 * scale);
				float tposition = 0;
				// The text is shifted further left for wider ids: 0.5*scale below 10, 2*scale for
				// 10 to 99, 4*scale for 100 to 999, and none otherwise. With scale 2 and id 42 it
				// starts at cx - 7 with its baseline at cy + 3.
				if (mid < 10) {
					tposition = (float) (0.5 * scale);
				} else if (mid > 0 && mid < 100) {
					tposition = (float) (2 * scale);
				} else if (mid > 99 && mid < 1000) {
					tposition = (float) (4 * scale);
				}
				canvas.drawText(Integer.toString(mid), cx + tfi - tposition,
						cy - tfi, textPaint);


			} else {
				float cy = (height/2 - radius * tx);
				float cx = ty*radius + width/2;
				canvas.drawCircle(cx, cy, (float) (5 * scale), selectedPalette[0]);
				canvas.drawCircle(cx, cy, (float) (3 * scale), selectedPalette[1]);
			}
		}
		
		//draw the lineation markers as triangles
		it = lineMarks.listIterator();
		while (it.hasNext()) {
			Object[] s = (Object[]) it.next();
			float[] pdd = ((float[]) s[0]);
			String orientation = ((String) s[1]);
			selectedPalette = ((Paint[]) s[2]);
			float dir = (float) Math.toRadians(pdd[0]);
			// The angle becomes its complement, so a 90-degree lineation lands at the centre and a
			// 0-degree one on the circle, in its own direction.
			float dip = (float) (Math.PI / 2 - (float) Math.toRadians(pdd[1]));
			float rot = dir;
			float t = (float)Math.tan(dip / 2);
			float tx = (float) (t * Math.cos(rot));
			float ty = (float) (t * Math.sin(rot));
			// TriangleMarker gets the rightward and upward offsets in that order, and only the
			// inner paint fills it.
			TriangleMarker tm = new TriangleMarker(this, ty, tx, orientation);
			canvas.drawPath(tm, selectedPalette[1]);
		
		}		

		// draw a final small center mark location in the plot
		canvas.drawPoint(width / 2, height / 2, centerPaint);

	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		int minS = (Math.min(w, h));
		// The integer division leaves a 5-pixel margin on each side, so a 480 by 800 view gives
		// radius 235.
		radius = (minS - 10) / 2;
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
