// Stand-in for MPAndroidChart (not served): a plain view that keeps the data, axes and zoom it is given and draws
// the lines, points, value texts, limit lines, x grid and x labels; a horizontal drag pans a zoomed chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
	private LineData mData = null;
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Description mDescription = new Description();
	private final Legend mLegend = new Legend();
	private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
	/**
	 * Kept but never read, as is mScaleEnabled: this stub has no double-tap or pinch zoom, while
	 * the library zooms on those gestures when they are enabled.
	 */
	private boolean mDoubleTapToZoomEnabled = true;
	private boolean mTouchEnabled = true;
	private boolean mScaleEnabled = true;
	private float mScaleMinX = 1f;
	private float mScaleMinY = 1f;
	private float mLastTouchX;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Description getDescription() {
		return mDescription;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public ViewPortHandler getViewPortHandler() {
		return mViewPortHandler;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		mDoubleTapToZoomEnabled = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void setScaleMinima(float scaleX, float scaleY) {
		mScaleMinX = scaleX;
		mScaleMinY = scaleY;
	}

	/**
	 * Scales the current view around (x, y), no further out than the scale minima.
	 */
	public void zoom(float scaleX, float scaleY, float x, float y) {
		Matrix matrix = new Matrix(mViewPortHandler.getMatrixTouch());
		matrix.postScale(scaleX, scaleY, x, y);
		float[] values = new float[9];
		matrix.getValues(values);
		matrix.postScale(Math.max(1f, mScaleMinX / values[Matrix.MSCALE_X]), Math.max(1f, mScaleMinY / values[Matrix.MSCALE_Y]), x, y);
		mViewPortHandler.refresh(matrix, this, true);
	}

	public void setData(LineData data) {
		mData = data;
		invalidate();
	}

	public LineData getData() {
		return mData;
	}

	public void clear() {
		mData = null;
		invalidate();
	}

	/**
	 * Only a horizontal drag is handled, and it pans the zoomed view; the library also zooms on
	 * pinch and double tap and highlights tapped values.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled)
			return false;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float[] values = new float[9];
			Matrix matrix = new Matrix(mViewPortHandler.getMatrixTouch());
			matrix.getValues(values);
			float minTrans = getWidth() - getWidth() * values[Matrix.MSCALE_X];
			float trans = Math.max(minTrans, Math.min(0f, values[Matrix.MTRANS_X] + event.getX() - mLastTouchX));
			matrix.postTranslate(trans - values[Matrix.MTRANS_X], 0f);
			mViewPortHandler.refresh(matrix, this, true);
		}
		mLastTouchX = event.getX();
		return true;
	}

	/**
	 * Unlike the library, nothing is drawn for the legend, the description, the right axis or the
	 * y axis labels, and every data set is scaled to the left axis range.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null)
			return;
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (LineDataSet set : mData.getDataSets()) {
			for (Entry e : set.getValues()) {
				minX = Math.min(minX, e.getX());
				maxX = Math.max(maxX, e.getX());
				if (!Float.isNaN(e.getY())) {
					minY = Math.min(minY, e.getY());
					maxY = Math.max(maxY, e.getY());
				}
			}
		}
		if (minX > maxX)
			return;
		if (!Float.isNaN(mAxisLeft.getAxisMinimum()))
			minY = mAxisLeft.getAxisMinimum();
		if (!Float.isNaN(mAxisLeft.getAxisMaximum()))
			maxY = mAxisLeft.getAxisMaximum();
		if (minY > maxY) {
			minY = 0f;
			maxY = 1f;
		}
		float density = getResources().getDisplayMetrics().density;
		float labelHeight = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? mXAxis.getTextSize() * density * 2 : 0f;
		float width = getWidth();
		float height = getHeight() - labelHeight;
		float rangeX = maxX > minX ? maxX - minX : 1f;
		float rangeY = maxY > minY ? maxY - minY : 1f;
		Matrix matrix = mViewPortHandler.getMatrixTouch();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		canvas.save();
		canvas.concat(matrix);
		if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
			paint.setColor(mXAxis.getTextColor());
			paint.setStyle(Paint.Style.STROKE);
			if (mXAxis.getGridDash() != null)
				paint.setPathEffect(new DashPathEffect(new float[] { mXAxis.getGridDash()[0], mXAxis.getGridDash()[1] }, mXAxis.getGridDash()[2]));
			// A grid line goes at every whole x value, where the library spaces its lines by a
			// computed label interval.
			for (int x = (int) Math.ceil(minX); x <= maxX; x++)
				canvas.drawLine((x - minX) / rangeX * width, 0f, (x - minX) / rangeX * width, height, paint);
			paint.setPathEffect(null);
		}
		for (LimitLine line : mAxisLeft.getLimitLines()) {
			float y = height - (line.getLimit() - minY) / rangeY * height;
			paint.setColor(line.getLineColor());
			canvas.drawLine(0f, y, width, y, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(line.getTextColor());
			paint.setTextSize(line.getTextSize() * density);
			canvas.drawText(line.getLabel(), 0f, y, paint);
			paint.setStyle(Paint.Style.STROKE);
		}
		for (int i = 0; i < mData.getDataSets().size(); i++) {
			LineDataSet set = mData.getDataSets().get(i);
			float lastX = Float.NaN, lastY = Float.NaN;
			for (Entry e : set.getValues()) {
				if (Float.isNaN(e.getY()))
					continue;
				float x = (e.getX() - minX) / rangeX * width;
				float y = height - (e.getY() - minY) / rangeY * height;
				// The line and the circles both take the first circle colour; the library draws
				// the line in the data set's own colour.
				paint.setColor(set.getCircleColors()[0]);
				paint.setStrokeWidth(set.getLineWidth() * density);
				if (!Float.isNaN(lastX))
					canvas.drawLine(lastX, lastY, x, y, paint);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
				if (set.isDrawValuesEnabled()) {
					String text = mData.getValueFormatter() != null ? mData.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler) : String.valueOf(e.getY());
					paint.setColor(set.getValueTextColor());
					paint.setTextSize(set.getValueTextSize() * density);
					canvas.drawText(text, x, y - set.getCircleRadius() * density * 2, paint);
				}
				paint.setStyle(Paint.Style.STROKE);
				lastX = x;
				lastY = y;
			}
		}
		if (labelHeight > 0f && mXAxis.getValueFormatter() != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mXAxis.getTextColor());
			paint.setTextSize(mXAxis.getTextSize() * density);
			for (int x = (int) Math.ceil(minX); x <= maxX; x++)
				canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(x, mXAxis), (x - minX) / rangeX * width, getHeight() - labelHeight / 4, paint);
		}
		canvas.restore();
	}
}
