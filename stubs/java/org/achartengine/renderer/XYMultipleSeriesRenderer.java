// Stand-in for achartengine: how a whole chart is drawn (axes ranges, margins, bars, text labels,
// one XYSeriesRenderer per series). The stand-in view is a still picture: no zoom, pan, clicks,
// legend or numbered axis labels.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
	/**
	 * Axis limits start at 0, never unset, so nothing is fitted to the data as in achartengine.
	 */
	private double mXAxisMin;
	private double mXAxisMax;
	private double mYAxisMin;
	private double mYAxisMax;
	private int[] mMargins = new int[] { 20, 30, 10, 20 };
	private int mMarginsColor;
	private float mBarWidth = -1;
	private double mBarSpacing;
	private float mLabelsTextSize = 10;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	/**
	 * Top, left, bottom, right, in pixels.
	 */
	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	/**
	 * In pixels; without it a bar takes the space its spacing leaves.
	 */
	public void setBarWidth(float width) {
		mBarWidth = width;
	}

	public float getBarWidth() {
		return mBarWidth;
	}

	/**
	 * The gap between bars, as a share of a bar's width.
	 */
	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	public double getBarSpacing() {
		return mBarSpacing;
	}

	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return mXTextLabels;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setXLabels(int count) {
	}

	public void setYLabels(int count) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setFitLegend(boolean fit) {
	}
}
