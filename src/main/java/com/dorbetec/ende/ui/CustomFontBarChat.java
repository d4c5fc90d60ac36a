/*
 * A bar chart that paints its text in a given typeface. It behaves like AChartEngine's BarChart,
 * except that each string drawn through drawString first has its Paint switched to the stored
 * typeface.
 */
package com.dorbetec.ende.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.Serializable;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class CustomFontBarChat extends BarChart implements Serializable {

	private static final long		serialVersionUID	= 7350439539038734769L;
	/**
	 * Typeface is not Serializable, so the field is transient and comes back null after
	 * deserialization.
	 */
	private transient Typeface mTypeFace;
	public CustomFontBarChat(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, Type type, Typeface tf) {
		super(dataset, renderer, type);
		mTypeFace = tf;
	}
	@Override
	protected void drawString(Canvas canvas, String text, float x, float y, Paint paint) {
		// This changes the caller's shared Paint, so the typeface stays on it for any later
		// drawing that uses that Paint.
		paint.setTypeface(mTypeFace);
		super.drawString(canvas, text, x, y, paint);
	}

}
