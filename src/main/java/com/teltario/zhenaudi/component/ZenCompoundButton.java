/*
 * A Button that keeps a checked flag and flips it on every click. The flag reaches drawables as
 * the state_checked drawable state and reaches accessibility services through the event's checked
 * flag. A click runs performClick, then toggle, then setChecked, then changeChecked. changeChecked
 * stores the flag and calls refreshDrawableState, which runs onCreateDrawableState and
 * drawableStateChanged. It then tells the listener unless that is suppressed. The optional button
 * drawable from the styled attributes follows the same state and is drawn over the button's left
 * edge in onDraw.
 */
package com.teltario.zhenaudi.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.Checkable;

import com.teltario.zhenaudi.R;

/**
 * A button with a checked state, like CompoundButton. A click toggles it; setChecked tells the
 * OnCheckedChangeListener about a change, initParam sets the state without telling it.
 */
public class ZenCompoundButton extends Button implements Checkable {
    /**
     * The single extra state merged in when checked; onCreateDrawableState reserves exactly one
     * slot for it.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean mChecked;
    /**
     * True only while the listener runs, so a nested changeChecked updates the state without
     * calling the listener again.
     */
    private boolean mBroadcasting;
    /**
     * Null when the button attribute is absent; then onDraw, drawableStateChanged and
     * verifyDrawable ignore it.
     */
    private Drawable mButtonDrawable;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ZenCompoundButton buttonView, boolean isChecked);
    }

    public ZenCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZenCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZenCompoundButton, defStyleAttr, 0);
        mButtonDrawable = a.getDrawable(R.styleable.ZenCompoundButton_button);
        if (mButtonDrawable != null) {
            // With this view as callback, the drawable's own redraw requests come here, and
            // verifyDrawable accepts them.
            mButtonDrawable.setCallback(this);
        }
        boolean checked = a.getBoolean(R.styleable.ZenCompoundButton_checked, false);
        a.recycle();
        // mChecked starts false, so an unset or false attribute returns early in changeChecked; no
        // listener can be registered yet, so nothing is told.
        setChecked(checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener already reads the new
        // value from isChecked.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        changeChecked(checked, true);
    }

    /**
     * Sets the state; when it changes and tell is true, tells the OnCheckedChangeListener.
     */
    protected void changeChecked(boolean checked, boolean tell) {
        // Setting the current value again neither refreshes the drawables nor calls the listener.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        // This rebuilds the drawable state through onCreateDrawableState, so state_checked is
        // added or dropped before the listener runs.
        refreshDrawableState();
        // A listener that sets the state again is not called back from inside its own call.
        if (!tell || mBroadcasting) {
            return;
        }
        mBroadcasting = true;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
        }
        mBroadcasting = false;
    }

    /**
     * Subclasses may animate the change; here it is the same as setChecked(checked).
     */
    public void setChecked(boolean checked, boolean animate) {
        // The animate flag is ignored here.
        setChecked(checked);
    }

    /**
     * Shows the state the view starts with, without calling the OnCheckedChangeListener.
     */
    public void initParam(boolean checked) {
        OnCheckedChangeListener listener = mOnCheckedChangeListener;
        // With the listener detached, setChecked still refreshes the drawables but tells nobody;
        // the listener is put back even when the state did not change.
        mOnCheckedChangeListener = null;
        setChecked(checked);
        mOnCheckedChangeListener = listener;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asking for one more slot than needed leaves room for state_checked, which
        // mergeDrawableStates copies into the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mButtonDrawable != null) {
            // Hands the view's full drawable state, including state_checked, to the drawable, then
            // redraws so the new look shows.
            mButtonDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without the extra test, redraw requests from mButtonDrawable would be rejected.
        return super.verifyDrawable(who) || who == mButtonDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The button drawable sits at the left, placed vertically by the gravity.
        if (mButtonDrawable != null) {
            int height = mButtonDrawable.getIntrinsicHeight();
            int top = 0;
            // With any other vertical gravity, top stays 0. For a view 48 high and a drawable 24
            // high, BOTTOM gives top 24 and CENTER_VERTICAL gives top (48 - 24) / 2 = 12.
            switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                top = getHeight() - height;
                break;
            case Gravity.CENTER_VERTICAL:
                top = (getHeight() - height) / 2;
                break;
            }
            mButtonDrawable.setBounds(0, top, mButtonDrawable.getIntrinsicWidth(), top + height);
            mButtonDrawable.draw(canvas);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Lets accessibility services report whether the button is checked.
        event.setChecked(mChecked);
    }
}
