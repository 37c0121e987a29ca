/*
 * CompoundButton that reports ImageSwitch's class name in accessibility events. It ignores
 * setChecked calls made before its own constructor body runs.
 */
package com.teltario.zhenaudi.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;

/**
 * A CompoundButton that reports itself as an ImageSwitch for a11y
 *
 */
public class ZenSwitch extends CompoundButton {
    private boolean mbInit = false;

    public ZenSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mbInit = true;
    }
    
    public ZenSwitch(Context context) {
        this(context, null);
    }
    
    @Override
    public void setChecked(boolean bEnabled) {
        // mbInit is still false while the superclass constructor runs, so any checked state
        // applied during that call is dropped.
        if (!mbInit) {
        	return;
        }
        super.setChecked(bEnabled);
    }
    
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(ImageSwitch.class.getName());
    }

}
