/*
 * Builds an AChartEngine GraphicalView around a bar chart that draws its text in a caller-supplied
 * typeface.
 */
package com.dorbetec.ende.ui;

import android.content.Context;
import android.graphics.Typeface;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class CustomChartFactory {
	private CustomChartFactory(){}
	public static final GraphicalView getCustomFontBarChartView(Context context,
				XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type, Typeface tf) {
		// The typeface goes to the chart rather than the view, because the chart's drawString
		// calls are where text gets painted.
		XYChart chart = new CustomFontBarChat(dataset, renderer, type, tf);
		return new GraphicalView(context, chart);
	}
}
