/*
 * Shows two on/off switches, for vibration and sound, whose starting states are read from
 * SmartHomePreference and whose changes are written straight back to it through the adapter's
 * switch callback. onCreate builds the views, then the adapter, then attaches the listener; that
 * order matters because the listener is set on the adapter that initData creates.
 */
package com.teltario.zhenaudi;

import android.os.Bundle;
import android.widget.ListView;

import com.teltario.zhenaudi.adapter.GeneralAdapter;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.adapter.OnGeneralListener;
import com.teltario.zhenaudi.common.SmartHomePreference;

import java.util.ArrayList;

public class NotificationActivity extends BaseActivity {

    boolean mIsBound;
    GeneralAdapter mAdapter;
    private ListView mNotificationListView;
    private SmartHomePreference mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        super.setBarLayout(BarMenu.BACK_BUTTON, getString(R.string.notification));
        initView();
        initData();
        initClickListener();
    }

    private void initView(){
        // mContext must be set before the preference object is built from it, and the listener
        // below also writes through mContext.
        mContext = this;
        mNotificationListView = (ListView) findViewById(R.id.notificationListView);
        mPreference = new SmartHomePreference(mContext);
    }

    private void initData(){
        ArrayList<GeneralItem> itemList = new ArrayList<GeneralItem>();
        // The id passed here (2 for vibration, 3 for sound) is what onGeneralSwitch receives back
        // and switches on. The checked state comes from the stored preference, so the list always
        // opens showing the saved values.
        itemList.add(new GeneralItem(GeneralItem.OperatorType.Switch, 2, null, getString(R.string.vibration), "", "", mPreference.getNotification_Vibration(this)));
        itemList.add(new GeneralItem(GeneralItem.OperatorType.Switch, 3, null, getString(R.string.sound), "", "", mPreference.getNotification_Sound(this)));

        mAdapter = new GeneralAdapter(this, itemList);
        mNotificationListView.setAdapter(mAdapter);
    }

    private void initClickListener(){
        // Each toggle is saved immediately with no confirm step, so leaving the screen needs no
        // extra save. Ids that match no case fall to default and are ignored.
        mAdapter.setOnGeneralSwitch(new OnGeneralListener() {
            @Override
            public void onGeneralSwitch(int id, boolean isChecked) {
                switch (id) {
                    case 1:
                        mPreference.setNotification_PopupMessage(mContext, isChecked);
                        break;
                    case 2:
                        mPreference.setNotification_Vibration(mContext, isChecked);
                        break;
                    case 3:
                        mPreference.setNotification_Sound(mContext, isChecked);
                        break;
                    default:
                        break;
                }
            }

            // Only switch changes matter on this screen; the arrow, seek bar and toggle callbacks
            // are left empty.
            @Override
            public void onGeneralArrow(int id) {

            }

            @Override
            public void onGeneralSeekBarChanged(int id, int progress) {

            }

            @Override
            public void onGeneralToogleSwitch(int id, boolean isChecked) {

            }
        });
    }

}
