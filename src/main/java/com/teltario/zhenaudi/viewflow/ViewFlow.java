package com.teltario.zhenaudi.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container of views that a FlowIndicator follows.
 */
public class ViewFlow extends FrameLayout {

	/**
	 * Told which view, at which position, the flow has switched to.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
