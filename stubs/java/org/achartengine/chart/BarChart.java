// Stand-in for achartengine: a bar chart. Each series is drawn in its renderer's colour, all series
// in the same x slots (stacked), with value labels above the bars and the renderer's text labels
// under the x axis.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class BarChart extends XYChart {
	private static final int LABEL_COLOR = 0xff888888;

	/**
	 * The type is ignored, so the bars of all series share each slot; achartengine's DEFAULT type
	 * sets them side by side.
	 */
	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
	}

	/**
	 * Draws no axes, grid, legend or y-axis labels, all of which achartengine's charts can draw.
	 */
	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		int[] margins = mRenderer.getMargins();
		float left = x + margins[1];
		float top = y + margins[0];
		float right = x + width - margins[3];
		float bottom = y + height - margins[2];

		paint.setStyle(Paint.Style.FILL);
		if (Color.alpha(mRenderer.getMarginsColor()) != 0) {
			paint.setColor(mRenderer.getMarginsColor());
			canvas.drawRect(x, y, x + width, top, paint);
			canvas.drawRect(x, bottom, x + width, y + height, paint);
			canvas.drawRect(x, top, left, bottom, paint);
			canvas.drawRect(right, top, x + width, bottom, paint);
		}

		// The range comes from the renderer alone; achartengine computes an unset range from the
		// series data.
		double xMin = mRenderer.getXAxisMin();
		double xMax = mRenderer.getXAxisMax() > xMin ? mRenderer.getXAxisMax() : xMin + 1;
		double yMin = mRenderer.getYAxisMin();
		double yMax = mRenderer.getYAxisMax() > yMin ? mRenderer.getYAxisMax() : yMin + 1;
		double xScale = (right - left) / (xMax - xMin);
		double yScale = (bottom - top) / (yMax - yMin);
		float barWidth = mRenderer.getBarWidth() > 0 ? mRenderer.getBarWidth()
				: (float) (xScale / (1 + mRenderer.getBarSpacing()));
		float base = (float) (bottom - (Math.max(0, yMin) - yMin) * yScale);

		paint.setTextAlign(Paint.Align.CENTER);
		int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
		for (int i = 0; i < count; i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			XYSeriesRenderer renderer = mRenderer.getSeriesRendererAt(i);
			for (int j = 0; j < series.getItemCount(); j++) {
				float center = (float) (left + (series.getX(j) - xMin) * xScale);
				float barTop = (float) (bottom - (series.getY(j) - yMin) * yScale);
				paint.setColor(renderer.getColor());
				canvas.drawRect(center - barWidth / 2, Math.min(barTop, base), center + barWidth / 2,
						Math.max(barTop, base), paint);
				if (renderer.isDisplayChartValues()) {
					paint.setTextSize(renderer.getChartValuesTextSize());
					drawString(canvas, format(series.getY(j)), center,
							Math.min(barTop, base) - renderer.getChartValuesTextSize() / 2, paint);
				}
			}
		}

		paint.setColor(LABEL_COLOR);
		paint.setTextSize(mRenderer.getLabelsTextSize());
		for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
			float center = (float) (left + (label.getKey() - xMin) * xScale);
			drawString(canvas, label.getValue(), center, bottom + mRenderer.getLabelsTextSize(), paint);
		}
	}

	/**
	 * Whole values without decimals, others with at most two.
	 */
	private static String format(double value) {
		if (value == Math.rint(value))
			return String.valueOf((long) value);
		return String.valueOf(Math.round(value * 100) / 100.0);
	}

	public enum Type {
		STACKED
	}
}
