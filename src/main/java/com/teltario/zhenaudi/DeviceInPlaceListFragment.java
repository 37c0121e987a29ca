/*
 * Device list shown inside a place's detail screen. It gives its host add and refresh bar buttons
 * plus a place menu, and its add button switches the host to the move-device fragment.
 */
package com.teltario.zhenaudi;

import android.view.View;

public class DeviceInPlaceListFragment extends DeviceListFragment {

    private static final String LOG_TAG = "DeviceInPlaceListFragment";
    MyPlaceDetail mActivity;

    @Override
    protected void initView() {
        super.initView();

        // The host must be a MyPlaceDetail, or this cast throws.
        mActivity = (MyPlaceDetail) getActivity();
        mActivity.setBarButton(new BaseActivity.BarButton[] { BaseActivity.BarButton.ADD_BUTTON, BaseActivity.BarButton.REFRESH_BUTTON });
        mActivity.setMenuResource(R.menu.menu_place_device);
    }

    @Override
    public void onAdd(View v) {
        mActivity.changeMoveDeviceFragment(); 
    }

}
