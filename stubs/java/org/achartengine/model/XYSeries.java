// Stand-in for AChartEngine (not served): the (x, y) points of one series.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Points stay in insertion order; AChartEngine's XYSeries sorts them by x.
 */
public class XYSeries {
	private String mTitle;
	private int mScaleNumber;
	private final List<double[]> mPoints = new ArrayList<double[]>();

	public XYSeries(String title, int scaleNumber) {
		mTitle = title;
		mScaleNumber = scaleNumber;
	}

	public String getTitle() {
		return mTitle;
	}

	public synchronized void add(double x, double y) {
		mPoints.add(new double[] { x, y });
	}

	public synchronized int getItemCount() {
		return mPoints.size();
	}

	public synchronized double getX(int index) {
		return mPoints.get(index)[0];
	}

	public synchronized double getY(int index) {
		return mPoints.get(index)[1];
	}
}
