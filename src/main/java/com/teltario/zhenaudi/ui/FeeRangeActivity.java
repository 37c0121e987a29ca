/*
 * Hosts a fee range screen whose spinner switches between business and normal consumption, each
 * shown as a FeeRangeFragment told which one by an "id" argument. onCreate builds the view, the
 * spinner adapter and its listener, then shows the normal variant. Later spinner selections pass
 * their position to replaceFragment.
 */
package com.teltario.zhenaudi.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.BaseFragment;
import com.teltario.zhenaudi.R;

public class FeeRangeActivity extends BaseActivity {
    private static final String TAG = "FeeRangeActivity";
    /**
     * These values double as spinner positions: initAdapter lists business first and normal
     * second, so a position and its constant always match.
     */
    public static final int BUSINESS_FEE_FRAGMENT = 0;
    public static final int NORMAL_FEE_FRAGMENT = 1;
    private Spinner mSpinnerFragment;
    /**
     * -1 means no fragment has been shown yet, so the first replaceFragment call always goes
     * ahead.
     */
    private int mCurFragmentId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initAdapter();
        initListener();
        // If the listener also reports position 1 for this selection, replaceFragment finds it
        // already equals mCurFragmentId and returns.
        mSpinnerFragment.setSelection(NORMAL_FEE_FRAGMENT);//set default fragment
        replaceFragment(NORMAL_FEE_FRAGMENT);
    }

    private void initView() {
        setContentView(R.layout.activity_fee_range);
        setTitle(getString(R.string.fee_range));
        setBarMenu(BarMenu.BACK_BUTTON);
        mSpinnerFragment = (Spinner) findViewById(R.id.spinner_choose_fragment);
    }

    private void initAdapter() {
        String[] arrayFragment = {getString(R.string.business_consumption),
                getString(R.string.normal_consumption)};
        ArrayAdapter<String> spinnerFragmentAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, arrayFragment);
        mSpinnerFragment.setAdapter(spinnerFragmentAdapter);
    }

    private void initListener() {
        mSpinnerFragment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                replaceFragment(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void replaceFragment(int id) {
        Log.d(TAG, "replaceFragment");
        // Choosing the entry already shown does not recreate the fragment.
        if (id == mCurFragmentId) {
            return;//nothing to do
        }

        BaseFragment fragment;
        Bundle args = new Bundle();
        switch (id) {
            case BUSINESS_FEE_FRAGMENT:
                fragment = new FeeRangeFragment();
                args.putInt("id", BUSINESS_FEE_FRAGMENT);
                break;
            case NORMAL_FEE_FRAGMENT:
                fragment = new FeeRangeFragment();
                args.putInt("id", NORMAL_FEE_FRAGMENT);
                break;
            // Unknown ids leave the current fragment and mCurFragmentId as they are.
            default:
                Log.d(TAG, "Invalid fragment id = " + id);
                return;
        }
        fragment.setArguments(args);
        // The id is recorded before commit, which only schedules the replacement to run later.
        mCurFragmentId = id;
        getSupportFragmentManager().beginTransaction().replace(R.id.fee_content, fragment)
                .commit();
    }
}
