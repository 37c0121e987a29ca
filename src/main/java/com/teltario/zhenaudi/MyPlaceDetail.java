/*
 * Shows one place as tabs (information, devices, scenes) in a shared container. A move-device mode
 * opens instead when the FRAGMENT_ID extra is 1. Each change method sets the bar menu, buttons and
 * title, swaps a fragment through replaceFragment, and shows or hides the tab strip. Move-device
 * mode hides the strip, and when its fragment signals leaving it returns to the device tab. Bar
 * actions are forwarded to mCurFragment, the fragment last swapped in.
 */
package com.teltario.zhenaudi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.teltario.zhenaudi.component.RadioButtonEx;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomePlace;

public class MyPlaceDetail extends BaseActivity {

    private RadioButtonEx mTabDevice;
    private RadioButtonEx mTabInfomation;
    private RadioButtonEx mTabScene;
    private RadioGroup mTabGroup;
    private int mPlaceId;

    protected BaseFragment mCurFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_place_detail);

        Intent intent = getIntent();
        // Both extras default to 0 when missing. Place id 0 gets no bar buttons on the information
        // tab and a fixed title in move-device mode.
        mPlaceId = intent.getIntExtra("PLACE_ID", 0);
        int fragmantId = intent.getIntExtra("FRAGMENT_ID", 0);

        initView();
        initData();
        initListener();

        // Any value other than 1, including a missing extra, opens the information tab.
        if (fragmantId == 1) {
            //add device
            changeMoveDeviceFragment();
        }
        else {
            changeInformationFragment();
        }

    }

    /**
     * These forwarders rely on mCurFragment, which onCreate sets through one of the two change
     * methods on both branches.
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

    private void initView() {
        // Sets the inherited mContext field to this activity.
        mContext = this;
        mTabGroup = (RadioGroup) findViewById(R.id.place_detail_tab);
        mTabDevice = (RadioButtonEx) findViewById(R.id.btn_device);
        mTabInfomation = (RadioButtonEx) findViewById(R.id.btn_information);
        mTabScene = (RadioButtonEx) findViewById(R.id.btn_scene);

        // Matches the information tab that onCreate loads by default; in move-device mode the
        // strip is hidden anyway.
        mTabInfomation.setChecked(true);
    }

    private void initData() {

    }

    private void initListener() {
        mTabInfomation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeInformationFragment();
            }
        });

        mTabDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDeviceFragment();
            }
        });

        mTabScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSceneFragment();
            }
        });
    }

    /**
     * Replaces any arguments the caller set with a fresh bundle holding only place_id, then
     * records the fragment so bar actions reach it.
     */
    private void replaceFragment(BaseFragment fragment) {

        Bundle args = new Bundle();
        args.putInt("place_id", mPlaceId);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.place_detail_content, fragment).commit();
        mCurFragment = fragment;
    }

    public void changeSceneFragment() {
        // Display place scene
        setBarMenu(BarMenu.BACK_BUTTON);
        // The scenes tab offers refresh, remove and add.
        setBarButton(new BaseActivity.BarButton[] {BarButton.REFRESH_BUTTON, BarButton.REMOVE_BUTTON, BarButton.ADD_BUTTON});

        replaceFragment(new SceneListFragment());

        mTabGroup.setVisibility(View.VISIBLE);
    }

    public void changeInformationFragment() {
        // Show the place information
        SmartHomePlace place = RemoteDatastore.get().getPlacesById(mPlaceId);
        if (place != null) {
            setBarLayout(BaseActivity.BarMenu.BACK_BUTTON, place.getName(this));
        }
        else {
            setBarMenu(BarMenu.BACK_BUTTON);
        }

        // Only positive place ids get refresh and remove; id 0 or a negative id gets an empty
        // button set.
        if (mPlaceId > 0) {
            setBarButton(new BaseActivity.BarButton[]{BarButton.REFRESH_BUTTON, BarButton.REMOVE_BUTTON});
        }
        else {
            setBarButton(new BaseActivity.BarButton[]{});
        }

        BaseFragment information = new PlaceDetailFragment();
        Bundle deviceArgs = new Bundle();
        deviceArgs.putInt("place_id", mPlaceId);
        information.setArguments(deviceArgs);
        replaceFragment(information);

        mTabGroup.setVisibility(View.VISIBLE);
    }

    public void changeDeviceFragment() {

        mTabGroup.setVisibility(View.VISIBLE);

        // Show the device list
        BaseFragment deviceFragment = new DeviceInPlaceListFragment();
        Bundle deviceArgs = new Bundle();
        deviceArgs.putInt("place_id", mPlaceId);
        deviceFragment.setArguments(deviceArgs);
        // The device tab adds a menu button next to refresh.
        setBarButton(new BaseActivity.BarButton[] { BarButton.MENU_BUTTON, BarButton.REFRESH_BUTTON});

        //Add back button to the bar
        setBarMenu(BarMenu.BACK_BUTTON);
        replaceFragment(deviceFragment);
    }

    public void changeMoveDeviceFragment() {
        // Leaving move-device mode checks the device tab and shows the device list, so the tab
        // selection and the content agree.
        BaseFragment deviceFragment = MoveDeviceFragment.newInstance(new MoveDeviceFragment.LeaveFragment() {
            @Override
            public void execute() {
                mTabDevice.setChecked(true);
                changeDeviceFragment();
            }
        });
        Bundle deviceArgs = new Bundle();
        deviceArgs.putInt("place_id", mPlaceId);
        deviceFragment.setArguments(deviceArgs);

        setBarMenu(BarMenu.NONE);
        SmartHomePlace place = RemoteDatastore.get().getPlacesById(mPlaceId);
        if (place != null) {
            // Place id 0 is titled with a fixed string resource instead of the place's name. If no
            // place is found, the title is not changed.
            if (mPlaceId == 0) {
                setBarLayout(BaseActivity.BarMenu.NONE, getResources().getString(R.string.device_can_be_added));
            }
            else {
                setBarLayout(BaseActivity.BarMenu.NONE, place.getName(this));
            }
        }
        replaceFragment(deviceFragment);
        setBarButton(new BarButton[] {});

        // The tab strip stays hidden in this mode until changeDeviceFragment makes it visible
        // again.
        mTabGroup.setVisibility(View.GONE);
    }
}
