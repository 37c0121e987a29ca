/*
 * Shows the smart-home places from RemoteDatastore as a card list and lets the user add, rename,
 * re-photo, change the privacy of, and delete them. onActivityCreated reads the optional "KEY"
 * argument, builds the empty adapter and wires its menu. Each load goes through refreshUI:
 * DBCtrlGetPlacesTask calls getPlaceList, and notifyAdapter receives the result. Every successful
 * edit task calls refreshUI again. The photo flow keeps the place id and an optional follow-up
 * listener in fields between requestPhoto and onActivityResult. The sync receiver is registered in
 * onResume and unregistered in onPause, so those two calls must stay paired.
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
import java.util.regex.Matcher;

import org.apache.http.util.TextUtils;

public class RootPlaceListFragment extends BaseFragment {

	private Activity mActivity;
	private ListPlaceAdapter mPlaceAdapter = null;
	/**
	 * Taken from the "KEY" argument. When it is null or empty, getPlaceList loads only the user's
	 * own places; otherwise it loads all places. It is also handed to the adapter and to the
	 * privacy task.
	 */
	private String mRootKey = null;
	private ListView mPlaceGridView;
	/**
	 * Holds the listener last given to requestPhoto. It is non-null only when the photo request
	 * came from creating a new place, and changePhoto uses that to decide whether to open the
	 * device-move screen afterwards.
	 */
	private DialogInterface.OnClickListener afterCapturePhoto;
		
	/**
	 * onActivityResult receives no place id, so the id is saved here before the photo picker
	 * starts.
	 */
	private int mSavePlaceIdForUpdatePhoto = 0;

	private MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * Created in initView, shown by onRefresh and dismissed by the receiver once the sync
	 * broadcast arrives.
	 */
	ProgressDialog mDlgProgress = null;

	/**
	 * Fires for the sync action that onResume registers, reloads the list and closes the progress
	 * dialog that onRefresh opened.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUI();
			ZenDialogHelp.DestroyProgressDialog(mDlgProgress);

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A single instance is created here so that onResume and onPause register and unregister
		// the same object.
		myBroadcastReceiver = new MyBroadcastReceiver();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_place_list, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// The arguments are read before initData runs, so the root key reaches the adapter.
		Bundle data = getArguments();
		if (data != null) {
			mRootKey = data.getString("KEY");
		}
		
		// Order matters: initData needs the list view found by initView, and intiListener needs
		// the adapter created by initData.
		initView();	
		initData();
		intiListener();
	}

	@Override
	public void onAdd(View view) {
		addNewPlace();
	}
	
	@Override
	public void onRefresh(View view) {
		// The dialog stays open until MyBroadcastReceiver gets the service's sync broadcast.
		ZenDialogHelp.showProgressDialog(getActivity(), mDlgProgress, R.string.Please_wait);
		syncRemote();
	}

	private void initView() {
		mActivity = getActivity();
		mDlgProgress = new ProgressDialog(getActivity());
		// Looks the list up in the activity's view hierarchy, which contains the fragment's
		// inflated layout by the time onActivityCreated runs.
		mPlaceGridView = (ListView) mActivity.findViewById(R.id.place_list_view);
	}

	private void initData() {
		// Starts empty; the first real contents come from the refreshUI call in onResume.
		ArrayList<SmartHomePlace> its = new ArrayList<SmartHomePlace>();
		mPlaceAdapter = new ListPlaceAdapter(mActivity, R.layout.row_place_card, its);
		if (mRootKey != null) {
			mPlaceAdapter.SetRootKey(mRootKey);			
		}
		mPlaceAdapter.SetRootAccess(true);
		mPlaceGridView.setAdapter(mPlaceAdapter);
	}

	private void intiListener() {
		mPlaceAdapter.setOnMenuItemListener(new OnMenuItemListener() {

			@Override
			public void onMenuItemClick(SmartHomePlace place, int menuItemId) {
				// The change-photo item passes a null listener, so a photo changed from the menu
				// never leads to the device-move screen.
				if (menuItemId == R.id.placeMenu_changePhoto) {
					requestPhoto(place.getId(), null);

				} else if (menuItemId == R.id.placeMenu_changeName) {
					renamePlace(place);

				} else if (menuItemId == R.id.placeMenu_changePrivacy) {
					changePrivacy(place);

				} else if (menuItemId == R.id.placeMenu_delete) {
					removePlace(place);

				}
			}
		});
	}

	private void initPlaceItemClick() {
		mPlaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This action string matches the one syncRemote puts on the intent it sends to
		// DatastoreService.
		IntentFilter filter = new IntentFilter(
				"com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
		filter.addCategory(Intent.CATEGORY_DEFAULT);

		getActivity().registerReceiver(myBroadcastReceiver, filter);
		// Reloads on every resume, including the first one right after onActivityCreated.
		refreshUI();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	private void notifyAdapter(ArrayList<SmartHomePlace> places) {

		// The adapter's contents are replaced wholesale rather than merged, so places that have
		// disappeared drop out of the list.
		mPlaceAdapter.clear();
		mPlaceAdapter.addAll(places);
		mPlaceAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// PhotoUtils decides whether this result carries a photo; null means there is nothing to
		// apply.
		Bitmap b = PhotoUtils.handleReturnedPhoto(this, requestCode,
				resultCode, intent);
		if (b != null) {
			changePhoto(b, mSavePlaceIdForUpdatePhoto);
		}
	}

	/**
	 * Static and holding the fragment only through a WeakReference, so the task does not keep the
	 * fragment alive. If the fragment has been collected, access returns null instead of a list.
	 */
	public static class DBCtrlGetPlacesTask extends
			GatewayAccessTask<Integer, ArrayList<SmartHomePlace>> {

		private final WeakReference<RootPlaceListFragment> mWeakFragment;

		public DBCtrlGetPlacesTask(RootPlaceListFragment fragment,
				Activity activity, boolean cancelable,
				AsyncGatewayAccessResponder<ArrayList<SmartHomePlace>> responder) {

			super(activity, cancelable, responder);
			mWeakFragment = new WeakReference<RootPlaceListFragment>(fragment);
		}

		@Override
		protected ArrayList<SmartHomePlace> access(Activity activity,
				Integer placeId) {
			RootPlaceListFragment fragment = mWeakFragment.get();

			if (fragment == null) {
				return null;

			} else {
				return fragment.getPlaceList();
			}
		}
	}

	private void refreshUI() {
		new DBCtrlGetPlacesTask(
				this,
				m_activity,
				false,
				new AsyncGatewayAccessResponder<ArrayList<SmartHomePlace>>() {
					@Override
					public void onSuccess(ArrayList<SmartHomePlace> places) {
						notifyAdapter(places);
					}

					@Override
					public void onFailure() {
						Toast.makeText(m_activity, R.string.update_fail,
								Toast.LENGTH_SHORT).show();
						Log.d("DBCtrlGetPlacesTask", "DBCtrlGetPlacesTask fail");
					}
				}).execute(Integer.valueOf(1));
	}

	/**
	 * Synchronized on the fragment, so two overlapping refreshes read the store and preload photos
	 * one after the other.
	 */
	private synchronized ArrayList<SmartHomePlace> getPlaceList() {
		RemoteDatastore ds = RemoteDatastore.get();
		ArrayList<SmartHomePlace> places;

		// without a root key only the user's own places are listed
		if (TextUtils.isEmpty(mRootKey)) {
			places = ds.getMyPlaces();

		} else {
			places = ds.getAllPlaces();
		}

		// preload photo to lru cache
		for (SmartHomePlace p : places) {
			p.preLoadPhotoToCatch(mActivity);
		}
		return places;
	}

	private void addNewPlace() {
		final EditText edit = new EditText(mActivity);
		final JsCustomDialog.Builder builder = new JsCustomDialog.Builder(
				mActivity);
		builder.setTitle(getActivity().getString(R.string.add_new_place));

		edit.setBackgroundResource(R.drawable.border_edittext_dialog);
		builder.setView(edit, 30, 50, 30, 0);
		
		// Index 0 is public and index 1 is private; setSingleChoiceItems preselects index 0.
		String[] privacy = { getActivity().getString(R.string.public_place), getActivity().getString(R.string.private_place)};
		
		builder.setNegativeButton(getActivity().getString(R.string.Cancel), null);
		builder.setSingleChoiceItems(privacy, 0, null);
		builder.setPositiveButton(getActivity().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With an empty name nothing is sent to the server.
						if (edit.getText().toString().isEmpty()) {
							return;
						}
						
						String placeName = edit.getText().toString();
						ListView lv = ((JsCustomDialog) dialog).getListView();
							// Checked position 0 gives bPublic true. Position 1, or no checked
							// item, gives false.
							boolean bPublic = (lv.getCheckedItemPosition() == 0)? true: false;
						addNewPlaceToRemote(placeName, bPublic);
					}
				});

		builder.create().show();
	}
	
	private void syncRemote(){
		Intent intent = new Intent();
		intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
		intent.setClass(m_activity,DatastoreService.class );
		m_activity.startService(intent);
	}

	/**
	 * On success, the list is refreshed and the photo flow starts with a non-null listener. That
	 * listener later makes changePhoto open the device-move screen for the new place.
	 */
	public void addNewPlaceToRemote(String placeName, boolean bPublic ) {
		@SuppressWarnings("unchecked")
		NewPlaceTask asyncTask = new NewPlaceTask(mActivity,
				new AsyncGatewayAccessResponder<Integer>() {
					@Override
					public void onSuccess(final Integer placeId) {
						refreshUI();
						requestPhoto(placeId,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										// The listener passed here also opens the device-move
										// screen directly, for example when the photo prompt is
										// answered without taking a picture.
										showDeviceMove(placeId);
									}
								});
					}
				});

		asyncTask.execute(new NewPlaceTask.PlaceInfo(placeName, bPublic));
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void changePhoto(final Bitmap b, final int placeId) {
		@SuppressWarnings("unchecked")
		UpdatePlacePhotoTask asyncTask = new UpdatePlacePhotoTask(
				mActivity,
				new AsyncGatewayControlResponder() {
					@Override
					public void onSuccess() {
						refreshUI();
						
						// 直接新增時才要進行devicemove
						if(afterCapturePhoto != null) showDeviceMove(placeId);
					}
					@Override
					public void onFailure() {
						Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT).show();
						Log.d("UpdatePlacePhotoTask", "UpdatePlacePhotoTask fail");
					}
		
				});

		// The place id comes from mSavePlaceIdForUpdatePhoto, which requestPhoto set before the
		// picker opened.
		asyncTask.execute(new UpdatePlacePhotoTask.PhotoInfo(placeId, b));
	}

	private void changePrivacy(final SmartHomePlace place) {

		String msg = mActivity.getString(R.string.will_become_public_place) + " \n";
		// The first "@" in the resource text is replaced by the quoted name. quoteReplacement
		// keeps any "$" or "\" in the name literal. For example, a place named Kitchen yields
		// "Kitchen" followed by a space.
		msg = msg.replaceFirst("@", Matcher.quoteReplacement("\"" + place.getName(getActivity()) + "\" "));

		ZenDialogHelp
				.showConfirmDialog(
						mActivity,
						mActivity.getString(R.string.change_place_privacy),
						msg,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								@SuppressWarnings("unchecked")
								UpdatePlacePrivacyTask asyncTask = new UpdatePlacePrivacyTask(
										getActivity(),
										new AsyncGatewayControlResponder() {
											@Override
											public void onSuccess() {
												refreshUI();
											}
											public void onFailure() {
												Toast.makeText(mActivity, R.string.update_fail,Toast.LENGTH_SHORT).show();
												Log.d("UpdatePlacePrivacyTask", "UpdatePlacePrivacyTask fail");
											}

										});

								// The request always sets the place to public (true) and carries
								// the current root key, whatever the place's present privacy.
								asyncTask
										.execute(new UpdatePlacePrivacyTask.PlacePrivacyInfo(
												place.getId(),
												true, mRootKey));
							}
						});
	}

	private void renamePlace(final SmartHomePlace place) {
		final EditText edit = new EditText(mActivity);
		edit.setText(place.getName(getActivity()));
		// Puts the cursor after the existing name so the user can edit it straight away.
		edit.setSelection(edit.length());
		// The allowed input is limited by the filters that mFilter supplies.
		edit.setFilters(mFilter.getFilter());
		ZenDialogHelp.showEditDialog(mActivity, getString(R.string.Change_Place),
				edit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty name leaves the place unchanged.
						if (edit.getText().toString().isEmpty()) {
							return;
						}
						
						new UpdatePlaceNameTask(
								getActivity(),
								new AsyncGatewayControlResponder() {
									@Override
									public void onSuccess() {
										refreshUI();
									}
									
									public void onFailure() {
										Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT).show();
										Log.d("UpdatePlaceNameTask", "UpdatePlaceNameTask fail");
									}

								})
								.execute(
										new UpdatePlaceNameTask.PlaceNameInfo(
												place.getId(),
												edit.getText().toString()));
					}
				});

	}

	private void removePlace(final SmartHomePlace place) {

		ZenDialogHelp.showConfirmDialog(mActivity,
				mActivity.getString(R.string.Delete),
				mActivity.getString(R.string.Remove) + " "
						+ place.getName(getActivity()) + "?",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only success is handled; the list is reloaded after the place is
						// removed.
						new RemovePlaceTask(getActivity(),
								new AsyncGatewayControlResponder() {
									@Override
									public void onSuccess() {
										refreshUI();
									}
								}).execute(place.getId());
					}
				});
	}

	private void showPlaceDetail(int placeId) {
		Intent i = new Intent(mActivity, MyPlaceDetail.class);
		i.putExtra("PLACE_ID", placeId);
		MainActivity.setStartActyInsdEtrBg();
		startActivity(i);
	}

	private void showDeviceMove(int placeId) {
		Intent i = new Intent(mActivity, MoveDeviceToPlaceActivity.class);
		i.putExtra("PLACE_ID", placeId);
		MainActivity.setStartActyInsdEtrBg();
		startActivity(i);
	}

	/**
	 * The id is stored before PhotoUtils starts the request, so onActivityResult can find it. The
	 * listener is stored too, so changePhoto knows whether this is the new-place flow.
	 */
	private void requestPhoto(int placeId, DialogInterface.OnClickListener afterCapturePhoto){
		mSavePlaceIdForUpdatePhoto = placeId;
		PhotoUtils.requestPhotoWithPlaceIcon(this, afterCapturePhoto);		
		this.afterCapturePhoto = afterCapturePhoto;
	}

}
