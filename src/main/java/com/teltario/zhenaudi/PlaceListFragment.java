/*
 * Shows the user's places in a list, loaded off the UI thread by DBCtrlGetPlacesTask, and lets
 * each place be opened, renamed, given a new photo, switched between public and private, or
 * deleted through row menu actions and dialogs. Each edit runs its own task and, on success, calls
 * refreshUI, which reloads the whole list from RemoteDatastore and replaces the adapter contents.
 * A manual refresh shows a progress dialog and starts DatastoreService. The receiver, registered
 * from onResume to onPause, reloads the list and closes that dialog when a broadcast with the same
 * action arrives. A photo change takes two steps: requestPhoto remembers the place id and an
 * optional follow-up, and onActivityResult uploads the returned bitmap.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.zhenaudi.adapter.ListPlaceAdapter;
import com.teltario.zhenaudi.adapter.OnMenuItemListener;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.teltario.zhenaudi.task.NewPlaceTask;
import com.teltario.zhenaudi.task.RemovePlaceTask;
import com.teltario.zhenaudi.task.UpdatePlaceNameTask;
import com.teltario.zhenaudi.task.UpdatePlacePhotoTask;
import com.teltario.zhenaudi.task.UpdatePlacePrivacyTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class PlaceListFragment extends BaseFragment {
	
	private ListPlaceAdapter mPlaceAdapter = null;
	private ListView mPlaceGridView;
	private Activity mActivity;
	/**
	 * Taken from the "KEY" argument; when it is null or empty only the user's own places are
	 * loaded, otherwise all places, and a non-null value is also handed to the adapter.
	 */
	private String mRootKey = null;
	/**
	 * Created in initView, shown by onRefresh and dismissed by MyBroadcastReceiver.
	 */
	ProgressDialog mDlgProgress = null;
	/**
	 * Created once in onCreate, so the instance registered in onResume is the same one
	 * unregistered in onPause.
	 */
	private MyBroadcastReceiver myBroadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myBroadcastReceiver = new MyBroadcastReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_place_list, container, false);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read before initData, because both the adapter's root key and the choice of place query
		// depend on mRootKey.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mRootKey = bundle.getString("KEY");
		}

		// Order matters: initView finds the list view, initData attaches the adapter to it, and
		// intiListener needs that adapter to hook up the row menu.
		initView();
		initData();
		intiListener();

	}

	@Override
	public void onAdd(View anchorView) {
		addNewPlace();
	}
	
	@Override
	public void onRefresh(View anchorView) {
		// The dialog stays up until MyBroadcastReceiver handles the sync broadcast.
		ZenDialogHelp.showProgressDialog(getActivity(), mDlgProgress,
				R.string.Please_wait);
		syncRemote();
	}


	private void initView() {
		mActivity = getActivity();
		mDlgProgress = new ProgressDialog(getActivity());
		mPlaceGridView = (ListView) mActivity.findViewById(R.id.place_list_view);
	}

	private void initData() {
		// The adapter starts empty and is filled later through notifyAdapter when the task
		// succeeds; the 1 passed to execute is never read by access.
		ArrayList<SmartHomePlace> placeList = new ArrayList<SmartHomePlace>();
		mPlaceAdapter = new ListPlaceAdapter(mActivity, R.layout.row_place_card, placeList);
		if (mRootKey != null) {
			mPlaceAdapter.SetRootKey(mRootKey);
		}
		mPlaceGridView.setAdapter(mPlaceAdapter);
		DBCtrlGetPlacesTask task = new DBCtrlGetPlacesTask(this, mActivity,
				false,
				new AsyncGatewayAccessResponder<ArrayList<SmartHomePlace>>() {

					@Override
					public void onSuccess(ArrayList<SmartHomePlace> result) {
						notifyAdapter(result);
					}

				});
		task.execute(1);
	}

	private void intiListener() {
		initPlaceItemClick();
		mPlaceAdapter.setOnMenuItemListener(new OnMenuItemListener() {

			@Override
			public void onMenuItemClick(SmartHomePlace place, int key) {
				// The change-photo entry passes no follow-up, so replacing an existing photo never
				// opens the device-move screen.
				if (key == R.id.placeMenu_changePhoto) {
					requestPhoto(place.getId(), null);
				} else if (key == R.id.placeMenu_changeName) {
					renamePlace(place);
				} else if (key == R.id.placeMenu_changePrivacy) {
					changePrivacy(place);
				} else if (key == R.id.placeMenu_delete) {
					removePlace(place);
				}
			}
		});
	}

	private void initPlaceItemClick() {
		mPlaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				SmartHomePlace place = (SmartHomePlace) mPlaceAdapter.getItem(position);
	    		showPlaceDetail(place.getId());
			}
		});
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts refresh the list only while the
		// fragment is resumed.
		getActivity().unregisterReceiver(myBroadcastReceiver);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Same action string that syncRemote puts on the service intent; a broadcast carrying it
		// triggers a reload.
		IntentFilter intentFilter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
		// Reloads on every resume, so edits made on the detail or device-move screens show when
		// the user comes back.
		refreshUI();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	private void notifyAdapter(ArrayList<SmartHomePlace> placeList) {
		// Clearing before adding makes the list mirror the latest result exactly rather than
		// appending to old rows.
		mPlaceAdapter.clear();
		mPlaceAdapter.addAll(placeList);
		mPlaceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Remembers which place asked for a photo, because onActivityResult gets only the returned
	 * intent; it is 0 until requestPhoto sets it.
	 */
	private int mSavePlaceIdForUpdatePhoto = 0;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap newBitmap = PhotoUtils.handleReturnedPhoto(
				this, requestCode, resultCode, data);
		// Only a non-null bitmap from PhotoUtils leads to an upload; any other result is ignored.
		if (newBitmap != null) {
			changePhoto(newBitmap, mSavePlaceIdForUpdatePhoto);
		}
	}
	
	private void refreshUI() {
		DBCtrlGetPlacesTask task = new DBCtrlGetPlacesTask(this, mActivity,
				false,
				new AsyncGatewayAccessResponder<ArrayList<SmartHomePlace>>() {

					@Override
					public void onSuccess(ArrayList<SmartHomePlace> result) {
						notifyAdapter(result);
					}
				});
		task.execute(1);
	}
	
	// Holds the fragment weakly so a running task does not keep it alive.
	public static class DBCtrlGetPlacesTask
					   extends GatewayAccessTask<Integer, ArrayList<SmartHomePlace>> {
		private final WeakReference<PlaceListFragment> mWeakFragment;

		public DBCtrlGetPlacesTask(
				PlaceListFragment fragment,
				Activity activity,
				boolean doProgress,
				AsyncGatewayAccessResponder<ArrayList<SmartHomePlace>> accessResponder) {
			super(activity, doProgress, accessResponder);
			mWeakFragment = new WeakReference<PlaceListFragment>(fragment);
		}

		@Override
		protected ArrayList<SmartHomePlace> access(Activity activity, Integer param) {
			
			// If the fragment has been collected, access returns null instead of querying the
			// datastore.
			PlaceListFragment fragment = mWeakFragment.get();
			if (fragment == null)
				return null;

			return fragment.getPlaceList();
		}
	}
	
	/**
	 * Synchronized because onActivityCreated and onResume each start a load, and the two tasks can
	 * overlap on the same fragment.
	 */
	private synchronized ArrayList<SmartHomePlace> getPlaceList() {
		RemoteDatastore remoteDS = RemoteDatastore.get();
		ArrayList<SmartHomePlace> placeList =	null;

		// Example: with no "KEY" argument mRootKey is null, so getMyPlaces is used; any non-empty
		// key selects getAllPlaces.
		if (TextUtils.isEmpty(mRootKey)) {
			placeList = remoteDS.getMyPlaces();
		} else {
			placeList = remoteDS.getAllPlaces();
		}
		// Each photo is preloaded here, still inside the background task, before the list reaches
		// the adapter.
		for (SmartHomePlace place : placeList)
			place.preLoadPhotoToCatch(mActivity);
		return placeList;
	}
	
	private void addNewPlace() {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_upper_edit_view, null);

		final EditText edit = (EditText) view.findViewById(R.id.edt_place_name);
		
		// Same input filters as renamePlace, so names entered in either dialog obey the same
		// rules.
		edit.setFilters(mFilter.getFilter());

		JsCustomDialog.Builder builder = new JsCustomDialog.Builder(mActivity);
		builder.setTitle(getActivity().getString(R.string.add_new_place));
		builder.setUpperView(view);
		builder.setNegativeButton(getActivity().getString(R.string.Cancel), null);
		String[] items = { getActivity().getString(R.string.public_place),
				getActivity().getString(R.string.private_place) };
		// The first choice starts selected.
		builder.setSingleChoiceItems(items, 0, null);

		builder.setPositiveButton(getActivity().getString(R.string.OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty name ends the handler without creating anything.
						if (edit.getText().toString().isEmpty())
							return;
						String places = edit.getText().toString();
						JsCustomDialog jsDialog = (JsCustomDialog) dialog;
						ListView lw = jsDialog.getListView();
						int checked = lw.getCheckedItemPosition();
						// Position 0 gives true for the flag passed to NewPlaceTask; any other
						// position, including -1 when nothing is checked, gives false.
						boolean priv = (checked == 0);
						addNewPlaceToRemote(places, priv);
					}
				});

		builder.create().show();
	}
	
	private void syncRemote() {
		Intent intent = new Intent();
		intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
		// Completion is seen only through the broadcast registered in onResume, which reloads the
		// list and closes the progress dialog.
		intent.setClass(m_activity, DatastoreService.class);
		m_activity.startService(intent);
	}
	
	public void addNewPlaceToRemote(String placeName, boolean privacy) {

		// A new place chains steps: reload the list, ask for a photo, and pass a follow-up that
		// opens the device-move screen for the new id, copied into a final local so the inner
		// listener can capture it.
		NewPlaceTask taskNewPlace = new NewPlaceTask(mActivity,new AsyncGatewayAccessResponder<Integer>() {

					@Override
					public void onSuccess(Integer result) {
						refreshUI();
						final int placeId = result;
						requestPhoto(result, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showDeviceMove(placeId);
							}
						});
					}

				});

		taskNewPlace.execute(new NewPlaceTask.PlaceInfo(placeName, privacy));
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void changePhoto(final Bitmap bitmap, final int placeId) {
		UpdatePlacePhotoTask taskUpdatePlacePhoto = new UpdatePlacePhotoTask(
				mActivity, new AsyncGatewayControlResponder() {

					@Override
					public void onSuccess() {
						// afterCapturePhoto is non-null only when the request came from
						// addNewPlaceToRemote, so only newly created places go on to the
						// device-move screen.
						refreshUI();
						if (afterCapturePhoto != null) {
							showDeviceMove(placeId);
						}
					}

					@Override
					public void onFailure() {
						Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT).show();
						Log.d("UpdatePlacePhotoTask", "UpdatePlacePhotoTask fail");
					}
				});

		taskUpdatePlacePhoto.execute(new UpdatePlacePhotoTask.PhotoInfo(placeId, bitmap));
	}
	
	private void changePrivacy(final SmartHomePlace place) {
		JsCustomDialog.Builder builder = new JsCustomDialog.Builder(mActivity);
		builder.setTitle(getString(R.string.change_place_privacy));

		// Preselects from the current state: a public place starts at item 0, a private one at
		// item 1.
		int selected = 0;
		if (!place.isPublic()) {
			selected = 1;
		}
		String[] isPublicArray = {getString(R.string.public_place), getString(R.string.private_place)};
		builder.setSingleChoiceItems(isPublicArray, selected,null);
		builder.setNegativeButton(getString(R.string.Cancel), null);

		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				JsCustomDialog jsDialog = (JsCustomDialog) dialog;
				int checked = jsDialog.getListView().getCheckedItemPosition();

				UpdatePlacePrivacyTask taskUpdatePrivacy = new UpdatePlacePrivacyTask(
						getActivity(),new AsyncGatewayControlResponder() {

									@Override
									public void onSuccess() {
										refreshUI();
									}

									@Override
									public void onFailure() {
										Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT).show();
										Log.d("UpdatePlacePrivacyTask", "UpdatePlacePrivacyTask fail");
									}
				});
				// Same mapping as addNewPlace: position 0 gives true, any other position false.
				boolean privacy = (checked == 0);
				
				taskUpdatePrivacy.execute(new UpdatePlacePrivacyTask.PlacePrivacyInfo(place.getId(), privacy));
			}
		});
		builder.show();

	}

	private void renamePlace(final SmartHomePlace place) {
		final EditText edit = new EditText(mActivity);
		String placeName = place.getName(getActivity());
		edit.setText(placeName);
		// Puts the cursor after the existing name so typing appends to it.
		edit.setSelection(edit.length());
		edit.setFilters(mFilter.getFilter());

		ZenDialogHelp.showEditDialog(mActivity, getString(R.string.Change_Place), edit, new DialogInterface.OnClickListener(){
			@SuppressWarnings("unused")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// An empty name is ignored and no update task runs.
				if(edit.getText().toString().isEmpty()){
					return;
				}
				
				UpdatePlaceNameTask taskUpdateName = new UpdatePlaceNameTask(getActivity(),
						new AsyncGatewayControlResponder() {

							@Override
							public void onSuccess() {
								refreshUI();
							}

							@Override
							public void onFailure() {
								Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT).show();
								Log.d("UpdatePlaceNameTask", "UpdatePlaceNameTask fail");
							}
				});

				taskUpdateName.execute(new UpdatePlaceNameTask.PlaceNameInfo(place.getId(), edit.getText().toString()));
			}
		});
	}

	private void removePlace(final SmartHomePlace place) {
		
		String remove = mActivity.getString(R.string.Remove);
		// The message joins the localized "Remove" text, the place name and a question mark.
		ZenDialogHelp.showConfirmDialog(mActivity,mActivity.getString(R.string.Delete),remove + " " + place.getName(getActivity()) + "?",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RemovePlaceTask taskRemovePlace = new RemovePlaceTask(
								getActivity(),new AsyncGatewayControlResponder() {

									@Override
									public void onSuccess() {
										refreshUI();  
									}
						});

						taskRemovePlace.execute(place.getId());
					}
				});
	}
	
	private void showPlaceDetail(int aPlaceID) {
		// The place id travels as the "PLACE_ID" extra; showDeviceMove uses the same key.
		Intent intent = new Intent(mActivity, MyPlaceDetail.class);
		intent.putExtra("PLACE_ID", aPlaceID);
		MainActivity.setStartActyInsdEtrBg();
		startActivity(intent);
	}
	
	private void showDeviceMove(int aPlaceID) {
		Intent intent = new Intent(mActivity, MoveDeviceToPlaceActivity.class);
		intent.putExtra("PLACE_ID", aPlaceID);
		MainActivity.setStartActyInsdEtrBg();
		startActivity(intent);
	}
	
	/**
	 * Follow-up from the latest requestPhoto call; it stays set until the next call, and
	 * changePhoto checks it only for null.
	 */
	private DialogInterface.OnClickListener afterCapturePhoto = null;
	private void requestPhoto(int aPlaceId,
			DialogInterface.OnClickListener aAfterCapturePhoto) {

		// Saved before the photo request starts so the later onActivityResult uploads to this
		// place.
		mSavePlaceIdForUpdatePhoto = aPlaceId;
		PhotoUtils.requestPhotoWithPlaceIcon(this, aAfterCapturePhoto);
		this.afterCapturePhoto = aAfterCapturePhoto;
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs for every matching broadcast, not only those following onRefresh, and closes
			// the progress dialog after starting the reload.
			refreshUI();
			ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
		}

	}

}
