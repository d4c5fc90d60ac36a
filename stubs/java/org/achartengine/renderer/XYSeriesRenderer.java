// Stand-in for achartengine: how one series is drawn (colour, value labels).
package org.achartengine.renderer;

public class XYSeriesRenderer {
	private int mColor = 0xff0000ff;
	private boolean mDisplayChartValues;
	private float mChartValuesTextSize = 10;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public void setChartValuesTextSize(float textSize) {
		mChartValuesTextSize = textSize;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}

	/**
	 * The stand-in draws no legend, so this changes nothing.
	 */
	public void setShowLegendItem(boolean show) {
	}
}
