/*
 * Hosts one MoveDeviceFragment for the place whose id arrives in the PLACE_ID extra. It titles the
 * bar with that place's name and shows no menu or bar buttons. When the fragment signals it is
 * leaving, the whole activity finishes.
 */
package com.teltario.zhenaudi;

import android.content.Intent;
import android.os.Bundle;

import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomePlace;

public class MoveDeviceToPlaceActivity extends BaseActivity {
    private int mPlaceId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_move_device_to_place);

        Intent intent = getIntent();
        // A missing extra yields place id 0.
        mPlaceId = intent.getIntExtra("PLACE_ID", 0);

        SmartHomePlace place = RemoteDatastore.get().getPlacesById(mPlaceId);
        super.setBarLayout(BaseActivity.BarMenu.NONE, place.getName(this));

        changeMoveDeviceFragment();
    }


    public void changeMoveDeviceFragment() {
        // The leave callback closes this activity instead of switching to another view.
        BaseFragment deviceFragment = MoveDeviceFragment.newInstance(new MoveDeviceFragment.LeaveFragment() {
            @Override
            public void execute() {
                MoveDeviceToPlaceActivity.this.finish();
            }
        });
        Bundle deviceArgs = new Bundle();
        deviceArgs.putInt("place_id", mPlaceId);
        deviceFragment.setArguments(deviceArgs);

        setBarMenu(BaseActivity.BarMenu.NONE);
        replaceFragment(deviceFragment);

        setBarButton(new BarButton[] {});
    }


    // Replace the content fragment, passing the place id
    private void replaceFragment(BaseFragment fragment) {
        // The caller's bundle is replaced by a fresh one holding only place_id, so any other
        // arguments set earlier never reach the fragment.
        Bundle args = new Bundle();
        args.putInt("place_id", mPlaceId);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

}
