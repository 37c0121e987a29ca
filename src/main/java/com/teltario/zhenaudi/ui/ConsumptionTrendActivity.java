/*
 * Switches a ConsumptionTrendFragment in R.id.smart_meter_trend_content between day, month and
 * year trends, chosen by three radio buttons. Every switch goes through replaceFragment, which
 * builds a new fragment whose "id" argument is the chosen id (0, 1 or 2) and records that id in
 * mCurFragmentId. The id is written to the saved state and read back on recreation, so the guard
 * in replaceFragment keeps matching the fragment the system restores, and clicking the view
 * already shown does nothing.
 */
package com.teltario.zhenaudi.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.BaseFragment;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.component.RadioButtonEx;

public class ConsumptionTrendActivity extends BaseActivity {

    private final static String TAG = "ConsumptionTrendActivity";

    private int mDeviceId;

    public static final int DAY_CONSUMPTION_TREND_FRAGMENT = 0;
    public static final int MONTH_CONSUMPTION_TREND_FRAGMENT = 1;
    public static final int YEAR_CONSUMPTION_TREND_FRAGMENT = 2;
    /**
     * -1 matches none of the three ids, so the first replaceFragment call always builds a
     * fragment.
     */
    private int mCurFragmentId = -1;
    private RadioButtonEx mButtonDayTrend;
    private RadioButtonEx mButtonMonthTrend;
    private RadioButtonEx mButtonYearTrend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initListener();

        // On first creation the day view is shown and its button is checked to match. A repeated
        // request for the same id is ignored by the guard. After recreation the restored fragment
        // and button state are kept.
        if (savedInstanceState == null) {
            replaceFragment(DAY_CONSUMPTION_TREND_FRAGMENT);
            mButtonDayTrend.setChecked(true);
        } else {
            // If the key is missing this falls back to -1, and the next click of any button
            // rebuilds the fragment even if that view is already shown.
            mCurFragmentId = savedInstanceState.getInt("cur_fragment_id", -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this the restored activity would start at -1, and a click on the restored view
        // would needlessly recreate it.
        outState.putInt("cur_fragment_id", mCurFragmentId);
    }

    private void initView() {
        setContentView(R.layout.activity_consumption_trend);
        setTitle(getString(R.string.consumption_trend));
        setBarMenu(BarMenu.BACK_BUTTON);
        mButtonDayTrend = (RadioButtonEx) findViewById(R.id.button_day);
        mButtonMonthTrend = (RadioButtonEx) findViewById(R.id.button_month);
        mButtonYearTrend = (RadioButtonEx) findViewById(R.id.button_year);
    }

    private void initListener() {
        mButtonDayTrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(DAY_CONSUMPTION_TREND_FRAGMENT);
            }
        });
        mButtonMonthTrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: MONTH_CONSUMPTION_TREND_FRAGMENT");
                replaceFragment(MONTH_CONSUMPTION_TREND_FRAGMENT);
            }
        });
        mButtonYearTrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(YEAR_CONSUMPTION_TREND_FRAGMENT);
            }
        });
    }

    private void replaceFragment(final int fragmentId) {
        Log.d(TAG, "replaceFragment");

        // Example: with year shown (2), tapping year returns here, while tapping day sets the id
        // to 0 and replaces the fragment.
        if (fragmentId == mCurFragmentId) {
            return;
        }

        BaseFragment fragment;
        Bundle bundle = new Bundle();
        switch (fragmentId) {
            case DAY_CONSUMPTION_TREND_FRAGMENT:
                fragment = new ConsumptionTrendFragment();
                bundle.putInt("id", DAY_CONSUMPTION_TREND_FRAGMENT);
                break;

            case MONTH_CONSUMPTION_TREND_FRAGMENT:
                fragment = new ConsumptionTrendFragment();
                bundle.putInt("id", MONTH_CONSUMPTION_TREND_FRAGMENT);
                break;

            case YEAR_CONSUMPTION_TREND_FRAGMENT:
                fragment = new ConsumptionTrendFragment();
                bundle.putInt("id", YEAR_CONSUMPTION_TREND_FRAGMENT);
                break;

            // An unknown id only logs; the shown fragment and mCurFragmentId stay unchanged.
            default:
                Log.d(TAG, "Invalid fragment id = " + fragmentId);
                return;
        }
        fragment.setArguments(bundle);
        // Recorded before the commit, so a repeated click that arrives before the transaction runs
        // is already treated as a repeat.
        mCurFragmentId = fragmentId;

        // replace removes whatever fragment is in the container, so one trend view is attached at
        // a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.smart_meter_trend_content, fragment)
                .commit();
    }
}
