// Stand-in for AChartEngine (not served): the shape drawn at each point.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
