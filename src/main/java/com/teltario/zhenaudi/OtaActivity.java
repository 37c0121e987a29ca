/*
 * Drives a gateway firmware update screen. On each resume it starts three gateway tasks (update
 * check, current status, download info), and the download-info callback redraws the screen from
 * whichever status and download info are held at that moment. Depending on the status state it
 * starts a download with a one-second polling timer, shows a confirm button, or reports that there
 * is nothing to update. Confirming sends an update command and then runs a timed progress dialog
 * that holds at 90% until a connectivity broadcast, received only while the activity is resumed,
 * reports the gateway back. mCurBSPInfo and mProgressDlg are shared by the UI thread, timer
 * threads and AsyncTask background threads.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.OtaGetDownloadInfo;
import com.teltario.zhenaudi.common.OtaStatusInfo;
import com.teltario.zhenaudi.component.ImageButtonEx;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.OtaCheckUpdateTask;
import com.teltario.zhenaudi.task.OtaDownloadControlTask;
import com.teltario.zhenaudi.task.OtaGetDownloadInfoTask;
import com.teltario.zhenaudi.task.OtaGetStatusTask;
import com.teltario.zhenaudi.task.OtaUpdateControlTask;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class OtaActivity extends BaseActivity {

    /**
     * Static, so the hint dialog in onCreate is shown only once while the class stays loaded, not
     * once per activity instance.
     */
    public static boolean FIRST_TIME_TO_GET_OTA_INFO = true;

    private Activity mActivity = null;
    private ProgressDialog mDlgProgres = null;

    private ConnectivityBroadcastReceiver connectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();

    private TextView mReleaseTag, mGatewayCurVersion, mUpdateVersion, mReleaseDetail;
    private ImageButtonEx mOtaCheckButton;

    /**
     * Volatile because it is written by the polling timer thread and the task callbacks and read
     * in a loop on WaitForUpdate's background thread, which must see each new value.
     */
    private volatile OtaStatusInfo mCurBSPInfo = null;
    private OtaGetDownloadInfo mUpdateBSPInfo = null;
    /**
     * Counts polling ticks that saw percent 99; it is not reset by a tick with another value, only
     * by a new call to pollingOtaState.
     */
    private int mWaitForDownloadHangCount = 0;
    private boolean mIsCheckUpdateFailed = true;

    /**
     * Values compared against OtaStatusInfo.getStateValue() to pick the layout branch in
     * ChangeOtaUpdateLayout.
     */
    public static int OTA_STATE_READY_TO_UPDATE = 0;
    public static int OTA_STATE_NO_NEED_TO_UPDATE = 1;
    public static int OTA_STATE_READY_TO_DOWNLOAD_FOR_OLD_GATEWAY_FLOW = 2;

    private Timer mPollingTimer = null;
    private Timer mPollingTimerForOldFlow = null;

    private ProgressDialog mProgressDlg = null;
    /**
     * True from the start of UpdateGatewayTask until its progress reaches 90; while true the
     * connectivity receiver ignores broadcasts, so a gateway that drops and reconnects early
     * cannot end the progress dialog.
     */
    private boolean mUpdateDlgHanging = false;

    private boolean mIsUpdateReady = false;//Indicate gateway update is ready for executing update

    private boolean mIsOldFlowUpdateDone = false;
    private boolean mCheckUpdateDone = false;

    private final String MUSTUPDATE = "mustupdate";
    /**
     * Set from the launching intent; when true, the first layout pass starts WaitForUpdate, which
     * triggers the update without a button press.
     */
    private boolean mMustUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate; an intent with no extras makes b null, and
        // the caught NullPointerException leaves mMustUpdate false.
        Bundle b = getIntent().getExtras();
        try{
            mMustUpdate = b.getBoolean(MUSTUPDATE);
        }catch (NullPointerException e){
        }
        super.onCreate(savedInstanceState);
        super.setBarButton(new BarButton[]{BarButton.INFORMATION_BUTTON});
        setContentView(R.layout.activity_ota);
        super.setBarLayout(BarMenu.BACK_BUTTON, getString(R.string.System_update));

        initView();
        initData();
        initClickListener();

        if(FIRST_TIME_TO_GET_OTA_INFO) {
            // The hint is skipped, and the flag stays true for a later visit, when AccountManager
            // does not report this instance as its current activity.
            if (AccountManager.getInstance().getActivity() != this) {
                return;
            }
            ZenDialogHelp.showInformationDialog(mActivity , mActivity.getString(R.string.ota_hint));
            FIRST_TIME_TO_GET_OTA_INFO = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is only honoured while no dialog created by WaitForUpdate or UpdateGatewayTask
        // is showing.
        if (mProgressDlg == null || !mProgressDlg.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.GatewayConnectivity");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered here and unregistered in onPause so the two calls stay paired; unregistering
        // a receiver that is not registered throws IllegalArgumentException. Broadcasts that
        // arrive while paused are therefore missed.
        registerReceiver(connectivityBroadcastReceiver, filter);

        // Runs on every resume, so returning to the screen refreshes the status and download info
        // and redraws the layout.
        otaGetStatusTask();

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Copied to a local first because the timer thread may set mPollingTimer to null between
        // the check and the cancel.
        Timer pollingTimer = mPollingTimer;
        if (pollingTimer != null) {
            pollingTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onInformation(View v){
        ZenDialogHelp.showInformationDialog(mActivity, mActivity.getString(R.string.ota_hint));
    }

    private void initView() {
        mOtaCheckButton = (ImageButtonEx) findViewById(R.id.otaCheckButton);

        mGatewayCurVersion = (TextView)findViewById(R.id.cur_vesion);
        mUpdateVersion = (TextView)findViewById(R.id.update_version);
        mReleaseDetail = (TextView)findViewById(R.id.release_note_detail);
        mReleaseTag = (TextView)findViewById(R.id.release_title);

        // Hidden until a status with state OTA_STATE_READY_TO_UPDATE reaches
        // ChangeOtaUpdateLayout.
        mOtaCheckButton.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        mActivity = this;
        mContext  = this;
        mDlgProgres = new ProgressDialog(this);
    }

    private void initClickListener() {
        mOtaCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZenDialogHelp.showConfirmDialog(mActivity, mActivity.getString(R.string.Update), getString(R.string.Do_you_want_to_update_new_firmware),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The updating flag is raised before the command is sent; the
                                // connectivity receiver clears it once the gateway reports itself
                                // connected again.
                                RemoteDatastore.get().setIsFotaUpdating(true);
                                otaDoUpdate(true);
                            }
                        });
            }
        });
    }

    private void CheckForceUpdate(){
        // The layout is refreshed on every download-info success; the forced update is started
        // only once, since the flag is cleared before WaitForUpdate runs.
        ChangeOtaUpdateLayout();
        if(mMustUpdate) {
            mMustUpdate = false;//reset to default
            new WaitForUpdate(this).execute();
        }
    }

    private void otaGetStatusTask() {
        // The three tasks are started one after another and this code does not order their
        // callbacks. Only the download-info success redraws the layout, so it may use a status
        // from this round or from an earlier one.
        new OtaCheckUpdateTask(this, new AsyncGatewayAccessResponder<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                mIsCheckUpdateFailed = result;
                // Marks that the check has finished at least once, which lets
                // ChangeOtaUpdateLayout re-request data that is still missing instead of just
                // returning.
                mCheckUpdateDone = true;
                Log.v("yoie_ota","OtaCheckUpdateTask onSuccess");
            }

            @Override
            public void onFailure() {
                Log.v("yoie_ota", "OtaCheckUpdateTask onFailure");
            }
        }).execute(1);

        new OtaGetStatusTask(mActivity, new AsyncGatewayAccessResponder<OtaStatusInfo>() {
            @Override
            public void onSuccess(OtaStatusInfo result) {
                mCurBSPInfo = result;
                Log.v("yoie_ota","OtaGetStatusTask onSuccess");
            }
            @Override
            public void onFailure() {
                Log.v("yoie_ota","OtaGetStatusTask onFailure");
            }
        }).execute(1);
        new OtaGetDownloadInfoTask(null, new AsyncGatewayAccessResponder<OtaGetDownloadInfo>() {
            @Override
            public void onSuccess(OtaGetDownloadInfo result) {
                mUpdateBSPInfo = result;
                Log.v("yoie_ota","OtaGetDownloadInfoTask onSuccess");
                CheckForceUpdate();
            }
            @Override
            public void onFailure() {
                Log.v("yoie_ota","OtaGetDownloadInfoTask onFailure");
            }
        }).execute(1);
    }

    private void ChangeOtaUpdateLayout() {

            /* Get BSP Info Confirm */
            Log.v("yoie_ota","changeLayout");
            // Once the check has finished, a missing status or missing download info starts
            // another full round of requests; the next download-info success calls back into this
            // method. Before the check finishes, only a missing status stops the redraw.
            if (( mCurBSPInfo == null || mUpdateBSPInfo == null) && mCheckUpdateDone) {
                otaGetStatusTask();
                return;
            }
            if (mCurBSPInfo == null) {
                return;
            }
            // A gateway still waiting to download gets the download command, the one-second
            // polling timer and a fresh status round; polling redraws the layout once the state
            // becomes ready.
            if (mCurBSPInfo.getStateValue() == OTA_STATE_READY_TO_DOWNLOAD_FOR_OLD_GATEWAY_FLOW) {

                Log.v("yoie_ota", "OTA_STATE_READY_TO_DOWNLOAD_FOR_OLD_GATEWAY_FLOW");
                otaDoDownload();
                pollingOtaState();
                otaGetStatusTask();

            } else if( mCurBSPInfo.getPercentValue() == 99){
                Toast.makeText(mActivity, R.string.ota_new_flow_for_99_fail,Toast.LENGTH_SHORT).show();
            } else if (mCurBSPInfo.getStateValue() == OTA_STATE_READY_TO_UPDATE) {
                Log.v("yoie_ota", "OTA_STATE_READY_TO_UPDATE");

                mOtaCheckButton.setVisibility(View.VISIBLE);

                if( mUpdateBSPInfo != null) {
                    mUpdateVersion.setVisibility(View.VISIBLE);
                    mUpdateVersion.setText(mUpdateBSPInfo.version);
                }else{
                    mUpdateVersion.setVisibility(View.INVISIBLE);
                }
                if( mUpdateBSPInfo != null && !"".equals(mUpdateBSPInfo.description)) {
                    mReleaseDetail.setText(mUpdateBSPInfo.description);
                    mReleaseDetail.setGravity(Gravity.LEFT);
                }else{
                    mReleaseDetail.setText("");
                    mReleaseDetail.setGravity(Gravity.CENTER);
                }

            } else if (mCurBSPInfo.getStateValue() == OTA_STATE_NO_NEED_TO_UPDATE) {
                Log.v("yoie_ota", "OTA_STATE_NO_NEED_TO_UPDATE");

                mReleaseTag.setVisibility(View.INVISIBLE);
                mOtaCheckButton.setVisibility(View.INVISIBLE);
                mUpdateVersion.setVisibility(View.INVISIBLE);

                mReleaseDetail.setGravity(Gravity.CENTER);//constrain GUI
                mReleaseDetail.setText(R.string.no_version_to_update);
                mReleaseDetail.setTextSize(20);

            }

        // Reached only with a non-null mCurBSPInfo, because of the early return above.
        if(mUpdateBSPInfo != null && mCurBSPInfo.getStateValue() != OTA_STATE_NO_NEED_TO_UPDATE){
            mReleaseTag.setVisibility(View.VISIBLE);
        }
        String bspVersion = mCurBSPInfo.getBuildnumber();
        // Example: "HG100_a_b_c_release-keys" becomes "a_b_c_", split gives ["a","b","c"] because
        // trailing empty strings are dropped, and "c" is shown. The build number needs at least
        // three underscore-separated parts after both removals.
        bspVersion = bspVersion.replaceAll("HG100_", "");
        bspVersion = bspVersion.replaceAll("release-keys","");
        String[] versionArray = bspVersion.split("_");
        mGatewayCurVersion.setText(versionArray[2]);
    }

    /**
     * Returns the fourth underscore-separated field when there are at least six fields, e.g.
     * "a_b_c_d_e_f" gives "d"; shorter input gives "".
     */
    private String parseBSPVersionNumber(String version) {
        String[] versionArray = version.split("_");
        if(versionArray.length >= 6){
            return versionArray[3];
        } else {
            return "";
        }
    }

    private void otaDoUpdate(boolean isUpdate){
        // Once the gateway accepts the update command, UpdateGatewayTask takes over with the timed
        // progress dialog.
        new OtaUpdateControlTask(mActivity, new AsyncGatewayControlResponder() {
            @Override
            public void onSuccess() {
                new UpdateGatewayTask(OtaActivity.this).execute();
            }
        }).execute(true);
    }

    private void otaDoDownload() {
        // The success callback does nothing; download progress is followed by pollingOtaState
        // instead.
        new OtaDownloadControlTask(mActivity, new AsyncGatewayControlResponder() {
            @Override
            public void onSuccess() {
            }
        }).execute(true);
    }

    private void pollingOtaState() {
        // The counter is reset and any earlier timer is cancelled, so only one download poll runs
        // at a time.
        mWaitForDownloadHangCount = 0;
        Timer previousTimer = mPollingTimer;
        if (previousTimer != null) {
            previousTimer.cancel();
        }
        mPollingTimer = new java.util.Timer();
        mPollingTimer.schedule(
                new java.util.TimerTask() {
                    @Override
                    public void run() {

                        // Sixty ticks that saw 99 percent, about a minute at one tick per second
                        // plus call time, are taken as a stalled download, and polling stops.
                        if( mWaitForDownloadHangCount == 60 ){
                            // Toasts must be shown from the UI thread
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mActivity, R.string.ota_download_failed_at_99,Toast.LENGTH_SHORT).show();
                                }
                            });
                            if (mPollingTimer != null) {
                                mPollingTimer.cancel();
                                mPollingTimer.purge();
                                mPollingTimer = null;
                            }
                        } else if (mCurBSPInfo != null && mCurBSPInfo.getStateValue() == OTA_STATE_READY_TO_UPDATE) {

                            // View updates and dialog dismissal are posted to the UI thread
                            // because this run method executes on the Timer's own thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ChangeOtaUpdateLayout();
                                    ZenDialogHelp.DestroyProgressDialog(mDlgProgres);

                                    if (mPollingTimer != null) {
                                        mPollingTimer.cancel();
                                        mPollingTimer.purge();
                                        mPollingTimer = null;
                                    }
                                }
                            });
                        } else {

                            // The status is fetched on the timer thread and written to the shared
                            // field, where this branch and WaitForUpdate's loop read it.
                            mCurBSPInfo = AccountManager.getInstance().getGateway().otaGetStatusWait(mActivity);
                            if( mCurBSPInfo != null && mCurBSPInfo.getPercentValue() == 99  ) {
                                mWaitForDownloadHangCount++;
                            }
                        }

                    }
                },
                2000,
                1 * 1000
        );
    }

    private void pollingOtaState_ForOldFlow() {
        //old GUI's flow
        mPollingTimerForOldFlow = new Timer();
        // First run after 10 s, then every 5 s; each run starts a status task whose callbacks only
        // log the state.
        mPollingTimerForOldFlow.schedule(
                new TimerTask(){
                    @Override
                    public void run() {
                        Log.v("yoie_ota","old flow start");
                        new OtaGetStatusTask(mActivity, new AsyncGatewayAccessResponder<OtaStatusInfo>() {
                            @Override
                            public void onSuccess(OtaStatusInfo result) {
                                Log.v("yoie_ota","old flow onSuccess state = " + result.getState());
                            }
                            @Override
                            public void onFailure() {
                                Log.v("yoie_ota","OtaGetStatusTask onFailure");
                            }
                        }).execute(1);

                    }
                },
                10000,
                5 * 1000
        );
    }

    /**
     * Runs a forced update: shows a non-cancellable wait dialog, waits until the status reaches
     * OTA_STATE_READY_TO_UPDATE or 180000 ms (three minutes) pass, then starts the update or
     * reports failure.
     */
    private static class WaitForUpdate extends AsyncTask<String, String, String> {

        private final WeakReference<OtaActivity> mWeakActivity;

        public WaitForUpdate(OtaActivity otaActivity) {
            mWeakActivity = new WeakReference<OtaActivity>(otaActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final OtaActivity otaActivity = mWeakActivity.get();
            if (otaActivity == null) {
                return;
            }

            otaActivity.mProgressDlg = new ProgressDialog(otaActivity);
            otaActivity.mProgressDlg.setMessage(otaActivity.getString(R.string.Please_wait));
            otaActivity.mProgressDlg.setCancelable(false);
            otaActivity.mProgressDlg.show();
        }

        @Override
        protected String doInBackground(String... args) {

            final OtaActivity otaActivity = mWeakActivity.get();
            if (otaActivity == null) {
                return null;
            }

            long timeStart = System.currentTimeMillis();
            OtaStatusInfo status;
            // The loop keeps re-reading the volatile field, which the polling timer updates, until
            // it holds a ready status or the time limit is exceeded.
            while ((status = otaActivity.mCurBSPInfo) == null || status.getStateValue() != OTA_STATE_READY_TO_UPDATE) {
                long timeSpent = System.currentTimeMillis() - timeStart;

                if(timeSpent > 180000) {
                    otaActivity.mProgressDlg.dismiss();
                    return null;
                }
            }
            otaActivity.mProgressDlg.dismiss();
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            final OtaActivity otaActivity = mWeakActivity.get();
            if (otaActivity == null) {
                return;
            }

            // On timeout the same dialog is reused to show the failure message and can be
            // cancelled. Otherwise the update starts exactly as a button press would.
            if( otaActivity.mCurBSPInfo == null || otaActivity.mCurBSPInfo.getStateValue() != OTA_STATE_READY_TO_UPDATE){
                otaActivity.mProgressDlg.setMessage(otaActivity.getString(R.string.ota_fail_download));
                otaActivity.mProgressDlg.setCancelable(true);
                otaActivity.mProgressDlg.show();
            }else {
                RemoteDatastore.get().setIsFotaUpdating(true);
                otaActivity.otaDoUpdate(true);
            }
        }
    }

    /**
     * Shows a timed progress bar while the gateway installs firmware, then refreshes the status
     * and layout and reports completion.
     */
    private static class UpdateGatewayTask extends AsyncTask<String, String, String> {

        private final WeakReference<OtaActivity> mWeakActivity;

        public UpdateGatewayTask(OtaActivity otaActivity) {
            mWeakActivity = new WeakReference<OtaActivity>(otaActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            final OtaActivity otaActivity = mWeakActivity.get();
            if (otaActivity == null) {
                return;
            }

            // Ready is cleared and hanging set before the dialog shows, so a broadcast from an
            // earlier run cannot end this one.
            otaActivity.mIsUpdateReady = false;
            otaActivity.mUpdateDlgHanging = true;
            otaActivity.mProgressDlg = new ProgressDialog(otaActivity);
            otaActivity.mProgressDlg.setMessage(otaActivity.getString(R.string.updating));
            otaActivity.mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            otaActivity.mProgressDlg.setCancelable(false);
            otaActivity.mProgressDlg.show();
        }

        @Override
        protected String doInBackground(String... args) {

            final OtaActivity otaActivity = mWeakActivity.get();
            if (otaActivity == null) {
                return null;
            }

            int progress = 0;
            while(progress < 100) {
                try {
                    Thread.sleep(2000);

                    // Progress goes 0 to 10 after 2 s, then rises by 2 every 3.5 s: 40 steps take
                    // it to 90 after about 142 s. At 90 the loop checks every 2 s for the gateway
                    // to report back.
                    if( progress != 90 ){
                        if( progress == 0 ) {
                            progress += 10;
                        } else {
                            Thread.sleep(1500);
                            progress += 2;
                        }
                        publishProgress("" + progress);
                    } else if (otaActivity.mIsUpdateReady) {//Wait for gateway reboot event
                        break;
                    } else {
                        // From here on the receiver may set mIsUpdateReady; the next 2 s check
                        // then leaves the loop.
                        otaActivity.mUpdateDlgHanging = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

            final OtaActivity otaActivity = mWeakActivity.get();
            if (otaActivity == null) {
                return;
            }

            // Runs on the UI thread with the value published by doInBackground, parsed back from
            // its string form.
            otaActivity.mProgressDlg.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {


            final OtaActivity otaActivity = mWeakActivity.get();
            if (otaActivity == null) {
                return;
            }

            // The layout below is drawn from the values already held; the new status arrives
            // later, and the download-info callback redraws it again.
            otaActivity.otaGetStatusTask();
            otaActivity.mProgressDlg.dismiss();//Hide the processing dialog
            otaActivity.mMustUpdate = false;//reset to default
            otaActivity.ChangeOtaUpdateLayout();
            Toast.makeText(otaActivity, otaActivity.getString(R.string.update_complete), Toast.LENGTH_SHORT).show();
        }
    }


    public class ConnectivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = intent.getBooleanExtra("IsGatewayConnect", false);
            // Acts only while a progress dialog is showing and UpdateGatewayTask has reached its
            // 90% wait; any other broadcast is ignored.
            if (mProgressDlg != null && mProgressDlg.isShowing() && !mUpdateDlgHanging) {

                if (connected == true) {
                    mIsUpdateReady = true;
                    RemoteDatastore.get().setIsFotaUpdating(false);
                }
            }
        }
    }
}
