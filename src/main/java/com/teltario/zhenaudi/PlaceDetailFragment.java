/*
 * Shows one smart-home place, chosen by the "place_id" argument, as a four-row list (name,
 * privacy, device count, date) with a photo button above it, and lets the user rename the place,
 * change its privacy, replace its photo or remove it. initData builds the rows once, and refreshUI
 * fills them by position: first from the cached RemoteDatastore, then again after a background
 * RefreshTask syncs with the remote. Each edit runs a task with an AsyncGatewayControlResponder,
 * and the row changes only in onSuccess. A receiver registered in onCreate closes the shared
 * progress dialog when a sync-action intent arrives.
 */
package com.teltario.zhenaudi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.teltario.zhenaudi.adapter.GeneralAdapter;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.component.ZenDialog;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.RemovePlaceTask;
import com.teltario.zhenaudi.task.UpdatePlaceNameTask;
import com.teltario.zhenaudi.task.UpdatePlacePhotoTask;
import com.teltario.zhenaudi.task.UpdatePlacePrivacyTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PlaceDetailFragment extends BaseFragment {

    private static final String  LOG_TAG              = PlaceDetailFragment.class.getSimpleName();
    public static final int PLACE_NAME_ID = 1001;
    public static final int PLACE_PRIVACY_ID = 1002;
    public static final int PLACE_DATE_ID = 1003;
    /**
     * Holds the same value as PLACE_DATE_ID, so a row with this id cannot be told apart from a
     * date row.
     */
    public static final int PLACE_CONNECTED_DEVICE_ID = 1003;


    private ListView mPlaceInformation;
    private ImageButton imageDevice;
    private Activity mActivity;
    /**
     * Stays -1 when the argument is missing. A value of 0 marks the home place, which gets
     * read-only rows and no item click handling.
     */
    private int mPlaceId = -1;
    /**
     * Non-null only while a refresh is running. onRefresh uses it to start at most one task at a
     * time, and the task sets it back to null when it finishes or is cancelled.
     */
    private RefreshTask mRefreshTask = null;
    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * One dialog instance is shared by the refresh task, the remove flow and the broadcast
     * receiver, so any of them can close a dialog that another one opened.
     */
    ProgressDialog mDlgProgress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // With no arguments bundle, getArguments returns null and this line throws, so the
        // fragment must be created with a bundle.
        mPlaceId = data.getInt("place_id", -1);
        myBroadcastReceiver = new MyBroadcastReceiver();
        // The action string is the same one syncRemote puts on the service intent. It must stay in
        // step with whatever the service broadcasts when it is done, or the progress dialog is
        // never closed.
        IntentFilter veIntentFilter  = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        veIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on the activity, so the matching unregisterReceiver in onDestroy must use the
        // same activity.
        getActivity().registerReceiver(myBroadcastReceiver, veIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_detail, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because initData sets the adapter on the ListView found there
        // and intiListener attaches handlers to both views.
        initView();
        initData();
        intiListener();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling makes the task run onCancelled instead of onPostExecute. That path closes the
        // dialog and clears mRefreshTask, so a later onRefresh can start a new task.
        if (mRefreshTask != null)
            mRefreshTask.cancel(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRefreshTask != null)
            mRefreshTask.cancel(true);
    }

    private void initView() {
        mActivity = getActivity();
        mDlgProgress = new ProgressDialog(getActivity());
        // Views are looked up through the activity, not the fragment's own view. This works only
        // because the fragment layout is attached to the activity before onActivityCreated.
        mPlaceInformation = (ListView) mActivity.findViewById(R.id.place_information);
        imageDevice = (ImageButton) mActivity.findViewById(R.id.img_device_type);
    }

    private void initData() {

        SmartHomePlace place = RemoteDatastore.get().getPlacesById(mPlaceId);
        Resources r = getResources();
        // Only id 0 is treated as the home place. Any other id, including -1, gets editable rows.
        boolean isHomePlace = (mPlaceId == 0) ? true : false;
        // The order of adds matters: refreshUI and the edit handlers address rows by index (0
        // name, 1 privacy, 2 device count, 3 date).
        mItems = new ArrayList<>();
        if (!isHomePlace) {
            // The Arrow operator marks the two rows that the item click listener edits. The
            // home-place branch uses None for the same rows because no listener is attached.
            mItems.add(new GeneralItem(PLACE_NAME_ID,    r.getString(R.string.name), GeneralItem.OperatorType.Arrow));
            mItems.add(new GeneralItem(PLACE_PRIVACY_ID, r.getString(R.string.privacy), GeneralItem.OperatorType.Arrow));
        } else {
            mItems.add(new GeneralItem(PLACE_NAME_ID, r.getString(R.string.name), GeneralItem.OperatorType.None));
            mItems.add(new GeneralItem(PLACE_PRIVACY_ID, r.getString(R.string.privacy), GeneralItem.OperatorType.None));
        }
        mItems.add(new GeneralItem(PLACE_DATE_ID, r.getString(R.string.number_of_devices), GeneralItem.OperatorType.None));
        mItems.add(new GeneralItem(PLACE_DATE_ID, r.getString(R.string.date), GeneralItem.OperatorType.None));

        m_adpater = new GeneralAdapter (getActivity(), mItems);
        mPlaceInformation.setAdapter(m_adpater);

        // With no cached place, the rows stay without messages until a refresh returns one.
        if (place == null)
            return;
        
        refreshUI(place);
    }

    private void refreshUI(SmartHomePlace place) {
        Date addTime = place.getAddedTime();
        // Gives a four-digit year, two-digit month and two-digit day joined by slashes. Locale.US
        // keeps the digits Western Arabic whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        String data = format.format(addTime);
        Resources r = getResources();
        Bitmap bitmap = place.getLargeIcon(mActivity);

        // With no large icon, the button keeps whatever image it already shows.
        if (bitmap != null) {
            setPlacePhoto(bitmap);
        }
        mItems.get(0).message = place.getName(mActivity);
        // The privacy row stores the localized label, not a boolean. changePrivacy later compares
        // against the same public_place string to work out the current state.
        mItems.get(1).message = place.isPublic() ? r.getString(R.string.public_place) : r.getString(R.string.private_place);
        mItems.get(2).message = String.valueOf(place.getDeviceCount());
        mItems.get(3).message = data;
        m_adpater.notifyDataSetChanged();
    }

    private void intiListener() {
        boolean isHomePlace = (mPlaceId == 0) ? true : false;
        if (!isHomePlace) {
            mPlaceInformation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dispatches on the row id reported by the adapter. Any id other than the name
                    // and privacy ids falls through with no action, so the count and date rows are
                    // read-only.
                    switch ((int) id) {
                        case PLACE_NAME_ID:
                            changeName();
                            break;
                        case PLACE_PRIVACY_ID:
                            changePrivacy();
                            break;
                    }
                }
            });
        }

        // The photo button is wired for every place, including the home place.
        imageDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImage();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request sent from openImage.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.requestPhotoWithPlaceIcon(this);
                }
                return;
            }
        }
    }

    private void openImage() {
        // If the permission is missing, the photo picker opens only after the user grants it,
        // through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            PhotoUtils.requestPhotoWithPlaceIcon(this);
        }
    }

    private void changeName() {
        final EditText edit = new EditText(getActivity());
        edit.setText(mItems.get(0).message);
        // Puts the cursor after the last character so the user can keep typing at the end.
        edit.setSelection(edit.length());

        edit.setFilters(mFilter.getFilter());

        ZenDialogHelp.showEditDialog(getActivity(),
                getString(R.string.Change_device_name),
                edit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name closes the dialog with no task and no change.
                        if (edit.getText().toString().isEmpty())
                            return;

                        // Captured as final so the responder can write the same text into row 0
                        // and the activity title once the gateway accepts it.
                        final String np = edit.getText().toString();

                        AsyncGatewayControlResponder resp = new AsyncGatewayControlResponder()
                        {
                            @Override
                            public void onSuccess()
                            {
                                mItems.get(0).message = np;
                                m_adpater.notifyDataSetChanged();
                                // Keeps the screen title in step with the new name.
                                getActivity().setTitle(np);
                            }

                            @Override
                            public void onFailure()
                            {
                                Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                                Log.d("UpdatePlaceNameTask", "UpdatePlaceNameTask fail");
                            }
                        };

                        new UpdatePlaceNameTask(getActivity(), resp)
                                .execute(new UpdatePlaceNameTask.PlaceNameInfo(mPlaceId, np));
                    }
                });
    }

    /**
     * The preview was already placed on the button by onActivityResult. This sends the bitmap to
     * the gateway and, when that succeeds, shows the icon that the datastore now returns.
     */
    private void changePhoto(final Bitmap bitmap) {
        AsyncGatewayControlResponder resp = new AsyncGatewayControlResponder()
        {

            @Override
            public void onSuccess() {
                SmartHomePlace defaultPlace = RemoteDatastore.get().getPlacesById(mPlaceId);
                // Reads the place again instead of reusing the bitmap, so the button shows
                // whatever the datastore kept after the update. This line throws if the place is
                // no longer cached.
                setPlacePhoto(defaultPlace.getLargeIcon(getActivity()));
            }

            @Override
            public void onFailure() {
                Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                Log.d("UpdatePlacePhotoTask", "UpdatePlacePhotoTask fail");
            }
        };
        new UpdatePlacePhotoTask(mActivity, resp)
                .execute(new UpdatePlacePhotoTask.PhotoInfo(mPlaceId, bitmap));
    }
    private void changePrivacy() {
        final ZenDialog dialogChangePrivacy = new ZenDialog(mActivity);
        dialogChangePrivacy.setLayout(R.layout.change_place_layout);
        // The dialog is shown before the lookups below, so its content view exists when
        // findViewById runs.
        dialogChangePrivacy.show();

        Button btnOk = (Button) dialogChangePrivacy.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) dialogChangePrivacy.findViewById(R.id.btn_cancel);
        final RadioButton rbPublic = (RadioButton)dialogChangePrivacy.findViewById(R.id.rb_public);
        final RadioButton rbPrivate = (RadioButton)dialogChangePrivacy.findViewById(R.id.rb_private);

        final Resources r = getResources();

        // Compares the row label with the public string. Any other text, including an empty row,
        // preselects Private.
        if (mItems.get(1).message.equals(r.getString(R.string.public_place))) {
            rbPublic.setChecked(true);
        } else {
            rbPrivate.setChecked(true);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChangePrivacy.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChangePrivacy.dismiss();
                AsyncGatewayControlResponder resp = new AsyncGatewayControlResponder()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Reads the radio state at the moment the gateway answers, not at the
                        // moment OK was tapped.
                        if (rbPublic.isChecked()) {
                            mItems.get(1).message = r.getString(R.string.public_place);
                        } else {
                            mItems.get(1).message = r.getString(R.string.private_place);
                        }
                        m_adpater.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure()
                    {
                        Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                        Log.d("UpdatePlacePrivacyTask", "UpdatePlacePrivacyTask fail");
                    }
                };
                // Sends the id and true for public, false for private.
                new UpdatePlacePrivacyTask(getActivity(), resp)
                        .execute(new UpdatePlacePrivacyTask.PlacePrivacyInfo(mPlaceId, rbPublic.isChecked()));
            }
        });

    }

    @Override
    public void onRemove(View view) {
        final SmartHomePlace place = RemoteDatastore.get().getPlacesById(mPlaceId);
        ZenDialogHelp.showConfirmDialog(mActivity,
                mActivity.getString(R.string.Delete),
                mActivity.getString(R.string.Remove) + (place != null ? " " + place.getName(mActivity) : "") + "?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only onSuccess is overridden here, so a failed removal has no handling
                        // in this responder.
                        AsyncGatewayControlResponder resp = new AsyncGatewayControlResponder()
                        {
                            @Override
                            public void onSuccess()
                            {
                                // Shows the progress dialog before the sync starts and the
                                // activity finishes. The receiver closes it when the sync
                                // broadcast arrives, as long as this fragment has not yet been
                                // destroyed and unregistered.
                                ZenDialogHelp.showProgressDialog(getActivity(), mDlgProgress, R.string.Please_wait);
                                syncRemote();
                                mActivity.finish();
                            }
                        };
                        new RemovePlaceTask(getActivity(), resp).execute(mPlaceId);
                    }
                });
    }

    final private void syncRemote() {
        Intent msgIntent = new Intent();
        // Uses the same action string that the receiver in onCreate filters on.
        msgIntent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        msgIntent.setClass(m_activity, DatastoreService.class);
        m_activity.startService(msgIntent);
    }

    @Override
    public void onRefresh(View view) {
        // A tap while a refresh is still running is ignored.
        if (mRefreshTask == null) {
            mRefreshTask = new RefreshTask(this, true);
            mRefreshTask.execute(mPlaceId);
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)   {
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }
    }

    /**
     * Static and holding only a weak reference, so a running task does not keep the fragment
     * alive. Every callback checks for a collected fragment and returns early if it is gone.
     */
    private static class RefreshTask extends AsyncTask<Integer, Integer, SmartHomePlace> {

        private final WeakReference<PlaceDetailFragment> mWeakFragment;
        boolean mbShowProgressbar = false;

        RefreshTask(PlaceDetailFragment fragment, boolean bShowProgressbar) {
            mWeakFragment = new WeakReference<>(fragment);
            mbShowProgressbar = bShowProgressbar;
        }

        @Override
        protected void onPreExecute() {
            PlaceDetailFragment fragment = mWeakFragment.get();
            if (fragment == null)
                return;

            if (mbShowProgressbar) {
                ZenDialogHelp.showProgressDialog(fragment.getActivity(), fragment.mDlgProgress,
                        R.string.Please_wait);
            }
        }

        @Override
        protected SmartHomePlace doInBackground(Integer... params) {
            // Catches a cancel that arrived before the background work started.
            if (isCancelled()) {
                return null;
            }

            PlaceDetailFragment fragment = mWeakFragment.get();
            if (fragment == null)
                return null;

            Log.e(LOG_TAG, "Start AsyncTask");

            RemoteDatastore datastore = RemoteDatastore.get();
            // Refreshes the datastore from the remote in this background thread, then returns the
            // updated place, or null if the id is no longer present.
            datastore.syncReomte(fragment.mActivity, false);
            // params[0] is the place id passed to execute by onRefresh.
            return datastore.getPlacesById(params[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            PlaceDetailFragment fragment = mWeakFragment.get();
            if (fragment == null)
                return;

            if (mbShowProgressbar) {
                ZenDialogHelp.DestroyProgressDialog(fragment.mDlgProgress);
            }

            fragment.mRefreshTask = null;
        }

        @Override
        protected void onPostExecute(SmartHomePlace result) {
            PlaceDetailFragment fragment = mWeakFragment.get();
            if (fragment == null)
                return;

            // A null result leaves the current rows as they are. The dialog is still closed and
            // the slot cleared below.
            if (result != null) {
                fragment.refreshUI(result);
            }
            
            if (mbShowProgressbar) {
                ZenDialogHelp.DestroyProgressDialog(fragment.mDlgProgress);
            }

            fragment.mRefreshTask = null;
        }
    }

    ArrayList<GeneralItem> mItems;
    GeneralAdapter m_adpater;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)  {
        // PhotoUtils decides whether the result belongs to its picker request. A null bitmap means
        // there is nothing to apply.
        final Bitmap bitmap = PhotoUtils.handleReturnedPhoto(this, requestCode, resultCode, data);
        if (bitmap == null) {
            return;
        }
        // Shows a circle-framed preview at once, before the user confirms in the dialog below.
        imageDevice.setImageBitmap(PhotoUtils.makeCircleFrame(bitmap, mActivity, HG100Define.ICON_TYPE.Large));

        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(getString(R.string.Change_Photo));
        dialog.setMessage(getString(R.string.What_do_you_want));
        dialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()    {
            @Override
            public void onClick(DialogInterface dialog, int which)  {
                changePhoto(bitmap);
            }
        });
        dialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel puts back the stored large icon, undoing the preview. This line throws if
                // the place is no longer cached.
                SmartHomePlace defaultPlace = RemoteDatastore.get().getPlacesById(mPlaceId);
                setPlacePhoto(defaultPlace.getLargeIcon(mActivity));
            }
        });
        dialog.show();
    }

    public String saveBitmap(Bitmap bitmap) {
        // Always the same file name in the app's private files directory, so each call overwrites
        // the previous image.
        String filePath = new ContextWrapper(mActivity).getFilesDir() + File.separator + "tempo.jpg";

        File savefile = new File(filePath);
        File filecacheDir = new File(savefile.getParent());

        if(bitmap != null ) {
            try
            {
                // make the directory
                if (savefile.getParent() != null
                        && !filecacheDir.isDirectory()) {
                    filecacheDir.mkdirs();
                }

                FileOutputStream out = new FileOutputStream(filePath);
                // JPEG at quality 90. The path is returned only after the stream has been closed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                return filePath;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(
                    "SAVE_BITMAP", "savePicture image parsing error");
        }
        return null;
    }

    private void setPlacePhoto(Bitmap bitmap) {
        // Wrapping the bitmap with the app Resources lets the drawable scale for the screen
        // density.
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        imageDevice.setImageDrawable(drawable);
    }
}
