/*
 * Shows one smart meter's details in two swappable fragments, chosen by a pair of radio buttons,
 * with bar buttons that remove the device or refresh the visible fragment. On creation it reads
 * the device id from the launching intent and publishes gateway and device identifiers into static
 * fields of SmartMeterDefine. If no bill start date is stored, it shows a prompt and then a date
 * picker. The picked date is saved to preferences and the device fragment is rebuilt. Removal runs
 * a background task and, on success, clears the stored date and closes the screen.
 */
package com.teltario.zhenaudi.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.BaseFragment;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.common.SmartMeterDefine;
import com.teltario.zhenaudi.component.RadioButtonEx;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.RemoveDeviceTask;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SmartMeterInformationActivity extends BaseActivity {

    /**
     * Fragment ids understood by replaceFragment; any other value is logged and ignored.
     */
    static final int DEVICE_INFO_FRAGMENT = 0;
    static final int CONSUMPTION_INFO_FRAGMENT = 1;

    private static final String TAG = "SmartMeterInformationActivity";
    /**
     * -1 matches neither fragment id, so the first replaceFragment call always builds a fragment.
     */
    private int mCurFragmentId = -1;
    private BaseFragment mCurFragment;
    private int mDeviceId;
    private RadioButtonEx mButtonConsumptionInformation;
    private RadioButtonEx mButtonDeviceInformation;
    private SmartHomePreference mPreference;
    /**
     * Created at the current time, which becomes the picker's upper bound and initial selection;
     * onDateSet later overwrites its date fields.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private Date mStartDate = new Date();
    private Date mEndDate = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to -1 when the intent carries no id.
        mDeviceId = getIntent().getIntExtra("DEVICE_ID", -1);

        // initView has to run first, because it assigns the buttons that initListener uses and the
        // preference that is read below.
        initView();

        initListener();

        initSmartMeterDefine();

        // A null start date means none has been saved yet, for example on first visit or after a
        // cancelled prompt.
        if (mPreference.getStartDate(this) == null) {
            setStartDate();
        }

        replaceFragment(DEVICE_INFO_FRAGMENT, false);
        mButtonDeviceInformation.setChecked(true);
    }

    private void initView() {
        setContentView(R.layout.activity_smart_meter_information);
        setTitle(RemoteDatastore.get().getDeviceById(mDeviceId).getName());
        setBarButton(BarButton.REMOVE_BUTTON, BarButton.REFRESH_BUTTON);
        setBarMenu(BarMenu.BACK_BUTTON);
        mButtonConsumptionInformation = (RadioButtonEx)findViewById(R.id.button_consumption_information);
        mButtonDeviceInformation = (RadioButtonEx)findViewById(R.id.button_device_information);
        mPreference = new SmartHomePreference(this);
    }

    private void initSmartMeterDefine() {
        // The id is built from the serial number of the account's current gateway plus a fixed
        // domain suffix; these static fields are visible to any code that reads SmartMeterDefine.
        SmartMeterDefine.GATEWAY_ID = RemoteDatastore.get()
                .getGatewayInfoLocal(this, AccountManager.getInstance().getGateway().getGatewayId()).getSerialNumber()
                + "@vendor.example";
        SmartMeterDefine.DEVICE_ID = mDeviceId;
        SmartMeterDefine.END_DEVICE_MAC =  SmartHomeDevice.getEui64(mDeviceId);
    }

    private void initListener() {
        mButtonConsumptionInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(CONSUMPTION_INFO_FRAGMENT, false);
            }
        });

        mButtonDeviceInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(DEVICE_INFO_FRAGMENT, false);
            }
        });
    }

    @Override
    protected void onRemove(View v) {
        JsCustomDialog.Builder builder = new JsCustomDialog.Builder(this);
        builder.setTitle(getString(R.string.Remove));
        builder.setMessage(getString(R.string.Do_you_want_to_remove));
        builder.setNegativeButton(getString(R.string.Cancel), null);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final SmartHomePreference preference = new SmartHomePreference(getApplicationContext());
                // The stored start date is cleared only once the removal task succeeds.
                RemoveDeviceTask task = new RemoveDeviceTask(SmartMeterInformationActivity.this, new AsyncGatewayControlResponder() {
                    @Override
                    public void onSuccess() {
                        preference.removeStartDate(getApplicationContext());
                        finish();
                    }
                });
                task.execute(mDeviceId);
            }
        });
        builder.show();
    }

    @Override
    protected void onRefresh(View v) {
        // onCreate always installs a fragment before returning, so mCurFragment is set by the time
        // the bar buttons can be pressed.
        mCurFragment.onRefresh(v);
    }

    /**
     * Passing true for defaultStartTime rebuilds the fragment even when that fragment is already
     * showing, so it starts over with the newly saved start date.
     */
    private void replaceFragment(int fragmentId, boolean defaultStartTime) {
        Log.d(TAG, "replaceFragment");
     
        if (fragmentId == mCurFragmentId && !defaultStartTime) {
            return;
        }
        
        Bundle arguments = new Bundle();
        BaseFragment newFragment = null;
        switch (fragmentId) {
            case DEVICE_INFO_FRAGMENT:
                newFragment = new DeviceInformationFragment();
                break;

            case CONSUMPTION_INFO_FRAGMENT:
                newFragment = new ConsumptionInformationFragment();
                break;

            default:
                Log.d(TAG, "Invalid fragment id = " + fragmentId);
                return;
        }

        // Every fragment receives the same device id under the "device_id" key.
        arguments.putInt("device_id", mDeviceId);
        newFragment.setArguments(arguments);

        mCurFragment = newFragment;
        mCurFragmentId = fragmentId;

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.smart_meter_information_content, newFragment)
                .commit();
    }

    private void setStartDate() {
        Log.d(TAG, "setStartDate: ");
        // The lower bound is 1 January 2015 in the default time zone, keeping the current time of
        // day from getInstance.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.set(Calendar.YEAR, 2015);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        mStartDate = calendar.getTime();
        // The upper bound is the moment mCalendar was created.
        mCalendar.setTimeZone(TimeZone.getDefault());
        mEndDate = mCalendar.getTime();

        JsCustomDialog.Builder builder = new JsCustomDialog.Builder(this);
        builder.setTitle(getString(R.string.start_date));
        builder.setMessage(getString(R.string.start_date_of_bill));
        // Cancel leaves the preference empty, so the prompt appears again the next time the
        // activity is created.
        builder.setNegativeButton(getString(R.string.Cancel), null);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(SmartMeterInformationActivity.this,
                        DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, mDatePicker, mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.getDatePicker().setMinDate(mStartDate.getTime());
                datePickerDialog.getDatePicker().setMaxDate(mEndDate.getTime());
                datePickerDialog.show();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Runs when the user confirms a date in the picker opened by setStartDate.
     */
    DatePickerDialog.OnDateSetListener mDatePicker = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Log.d(TAG, "onDateSet: ");
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);
            // DatePicker months are zero-based, hence month + 1, and the parts are not
            // zero-padded: 7 March 2016 arrives as (2016, 2, 7) and is stored as "2016-3-7".
            // Locale.US keeps the digits ASCII.
            mPreference.setStartDate(SmartMeterInformationActivity.this, String.format(Locale.US, "%d-%d-%d", year, month + 1, day));
            // Passing true forces the device fragment to be rebuilt even when it is already
            // showing.
            replaceFragment(DEVICE_INFO_FRAGMENT, true);
        }
    };
}
