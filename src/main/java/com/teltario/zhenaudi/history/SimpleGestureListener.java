/*
 * Turns horizontal flings into left or right callbacks on the notifier set through setNotifier.
 * onDown returns true so the detector keeps tracking the gesture and later reports the fling.
 */
package com.teltario.zhenaudi.history;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.teltario.zhenaudi.HistoryFragment;

import java.lang.ref.WeakReference;

public class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
    HistoryFragment mHistoryFragment;
    final String FRAGMENT_TAG = "history_fragment";
    private OnFlingNotifier m_notifier = null;

    private static SimpleGestureListener mInstance;

    public interface OnFlingNotifier {
        void OnLeftFlingNotifier();

        void OnRightFlingNotifier();
    }

    public void setNotifier(OnFlingNotifier n) {
        m_notifier = n;
    }

    public SimpleGestureListener() {
    }

    public SimpleGestureListener(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.i("123", "onFling has been called!");
        final int SWIPE_MIN_DISTANCE = 120;
        final int SWIPE_THRESHOLD_VELOCITY = 200;

        // Exceptions, such as when no notifier was set, are swallowed so the default fling result
        // is still returned.
        try {
            // Flings with vertical travel over 250 are ignored. Example: start (300,100), end
            // (150,140) gives vertical 40 and leftward 150 > 120, so with a horizontal speed above
            // 200 the left callback runs.
            if (Math.abs(e1.getY() - e2.getY()) > 250)
                return false;
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                m_notifier.OnLeftFlingNotifier();
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                m_notifier.OnRightFlingNotifier();
            }
        } catch (Exception e) {
            // nothing
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
