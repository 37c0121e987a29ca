// Stand-in for MPAndroidChart (not served): one (x, y) point.
package com.github.mikephil.charting.data;

public class Entry {
	private float mX;
	private float mY;

	public Entry(float x, float y) {
		mX = x;
		mY = y;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}
}
