// Stand-in for MPAndroidChart (not served): a y axis; a data set names the one it is drawn against.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
	public enum AxisDependency {
		LEFT
	}
}
