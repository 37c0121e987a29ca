/*
 * Shows smart-home devices in a grid: all of the account's devices, or only one place's devices
 * when a "place_id" argument is given. Device lists are read from RemoteDatastore on a background
 * task, DBCtrlGetDevicesTask, and every load ends in notifyAdapter, which replaces the adapter
 * contents and shows or hides the empty layout. Grid and name clicks open an IR remote screen or a
 * detail screen. Each per-device menu action first stores mDeviceId, which the rename, place,
 * photo and delete tasks then read, and each task calls refreshUI on success. A manual refresh
 * starts a DatastoreService sync, and a broadcast with the same action, received only between
 * onResume and onPause, reloads the list and closes the progress dialog.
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
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.DeviceAdapter;
import com.teltario.zhenaudi.adapter.OnDeviceSwitchListener;
import com.teltario.zhenaudi.adapter.OnMenuItemListener;
import com.teltario.zhenaudi.adapter.OnSensorClickListener;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomeEndpoint;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.datastore.SmartHomeScene;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.teltario.zhenaudi.task.RemoveDeviceTask;
import com.teltario.zhenaudi.task.UpdateDeviceNameTask;
import com.teltario.zhenaudi.task.UpdateDevicePhotoIdTask;
import com.teltario.zhenaudi.task.UpdateDevicePhotoTask;
import com.teltario.zhenaudi.task.UpdateDevicePlaceTask;
import com.teltario.zhenaudi.ui.SmartMeterInformationActivity;
import com.teltario.zhenaudi.zi.IRRemoteControlActivity_AC;
import com.teltario.zhenaudi.zi.IRRemoteControlActivity_DVD;
import com.teltario.zhenaudi.zi.IRRemoteControlActivity_Expansion;
import com.teltario.zhenaudi.zi.IRRemoteControlActivity_Fan;
import com.teltario.zhenaudi.zi.IRRemoteControlActivity_Others;
import com.teltario.zhenaudi.zi.IRRemoteControlActivity_Projector;
import com.teltario.zhenaudi.zi.IRRemoteControlActivity_TV;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeviceListFragment extends BaseFragment {
	/**
	 * After a switch command the list reloads itself after 60000 ms (60 seconds), unless another
	 * refresh finishes first and cancels it.
	 */
	private static final int DELAY_TIME_FOR_REFRESH_AFTER_ONOFF = 60000;
	private static final String TAG = "DeviceListFragment";

	private GridView mDeviceGridView;
	private DeviceAdapter mAdapter;
	private LinearLayout mLayoutDeviceEmpty;
	private SyncRemoteEventReceiver mSyncRemoteEventReceiver;
    /**
     * Created once in initView. onRefresh shows it, and it is dismissed by the sync receiver or on
     * the next resume.
     */
    ProgressDialog mDlgProgress = null;


	private Activity mActivity;
	/**
	 * Set by the menu listener before any edit action starts. The rename, place, photo and delete
	 * callbacks read this field rather than the device object, so onActivityResult can apply a
	 * picked photo to the device whose menu was used.
	 */
	private int mDeviceId = -1;
	/**
	 * -1 lists every device of the account; any other value limits the list to that place and
	 * switches the adapter into place mode.
	 */
	protected int mPlaceId = -1;

	/**
	 * Set together in switchOnOFF and cleared together by removeRefreshSelfCheck; both are null
	 * when no delayed refresh is pending.
	 */
	private Runnable mRefreshSelfRunnable = null;
	private Handler mRefreshSelfHandler = null;

	/**
	 * Loads the device list off the UI thread for both initData and refreshUI. The fragment is
	 * held weakly so a pending task does not keep a destroyed fragment alive; in that case access
	 * returns null, and notifyAdapter ignores a null result.
	 */
	public static class DBCtrlGetDevicesTask extends GatewayAccessTask<Integer, ArrayList<SmartHomeDevice>> {
		private final WeakReference<DeviceListFragment> mWeakFragment;

		public DBCtrlGetDevicesTask(DeviceListFragment fragment, Activity activity, boolean ignoreActiveNetValidFlag, AsyncGatewayAccessResponder<ArrayList<SmartHomeDevice>> responder) {
			super(activity, ignoreActiveNetValidFlag, responder);
			mWeakFragment = new WeakReference<DeviceListFragment>(fragment);
		}

		@Override
		protected ArrayList<SmartHomeDevice> access(Activity activity, Integer linkQuality) {
			DeviceListFragment fragment = mWeakFragment.get();
			if (fragment == null) {
				return null;
			}
			return fragment.getDevices();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get Arguments
		Bundle bundle = getArguments();
		// If the key is missing the default -1 applies, which selects the all-devices mode.
		mPlaceId = bundle.getInt("place_id", -1);
		// Created once so that onPause unregisters the same instance that onResume registered.
		mSyncRemoteEventReceiver = new SyncRemoteEventReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_device_list, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so sync broadcasts are only handled while the
		// fragment is resumed.
		getActivity().unregisterReceiver(mSyncRemoteEventReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
        // Closes a dialog that may still be showing if the fragment was left during a sync, before
        // the broadcast arrived.
        if(mDlgProgress != null)
            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
		// Reloads on every resume so that changes made in the add or detail screens show up when
		// the user returns.
		refreshUI();
		// Register sync broadcast receiver
		IntentFilter filter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		getActivity().registerReceiver(mSyncRemoteEventReceiver, filter);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: initView sets mActivity and finds the grid, initData builds mAdapter
		// on them, and intiListener then attaches listeners to that adapter.
		initView();
		initData();
		intiListener();
	}
	
	@Override
	public void onAdd(View v) {
		MainActivity.setStartActyInsdEtrBg();
		
		Intent intent = new Intent(mActivity, AddDeviceActivity.class);
		// A device id of 0 is passed to the add screen.
		intent.putExtra("DEVICE_ID", 0);
		startActivity(intent);
	}
	
	protected void initView() {
		mActivity = getActivity();
        mDlgProgress = new ProgressDialog(getActivity());
		mDeviceGridView = (GridView) mActivity.findViewById(R.id.device_gridview);
		mLayoutDeviceEmpty = (LinearLayout) mActivity.findViewById(R.id.layout_device_empty);
	}

	private void initData() {
		ArrayList<SmartHomeDevice> myDevices = new ArrayList<SmartHomeDevice>();

		// The place flag is passed only in place mode; otherwise the three-argument adapter
		// constructor is used.
		boolean is_placeDevice = (mPlaceId != -1) ? true : false;
		if(is_placeDevice){
			mAdapter = new DeviceAdapter(mActivity, R.layout.device_grid_item, myDevices, is_placeDevice);
		}else{
			mAdapter = new DeviceAdapter(mActivity, R.layout.device_grid_item, myDevices);
		}
		mDeviceGridView.setAdapter(mAdapter);
		
		// Get Device data (access gateway).
		DBCtrlGetDevicesTask task = new DBCtrlGetDevicesTask(this, mActivity, false, new AsyncGatewayAccessResponder<ArrayList<SmartHomeDevice>>() {
			@Override
			public void onSuccess(ArrayList<SmartHomeDevice> result) {
				notifyAdapter(result);

				//Need to initial photoId in DB.
				for(int i=0; i<result.size(); i++) {
					if( result.get(i).getPhotoId() != 0 ) {
						new UpdateDevicePhotoIdTask(mActivity, new AsyncGatewayControlResponder() {
							@Override
							public void onSuccess() {
								refreshUI();
							}

							@Override
							public void onFailure() {
								Toast.makeText(m_activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
								Log.d("UpdateDevicePhotoIdTask", "UpdateDevicePhotoIdTask fail");
							}
						}).execute(new UpdateDevicePhotoIdTask.PhotoInfo(result.get(i).getId(), 0));
					}
				}

			}
			
		});
		// The argument 1 reaches access as linkQuality, where it is not read.
		task.execute(1);
	}
	
	/**
	 * Cancels the delayed refresh from switchOnOFF so that it does not fire again after a reload
	 * has already happened.
	 */
	private void removeRefreshSelfCheck() {
		if (mRefreshSelfHandler != null && mRefreshSelfRunnable != null) {
			mRefreshSelfHandler.removeCallbacks(mRefreshSelfRunnable);
			mRefreshSelfHandler = null;
			mRefreshSelfRunnable = null;
		}
	}

	/**
	 * The pending self-refresh is cancelled both before the load and again on success. The second
	 * cancel also covers a switch that was made while this load was still running.
	 */
	private void refreshUI() {
		removeRefreshSelfCheck();

		Log.i(TAG, "refreshUI:");
		DBCtrlGetDevicesTask task = new DBCtrlGetDevicesTask(this, mActivity, false, new AsyncGatewayAccessResponder<ArrayList<SmartHomeDevice>>() {
			@Override
			public void onSuccess(ArrayList<SmartHomeDevice> result) {
				removeRefreshSelfCheck();
				notifyAdapter(result);
			}
		});
		task.execute(1);
	}

	/**
	 * Register adapter and grid click listeners.
	 */
	private void intiListener() {
		// Requires mAdapter and mDeviceGridView to already exist, so it must run after initView
		// and initData.
		initSensorClick();
		initDeviceSwitch();
		initDeviceItemClick();
		initMenuClick();
	}

	private void initSensorClick() {
		// Taps on sensors, scenes and devices reported through this listener are ignored; only the
		// name-click listener below acts.
		mAdapter.setOnSensorClickListener(new OnSensorClickListener() {
			@Override
			public void onSensorClick(int position) {
				
			}

			@Override
			public void onSceneDidClick(SmartHomeScene smartHomeScene) {
				
			}

			@Override
			public void onDeviceDidClick(SmartHomeDevice device) {
				
			}
		});

		// A tap on a device name behaves exactly like a tap on its grid item.
		mAdapter.setOnNameClickListener(new OnSensorClickListener() {
			@Override
			public void onSensorClick(int position) {
				
			}

			@Override
			public void onSceneDidClick(SmartHomeScene smartHomeScene) {
			}

			@Override
			public void onDeviceDidClick(SmartHomeDevice device) {
				// IR controllers open a remote-control screen using their first endpoint. If the
				// datastore has no endpoint for the device, nothing opens.
				if(device.getDeviceGroup() == SmartHomeDevice.DeviceGroup.IRController){
					ArrayList<SmartHomeEndpoint> RemotesIR = RemoteDatastore.get().getEndpointByDeviceId(device.getId());
					if(RemotesIR.size() >= 1){
						showIRController(device.getEui64(),RemotesIR.get(0).getEndPoint_Id(),String.valueOf(device.getId()),String.valueOf(device.getZbDeviceType()));
					}
				}else
					ShowDeviceDetailWithDeiveID(device);
			}
		});

	}

	private void initDeviceSwitch() {
		// Only the completed switch is acted on. The start, progress and end callbacks do nothing.
		mAdapter.setOnDeviceSwitch(new OnDeviceSwitchListener() {
			@Override
			public void onDeviceSwitch(int position, int value) {
				
			}

			@Override
			public void onDeviceStartSwitch() {
				
			}

			@Override
			public void onDeviceSwitch(int position, boolean isOn) {
				
			}

			@Override
			public void onDeviceEndSwitch() {
				
			}

			@Override
			public void onDeviceDidSwitch(int position, boolean isOn) {
				switchOnOFF(position, isOn);
			}
		});
	}


	private void initMenuClick() {
		mAdapter.setOnMenuItemListener(new OnMenuItemListener() {
			@Override
			public  void onMenuItemClick(SmartHomeDevice device, int itemId) {
				// Stored before dispatching, because the dialogs and the photo picker finish later
				// and read mDeviceId rather than this device.
				mDeviceId = device.getId();
				
				if (itemId == R.id.deviceMenu_editName) {
					renameDevice(device);
					
				} else if (itemId == R.id.deviceMenu_editPlace) {
					// The device's current place id is passed so the dialog can preselect it.
					changePlace(device, device.getPlace().getId());
					
				} else if (itemId == R.id.deviceMenu_editPhoto) {
					openImage();
					
				} else if (itemId == R.id.deviceMenu_delete) {
					deleteDevice(device);
				}
			}
			@Override
			public void onMenuItemClick(int position, int itemId) {
				
			}
			@Override
			public void onMenuItemClick(SmartHomeScene scene, int itemId) {
				
			}
		});
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Request code 1 is the code openImage uses. If the permission is denied, or the result is
		// empty, no photo picker opens.
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					PhotoUtils.requestPhotoWithDefaultIcon(DeviceListFragment.this);
				}
			}
		}
	}
	
	private void initDeviceItemClick() {
		mDeviceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid adapter holds SmartHomeDevice items, so the cast matches what
				// notifyAdapter put into it.
				SmartHomeDevice device = (SmartHomeDevice) parent.getItemAtPosition(position);
				if(device.getDeviceGroup() == SmartHomeDevice.DeviceGroup.IRController){
					ArrayList<SmartHomeEndpoint> RemotesIR = RemoteDatastore.get().getEndpointByDeviceId(device.getId());
					if(RemotesIR.size() >= 1){
						showIRController(device.getEui64(),RemotesIR.get(0).getEndPoint_Id(),String.valueOf(device.getId()),String.valueOf(device.getZbDeviceType()));
					}
				}else
					ShowDeviceDetailWithDeiveID(device);
			}
		});
	}

	/**
	 * The datastore lookup and the blocking gateway call run on a new thread, off the UI thread.
	 * The device is marked as fired with value 1 for on and 0 for off. If there is no gateway, no
	 * command is sent, but the delayed refresh below is still scheduled.
	 */
	private void switchOnOFF(final int deviceId, final boolean isOn) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SmartHomeDevice device = RemoteDatastore.get().getDeviceById(deviceId);
				device.setFiredTime(true);
				device.setFiredValue(isOn ? 1 : 0);
				SmartHomeDevice.ControlParams data;
				// Example: turning an Alarm device on passes 0 to selectedToControlParam, and
				// turning it off passes 1.
				if (device.getDeviceGroup() ==  SmartHomeDevice.DeviceGroup.Alarm) {
					// Alarm devices use the inverted selection value
					data = device.selectedToControlParam(isOn ? 0 : 1);
				} else {
					data = device.switchOnOff(0, isOn);
				}
				GatewayProxy proxy = AccountManager.getInstance().getGateway();
				if (proxy == null) return;
				// Cluster "65450" is sent as an attribute write with attribute_id and the fixed
				// first argument "2". Any other cluster is sent as a command with command_id.
				if (data.cluster_id.equals("65450"))
					proxy.deviceRWAttriButeWait(getActivity(), "2", String.valueOf(device.getId()), data.cluster_id, data.attribute_id, data.payload);
				else
					proxy.deviceControlWait(getActivity(), String.valueOf(device.getId()), data.cluster_id, data.command_id, data.payload);
			}
		}).start();

		// Runs whether or not the command thread succeeded. It shows a toast and reloads the list,
		// and refreshUI then clears these fields.
		mRefreshSelfRunnable = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, R.string.refresh_feedback, Toast.LENGTH_SHORT).show();
				refreshUI();
			}
		};
		// The handler is created on the thread that calls switchOnOFF, the UI thread from the
		// adapter callback, so the delayed toast and refresh run on the main thread.
		mRefreshSelfHandler = new Handler();
		mRefreshSelfHandler.postDelayed(mRefreshSelfRunnable, DELAY_TIME_FOR_REFRESH_AFTER_ONOFF);
	}

	/**
	 * MyDeviceDetailActivity is the default screen, and SmartMeter devices open
	 * SmartMeterInformationActivity instead. The intent carries the device id, group and name.
	 * IS_IR_DEVICE is added only for the IRDevice group.
	 */
	private void ShowDeviceDetailWithDeiveID(final SmartHomeDevice device) {
		// Device click: show specific device detail activity.
		Class<MyDeviceDetailActivity> myDeviceDetailActivity = MyDeviceDetailActivity.class;
		Class<?> cls = myDeviceDetailActivity;

		SmartHomeDevice.DeviceGroup deviceGroup = device.getDeviceGroup();

		deviceGroup = SmartHomeDevice.DeviceGroup.AiCampera;
		if (device.getDeviceGroup() == SmartHomeDevice.DeviceGroup.SmartMeter) {
			cls = SmartMeterInformationActivity.class;
		}

		MainActivity.setStartActyInsdEtrBg();
		Intent intent = new Intent(mActivity, cls);
		intent.putExtra("DEVICE_ID", device.getId());
		intent.putExtra("DEVICE_GROUP", device.getDeviceGroup());
		intent.putExtra("DEVICE_NAME", device.getName());
		if (device.getDeviceGroup() == SmartHomeDevice.DeviceGroup.IRDevice)
			intent.putExtra("IS_IR_DEVICE", true);
		startActivity(intent);
	}
	/**
	 * The parameters are the device's Eui64, its first endpoint id, its own id as text and its
	 * Zigbee device type as text. CTRLER_ID is the last underscore-separated part of the Eui64;
	 * for example, "ab_cd_12" gives "12", and a value with no underscore is kept whole. REMOTE_ID
	 * is "cc" if the Eui64 contains "cc" anywhere.
	 */
	private void showIRController(String eid,String deviceID,String Device_ID,String H_Device_ID) {

		String [] eids = eid.split("_");
		Bundle bundle = new Bundle();

		bundle.putString("CTRLER_ID", eids[eids.length-1]);

		if(eid.contains("cc"))
			bundle.putString("REMOTE_ID", "cc");
		else
			bundle.putString("REMOTE_ID", "");
		bundle.putString("DEVICE_ID", deviceID);
		bundle.putString("REMOTE_DEVICE_ID", Device_ID);
		bundle.putString("TYPE_ID", H_Device_ID);
		bundle.putInt("SELECTED_WAY", 0);

		MainActivity.setStartActyInsdEtrBg();

		Intent intent=null;
		// The type selects the remote screen: 0 opens Others, 1 and 3 open TV, 2 opens AC, 4 opens
		// Expansion, 5 opens DVD, 8 opens Fan, and 9 opens Projector. The test for 0 is a separate
		// if; 0 then matches none of the later branches, so Others is kept.
		if(Integer.parseInt(H_Device_ID) == 0){
			intent = new Intent(mActivity, IRRemoteControlActivity_Others.class);

		}
		if(Integer.parseInt(H_Device_ID) == 1){
			intent = new Intent(mActivity, IRRemoteControlActivity_TV.class);

		}else if(Integer.parseInt(H_Device_ID) == 2){
			intent = new Intent(mActivity, IRRemoteControlActivity_AC.class);

		}else if(Integer.parseInt(H_Device_ID) == 3){// type 3 reuses the TV remote UI
			intent = new Intent(mActivity, IRRemoteControlActivity_TV.class);

		}else if(Integer.parseInt(H_Device_ID) == 4){
			intent = new Intent(mActivity, IRRemoteControlActivity_Expansion.class);

		}else if(Integer.parseInt(H_Device_ID) == 5){
			intent = new Intent(mActivity, IRRemoteControlActivity_DVD.class);

		}else if(Integer.parseInt(H_Device_ID) == 8){
			intent = new Intent(mActivity, IRRemoteControlActivity_Fan.class);

		}else if(Integer.parseInt(H_Device_ID) == 9){
			intent = new Intent(mActivity, IRRemoteControlActivity_Projector.class);

		}

		// Types with no screen, such as 6 or 7, leave the intent null and open nothing.
		if (intent == null)
			return;
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The edit field is prefilled with the current name, has its cursor at the end and uses
	 * mFilter's input filters. An empty entry is ignored, but whitespace-only text is still sent.
	 * The update targets mDeviceId.
	 */
	private void renameDevice(final SmartHomeDevice device) {
		final EditText edit = new EditText(mActivity);
		edit.setText(device.getName());
		edit.setSelection(edit.length());
		edit.setFilters(mFilter.getFilter());

		ZenDialogHelp.showEditDialog(mActivity, getString(R.string.Change_device_name), edit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (edit.getText().toString().isEmpty()) {
					return;
				}
				new UpdateDeviceNameTask(getActivity(), new AsyncGatewayControlResponder() {
					@Override
					public void onSuccess() {
						refreshUI();
					}

					@Override
					public void onFailure() {
						Toast.makeText(m_activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
						Log.d("updateNameToRemote", "updateNameToRemote fail");
					}
				}).execute(new UpdateDeviceNameTask.DeviceNameInfo(mDeviceId, edit.getText().toString()));
			}
		});
	}
	
	/**
	 * Asks for storage permission before opening the photo picker. The answer comes back in
	 * onRequestPermissionsResult under request code 1.
	 */
	private void openImage() {
		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		} else {
			PhotoUtils.requestPhotoWithDefaultIcon(DeviceListFragment.this);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PhotoUtils interprets the result. A bitmap is uploaded as the device photo, a default
		// icon id of 0 or more is stored as the photo id, and anything else changes nothing.
		PhotoUtils.ReturnedPhotoInfo returnedPhotoInfo = PhotoUtils.handleReturnedPhotoWithDefaultIcon(this, requestCode, resultCode, data);

		if (returnedPhotoInfo.bitmap != null) {
			updateDevicePhoto(returnedPhotoInfo.bitmap);
		} else if (returnedPhotoInfo.PhotoId >= 0) {
			setDevicePhotoToDefault(returnedPhotoInfo.PhotoId);
		}
	}

	private void updateDevicePhoto(Bitmap bitmap) {
		new UpdateDevicePhotoTask(mActivity, new AsyncGatewayControlResponder() {
			@Override
			public void onSuccess() {
				refreshUI();
			}

			@Override
			public void onFailure() {
				Toast.makeText(mActivity, R.string.update_fail, Toast.LENGTH_SHORT).show();
				Log.d("updateDevicePhoto", "updateDevicePhoto fail");
			}
		}).execute(new UpdateDevicePhotoTask.PhotoInfo(mDeviceId, bitmap));
	}

	private void setDevicePhotoToDefault(int photoId) {
		new UpdateDevicePhotoIdTask(mActivity, new AsyncGatewayControlResponder() {
			@Override
			public void onSuccess() {
				refreshUI();
			}

			@Override
			public void onFailure() {
				Toast.makeText(m_activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
				Log.d("UpdateDevicePhotoIdTask", "UpdateDevicePhotoIdTask fail");
			}
		}).execute(new UpdateDevicePhotoIdTask.PhotoInfo(mDeviceId, photoId));
	}
	
	/**
	 * Builds matching name and icon arrays for every place. The selection defaults to index 0 when
	 * the device's current place is not in the list.
	 */
	private void changePlace(SmartHomeDevice device, int placeIid) {
		JsCustomDialog.Builder builder = new JsCustomDialog.Builder(mActivity);
		builder.setTitle(getString(R.string.Change_Place));

		final ArrayList<SmartHomePlace> places = RemoteDatastore.get().getMyPlaces();
		final String[] placeNames = new String[places.size()];
		final Bitmap[] placeIcons = new Bitmap[places.size()];
		int selected = 0;
		
		for (int index = 0; index < places.size(); index++) {
			placeNames[index] = places.get(index).getName(getActivity());
			placeIcons[index] = places.get(index).getSmallIcon(getActivity());
			
			if (placeIid == places.get(index).getId()) {
				selected = index;
			}
		}

		builder.setSingleChoiceItems(placeNames, placeIcons, selected, null);
		
		builder.setNegativeButton(getString(R.string.Cancel), null);
		builder.setPositiveButton(getString(R.string.OK),
			new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 JsCustomDialog alert = (JsCustomDialog) dialog;
					 ListView listView = alert.getListView();
					 // The checked row index is taken straight from the dialog's list, so it
					 // indexes the same places list the arrays were built from.
					 int selectedItem = listView.getCheckedItemPosition();
					 SmartHomePlace selectedPlace = places.get(selectedItem);
					 
					 new UpdateDevicePlaceTask(mActivity, new AsyncGatewayControlResponder() {
							@Override
							public void onSuccess() {
								refreshUI();
							}

							@Override
							public void onFailure() {
								Toast.makeText(m_activity, R.string.update_fail, Toast.LENGTH_SHORT).show();
								Log.d("UpdateDevicePlaceTask", "UpdateDevicePlaceTask fail");
							}
					}).execute(new UpdateDevicePlaceTask.DevicePlaceInfo(mDeviceId, selectedPlace.getId()));
			}
		});
		JsCustomDialog alert = builder.create();
		alert.show();
	}
	
	private void deleteDevice(SmartHomeDevice device) {
		// Replaces the "@device_name@" placeholder in the message text with the device's name.
		String message = getString(R.string.delete_device_message).replace("@device_name@", device.getName());

		ZenDialogHelp.showConfirmDialog(getActivity(), getString(R.string.delete_device_title), message
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Deletes the device stored in mDeviceId and reloads the list on success.
						new RemoveDeviceTask(getActivity(), new AsyncGatewayControlResponder() {
							@Override
							public void onSuccess() {
								refreshUI();
							}
						}).execute(mDeviceId);

					}
				});
	}

	/**
	 * Called from DBCtrlGetDevicesTask.access, so it runs on the task's background thread. When
	 * mPlaceId is -1 it returns the account's devices; otherwise it returns the devices at that
	 * place. Each device is logged.
	 */
	private ArrayList<SmartHomeDevice> getDevices() {
		RemoteDatastore remote = RemoteDatastore.get();
		ArrayList<SmartHomeDevice> devices;
		if (mPlaceId == -1) {
			//Get my all devices.
			devices = remote.getMyDevices(AccountManager.getInstance().getId());

		} else {
			//Get devices at the place.
			devices = remote.getDevicesAtPlace(mPlaceId);
		}

		for(int i=0; i<devices.size(); i++) {
			Log.d(TAG, "getDevices: getId() = " + devices.get(i).getId() + " getName() = " + devices.get(i).getName() + " getStatus() = " + devices.get(i).getStatus());
		}
		return devices;
	}

	private void notifyAdapter(ArrayList<SmartHomeDevice> result) {
		// A null result, from a collected fragment, or a call before initData has built the
		// adapter, leaves the grid unchanged.
		if (result == null || mAdapter == null) {
			return;
		}

		if (mLayoutDeviceEmpty != null) {
			// The empty layout is visible only when the list has zero devices.
			mLayoutDeviceEmpty.setVisibility((result.size() > 0) ? View.GONE : View.VISIBLE);
		}
		
		// clear followed by addAll replaces the whole list rather than merging it, so deleted
		// devices disappear.
		mAdapter.clear();
		mAdapter.addAll(result);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onRefresh(View view) {
        // The dialog stays open until the sync broadcast reaches SyncRemoteEventReceiver, or until
        // the next onResume.
        ZenDialogHelp.showProgressDialog(getActivity(), mDlgProgress, R.string.Please_wait);
        syncRemote_IntoDB();
    }

    /**
     * Uses an explicit intent to DatastoreService with the sync action, the same action the
     * receiver filter listens for.
     */
    private void syncRemote_IntoDB() {
        Intent intent = new Intent();
        intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        intent.setClass(getActivity(), DatastoreService.class);
        getActivity().startService(intent);
    }

    /**
     * An inner class, so that it can call refreshUI and close this fragment's dialog. A receiver
     * registered with registerReceiver runs onReceive on the main thread.
     */
    public class SyncRemoteEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: ");

            refreshUI();
                ZenDialogHelp.DestroyProgressDialog(mDlgProgress);

        }
    }

}
