// Stand-in for AChartEngine (not served): the series renderers and the settings of one chart.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Only stores one chart's settings and renderers, with a single X and Y range and no per-scale
 * axes, unlike AChartEngine's renderer, which keeps axis ranges per scale number.
 */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	private String mChartTitle = "";
	private String mXTitle = "";
	private String mYTitle = "";
	private boolean mApplyBackgroundColor = false;
	private int mBackgroundColor = Color.BLACK;
	private int mMarginsColor = Color.TRANSPARENT;
	private int[] mMargins = new int[] { 20, 30, 10, 20 };
	private float mAxisTitleTextSize = 12f;
	private float mLabelsTextSize = 10f;
	private float mLegendTextSize = 12f;
	private float mPointSize = 3f;
	private float mBarWidth = -1f;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private boolean mShowGrid = false;
	private boolean mShowLabels = true;
	private boolean mShowCustomTextGridX = false;
	private boolean mShowCustomTextGridY = false;
	private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
	private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
	/**
	 * mLegendTextSize, mZoomButtonsVisible, mPanYEnabled, mZoomXEnabled, mZoomYEnabled,
	 * mShowLegend and mFitLegend are private with no getter, so setting them changes nothing here;
	 * in AChartEngine these settings steer the legend, zooming and panning.
	 */
	private boolean mZoomButtonsVisible = false;
	private boolean mPanXEnabled = true;
	private boolean mPanYEnabled = true;
	private boolean mZoomXEnabled = true;
	private boolean mZoomYEnabled = true;
	private boolean mShowLegend = true;
	private boolean mFitLegend = false;
	private double mXAxisMin = Double.NaN;
	private double mXAxisMax = Double.NaN;
	private double mYAxisMin = Double.NaN;
	private double mYAxisMax = Double.NaN;
	private double[] mPanLimits = null;
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
	private final Map<Double, String> mYTextLabels = new TreeMap<Double, String>();

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	public String getChartTitle() {
		return mChartTitle;
	}

	public void setXTitle(String title) {
		mXTitle = title;
	}

	public String getXTitle() {
		return mXTitle;
	}

	public void setYTitle(String title) {
		mYTitle = title;
	}

	public String getYTitle() {
		return mYTitle;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	/**
	 * margins: { top, left, bottom, right }
	 */
	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}

	public void setAxisTitleTextSize(float textSize) {
		mAxisTitleTextSize = textSize;
	}

	public float getAxisTitleTextSize() {
		return mAxisTitleTextSize;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLegendTextSize(float textSize) {
		mLegendTextSize = textSize;
	}

	public void setPointSize(float size) {
		mPointSize = size;
	}

	public float getPointSize() {
		return mPointSize;
	}

	public void setBarWidth(float width) {
		mBarWidth = width;
	}

	public float getBarWidth() {
		return mBarWidth;
	}

	public void setXLabels(int xLabels) {
		mXLabels = xLabels;
	}

	public int getXLabels() {
		return mXLabels;
	}

	public void setYLabels(int yLabels) {
		mYLabels = yLabels;
	}

	public int getYLabels() {
		return mYLabels;
	}

	public void setShowGrid(boolean showGrid) {
		mShowGrid = showGrid;
	}

	public boolean isShowGrid() {
		return mShowGrid;
	}

	public void setShowLabels(boolean showLabels) {
		mShowLabels = showLabels;
	}

	public boolean isShowLabels() {
		return mShowLabels;
	}

	public void setShowCustomTextGridX(boolean showGrid) {
		mShowCustomTextGridX = showGrid;
	}

	public boolean isShowCustomTextGridX() {
		return mShowCustomTextGridX;
	}

	public void setShowCustomTextGridY(boolean showGrid) {
		mShowCustomTextGridY = showGrid;
	}

	public boolean isShowCustomTextGridY() {
		return mShowCustomTextGridY;
	}

	public void setXLabelsAlign(Paint.Align align) {
		mXLabelsAlign = align;
	}

	public Paint.Align getXLabelsAlign() {
		return mXLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	public void setZoomButtonsVisible(boolean visible) {
		mZoomButtonsVisible = visible;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		mPanXEnabled = enabledX;
		mPanYEnabled = enabledY;
	}

	public boolean isPanXEnabled() {
		return mPanXEnabled;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		mZoomXEnabled = enabledX;
		mZoomYEnabled = enabledY;
	}

	public void setShowLegend(boolean showLegend) {
		mShowLegend = showLegend;
	}

	public void setFitLegend(boolean fit) {
		mFitLegend = fit;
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
	 * panLimits: { xMin, xMax, yMin, yMax }
	 */
	public void setPanLimits(double[] panLimits) {
		mPanLimits = panLimits;
	}

	public double[] getPanLimits() {
		return mPanLimits;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public synchronized void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public synchronized void clearXTextLabels() {
		mXTextLabels.clear();
	}

	public synchronized Map<Double, String> getXTextLabels() {
		return new TreeMap<Double, String>(mXTextLabels);
	}

	public synchronized void addYTextLabel(double y, String text) {
		mYTextLabels.put(y, text);
	}

	public synchronized Map<Double, String> getYTextLabels() {
		return new TreeMap<Double, String>(mYTextLabels);
	}
}
