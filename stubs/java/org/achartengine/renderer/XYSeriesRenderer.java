// Stand-in for AChartEngine (not served): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Point style and chart-values distance have no getter here, so they change nothing, unlike in
 * AChartEngine, where they shape the points and value labels.
 */
public class XYSeriesRenderer {
	private int mColor = Color.BLUE;
	private PointStyle mPointStyle = PointStyle.CIRCLE;
	private boolean mFillPoints = false;
	private boolean mDisplayChartValues = false;
	private float mChartValuesTextSize = 10f;
	private int mDisplayChartValuesDistance = 100;
	private float mChartValuesSpacing = 5f;
	private float mLineWidth = 1f;
	private float mPointStrokeWidth = 1f;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public boolean isFillPoints() {
		return mFillPoints;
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

	public void setDisplayChartValuesDistance(int distance) {
		mDisplayChartValuesDistance = distance;
	}

	public void setChartValuesSpacing(float spacing) {
		mChartValuesSpacing = spacing;
	}

	public float getChartValuesSpacing() {
		return mChartValuesSpacing;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setPointStrokeWidth(float strokeWidth) {
		mPointStrokeWidth = strokeWidth;
	}

	public float getPointStrokeWidth() {
		return mPointStrokeWidth;
	}
}
