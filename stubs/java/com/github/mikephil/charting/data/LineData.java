// Stand-in for MPAndroidChart (not served): the data sets of a line chart and the formatter of their value texts.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Arrays;
import java.util.List;

public class LineData {
	private List<LineDataSet> mDataSets;
	private IValueFormatter mValueFormatter = null;

	public LineData(LineDataSet... dataSets) {
		mDataSets = Arrays.asList(dataSets);
	}

	public List<LineDataSet> getDataSets() {
		return mDataSets;
	}

	public void setValueFormatter(IValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public IValueFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
