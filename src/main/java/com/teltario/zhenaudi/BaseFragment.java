/*
 * Gives fragments the same empty action hooks as the activity title bar, for subclasses to
 * override. It also keeps the activity passed to onAttach so subclasses can reach it through
 * getActivityFromBaseFragment.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import com.teltario.zhenaudi.common.EditInputFilter;

public abstract class BaseFragment extends Fragment {
    protected Activity m_activity = null;
    protected EditInputFilter mFilter = new EditInputFilter();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stays null until this older onAttach(Activity) callback runs.
        this.m_activity = activity;
    }

    public Activity getActivityFromBaseFragment() {
        return this.m_activity;
    }

    public void onDone(View v) {

    }

    public void onAdd(View v) {

    }

    public void onCancel(View v) {

    }


    public void onRemove(View v) {

    }

    public void onEdit(View v) {

    }

    protected void onMenu(MenuItem v) {

    }

    public void onRefresh(View v) {

    }

    public void onLogout(View v) {

    }

    public void onInformation(View view) {
    }
}
