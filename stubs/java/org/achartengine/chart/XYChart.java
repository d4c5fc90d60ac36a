// Stand-in for achartengine: a chart of x/y series, drawn onto a canvas by a GraphicalView.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class XYChart {
	protected final XYMultipleSeriesDataset mDataset;
	protected final XYMultipleSeriesRenderer mRenderer;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	/**
	 * Draws the chart into the box at (x, y) of the given size.
	 */
	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	/**
	 * Every text of the chart is drawn through here.
	 */
	protected void drawString(Canvas canvas, String text, float x, float y, Paint paint) {
		canvas.drawText(text, x, y, paint);
	}
}
