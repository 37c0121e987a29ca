/*
 * Sizes and draws a two-state switch from styled attributes read once in the constructor.
 * onMeasure derives the track height, thumb width and switch width that onDraw then places at the
 * right edge, so drawing relies on a measure pass having run first. toggle and setChecked both
 * route the new state through changeChecked, differing only in its second argument, and both
 * redraw; only toggle then calls the toggle listener. Drawable state changes are passed on to the
 * thumb and track drawables, which are registered as callbacks so their own redraw requests reach
 * this view.
 */
package com.teltario.zhenaudi.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.teltario.zhenaudi.R;

/**
 * An on/off switch: a track with a thumb at its left (off) or right (on) end, the thumb showing
 * textOn or textOff. Without thumb or track_bk drawables both are drawn as plain rounded shapes.
 * Only a click by the user tells the OnCheckedChangeListener, then the
 * OnToggleCheckedChangeListener; a state set by the code, as a list row drawing its item, tells
 * neither.
 */
public class JsSwitch extends ZenCompoundButton {
    /**
     * Fallback colours, used only when no track or thumb drawable is set; the track takes the on
     * colour only while checked and enabled.
     */
    private static final int TRACK_ON_COLOR = 0xFF0A6E80;
    private static final int TRACK_OFF_COLOR = 0xFFC7C7C7;
    private static final int THUMB_COLOR = 0xFFFFFFFF;

    private Drawable mThumbDrawable;
    private Drawable mTrackDrawable;
    private CharSequence mTextOn;
    private CharSequence mTextOff;
    private boolean mShowText;
    private int mSwitchMinWidth;
    private int mThumbTextPadding;
    private int mThumbWidth;
    private int mSwitchWidth;
    private int mSwitchHeight;
    /**
     * Paints the thumb text; its size and colour come from the view's own text unless
     * thumbTextAppearance overrides them in the constructor.
     */
    private TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by onDraw for each fallback rounded rectangle, so drawing allocates no new rectangle.
     */
    private final RectF mTempRect = new RectF();
    /**
     * Called by toggle after the state flips, with the new checked value.
     */
    private OnCheckedChangeListener mOnToggleCheckedChangeListener;

    public JsSwitch(Context context, AttributeSet attrs) {
        // JsSwitchStyle is the default style attribute; the lookup in the next constructor falls
        // back to the R.style.JsSwitch resource.
        this(context, attrs, R.attr.JsSwitchStyle);
    }

    public JsSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values in attrs win over the style attribute, which wins over R.style.JsSwitch; showText
        // defaults to true and the two sizes to 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JsSwitch, defStyleAttr, R.style.JsSwitch);
        mThumbDrawable = a.getDrawable(R.styleable.JsSwitch_thumb);
        mTrackDrawable = a.getDrawable(R.styleable.JsSwitch_track_bk);
        mTextOn = a.getText(R.styleable.JsSwitch_textOn);
        mTextOff = a.getText(R.styleable.JsSwitch_textOff);
        mShowText = a.getBoolean(R.styleable.JsSwitch_showText, true);
        mSwitchMinWidth = a.getDimensionPixelSize(R.styleable.JsSwitch_switchMinWidth, 0);
        mThumbTextPadding = a.getDimensionPixelSize(R.styleable.JsSwitch_thumbTextPadding, 0);
        int appearance = a.getResourceId(R.styleable.JsSwitch_thumbTextAppearance, 0);
        // The TypedArray is recycled right after reading; appearance survives as a plain resource
        // id.
        a.recycle();
        // The switch style may not come from the button style, which makes buttons clickable.
        setClickable(true);

