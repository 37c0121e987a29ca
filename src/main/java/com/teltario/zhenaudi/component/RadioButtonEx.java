/*
 * Radio button that is always clickable and centres its content. It reports its own class name,
 * not RadioButton's, in accessibility events and node info, so accessibility services see the
 * subclass.
 */
package com.teltario.zhenaudi.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

/**
 * A RadioButton that works for a11y
 */
public class RadioButtonEx extends RadioButton {

    public RadioButtonEx(Context context) {
        this(context, null);
    }

    public RadioButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the superclass has applied the style and attributes, so the button accepts
        // taps whatever those attributes say.
        setClickable(true);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(RadioButtonEx.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(RadioButtonEx.class.getName());
    }

}
