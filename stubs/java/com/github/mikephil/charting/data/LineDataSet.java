// Stand-in for MPAndroidChart (not served): the points of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet {
	private List<Entry> mValues;
	private String mLabel;
	/**
	 * Stored but never read, like mHighlightEnabled: the chart stub draws every set against the
	 * left axis and highlights nothing, while the library uses both.
	 */
	private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
	private float mLineWidth = 1f;
	private float mCircleRadius = 4f;
	private float mValueTextSize = 9f;
	private boolean mDrawValues = true;
	private boolean mHighlightEnabled = true;
	private int mValueTextColor = Color.BLACK;
	private int[] mCircleColors = new int[] { Color.BLUE };

	public LineDataSet(List<Entry> values, String label) {
		mValues = values;
		mLabel = label;
	}

	public List<Entry> getValues() {
		return mValues;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		mAxisDependency = dependency;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setCircleRadius(float radius) {
		mCircleRadius = radius;
	}

	public float getCircleRadius() {
		return mCircleRadius;
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}

	public void setCircleColors(int[] colors) {
		mCircleColors = colors;
	}

	public int[] getCircleColors() {
		return mCircleColors;
	}
}
