// Stand-in for MPAndroidChart (not served): an axis keeps its range (NaN: taken from the data), grid and label flags, label formatter and limit lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
	protected boolean mDrawGridLines = true;
	protected boolean mDrawLabels = true;
	protected float[] mGridDash = null;
	/**
	 * These stay NaN until set, so the getters return NaN for an unset bound; the library computes
	 * both bounds from the data and returns those.
	 */
	protected float mAxisMinimum = Float.NaN;
	protected float mAxisMaximum = Float.NaN;
	protected IAxisValueFormatter mAxisValueFormatter = null;
	protected List<LimitLine> mLimitLines = new ArrayList<LimitLine>();

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return mDrawLabels;
	}

	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
		mGridDash = new float[] { lineLength, spaceLength, phase };
	}

	public float[] getGridDash() {
		return mGridDash;
	}

	public void setAxisMinimum(float min) {
		mAxisMinimum = min;
	}

	public float getAxisMinimum() {
		return mAxisMinimum;
	}

	public void setAxisMaximum(float max) {
		mAxisMaximum = max;
	}

	public float getAxisMaximum() {
		return mAxisMaximum;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		mAxisValueFormatter = formatter;
	}

	public IAxisValueFormatter getValueFormatter() {
		return mAxisValueFormatter;
	}

	public void addLimitLine(LimitLine line) {
		mLimitLines.add(line);
	}

	public void removeAllLimitLines() {
		mLimitLines.clear();
	}

	public List<LimitLine> getLimitLines() {
		return mLimitLines;
	}
}
