// Stand-in for AChartEngine (not served): a plain view that keeps the dataset and renderer it is given and draws
// them (background, grid, text and numeric labels, titles, then lines, bars or points with their values); a
// horizontal drag pans within the pan limits when x panning is on.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
	public static final int CHART_LINE = 0;
	public static final int CHART_BAR = 1;
	public static final int CHART_SCATTER = 2;

	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;
	private int mChartType;
	private float mLastTouchX;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, int chartType) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mChartType = chartType;
	}

	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	public int getChartType() {
		return mChartType;
	}

	public void repaint() {
		postInvalidate();
	}

	/**
	 * Only horizontal panning is handled, and only when pan limits are set; the library also pans
	 * vertically, zooms by pinch and pans freely when no limits are set.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		double[] limits = mRenderer.getPanLimits();
		if (event.getAction() == MotionEvent.ACTION_MOVE && mRenderer.isPanXEnabled() && limits != null) {
			double min = mRenderer.getXAxisMin(), max = mRenderer.getXAxisMax();
			int[] margins = mRenderer.getMargins();
			double shift = (mLastTouchX - event.getX()) * (max - min) / Math.max(1, getWidth() - margins[1] - margins[3]);
			shift = Math.max(limits[0] - min, Math.min(limits[1] - max, shift));
			mRenderer.setXAxisMin(min + shift);
			mRenderer.setXAxisMax(max + shift);
			invalidate();
		}
		mLastTouchX = event.getX();
		return true;
	}

	/**
	 * No legend is drawn, and numeric axis labels are rounded to whole numbers, where the library
	 * can show fractional labels.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		XYMultipleSeriesRenderer r = mRenderer;
		int[] margins = r.getMargins();
		double minX = r.getXAxisMin(), maxX = r.getXAxisMax(), minY = r.getYAxisMin(), maxY = r.getYAxisMax();
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			for (int k = 0; k < series.getItemCount(); k++) {
				minX = Double.isNaN(r.getXAxisMin()) ? Math.min(Double.isNaN(minX) ? series.getX(k) : minX, series.getX(k)) : minX;
				maxX = Double.isNaN(r.getXAxisMax()) ? Math.max(Double.isNaN(maxX) ? series.getX(k) : maxX, series.getX(k)) : maxX;
				minY = Double.isNaN(r.getYAxisMin()) ? Math.min(Double.isNaN(minY) ? series.getY(k) : minY, series.getY(k)) : minY;
				maxY = Double.isNaN(r.getYAxisMax()) ? Math.max(Double.isNaN(maxY) ? series.getY(k) : maxY, series.getY(k)) : maxY;
			}
		}
		if (Double.isNaN(minX) || Double.isNaN(minY))
			return;
		final float left = margins[1], top = margins[0], right = getWidth() - margins[3], bottom = getHeight() - margins[2];
		final double rangeX = maxX > minX ? maxX - minX : 1, rangeY = maxY > minY ? maxY - minY : 1;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		if (r.isApplyBackgroundColor()) {
			canvas.drawColor(r.getMarginsColor());
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		paint.setTextSize(r.getLabelsTextSize());
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			float x = (float) (left + (label.getKey() - minX) / rangeX * (right - left));
			if (x < left || x > right)
				continue;
			paint.setColor(r.getAxesColor());
			if (r.isShowCustomTextGridX())
				canvas.drawLine(x, top, x, bottom, paint);
			paint.setColor(r.getLabelsColor());
			paint.setTextAlign(r.getXLabelsAlign());
			if (r.isShowLabels())
				canvas.drawText(label.getValue(), x, bottom + r.getLabelsTextSize(), paint);
		}
		for (Map.Entry<Double, String> label : r.getYTextLabels().entrySet()) {
			float y = (float) (bottom - (label.getKey() - minY) / rangeY * (bottom - top));
			if (y < top || y > bottom)
				continue;
			paint.setColor(r.getAxesColor());
			if (r.isShowCustomTextGridY())
				canvas.drawLine(left, y, right, y, paint);
			paint.setColor(r.getLabelsColor());
			paint.setTextAlign(r.getYLabelsAlign());
			if (r.isShowLabels())
				canvas.drawText(label.getValue(), left, y, paint);
		}
		for (int i = 0; i < r.getXLabels(); i++) {
			double value = minX + rangeX * i / Math.max(1, r.getXLabels() - 1);
			float x = (float) (left + (value - minX) / rangeX * (right - left));
			paint.setColor(r.getAxesColor());
			if (r.isShowGrid())
				canvas.drawLine(x, top, x, bottom, paint);
			paint.setColor(r.getLabelsColor());
			paint.setTextAlign(r.getXLabelsAlign());
			if (r.isShowLabels())
				canvas.drawText(String.valueOf(Math.round(value)), x, bottom + r.getLabelsTextSize(), paint);
		}
		for (int i = 0; i < r.getYLabels(); i++) {
			double value = minY + rangeY * i / Math.max(1, r.getYLabels() - 1);
			float y = (float) (bottom - (value - minY) / rangeY * (bottom - top));
			paint.setColor(r.getAxesColor());
			if (r.isShowGrid())
				canvas.drawLine(left, y, right, y, paint);
			paint.setColor(r.getLabelsColor());
			paint.setTextAlign(r.getYLabelsAlign());
			if (r.isShowLabels())
				canvas.drawText(String.valueOf(Math.round(value)), left, y, paint);
		}
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setColor(r.getLabelsColor());
		paint.setTextSize(r.getAxisTitleTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(r.getChartTitle(), (left + right) / 2, top, paint);
		canvas.drawText(r.getXTitle(), (left + right) / 2, getHeight(), paint);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(r.getYTitle(), 0, top, paint);

		canvas.save();
		canvas.clipRect(left, 0, right, getHeight());
		for (int i = 0; i < mDataset.getSeriesCount() && i < r.getSeriesRendererCount(); i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			XYSeriesRenderer sr = r.getSeriesRendererAt(i);
			float lastX = 0, lastY = 0;
			for (int k = 0; k < series.getItemCount(); k++) {
				float x = (float) (left + (series.getX(k) - minX) / rangeX * (right - left));
				float y = (float) (bottom - (series.getY(k) - minY) / rangeY * (bottom - top));
				paint.setColor(sr.getColor());
				paint.setStyle(Paint.Style.FILL);
				// Each bar is centred on its x, so the bars of several series overlap; the
				// library's default bar type places them side by side.
				if (mChartType == CHART_BAR) {
					float half = (r.getBarWidth() > 0 ? r.getBarWidth() : (right - left) / Math.max(1, series.getItemCount()) / 2) / 2;
					canvas.drawRect(x - half, Math.min(y, bottom), x + half, bottom, paint);
				} else {
					if (mChartType == CHART_LINE && k > 0) {
						paint.setStrokeWidth(sr.getLineWidth());
						canvas.drawLine(lastX, lastY, x, y, paint);
					}
					// Every point is drawn as a circle, while the library draws the point style of
					// the series renderer.
					paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
					paint.setStrokeWidth(sr.getPointStrokeWidth());
					canvas.drawCircle(x, y, r.getPointSize(), paint);
				}
				if (sr.isDisplayChartValues()) {
					paint.setStyle(Paint.Style.FILL);
					paint.setTextSize(sr.getChartValuesTextSize());
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(String.valueOf(Math.round(series.getY(k) * 100) / 100.0), x, y - sr.getChartValuesSpacing(), paint);
				}
				lastX = x;
				lastY = y;
			}
		}
		canvas.restore();
	}
}
