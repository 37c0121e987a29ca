/*
 * Lets the user choose which of the account's devices belong to one place, mPlaceId, taken from
 * the place_id argument. The device list is loaded through DBCtrlGetDevicesTask, filtered by
 * makeMoveDeviceResult and shown as checkable rows. The activity's bar is turned into Cancel and
 * OK buttons: Cancel only leaves, while OK runs Move inside UpdateDevicesPlaceTask to send each
 * changed device's place to the remote store and leaves on success. Both buttons restore the
 * back-button bar titled with the place name. Create the fragment with newInstance so the leave
 * callback is set.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.ListMoveDeviceAdapter;
import com.teltario.zhenaudi.adapter.MoveDeviceResult;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MoveDeviceFragment extends BaseFragment {
    private static final String LOG_TAG = "MoveDeviceFragment";
    private BaseActivity mActivity;
    private int mPlaceId;
    private ListView mDeviceListView;
    private ListMoveDeviceAdapter mListDeviceAdapter = null;
    /**
     * Callback that takes the user away from this screen; only newInstance sets it, so a fragment
     * made with the plain constructor never leaves on its own.
     */
    private LeaveFragment mOnLeave;
    /**
     * Non-null while a refresh is running; refresh starts a new one only when this is null, and
     * the task clears it when it finishes or is cancelled.
     */
    private RefreshTask mRefreshTask = null;
    ProgressDialog mDlgProgress = null;

    /**
     * Use this factory: mOnLeave is set only here, and both bar buttons call it when it is set.
     */
    public static MoveDeviceFragment newInstance(LeaveFragment onLeave) {
        MoveDeviceFragment moveDeviceFragment = new MoveDeviceFragment();
        moveDeviceFragment.mOnLeave = onLeave;
        return moveDeviceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_place_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is missing, and mPlaceId also stays 0 when there are
            // no arguments, so in both cases place 0 is edited.
            mPlaceId = bundle.getInt("place_id");
        }
        initView();

        initData();
        intiListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mRefreshTask != null) {
            // Cancelling in both onStop and onDetach stops a late result from touching a detached
            // fragment; cancelling a finished task has no effect.
            mRefreshTask.cancel(true);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mRefreshTask != null) {
            mRefreshTask.cancel(true);
        }
    }


    private void initView(){
        mActivity = (BaseActivity)getActivity();
        mDlgProgress = new ProgressDialog(getActivity());
        mDeviceListView = (ListView) mActivity.findViewById(R.id.place_list_view);
        // These bar changes replace the activity's buttons until one of the two listeners below
        // sets the back-button layout again.
        mActivity.setBarButton(new BaseActivity.BarButton[]{BaseActivity.BarButton.LEFT_BUTTON, BaseActivity.BarButton.RIGHT_BUTTON});
        mActivity.setLeftButtonCaption(getString(R.string.Cancel));
        mActivity.setRightButtonCaption(getString(R.string.OK));
    }

    private void initData(){
        ArrayList<MoveDeviceResult> alAccountDeviceInfo = new ArrayList<>();
        mListDeviceAdapter= new ListMoveDeviceAdapter(mActivity, R.layout.row_move_device, alAccountDeviceInfo);
        // The adapter starts empty and is filled when DBCtrlGetDevicesTask reports success.
        mDeviceListView.setAdapter(mListDeviceAdapter);
        (new DBCtrlGetDevicesTask(mActivity, false, new AsyncGatewayAccessResponder<ArrayList<SmartHomeDevice>>(){

            @Override
            public void onSuccess(ArrayList<SmartHomeDevice> alDevice) {
                mListDeviceAdapter.clear();
                mListDeviceAdapter.addAll(makeMoveDeviceResult(alDevice));
                mListDeviceAdapter.notifyDataSetChanged();
            }
        })).execute(1);
    }

    private void intiListener(){
        mActivity.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnLeave != null) {
                    mOnLeave.execute();
                }
                // The place name is used as the title of the restored back-button bar.
                SmartHomePlace place = RemoteDatastore.get().getPlacesById(mPlaceId);
                mActivity.setBarLayout(BaseActivity.BarMenu.BACK_BUTTON, place.getName(getActivity()));
            }
        }
        );

        final MoveDeviceFragment fragment = this;
        mActivity.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new UpdateDevicesPlaceTask(fragment, getActivity(), true, new AsyncGatewayAccessResponder<Integer>(){

                    @Override
                    public void onSuccess(Integer result) {
                        if (mOnLeave != null) {
                            mOnLeave.execute();
                        }
                    }
                })).execute(1);
                // This runs right after the task is started, so the bar is restored before the
                // move finishes, while leaving waits for onSuccess.
                SmartHomePlace place = RemoteDatastore.get().getPlacesById(mPlaceId);
                mActivity.setBarLayout(BaseActivity.BarMenu.BACK_BUTTON, place.getName(getActivity()));
            }
        });
    }

    // Checked devices go to this place; unchecked devices that were here go to place 0
    public void Move(){

        // Each row is decided on its own; for example, with mPlaceId 5, a checked device goes to
        // 5, an unchecked device now in 5 goes to 0, and an unchecked device in place 3 keeps
        // placeId -1 and is not sent. A checked device already in 5 is still sent.
        for(int i=0; i<mListDeviceAdapter.getCount(); i++){
            MoveDeviceResult deviceInfo = (MoveDeviceResult)mListDeviceAdapter.getItem(i);
            SmartHomeDevice device = deviceInfo.device;

            int placeId = -1;
            int dbPlaceId = device.getPlace().getId();
            if(mListDeviceAdapter.getIsChecked(i)){
                placeId = mPlaceId;
            }
            else if(dbPlaceId == mPlaceId){
                placeId = 0;
            }

            if(placeId >= 0){
                RemoteDatastore.get().updateDevicePlaceToRemoteWait(mActivity, device.getId(), placeId);
            }
        }

    }

    private void refresh() {
        if (mRefreshTask==null) {
            mRefreshTask = new RefreshTask(this);
            mRefreshTask.execute(mPlaceId);
        }
    }

    private ArrayList<MoveDeviceResult> makeMoveDeviceResult(ArrayList<SmartHomeDevice> alDevice){
        ArrayList<MoveDeviceResult> ret = new ArrayList<MoveDeviceResult>();
        for(int i=0; i<alDevice.size(); i++) {
            boolean bIsExist = false;
            // bIsExist marks a device already in this place and is stored with its row.
            if(alDevice.get(i).getPlace().getId() == mPlaceId){
                bIsExist = true;
            }
            // Devices of type 4 are never listed, and when place 0 is being edited, devices
            // already there are left out. For example, for place 0 a device in place 2 is listed
            // and one in place 0 is not, while for place 5 both a device in 5 and one in 2 are
            // listed.
            if((alDevice.get(i).getType() != 4) && (!bIsExist || mPlaceId != 0)){
                ret.add(new MoveDeviceResult(alDevice.get(i), bIsExist));
            }
        }
        return ret;
    }

    public static class UpdateDevicesPlaceTask extends GatewayAccessTask<Integer,Integer> {

        private final WeakReference<MoveDeviceFragment> mWeakFragment;

        public UpdateDevicesPlaceTask(MoveDeviceFragment fragment, Activity activity, boolean showProgress, AsyncGatewayAccessResponder<Integer> responder) {
            super(activity, showProgress, responder);
            this.mWeakFragment = new WeakReference<>(fragment);
        }

        @Override
        protected Integer access(Activity activity, Integer arg) {
            // A weak reference lets the fragment be collected while the task runs; if the fragment
            // is gone, Move is skipped and null is returned.
            final MoveDeviceFragment fragment = this.mWeakFragment.get();
            if (fragment==null) {
                return null;
            }
            fragment.Move();
            return 1;
        }
    }

    public static class DBCtrlGetDevicesTask extends GatewayAccessTask<Integer,ArrayList<SmartHomeDevice>> {

        public DBCtrlGetDevicesTask(Activity activity, boolean showProgress, AsyncGatewayAccessResponder<ArrayList<SmartHomeDevice>> responder) {
            super(activity, showProgress, responder);
        }

        @Override
        protected ArrayList<SmartHomeDevice> access(Activity activity, Integer arg) {
            // Fetches the devices for the signed-in account id; the filtering happens later, in
            // makeMoveDeviceResult.
            ArrayList<SmartHomeDevice> device = RemoteDatastore.get().getMyDevices(AccountManager.getInstance().getId());
            return device;
        }
    }

    /**
     * Reports back through a weak reference so it never keeps the fragment alive, and it clears
     * mRefreshTask when it is cancelled or completes so that refresh can start again.
     */
    private static class RefreshTask extends AsyncTask<Integer, Integer, ArrayList<SmartHomeDevice>> {

        private final WeakReference<MoveDeviceFragment> mWeakFragment;
        RefreshTask(MoveDeviceFragment fragment) {
            this.mWeakFragment = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<SmartHomeDevice> doInBackground(Integer... params) {
            if (isCancelled()) {
                return null;
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            final MoveDeviceFragment fragment = this.mWeakFragment.get();
            if (fragment==null) {
                return;
            }
            fragment.mRefreshTask = null;
        }

        @Override
        protected void onPostExecute(ArrayList<SmartHomeDevice> result) {
            final MoveDeviceFragment fragment = this.mWeakFragment.get();
            if (fragment==null) {
                return;
            }
            if (isCancelled()) {
                fragment.mRefreshTask = null;
                return;
            }

            // A null result leaves the current rows unchanged.
            if (result != null) {
                fragment.mListDeviceAdapter.clear();
                fragment.mListDeviceAdapter.addAll(fragment.makeMoveDeviceResult(result));
                fragment.mListDeviceAdapter.notifyDataSetChanged();
            }
            fragment.mRefreshTask = null;
        }
    }

    /**
     * Callback the host supplies to leave this screen; it runs on Cancel and after a successful
     * move.
     */
    public interface LeaveFragment {
        void execute();
    }

}
