/*
 * Pre-renders one legend entry into a 250-pixel-wide bitmap in the constructor: a filled outer
 * circle in the first paint, a smaller inner circle in the second, and the label text to their
 * right. onDraw only copies that bitmap. All sizes grow from baseSize by the density scale, and
 * onMeasure and onSizeChanged keep the view's height equal to the bitmap's.
 */
package eu.peltelor.android.egeocompasspro.stereonet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Class LegendItemView
 * Draws a legend entry: a two-colour point marker and the project label.
 */

public final class LegendItemView extends View {

	private int width;
	private int height;
	private Bitmap bitmap;
	private Bitmap.Config config = Bitmap.Config.ARGB_8888;
	private Paint[] paints;
	private String label;
	private float innerRadius;
	private float outerRadius;
	private int textX;
	private float textY;
	private int center;
	private double scale;
	private int baseSize = 5;

	public LegendItemView(Context context, Paint[] paintArray, String projectName, double densityScale) {
		super(context);
		// The paint array is kept by reference, so the text size and stroke width set below change
		// the same Paint objects the stereonet draws its marks with.
		paints = paintArray;
		label = projectName;
		scale = densityScale;
		// set text size
		this.paints[0].setTextSize((float) ( baseSize * 2 * scale));
		// With scale 2 this gives text size 20, centre 20, outer radius 10, inner radius 6, text
		// at x 40 with baseline 30, and a bitmap height of 40.
		center = (int) (baseSize * 2 * scale);
		outerRadius = (float) ((float) baseSize * scale);
		innerRadius = (float) ((float) (baseSize - 2) * scale);
		textX = (int) (center * 2);
		textY = (float) (center + ((float) baseSize * scale));
		height = (int) (baseSize * 4 * scale);
		bitmap = Bitmap.createBitmap(250, height, config);
		Canvas tempCanvas = new Canvas(bitmap);
		// draw the outer fill 
		tempCanvas.drawCircle(center, center, outerRadius, paints[0]);
		//inner fill
		tempCanvas.drawCircle(center, center, innerRadius, paints[1]);
		//draw the label
		paints[0].setStrokeWidth(1);
		tempCanvas.drawText(label, textX, textY, paints[0]);
	}

	private static int measureSize(int measureSpec, int defaultSize) {
		int result = defaultSize;

		int specSize = MeasureSpec.getSize(measureSpec);
		int specMode = MeasureSpec.getMode(measureSpec);

		// UNSPECIFIED keeps the default, EXACTLY takes the parent's size, and AT_MOST takes the
		// smaller of the two. For example, a default of 100 under AT_MOST 80 gives 80.
		switch (specMode) 
		{
		case MeasureSpec.UNSPECIFIED: result = defaultSize; break;
		case MeasureSpec.EXACTLY: result = specSize; break;
		case MeasureSpec.AT_MOST: result = Math.min(defaultSize, specSize);
		}

		return result;
	}

	/** 
	 * Draws the prepared legend bitmap.
	 */
	@Override
	protected final void onDraw(Canvas tempCanvas) {
		tempCanvas.drawBitmap(bitmap, 0, 0, null);
		Log.d("LegendItemView","onDraw called");
		super.onDraw(tempCanvas);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int measuredHeight = measureSize(heightMeasureSpec, (int) (baseSize * 4 * scale));
		int measuredWidth = measureSize(widthMeasureSpec, 100);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Forces the layout height to the bitmap height, whatever height the layout offered.
		lp.height = height;
		super.onSizeChanged(w, height, oldw, oldh);
	}

}
