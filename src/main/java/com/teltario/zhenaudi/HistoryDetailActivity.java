/*
 * Shows one history entry: onCreate reads the datetime, detail and title extras and an imIcon
 * bitmap from the launching intent, splits detail into place and action, then fills three text
 * views and a scaled icon and sets up a back-button bar titled with the entry title. Fields must
 * be parsed before initData runs, and initView must find the views before initData writes into
 * them.
 */
package com.teltario.zhenaudi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class HistoryDetailActivity extends BaseActivity {

    private String mTime, mPlace, mDetail, mTitle;
    private TextView mtxtTime, mtxtPlace, mtxtAction;
    private ImageView imIcon;
    private Bitmap mIcon;
    protected BaseFragment mCurFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.row_history_detail);
        Intent intent = getIntent();
        mTime = intent.getStringExtra("datetime");
        mDetail =intent.getStringExtra("detail");
        mTitle = intent.getStringExtra("title");

        Bundle extras = getIntent().getExtras();
        mIcon = extras.getParcelable("imIcon");
        // detail is formatted as "<place> : <action>"
        String[] separated = mDetail.split(" : ");
        if(separated.length > 1) {
            mPlace = separated[0];
            mDetail = separated[1];
        }
        else {
            // With no separator, the whole string becomes the place and the action line is left
            // empty.
            mPlace = separated[0];
            mDetail="";
        }
        initView();
        initData();
        initListener();
        setBarButton();
        setBarMenu(BarMenu.BACK_BUTTON);
        setBarLayout(BarMenu.BACK_BUTTON, mTitle);

    }

    /**
     * Initial view
     */
    private void initView() {
        mContext = this;
        mtxtTime = (TextView) findViewById(R.id.txt_time);
        mtxtPlace = (TextView) findViewById(R.id.txt_place);
        mtxtAction = (TextView) findViewById(R.id.txt_action);
        imIcon = (ImageView) findViewById(R.id.im_history_icon);
    }

    /**
     * Initial data
     */
    private void initData() {
        mtxtTime.setText(mTime);
        mtxtPlace.setText(mPlace);
        mtxtAction.setText(mDetail);
        int w = 240;
        int h = 240;
        // The icon is stretched to a fixed 240 by 240 with filtering, whatever its aspect ratio.
        Bitmap newBitmap = Bitmap.createScaledBitmap(mIcon,w, h, true);
        imIcon.setImageBitmap(newBitmap);
    }

    /**
     * Initial listener
     */
    private void initListener() {
    }


    private void replaceFragment(BaseFragment baseFragment) {
    }


}