        // The view's own text size and colour are the defaults, so a missing appearance, or a
        // missing entry in it, keeps them.
        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setColor(getCurrentTextColor());
        if (appearance != 0) {
            TypedArray ap = context.obtainStyledAttributes(appearance,
                    new int[] { android.R.attr.textSize, android.R.attr.textColor });
            // Indexes 0 and 1 follow the order of the attribute array just built: textSize, then
            // textColor.
            mTextPaint.setTextSize(ap.getDimensionPixelSize(0, (int) getTextSize()));
            mTextPaint.setColor(ap.getColor(1, getCurrentTextColor()));
            ap.recycle();
        }
        if (mThumbDrawable != null) {
            // Registering the view as callback lets animated or state drawables ask for redraws;
            // verifyDrawable must accept them for that to work.
            mThumbDrawable.setCallback(this);
        }
        if (mTrackDrawable != null) {
            mTrackDrawable.setCallback(this);
        }
    }

    public void setOnToggleCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnToggleCheckedChangeListener = listener;
    }

    @Override
    public void toggle() {
        // Passes true where setChecked passes false, so changeChecked can tell the two callers
        // apart.
        changeChecked(!isChecked(), true);
        invalidate();
        // The toggle listener is told after the change, with the value read back through
        // isChecked.
        if (mOnToggleCheckedChangeListener != null) {
            mOnToggleCheckedChangeListener.onCheckedChanged(this, isChecked());
        }
    }

    @Override
    public void setChecked(boolean checked) {
        changeChecked(checked, false);
        invalidate();
    }

    private float textWidth(CharSequence text) {
        return (text == null) ? 0 : mTextPaint.measureText(text, 0, text.length());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The thumb is at least square and wide enough for the longer text; the track holds two
        // thumbs.
        mSwitchHeight = (int) (mTextPaint.getTextSize() * 2);
        // Example: text size 20 gives a height of 40; a 48-pixel track drawable raises it to 48.
        if (mTrackDrawable != null) {
            mSwitchHeight = Math.max(mSwitchHeight, mTrackDrawable.getIntrinsicHeight());
        }
        // Example: height 48, labels 30 and 50 wide, padding 6: max(48, 50 + 12) gives a 62-pixel
        // thumb, then the switch width is max(min width, 124).
        mThumbWidth = Math.max(mSwitchHeight, (int) Math.max(textWidth(mTextOn), textWidth(mTextOff)) + 2 * mThumbTextPadding);
        if (mThumbDrawable != null) {
            mThumbWidth = Math.max(mThumbWidth, mThumbDrawable.getIntrinsicWidth());
        }
        mSwitchWidth = Math.max(mSwitchMinWidth, 2 * mThumbWidth);
        // The measured size only grows: the super measure is kept when it exceeds the switch plus
        // padding.
        setMeasuredDimension(Math.max(getMeasuredWidth(), mSwitchWidth + getPaddingLeft() + getPaddingRight()),
                Math.max(getMeasuredHeight(), mSwitchHeight + getPaddingTop() + getPaddingBottom()));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Thumb and track take the view's current drawable state so their state-dependent images
        // match it.
        int[] state = getDrawableState();
        if (mThumbDrawable != null) {
            mThumbDrawable.setState(state);
        }
        if (mTrackDrawable != null) {
            mTrackDrawable.setState(state);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without accepting the two drawables here, their redraw requests would be ignored by the
        // view.
        return super.verifyDrawable(who) || who == mThumbDrawable || who == mTrackDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The switch is right-aligned and vertically centred.
        int right = getWidth() - getPaddingRight();
        // Uses mSwitchWidth and mSwitchHeight from the last onMeasure.
        int left = right - mSwitchWidth;
        int top = (getHeight() - mSwitchHeight) / 2;
        int bottom = top + mSwitchHeight;
        // Half the height makes the ends of the fallback shapes fully round.
        float radius = mSwitchHeight / 2f;
        // Checked puts the thumb against the right end of the track, unchecked against the left
        // end.
        int thumbLeft = isChecked() ? right - mThumbWidth : left;

        if (mTrackDrawable != null) {
            mTrackDrawable.setBounds(left, top, right, bottom);
            mTrackDrawable.draw(canvas);
        } else {
            mPaint.setColor(isChecked() && isEnabled() ? TRACK_ON_COLOR : TRACK_OFF_COLOR);
            mTempRect.set(left, top, right, bottom);
            canvas.drawRoundRect(mTempRect, radius, radius, mPaint);
        }

        if (mThumbDrawable != null) {
            mThumbDrawable.setBounds(thumbLeft, top, thumbLeft + mThumbWidth, bottom);
            mThumbDrawable.draw(canvas);
        } else {
            mPaint.setColor(THUMB_COLOR);
            // The fallback thumb is inset 2 pixels on each side, so a rim of track shows around
            // it.
            mTempRect.set(thumbLeft + 2, top + 2, thumbLeft + mThumbWidth - 2, bottom - 2);
            canvas.drawRoundRect(mTempRect, radius, radius, mPaint);
        }

        CharSequence text = isChecked() ? mTextOn : mTextOff;
        // With showText false or no label for the state, the thumb is drawn without text.
        if (mShowText && text != null) {
            // Centres the label in the thumb; because ascent is negative, y puts the midpoint
            // between ascent and descent on the vertical centre.
            float x = thumbLeft + (mThumbWidth - textWidth(text)) / 2;
            float y = (top + bottom) / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(text, 0, text.length(), x, y, mTextPaint);
        }
    }
}
