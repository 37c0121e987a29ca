package com.teltario.zhenaudi.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;

import com.teltario.zhenaudi.R;

/**
 * Displays an ImageButton with text centered on it
 *
 */
public class ImageButtonEx extends ImageButton {
    /**
     * Text drawn centered over the image; an empty string when no text attribute is given.
     */
    private CharSequence mText;
    private int mCurTextColor;
    private ColorStateList mTextColor;
    private int mTextSize;
    private Layout mTextLayout;
    private TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    int mTextWidth;
    int mTextHeight;

    public ImageButtonEx(Context context) {
        this(context, null);
    }

    public ImageButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets the paint's density to the screen's, as a TextView does, before any text is
        // measured.
        mTextPaint.density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonEx);
        // styleable indices: 0 = text, 1 = text color, 2 = text size
        mText = a.getText(0);
        if (mText == null){
            mText = "";
        }
        // The fallback of 12 is in pixels, not sp, so it does not scale with density.
        mTextSize = a.getDimensionPixelSize(2, 12);
        mTextColor = a.getColorStateList(1);
        a.recycle();
        mTextPaint.setTextSize(mTextSize);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see this class's name rather than ImageButton's.
        event.setClassName(ImageButtonEx.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ImageButtonEx.class.getName());
    }

    /**
     * <p> Returns the text that is shown </p>
     *
     * @return The text.
     * @see #setText(CharSequence)
     *
     */
    public CharSequence getText() {
        return mText;
    }

    /**
     * <p>Sets the text that is shown and makes the ImageButtonEx re-draw
     * itself.</p>
     *
     * @param text The text.
     *
     * @see #getText()
     *
     */
    public void setText(CharSequence text) {
        mText = text;
        mTextLayout = makeLayout(mText);
        invalidate();
    }

    /**
     *
     * @return The text colors
     *
     */
    public final ColorStateList getTextColors() {
        return mTextColor;
    }

    /**
     *
     * Set the text colors
     *
     * @param color The text color as ColorStateList, must not be null.
     *
     */
    public void setTextColor(ColorStateList color) {
        if (color == null) {
            throw new NullPointerException();
        }
        mTextColor = color;
        updateTextColors();
    }

    /**
     *
     * <p>Return's the text color for the current drawable state</p>
     *
     * @return the color as int
     */
    public final int getCurrentTextColor() {
        return mCurTextColor;
    }

    @Override
    public void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The text layout is built lazily here; onDraw uses it without a null check, so
        // measurement must happen before the first draw.
        if (mTextLayout == null) {
            mTextLayout = makeLayout(mText);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is looked up again for the current drawable state on every draw, so pressed or
        // disabled colors apply without updateTextColors. With no color list, the paint keeps its
        // current color.
        if (mTextColor != null){
            int currentColor = mTextColor.getColorForState(getDrawableState(),
                    mTextColor.getDefaultColor());
            mTextPaint.setColor(currentColor);
        }
        mTextPaint.drawableState = getDrawableState();
        canvas.save();
        float width = (float) getWidth(), height = (float) getHeight();
        // Centers the text box in the view. For example, a 100x48 view with a 38x16 layout
        // translates by (31, 16).
        canvas.translate((width - mTextLayout.getWidth()) / 2.0f, (height
                - mTextLayout.getHeight()) / 2.0f);
        mTextLayout.draw(canvas);
        canvas.restore();
    }

    private Layout makeLayout(CharSequence text) {
        // The layout width is the text's desired width rounded up, so the text is never wrapped
        // except at explicit newlines. For example, a desired width of 37.2 gives 38.
        return new StaticLayout(text, mTextPaint, (int) Math.ceil(Layout
                .getDesiredWidth(text, mTextPaint)), Layout.Alignment.ALIGN_NORMAL,
                1.0F, 0.0F, true);
    }

    /**
     * <p>Update the current text color from the color state list
     * for the current drawable state, and redraw if it changed.</p>
     *
     */
    private void updateTextColors() {
        boolean changed = false;
        int[] drawableState = getDrawableState();
        // States the list does not match map to 0 (transparent). The cached color is only
        // refreshed here, so getCurrentTextColor reflects the state at the last setTextColor call.
        int color = mTextColor.getColorForState(drawableState, 0);
        if (color != mCurTextColor) {
            mCurTextColor = color;
            changed = true;
        }
        if (changed)
            invalidate();
    }
}
