// Stand-in for MPAndroidChart (not served): the x axis with its label position.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.BOTTOM;
	private boolean mAvoidFirstLastClipping = false;

	public void setPosition(XAxisPosition pos) {
		mPosition = pos;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		mAvoidFirstLastClipping = enabled;
	}
}
