// Stand-in for MPAndroidChart (not served): a horizontal line at a fixed value of its axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine extends ComponentBase {
	private float mLimit;
	private String mLabel;
	private int mLineColor = Color.RED;

	public LimitLine(float limit, String label) {
		mLimit = limit;
		mLabel = label;
	}

	public float getLimit() {
		return mLimit;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLineColor(int color) {
		mLineColor = color;
	}

	public int getLineColor() {
		return mLineColor;
	}
}
