package com.teltario.zhenaudi.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a horizontally stretchable image from three bitmaps: the left and right caps at their
 * natural size, and the middle bitmap scaled to fill the gap between them. The width lives in the
 * bounds and is changed through setWidth. The intrinsic size reported to layouts follows the
 * bounds.
 */
public class StretchWidthDrawable extends Drawable {

    private Bitmap mLeft;
    private Bitmap mMid;
    private Bitmap mRight;
    private Paint paint = new Paint();
    private Context mContext;

    public int getMiniWidth() {
        return mLeft.getWidth() + mMid.getWidth() + mRight.getWidth();
    }

    public StretchWidthDrawable(Context context, int leftId, int midId,
            int rightId) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        mContext = context;
        final Resources res = mContext.getResources();
        mLeft = BitmapFactory.decodeResource(res, leftId);
        mMid = BitmapFactory.decodeResource(res, midId);
        mRight = BitmapFactory.decodeResource(res, rightId);
        // Starts at the narrowest width that fits all three pieces, using the left bitmap's height
        // as the drawable height.
        setBounds(0, 0, this.getMiniWidth(), mLeft.getHeight());
    }

    public void setWidth(int width) {
        setBounds(0, 0, width, mLeft.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        int height = getBounds().height();
        // The width is never smaller than the three bitmaps together, so the middle target
        // rectangle never gets a negative width. For example, 10 px caps, a 4 px middle and 100 px
        // bounds stretch the middle from x 10 to x 90.
        int width = getBounds().width() > getMiniWidth() ? getBounds().width()
                : getMiniWidth();
        // Pieces are placed relative to the canvas origin, not the bounds' left and top.
        canvas.drawBitmap(mLeft, 0, 0, paint);
        // stretch the middle bitmap between the left and right parts
        Rect src = new Rect(0, 0, mMid.getWidth(), mMid.getHeight());
        Rect target = new Rect(mLeft.getWidth(), 0, width - mRight.getWidth(),
                height);
        canvas.drawBitmap(mMid, src, target, paint);
        canvas.drawBitmap(mRight, width - mRight.getWidth(), 0,
                paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

}
