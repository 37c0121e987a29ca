/*
 * Shows the scenes of one place as a list and lets the user run, rename, re-photo, edit, add or
 * delete them. Each change goes to a gateway task. On success the fragment starts DatastoreService
 * with the syncRemote action. The list is rebuilt from RemoteDatastore by updateUI, which runs
 * once when the activity is created and again whenever the service broadcasts that same action;
 * the receiver is registered only between onResume and onPause. isEditMode decides whether a tap
 * on a scene opens its device editor or fires the scene. mSceneId carries the chosen scene across
 * to the photo picker's result.
 */
package com.teltario.zhenaudi;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.zhenaudi.adapter.ListSceneAdapter;
import com.teltario.zhenaudi.adapter.OnMenuItemListener;
import com.teltario.zhenaudi.adapter.OnSensorClickListener;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomeScene;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.NewSceneTask;
import com.teltario.zhenaudi.task.RemoveSceneTask;
import com.teltario.zhenaudi.task.SceneControlTask;
import com.teltario.zhenaudi.task.UpdateSceneNameTask;
import com.teltario.zhenaudi.task.UpdateScenePhotoTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SceneListFragment extends BaseFragment  {
    private static final String LOG_TAG = SceneListFragment.class.getSimpleName();

    private ListView mSceneListView;
    private ListSceneAdapter m_sceneAdapter = null;
    private  LinearLayout mLayoutSceneEmpty;
    private Activity mActivity;

    /**
     * Read from the "place_id" argument in initData; every store query and new scene uses it.
     */
    int  mPlaceId = -1;
    /**
     * Scene that the next photo upload applies to. It is set by scene taps, menu picks and a newly
     * created scene's id, and read later by changePhoto when the picker returns.
     */
    int  mSceneId = -1;
    /**
     * Set by onEdit and cleared by onDone or onCancel; only the scene tap listener reads it.
     */
    boolean  isEditMode = false;
    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * One dialog shared by refresh and removal. ZenDialogHelp shows it, and the sync broadcast
     * receiver dismisses it.
     */
    ProgressDialog  mDlgProgress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once so that onResume and onPause register and unregister the very same
        // instance.
        myBroadcastReceiver = new MyBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a sync on every return to this screen, so scenes changed elsewhere appear once
        // the service broadcasts.
        syncRemote();
        // register BroadcastReceiver to be told when the remote sync has run
        String INTENT_ACTION = "com.teltario.zhenaudi.datastore.DatastoreService.syncRemote";
        // The action must match the one syncRemote puts on its service Intent, or the list never
        // refreshes after a sync.
        IntentFilter intentFilter = new IntentFilter(INTENT_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onPause() {
        // Must mirror the registration in onResume: unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        super.onPause();
        // remember to unregister myBroadcastReceiver
        getActivity().unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Reacts to the service's syncRemote broadcast by redrawing the list from the store and
     * closing the wait dialog, whichever action opened it.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI();
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        }
    }

    @Override
    public void onEdit(View v) {
        isEditMode = true;
    }

    @Override
    public void onDone(View v) {
        isEditMode = false;
    }

    @Override
    public void onCancel(View v) {
        isEditMode =false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_scene_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initView creates the adapter that intiListener attaches to, and initData
        // sets mPlaceId before updateUI queries scenes by it.
        initView();
        initData();
        intiListener();
        updateUI();
    }

    private void initView() {
        mActivity = getActivity();

        mDlgProgress = new ProgressDialog(getActivity());
        mSceneListView = (ListView) mActivity.findViewById(R.id.listScene);
        mLayoutSceneEmpty = (LinearLayout) mActivity.findViewById(R.id.layout_scene_empty);

        // The adapter starts with an empty list; updateUI fills it from the store.
        ArrayList<SmartHomeScene> sensorCards = new ArrayList<SmartHomeScene>();

        m_sceneAdapter = new ListSceneAdapter(mActivity, R.layout.row_scene_card, sensorCards);
        mSceneListView.setAdapter(m_sceneAdapter);
    }

    private void initData(){
        Bundle bd = getArguments();
        // Without a "place_id" argument mPlaceId stays -1, and updateUI then queries scenes for
        // place -1.
        mPlaceId = bd.getInt("place_id", -1);
    }

    private void intiListener(){
        m_sceneAdapter.setOnSceneClickListener(new OnSensorClickListener() {
            @Override
            public void onDeviceDidClick(SmartHomeDevice device) {

            }

            @Override
            public void onSceneDidClick(SmartHomeScene scene) {
                // Stored in both modes, so a later photo pick still targets the last tapped scene.
                mSceneId = scene.getId();
                if (isEditMode) {
                    // Set before opening SceneListDeviceActivity, as on all three paths here that
                    // open it.
                    BaseActivity.setForceKeepTUTKConnection(true);
                    Intent it = new Intent(mActivity, SceneListDeviceActivity.class);
                    it.putExtra("SCENE_ID", mSceneId);
                    it.putExtra("PLACE_ID", scene.getPlaceId());
                    startActivity(it);
                } else {
                    // Fires the scene by its id as a string. The success callback is empty, so the
                    // list is not redrawn after a scene runs.
                    new SceneControlTask(getActivity(), new AsyncGatewayControlResponder() {
                        @Override
                        public void onSuccess() {
                        }

                    }).execute(String.valueOf(mSceneId));
                }
            }

            @Override
            public void onSensorClick(int sceneId) {
                // do nothing
            }
        });

        m_sceneAdapter.setOnMenuItemListener(new OnMenuItemListener() {
            @Override
            public void onMenuItemClick(SmartHomeDevice device, int menuId) {

            }

            @Override
            public void onMenuItemClick(SmartHomeScene scene, int menuId) {
                // Stored before dispatch because openImage leads to changePhoto, which uploads to
                // mSceneId once the picker returns.
                mSceneId = scene.getId();
                // Menu ids other than these four only update mSceneId.
                if (menuId == R.id.sceneMenu_editName) {
                    changeSceneName(scene);
                }
                else if (menuId == R.id.sceneMenu_editPhoto) {
                    openImage();
                }
                else if (menuId == R.id.sceneMenu_editAction) {
                    BaseActivity.setForceKeepTUTKConnection(true);
                    Intent it = new Intent (mActivity, SceneListDeviceActivity.class);
                    it.putExtra("SCENE_ID", mSceneId);
                    it.putExtra("PLACE_ID", scene.getPlaceId());
                    startActivity(it);
                }
                else if (menuId == R.id.sceneMenu_delete) {
                    removeScene(scene);
                }
            }

            @Override
            public void onMenuItemClick(int menuId, int position) {

            }
        });

        // Opens the editor whatever isEditMode is, and passes the fragment's mPlaceId rather than
        // the scene's own place id.
        m_sceneAdapter.setOnSceneImageClickListener(new OnSensorClickListener() {
                    @Override
                    public void onSensorClick(int sceneId) {
                        BaseActivity.setForceKeepTUTKConnection(true);
                        Intent it = new Intent(mActivity, SceneListDeviceActivity.class);
                        it.putExtra("SCENE_ID", sceneId);
                        it.putExtra("PLACE_ID", mPlaceId);
                        startActivity(it);
                    }

            @Override
            public void onDeviceDidClick(SmartHomeDevice device) {

            }

            @Override
            public void onSceneDidClick(SmartHomeScene scene) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the one used by both openImage and addNewSceneToRemote, so a grant
            // from either path opens the scene photo picker.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.requestPhotoWithSceneIcon(this);
                }
                return;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void removeScene(SmartHomeScene scene) {
        // Removes by scene id and place id. On success it starts a sync, shows the wait dialog and
        // redraws at once from the store; the receiver redraws again and closes the dialog when
        // the sync ends.
        new RemoveSceneTask(getActivity(), new AsyncGatewayControlResponder() {
            @Override
            public void onSuccess() {
                syncRemote();
                ZenDialogHelp.showProgressDialog(getActivity(), mDlgProgress, R.string.Please_wait);
                updateUI();
            }
        }).execute(new RemoveSceneTask.SceneInfo(scene.getId(), scene.getPlaceId()));
    }

    private void updateUI() {
        // The whole adapter content is replaced each time, so rows never pile up across syncs.
        ArrayList<SmartHomeScene> allScene = RemoteDatastore.get().getAllScenesByPlaceId(mPlaceId);

        if (mLayoutSceneEmpty != null) {
            // For example, zero scenes shows the empty layout and hides nothing else; one or more
            // scenes hides it.
            mLayoutSceneEmpty.setVisibility(allScene.size() > 0 ? View.GONE : View.VISIBLE);
        }

        m_sceneAdapter.clear();
        m_sceneAdapter.addAll(allScene);
        m_sceneAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdd(View v) {
        // Starts with blank text; showSceneEiditDialog drops an empty name, so no task runs.
        showSceneEiditDialog(R.string.add_new_scene, "", new SceneOperator() {
            @Override
            public void execute(String name) {
                addNewSceneToRemote(name, mPlaceId);
            }
        });
    }

    @Override
    public void onRefresh(View v) {
        // The receiver closes this dialog when the sync broadcast arrives.
        ZenDialogHelp.showProgressDialog(getActivity(), mDlgProgress, R.string.Please_wait);
        syncRemote();
    }

    @Override
    public void onRemove(View v) {
        String title = mActivity.getString(R.string.Delete) + " " + mActivity.getString(R.string.scene);
        // Snapshot of the adapter at the moment the dialog opens. The three arrays share indexes,
        // so values[i] marks scenes[i].
        final int count = m_sceneAdapter.getCount();
        final String entries[] = new String[count];
        final boolean values[] = new boolean[count];
        final SmartHomeScene scenes[] = new SmartHomeScene[count];

        for (int i = 0; i < count; i++) {
            scenes[i] = m_sceneAdapter.getItem(i);
            entries[i] = scenes[i].getName();
        }

        JsCustomDialog.Builder builder = new JsCustomDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMultiChoiceItems(entries, values, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                // Records each toggle; the same array later decides both the confirm text and
                // which scenes are removed.
                values[i] = b;
            }
        });

        builder.setPositiveButton(getActivity().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Show delete message
                String selectedNames = null;
                // Joins the checked names. For example, with A and C checked: " " then " A", then
                // " A, " then " A, C", so the message reads Remove + " A, C" + "?".
                for(int pos=0; pos<values.length; pos++) {
                    if (values[pos]) {
                        selectedNames = (selectedNames != null ? selectedNames + ", " : " ");
                        selectedNames += scenes[pos].getName();
                    }
                }

                // selectedNames stays null when nothing is checked, so OK with no selection just
                // closes without asking.
                if (selectedNames != null) {
                    ZenDialogHelp.showConfirmDialog(mActivity,
                            mActivity.getString(R.string.Delete),
                            mActivity.getString(R.string.Remove) + selectedNames + "?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // One RemoveSceneTask per checked scene; each one starts its
                                    // own sync and redraw on success.
                                    for(int pos=0; pos<values.length; pos++){
                                        if (values[pos]) {
                                            removeScene(scenes[pos]);
                                        }
                                    }
                                }
                            });
                }
            }
        });
        builder.setNegativeButton(
                getActivity().getString(R.string.Cancel),
                null);

        JsCustomDialog dlg = builder.create();
        dlg.show();
    }

    private void replaceFragment(BaseFragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.scene_list_layout, fragment)
                .commit();

        // Gives the child the same "place_id" key that initData reads, plus the current scene id.
        Bundle data = new Bundle();
        data.putInt("place_id", mPlaceId);
        data.putInt("scene_id", mSceneId);
        fragment.setArguments(data);
    }

    /**
     * Shared by adding and renaming. The operator runs only when the text is not empty, and input
     * passes through the base class's mFilter.
     */
    private void showSceneEiditDialog(int titleId, String text, final SceneOperator sceneOperator) {
        final EditText edit = new EditText(mActivity);
        edit.setText(text);
        // Puts the cursor after any preset text, so a rename edits from the end.
        edit.setSelection(edit.length());
        edit.setFilters(mFilter.getFilter());

        ZenDialogHelp.showEditDialog(mActivity, getString(titleId),
                             edit, new DialogInterface.OnClickListener() {

                   public void onClick(DialogInterface dialog, int which) {
                       // Empty text closes the dialog silently; text made only of spaces is not
                       // empty and still goes through.
                       if (edit.getText().toString().isEmpty()) return;

                       String name = edit.getText().toString();

                       sceneOperator.execute(name);
                   }
               });
    }

    private void changeSceneName(final SmartHomeScene scene) {
        showSceneEiditDialog(R.string.Change_scene_name, scene.getName(), new SceneOperator() {
            @Override
            public void execute(String name) {
                // Uses the scene captured when the menu was opened, not mSceneId.
                updateSceneNameToRemote(scene.getId(), name);
            }
        });
    }

    public void updateSceneNameToRemote(int sceneId, String name) {
        new UpdateSceneNameTask(getActivity(), new AsyncGatewayControlResponder() {
            @Override
            public void onSuccess() {
                syncRemote();
            }

            @Override
            public void onFailure() {
                Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                Log.d("UpdateSceneNameTask", "UpdateSceneNameTask fail");
            }
        }).execute(new UpdateSceneNameTask.SceneNameInfo(sceneId, name));
    }

    public void addNewSceneToRemote(String name, int noPlaceId) {
        new NewSceneTask(mActivity, new AsyncGatewayAccessResponder<Integer>() {
            @Override
            public void onSuccess(Integer newSceneId) {
                // Keeps the new id so that the photo picked next is uploaded to the scene just
                // created.
                mSceneId = newSceneId;
                syncRemote();
                // Without storage permission, the picker opens later from
                // onRequestPermissionsResult once it is granted under request code 1.
                if (ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //request permission
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    PhotoUtils.requestPhotoWithSceneIcon(SceneListFragment.this);
                }
            }
        }).execute(new NewSceneTask.SceneInfo(name, noPlaceId));
    }

    private void openImage() {
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //request permission
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            PhotoUtils.requestPhotoWithSceneIcon(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Every activity result goes through PhotoUtils; only a non-null bitmap leads to an
        // upload.
        Bitmap icon = PhotoUtils.handleReturnedPhoto_temp_sol(this, requestCode, resultCode, imageReturnedIntent);
        if (icon != null) {
            changePhoto(icon);
        }
    }

    private void changePhoto(Bitmap bmp) {
        // Uploads to whatever mSceneId holds when the result arrives; success syncs and failure
        // shows a toast.
        new UpdateScenePhotoTask(mActivity, new AsyncGatewayControlResponder() {
            @Override
            public void onSuccess() {
                syncRemote();
            }

            @Override
            public void onFailure() {
                Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT).show();
                Log.d("UpdateScenePhotoTask", "UpdateScenePhotoTask fail");
            }
        }).execute(new UpdateScenePhotoTask.PhotoInfo(mSceneId, bmp));
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to a fixed file in the app's files directory,
     * overwriting any earlier one. Returns the path, or null when the bitmap is null or writing
     * throws.
     */
    public String saveBitmap(Bitmap bitmap) {
        String strPath = new File(mActivity.getFilesDir(), "tempo.jpg").getPath();

        File tempFile = new File(strPath);
        File dir = new File(tempFile.getParent());
        FileOutputStream out;

        try {
            if (bitmap != null) {
                if (tempFile.getParent() != null && !dir.isDirectory()) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(strPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } else {
                Log.i("SAVE_BITMAP", "savePicture image parsing error");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return strPath;
    }

    private void syncRemote(){
        // Explicit service Intent; its action string is the one the receiver's filter listens for.
        Intent intent = new Intent();
        intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        intent.setClass(m_activity, DatastoreService.class);
        m_activity.startService(intent);
    }

     /**
      * Callback that the edit dialog hands the entered, non-empty name to.
      */
     interface SceneOperator {
        public void execute(String name);
    }
}
