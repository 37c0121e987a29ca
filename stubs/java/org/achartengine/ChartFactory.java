// Stand-in for AChartEngine (not served): hands out a GraphicalView that draws the dataset as lines, bars or
// points.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, dataset, renderer, GraphicalView.CHART_LINE);
	}

	/**
	 * The type argument is ignored; the library lays out default and stacked bars differently.
	 */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, dataset, renderer, GraphicalView.CHART_BAR);
	}

	public static GraphicalView getScatterChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, dataset, renderer, GraphicalView.CHART_SCATTER);
	}
}
