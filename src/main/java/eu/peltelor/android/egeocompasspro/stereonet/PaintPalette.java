/*
 * Holds eight fixed pairs of paints for stereonet marks and legend entries. Each pair is an outer
 * paint and an inner paint, both anti-aliased, drawn filled and stroked at width 2 and without
 * dithering. nextPalette cycles through the pairs in the reverse of the order they are built here,
 * and a new PaintPalette restarts that cycle, so Plot creates one per stereonet view. The Paint
 * objects are handed out by reference, so any change a caller makes to one shows up each time that
 * pair comes round again.
 */
package eu.peltelor.android.egeocompasspro.stereonet;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

/** 
 * Palette Class for Stereonet
 */

public final class PaintPalette {

	/**
	 * A raw list of Paint[] pairs, kept in construction order at first. nextPalette reorders it in
	 * place, so its order is the palette's only state.
	 */
	private ArrayList palettes = new ArrayList();

	public PaintPalette() {
		// One holder variable is reused for each new pair just before that pair is appended.
		Paint[] palette;
		Paint pointOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint pointInner = new Paint(Paint.ANTI_ALIAS_FLAG);

		pointOuter.setColor(Color.parseColor("#0000B4"));
		pointOuter.setStyle(Paint.Style.FILL_AND_STROKE);
		// When a LegendItemView is built with this pair, it sets the outer paint's stroke width to
		// 1.
		pointOuter.setStrokeWidth(2);
		pointOuter.setDither(false);

		pointInner.setColor(Color.parseColor("#9999FF"));
		pointInner.setStyle(Paint.Style.FILL_AND_STROKE);
		pointInner.setStrokeWidth(2);
		pointInner.setDither(false);

		// Index 0 is the outer paint and index 1 the inner one, and StereonetView and
		// LegendItemView read them in that order.
		palette = new Paint[]{pointOuter, pointInner};	
		palettes.add(palette);

		Paint pointOuter2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint pointInner2 = new Paint(Paint.ANTI_ALIAS_FLAG);

		pointOuter2.setColor(Color.parseColor("#B47E00"));
		pointOuter2.setStyle(Paint.Style.FILL_AND_STROKE);
		pointOuter2.setStrokeWidth(2);
		pointOuter2.setDither(false);

		pointInner2.setColor(Color.parseColor("#FFBD30"));
		pointInner2.setStyle(Paint.Style.FILL_AND_STROKE);
		pointInner2.setStrokeWidth(2);
		pointInner2.setDither(false);

		palette = new Paint[]{pointOuter2, pointInner2};	
		palettes.add(palette);

		Paint pointOuter3 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint pointInner3 = new Paint(Paint.ANTI_ALIAS_FLAG);

		pointOuter3.setColor(Color.parseColor("#00A8B4"));
		pointOuter3.setStyle(Paint.Style.FILL_AND_STROKE);
		pointOuter3.setStrokeWidth(2);
		pointOuter3.setDither(false);

		pointInner3.setColor(Color.parseColor("#99F8FF"));
		pointInner3.setStyle(Paint.Style.FILL_AND_STROKE);
		pointInner3.setStrokeWidth(2);
		pointInner3.setDither(false);

		palette = new Paint[]{pointOuter3, pointInner3};		
		palettes.add(palette);

		Paint pointOuter4 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint pointInner4 = new Paint(Paint.ANTI_ALIAS_FLAG);

		pointOuter4.setColor(Color.parseColor("#3BB400"));
		pointOuter4.setStyle(Paint.Style.FILL_AND_STROKE);
		pointOuter4.setStrokeWidth(2);
		pointOuter4.setDither(false);

		pointInner4.setColor(Color.parseColor("#BBFF99"));
		pointInner4.setStyle(Paint.Style.FILL_AND_STROKE);
		pointInner4.setStrokeWidth(2);
		pointInner4.setDither(false);

		palette = new Paint[]{pointOuter4, pointInner4};		
		palettes.add(palette);

		Paint pointOuter5 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint pointInner5 = new Paint(Paint.ANTI_ALIAS_FLAG);

		pointOuter5.setColor(Color.parseColor("#B400A8"));
		pointOuter5.setStyle(Paint.Style.FILL_AND_STROKE);
		pointOuter5.setStrokeWidth(2);
		pointOuter5.setDither(false);

		pointInner5.setColor(Color.parseColor("#FFB4FA"));
		pointInner5.setStyle(Paint.Style.FILL_AND_STROKE);
		pointInner5.setStrokeWidth(2);
		pointInner5.setDither(false);

		palette = new Paint[]{pointOuter5, pointInner5};		
		palettes.add(palette);

		Paint pointOuter6 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint pointInner6 = new Paint(Paint.ANTI_ALIAS_FLAG);

		pointOuter6.setColor(Color.parseColor("#B40000"));
		pointOuter6.setStyle(Paint.Style.FILL_AND_STROKE);
		pointOuter6.setStrokeWidth(2);
		pointOuter6.setDither(false);

		pointInner6.setColor(Color.parseColor("#FF9999"));
		pointInner6.setStyle(Paint.Style.FILL_AND_STROKE);
		pointInner6.setStrokeWidth(2);
		pointInner6.setDither(false);

		palette = new Paint[]{pointOuter6, pointInner6};	
		palettes.add(palette);

		Paint pointOuter7 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint pointInner7 = new Paint(Paint.ANTI_ALIAS_FLAG);

		pointOuter7.setColor(Color.parseColor("#B49300"));
		pointOuter7.setStyle(Paint.Style.FILL_AND_STROKE);
		pointOuter7.setStrokeWidth(2);
		pointOuter7.setDither(false);

		pointInner7.setColor(Color.parseColor("#FFEC99"));
		pointInner7.setStyle(Paint.Style.FILL_AND_STROKE);
		pointInner7.setStrokeWidth(2);
		pointInner7.setDither(false);

		palette = new Paint[]{pointOuter7, pointInner7};		
		palettes.add(palette);

		Paint pointOuter8 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint pointInner8 = new Paint(Paint.ANTI_ALIAS_FLAG);

		pointOuter8.setColor(Color.parseColor("#006112"));
		pointOuter8.setStyle(Paint.Style.FILL_AND_STROKE);
		pointOuter8.setStrokeWidth(2);
		pointOuter8.setDither(false);

		pointInner8.setColor(Color.parseColor("#2FB548"));
		pointInner8.setStyle(Paint.Style.FILL_AND_STROKE);
		pointInner8.setStrokeWidth(2);
		pointInner8.setDither(false);

		palette = new Paint[]{pointOuter8, pointInner8};		
		// The eighth pair is appended last, so it is the first one nextPalette returns.
		palettes.add(palette);

	}

	/**
	 * Rotates the palettes: the last one is moved to the front and returned.
	 *
	 * @return Paint[] array of marker paints for measurements
	 */
	public final Paint[] nextPalette() {
		// Taking the last entry and putting it back at index 0 keeps all eight pairs in the list.
		// Calls return the eighth pair, then the seventh, and so on down to the first, and the
		// ninth call returns the eighth again.
		Paint[] next = ((Paint[]) palettes.remove(palettes.size()-1));
		palettes.add(0, next);
		return next;
	}

}
