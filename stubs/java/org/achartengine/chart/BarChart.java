// Stand-in for AChartEngine (not served): names the bar chart's kind (the drawing is in GraphicalView).
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT
	}
}
