/*
 * Hosts either the device list or the place list inside the home_control_content container,
 * switched by two tabs, and shows the signed-in account id in the header. initialize looks up the
 * tab views, writes the account id, checks the device tab and loads the device list, then wires
 * the tab clicks. Add, refresh and activity results are forwarded to whichever child fragment was
 * last swapped in. replaceFragment uses mId to skip the swap when the requested list is already
 * showing.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.component.RadioButtonEx;

public class HomeControlFragment extends BaseFragment {
    private static final String LOG_TAG = "HomeControlFragment";
    private Activity mActivity;
    private RadioButtonEx mPlaceTab;
    private RadioButtonEx mMyDeviceTab;

    // place id of the current fragment
    private int mId = 0;

    private BaseFragment mCurFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity, so initialization waits until the activity has
        // created its views.
        initialize();
    }

    /**
     * initialize function, please add the additional init here
     */
    private void initialize() {
        // initView must come first, because initData uses mActivity and mMyDeviceTab.
        initView();
        initData();
        initClickListener();
    }

    private void initView() {
        mActivity = getActivity();
        mMyDeviceTab = (RadioButtonEx) mActivity.findViewById(R.id.btn_info_device);
        mPlaceTab = (RadioButtonEx) mActivity.findViewById(R.id.btn_smart_trigger);
    }

    private void initData() {
        TextView userId = (TextView) mActivity.findViewById(R.id.home_user_name);
        AccountManager account = AccountManager.getInstance();
        userId.setText(account.getId());

        // Set device item at first
        mMyDeviceTab.setChecked(true);
        showDeviceList();
    }

    private void initClickListener() {
        initPlaceClick();
        initMyDeviceClick();
    }

    private void initPlaceClick() {
        Button button = (Button) mActivity.findViewById(R.id.btn_smart_trigger);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is made on each click; replaceFragment drops it when the place
                // list is already shown.
                PlaceListFragment fragment = new PlaceListFragment();
                replaceFragment(fragment);
            }
        });
    }

    private void initMyDeviceClick() {
        Button button = (Button) mActivity.findViewById(R.id.btn_info_device);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceList();
            }
        });
    }

    /**
     * onAdd method, it will dispatch the add request to current fragment
     *
     * @param v a view which invoke this method
     */
    @Override
    public void onAdd(View v) {
        // mCurFragment is set by the first showDeviceList call in initialize, so it is non-null
        // once the activity has been created.
        mCurFragment.onAdd(v);
    }

    /**
     * onRefresh method, it will dispatch the refresh request to current fragment
     *
     * @param v a view which invoke this method
     */
    @Override
    public void onRefresh(View v) {
        mCurFragment.onRefresh(v);
    }

    private void replaceFragment(BaseFragment fragment) {
        // The place_id argument tells the lists apart: no arguments counts as 0, and a bundle
        // without the key counts as -1. With mId starting at 0, the first device list (-1) is
        // swapped in, a later place tab click (0) swaps again, and clicking the same tab twice
        // returns early.
        Bundle bundle = fragment.getArguments();
        int placeId = 0;
        if (bundle != null) {
            placeId = bundle.getInt("place_id", 
                                    -1);
        }
        if (mId == placeId) {
            return;
        }
        mId = placeId;
        // commit() schedules the swap to run later, while mCurFragment is updated at once, so
        // forwarded calls already go to the new fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.home_control_content, fragment).commit();
        // save the reference to current fragment
        mCurFragment = fragment;
    }

    private void showDeviceList() {
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("place_id", 
                      -1);
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCurFragment.onActivityResult(requestCode, resultCode, data);
    }
}
