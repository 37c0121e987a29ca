/*
 * Shows detail views for one device as tabs (information, home actions, T_H chart, meter) swapped
 * into a single content container. Intent extras supply the device id, title, IR flag and device
 * group, and the group decides which tabs are visible. Each tab handler sets the bar buttons and
 * menu, then hands replaceFragment a fragment tagged with a numeric id; replaceFragment skips the
 * swap when that id is already showing. Bar actions (add, edit, done, cancel, remove, menu,
 * refresh) all go to whichever fragment was last swapped in.
 */
package com.teltario.zhenaudi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.teltario.zhenaudi.component.RadioButtonEx;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;

public class MyDeviceDetailActivity extends BaseActivity {

    private String mName = "";
    private SmartHomeDevice.DeviceGroup mDeviceGroup;
    private boolean mIsIRDevice = false;

    private RadioButtonEx mBtnAction;
    private RadioButtonEx mBtnInfomation;
    private RadioButtonEx mBtnChart;
    private RadioButtonEx mBtnMeter;
    private int mDeviceId;
    private BaseFragment mCurFragment;

    /**
     * Distinct tag values stored under "id" in a fragment's arguments; replaceFragment compares
     * them with mFragmentID to spot a repeated tab.
     */
    private int FRAGMENT_ID_DETAIL_DEV_INFO = 0;
    private int FRAGMENT_ID_DETAIL_METER_INFO = 1;
    private int FRAGMENT_ID_DETAIL_HA_INFO = 2;
    private int FRAGMENT_ID_DETAIL_CHART_INFO = 3;
    /**
     * Starts at -1, which matches none of the tags, so the first replaceFragment call always swaps
     * in its fragment.
     */
    private int mFragmentID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_detail3);

        Intent intent = getIntent();
        mDeviceId = intent.getIntExtra("DEVICE_ID", 0);
        // This is null when the extra is absent. Then every group comparison below is false, so
        // the chart and meter tabs are hidden while the action and information tabs stay visible.
        mDeviceGroup = (SmartHomeDevice.DeviceGroup) intent.getSerializableExtra("DEVICE_GROUP");
        // mName keeps its empty default when the extra is missing.
        if (intent.getStringExtra("DEVICE_NAME") != null) {
            mName = intent.getStringExtra("DEVICE_NAME");
        }
        mIsIRDevice = intent.getBooleanExtra("IS_IR_DEVICE", false);

        initView();
        initData();
        initListener();

        setTitle(mName);
        // The information tab is loaded before the visibility rules below, so it stays the first
        // content even for IR devices, whose information tab is then hidden.
        changeInformationFragment();
        if (mDeviceGroup == SmartHomeDevice.DeviceGroup.T_H_Sensor) {
            mBtnChart.setVisibility(View.VISIBLE);
        }
        else {
            mBtnChart.setVisibility(View.GONE);
        }

        // For an IR device, the chart and meter checks already hide those two tabs, so after this
        // every tab is hidden and only the information fragment loaded above is shown.
        if (mDeviceGroup == SmartHomeDevice.DeviceGroup.IRDevice) {
            mBtnAction.setVisibility(View.GONE);
            mBtnInfomation.setVisibility(View.GONE);
        }

        if (mDeviceGroup == SmartHomeDevice.DeviceGroup.OnOffDevice) {
            mBtnMeter.setVisibility(View.VISIBLE);
        }
        else {
            mBtnMeter.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mBtnAction = (RadioButtonEx) findViewById(R.id.btn_home_action);
        mBtnInfomation = (RadioButtonEx) findViewById(R.id.btn_information);
        mBtnChart = (RadioButtonEx) findViewById(R.id.btn_chart);
        mBtnMeter = (RadioButtonEx) findViewById(R.id.btn_meter);

        // Pre-selects the tab that matches the fragment onCreate loads first.
        mBtnInfomation.setChecked(true);
    }

    private void initData() {
    }

    private void initListener() {
        mBtnChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeChartFragment();
            }
        });
        mBtnMeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMeterFragment();
            }
        });
        mBtnInfomation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeInformationFragment();
            }
        });
        mBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHomeActionFragement();
            }
        });
    }

    /**
     * Swaps in a fragment unless its "id" tag equals the one now showing; a fragment with no
     * arguments counts as id 0, the information tag. Example: tapping Information while it shows
     * reads id 0, finds mFragmentID already 0 and returns without reloading.
     */
    private void replaceFragment(BaseFragment fragment) {

        int id = 0;
        Bundle arg = fragment.getArguments();
        if (arg != null) {
            id = arg.getInt("id");
        }

        if (mFragmentID == id) {
            return;
        }

        mFragmentID = id;

        // The tag bundle is replaced by one carrying only device_id and is_ir_device, so the
        // fragment never sees its id tag.
        Bundle args = new Bundle();
        args.putInt("device_id", mDeviceId);
        args.putBoolean("is_ir_device", mIsIRDevice);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.device_detail_content, fragment).commit();
        // The bar-action forwarders use this field. onCreate sets it through
        // changeInformationFragment, so it is non-null once onCreate has run.
        mCurFragment = fragment;
    }

    /**
     * Each bar action from here down goes straight to the fragment now shown, so what it does
     * depends on the active tab.
     */
    @Override
    protected void onAdd(View view) {
        mCurFragment.onAdd(view);
    }

    @Override
    protected void onEdit(View view) {
        mCurFragment.onEdit(view);
    }

    @Override
    protected void onDone(View view) {
        mCurFragment.onDone(view);
    }

    @Override
    protected void onCancel(View view) {
        mCurFragment.onCancel(view);
    }

    @Override
    protected void onRemove(View view) {
        mCurFragment.onRemove(view);
    }

    @Override
    protected void onMenu(MenuItem item) {
        mCurFragment.onMenu(item);
    }

    @Override
    protected void onRefresh(View view) {
        mCurFragment.onRefresh(view);
    }

    /**
     * Bar buttons and menu are set before replaceFragment, so they are applied again even when the
     * swap is skipped for a repeated tab.
     */
    private void changeInformationFragment() {
        // Show information
        BaseFragment deviceFragment = new DeviceDetailFragment();

        Bundle deviceArgs = new Bundle();
        deviceArgs.putInt("id", FRAGMENT_ID_DETAIL_DEV_INFO);
        deviceFragment.setArguments(deviceArgs);

        //Add remove and refresh button to the bar
        setBarButton(new BarButton[] {BarButton.REMOVE_BUTTON, BarButton.REFRESH_BUTTON});

        //Add back button to the bar
        setBarMenu(BarMenu.BACK_BUTTON);

        replaceFragment(deviceFragment);
    }

    /**
     * The home actions tab offers only refresh, without the remove button that the information tab
     * shows.
     */
    private void changeHomeActionFragement() {

        BaseFragment deviceFragment = new HomeActionInDeviceFragment();

        Bundle deviceArgs = new Bundle();
        deviceArgs.putInt("id", FRAGMENT_ID_DETAIL_HA_INFO);
        deviceFragment.setArguments(deviceArgs);

        setBarButton(new BarButton[]{BarButton.REFRESH_BUTTON });
        setBarMenu(BarMenu.BACK_BUTTON);
        replaceFragment(deviceFragment);
    }

    /**
     * Chart tab; its button is visible only for T_H_Sensor devices.
     */
    private void changeChartFragment() {
        BaseFragment deviceFragment = new T_H_ChartFragment();
        Bundle deviceArgs = new Bundle();
        deviceArgs.putInt("id", FRAGMENT_ID_DETAIL_CHART_INFO);
        deviceFragment.setArguments(deviceArgs);
        setBarButton(new BarButton[]{BarButton.REFRESH_BUTTON});
        setBarMenu(BarMenu.BACK_BUTTON);
        replaceFragment(deviceFragment);
    }

    /**
     * Meter tab; its button is visible only for OnOffDevice devices.
     */
    private void changeMeterFragment() {
        BaseFragment deviceFragment = new MeterChartFragment();
        Bundle deviceArgs = new Bundle();
        deviceArgs.putInt("id", FRAGMENT_ID_DETAIL_METER_INFO);
        deviceFragment.setArguments(deviceArgs);
        setBarButton(new BarButton[]{BarButton.REFRESH_BUTTON});
        setBarMenu(BarMenu.BACK_BUTTON);
        replaceFragment(deviceFragment);
    }
}
