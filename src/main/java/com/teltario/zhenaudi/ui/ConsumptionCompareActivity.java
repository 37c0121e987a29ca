/*
 * Switches a ConsumptionCompareFragment in R.id.smart_meter_information_content between a week and
 * a month comparison, chosen by two radio buttons. Each switch goes through replaceFragment, which
 * builds a new fragment carrying the chosen id as its "id" argument and records that id in
 * mCurFragmentId. That field is saved and restored across recreation, so clicking the view already
 * shown does nothing.
 */
package com.teltario.zhenaudi.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.BaseFragment;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.component.RadioButtonEx;

public class ConsumptionCompareActivity extends BaseActivity {

    private final static String TAG = "ConsumptionActivity";

    private int mDeviceId;

    public static final int WEEK_CONSUMPTION_COMPARE_FRAGMENT = 0;
    public static final int MONTH_CONSUMPTION_COMPARE_FRAGMENT = 1;
    /**
     * -1 matches neither id, so the first replaceFragment call is never skipped.
     */
    private int mCurFragmentId = -1;
    private RadioButtonEx mButtonWeekCompare;
    private RadioButtonEx mButtonMonthCompare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initListener();

        // On first creation the week view is shown and its button is checked to match. A repeated
        // request for the same id is ignored by the guard. After recreation the restored fragment
        // and button state are kept.
        if (savedInstanceState == null) {
            replaceFragment(WEEK_CONSUMPTION_COMPARE_FRAGMENT);
            mButtonWeekCompare.setChecked(true);
        } else {
            // If the key is missing this falls back to -1, and the next click of either button
            // rebuilds the fragment.
            mCurFragmentId = savedInstanceState.getInt("cur_fragment_id", -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id keeps the guard in step with the fragment the system restores after
        // recreation.
        outState.putInt("cur_fragment_id", mCurFragmentId);
    }

    private void initView() {
        setContentView(R.layout.activity_consumption_compare);
        setTitle(getString(R.string.consumption_compare));
        setBarMenu(BarMenu.BACK_BUTTON);
        mButtonWeekCompare = (RadioButtonEx) findViewById(R.id.button_week);
        mButtonMonthCompare = (RadioButtonEx) findViewById(R.id.button_month);
    }

    private void initListener() {
        mButtonWeekCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(WEEK_CONSUMPTION_COMPARE_FRAGMENT);
            }
        });
        mButtonMonthCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(MONTH_CONSUMPTION_COMPARE_FRAGMENT);
            }
        });
    }

    private void replaceFragment(final int fragmentId) {
        Log.d(TAG, "replaceFragment");

        // Example: tapping month twice sets the id to 1 on the first tap and returns here on the
        // second, so the shown fragment and its state are kept.
        if (fragmentId == mCurFragmentId) {
            return;
        }

        BaseFragment fragment;
        Bundle bundle = new Bundle();
        switch (fragmentId) {
            case WEEK_CONSUMPTION_COMPARE_FRAGMENT:
                fragment = new ConsumptionCompareFragment();
                bundle.putInt("id", WEEK_CONSUMPTION_COMPARE_FRAGMENT);
                break;

            case MONTH_CONSUMPTION_COMPARE_FRAGMENT:
                fragment = new ConsumptionCompareFragment();
                bundle.putInt("id", MONTH_CONSUMPTION_COMPARE_FRAGMENT);
                break;

            // An unknown id only logs; the shown fragment and mCurFragmentId stay unchanged.
            default:
                Log.d(TAG, "Invalid fragment id = " + fragmentId);
                return;
        }
        fragment.setArguments(bundle);
        mCurFragmentId = fragmentId;

        // replace removes whatever fragment is in the container, so one comparison view is
        // attached at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.smart_meter_information_content, fragment)
                .commit();
    }
}
