package com.teltario.zhenaudi.viewflow;

/**
 * Indicator tied to a ViewFlow: it gets view switches from the listener and scroll offsets through
 * onScrolled.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	public void setViewFlow(ViewFlow view);
	/**
	 * the scrolling state has changed
	 * @param h the current horizontal scroll origin
	 * @param v the current vertical scroll origin
	 * @param oldh the previous horizontal scroll origin
	 * @param oldv the previous vertical scroll origin
	 */
	void onScrolled(int h, int v, int oldh, int oldv);
}
