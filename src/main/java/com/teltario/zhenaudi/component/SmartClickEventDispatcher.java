package com.teltario.zhenaudi.component;

import android.view.MotionEvent;

/**
 * Decides whether a touch sequence was a click. It stores the time and position of the down event.
 * On the up event it returns true only when the press was shorter than the duration limit and
 * moved less than the distance limit; every other event returns false.
 */
public class SmartClickEventDispatcher {
	private int m_maxClickDuration = 200;
	private int m_maxClickDistance = 10;
	
	private long pressStartTime;
	private float pressedX;
	private float pressedY;
	
	SmartClickEventDispatcher()
	{
		
	}
	
	SmartClickEventDispatcher (int maxClickDuration, int maxClickDistance) {
		m_maxClickDuration = maxClickDuration;
		m_maxClickDistance = maxClickDistance;
	}

	public boolean onTouchEvent (MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
	        case MotionEvent.ACTION_DOWN: {
	        	pressStartTime = System.currentTimeMillis();
	            pressedX = motionEvent.getX();
	            pressedY = motionEvent.getY();
	            break;
	        }
	        
	        case MotionEvent.ACTION_UP: {
	        	long pressDuration = System.currentTimeMillis() - pressStartTime;
	        	// Both tests are strict. With the 200 ms and 10 px defaults, a release at (3,4)
	        	// after 150 ms is distance 5 and counts as a click, while a 200 ms press does not.
	        	if (pressDuration < m_maxClickDuration && distance(pressedX, pressedY, motionEvent.getX(), motionEvent.getY()) < m_maxClickDistance) {
	        		return true;
	        	}
	        }
	    }
		
	    return false;
	}
	
	
    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
