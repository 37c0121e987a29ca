/*
 * Shows one smart-home device, picked by the DEVICE_ID intent extra, with an information panel, a
 * panel of the home actions that use the device as source or target, and a chart panel for
 * T_H_Sensor devices. onCreate binds the views, fills both lists from the RemoteDatastore
 * singleton and hides tabs the device does not support. Rename, photo, place and removal requests
 * go through task classes, and on/off switching goes through the GatewayProxy. The success
 * callbacks refresh the views from the datastore. The refresh button starts AsyncTasks that sync
 * the datastore remotely and then rebuild the visible panel.
 */
package com.teltario.zhenaudi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.GeneralAdapter;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.adapter.ListActionAdapter;
import com.teltario.zhenaudi.adapter.OnGeneralListener;
import com.teltario.zhenaudi.adapter.OnSensorClickListener;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.component.RadioButtonEx;
import com.teltario.zhenaudi.component.ZenDialog;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAction;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.SmartHomePlace;
import com.teltario.zhenaudi.datastore.SmartHomeScene;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.RemoveDeviceTask;
import com.teltario.zhenaudi.task.UpdateDeviceNameTask;
import com.teltario.zhenaudi.task.UpdateDevicePhotoTask;
import com.teltario.zhenaudi.task.UpdateDevicePlaceTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Overrides BaseActivity's onAdd, onRemove and onRefresh hooks and uses its mContext, mFilter and
 * setBarLayout.
 */
public class MyDeviceDetailActivity2 extends BaseActivity {
	private ImageButton imageDevice;

	private TextView mTxtDeviceName;
	private ImageButton mImageEditName;
	private LinearLayout mLnlAction;
	/**
	 * Placeholder shown instead of mLstAction when the device has no actions; checkNullActionUi
	 * toggles the pair.
	 */
	private LinearLayout mlnActionNull;
	private LinearLayout mLnlInfomation;
	private LinearLayout mLnlChart;
	private RadioButtonEx mBtnAction;
	private RadioButtonEx mBtnInfomation;
	private RadioButtonEx mBtnChart;
	private ImageView mRemove;
	private TextView mTxtDeviceNameAction;
	private TextView mTxtSub;
	private ListView mLstAction;
	/**
	 * Holds the filtered actions after refreshActionInfo(), but RefreshHomeActionTask overwrites
	 * it with every action in the datastore.
	 */
	ArrayList<SmartHomeAction> mActionList;
	ListActionAdapter m_actionAdapter = null;
	/**
	 * Read from the DEVICE_ID extra in onCreate, 0 when absent; every lookup, task and intent on
	 * this screen is keyed by it.
	 */
	private int mDeviceId; // current Device ID
	/**
	 * These two task handles are non-null only while a refresh runs; onRefresh starts a task only
	 * when its handle is null, and the task clears it in onPostExecute or onCancelled.
	 */
	private RefreshTask mRefreshTask = null;
	private RefreshHomeActionTask mRefreshHomeActionTask = null;
	GeneralAdapter m_adpater;
	boolean doResume = false;
	ProgressDialog mDlgProgress;
	ProgressDialog m_DlgWait;
	/**
	 * Set by replaceFragment to the fragment placed into device_detail_content.
	 */
	private BaseFragment mCurFragment;

	private ListView mLvInformation;

	@Override
	protected void onPause() {
		super.onPause();
		doResume = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (m_actionAdapter == null) {
		}
	}

	/**
	 * Shows either the action list or the empty placeholder from the adapter's count, so
	 * m_actionAdapter must already be assigned; with 0 actions the list is GONE and the
	 * placeholder VISIBLE.
	 */
	private void checkNullActionUi() {
		if (m_actionAdapter.getCount() == 0) {
			mLstAction.setVisibility(View.GONE);
			mlnActionNull.setVisibility(View.VISIBLE);
		} else {
			mLstAction.setVisibility(View.VISIBLE);
			mlnActionNull.setVisibility(View.GONE);
		}

	}

	/**
	 * Lists the home actions in the datastore whose source or target is this device. The overload below shows a list that
	 * has already been narrowed to this device.
	 */
	private void refreshActionInfo() {
		final RemoteDatastore data = RemoteDatastore.get();
	    // Filters the local datastore without syncing; RefreshHomeActionTask repeats the same
	    // filter after a remote sync.
	    ArrayList<SmartHomeAction> allActions = data.getAllHomeActions();
	    mActionList = new ArrayList<SmartHomeAction>();
		for (SmartHomeAction action : allActions) {
			SmartHomeDevice source = action.getSource();
			SmartHomeDevice target = action.getTarget();
			// The null checks let an action with one missing endpoint still match on the other; an
			// action whose source and target are both this device is added once.
			if ((source != null && source.getId() == mDeviceId)
					|| (target != null && target.getId() == mDeviceId)) {
				mActionList.add(action);
			}
		}

		// A fresh adapter and fresh listeners are installed on each call, replacing whatever the
		// list held before.
		m_actionAdapter = new ListActionAdapter(this,
				R.layout.row_action_card_in_device, mActionList);
		mLstAction = (ListView) findViewById(R.id.lst_action_device);
		mLstAction.setAdapter(m_actionAdapter);
		mLstAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		m_actionAdapter.setOnSensorClickListener(new OnSensorClickListener() {
			@Override
			public void onSensorClick(int actionId) {
				// Hands the tapped action's id to HomeActionAddActivity as ACTION_ID, whereas
				// onAdd passes this device as PARENT_DEVICE_ID.
				Intent intent = new Intent(mContext, HomeActionAddActivity.class);
				intent.putExtra("ACTION_ID", actionId);
				startActivity(intent);
			}

			@Override
			public void onSceneDidClick(SmartHomeScene scene) {
			}

			@Override
			public void onDeviceDidClick(SmartHomeDevice device) {
			}			
		});
		m_actionAdapter.notifyDataSetChanged();
		// Runs last so the visibility matches the adapter just set.
		checkNullActionUi();
	}	

	/**
	 * Same wiring as the no-argument version, but it shows the caller's list as given and leaves
	 * mActionList untouched; RefreshHomeActionTask passes its filtered result here.
	 */
	private void refreshActionInfo(ArrayList<SmartHomeAction> actionList) {
		m_actionAdapter = new ListActionAdapter(this,
				R.layout.row_action_card_in_device, actionList);
		mLstAction = (ListView) findViewById(R.id.lst_action_device);
		mLstAction.setAdapter(m_actionAdapter);
		mLstAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		m_actionAdapter.setOnSensorClickListener(new OnSensorClickListener() {
			@Override
			public void onSensorClick(int actionId) {
				Intent intent = new Intent(mContext, HomeActionAddActivity.class);
				intent.putExtra("ACTION_ID", actionId);
				startActivity(intent);
			}

			@Override
			public void onSceneDidClick(SmartHomeScene scene) {
			}

			@Override
			public void onDeviceDidClick(SmartHomeDevice device) {
			}			
		});
		m_actionAdapter.notifyDataSetChanged();
		checkNullActionUi();
	}	


	@Override
	public void onRemove(View view) {
		// Ask the user to confirm removing this device.
		JsCustomDialog.Builder alertDialog = new JsCustomDialog.Builder(
				mContext);
		alertDialog.setTitle(getString(R.string.Remove));
		alertDialog.setMessage(getString(R.string.Do_you_want_to_remove));
		alertDialog.setNegativeButton(getString(R.string.Cancel), null);
		// Only the positive button starts removal, sending the device id through RemoveDeviceTask.
		alertDialog.setPositiveButton(getString(R.string.Remove),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						RemoveDeviceTask task = new RemoveDeviceTask(
								MyDeviceDetailActivity2.this,
								new AsyncGatewayControlResponder() {
									@Override
									public void onSuccess() {
										// Closes this screen only after the task reports success.
										finish();
									}
								});
						task.execute(mDeviceId);
					}
				});
		alertDialog.show();
	}

	@Override
	protected void onAdd(View view) {
		Intent intent = new Intent(mContext, HomeActionAddActivity.class);
		intent.putExtra("PARENT_DEVICE_ID", mDeviceId);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_detail2);
		// A missing extra yields id 0; the null check below then closes the screen if no device
		// has that id.
		mDeviceId = getIntent().getIntExtra("DEVICE_ID", 0);
		// Order matters: initView must bind the views before refreshActionInfo, initData and
		// addEventForWidget use them.
		initView();
		refreshActionInfo();
		// initData catches its own exceptions, so a missing device only logs there and is then
		// handled by the null check that follows.
		initData();
		addEventForWidget();
		RemoteDatastore data = RemoteDatastore.get();
		SmartHomeDevice device = data.getDeviceById(mDeviceId);
		if (device == null) {
			// data is invalid
			finish();
			return;
		}
		// The action and information tabs are shown only if the device can be an action source or
		// target; otherwise both tab buttons are hidden.
		boolean supportAction = (device.forActionSource() || device
				.forActionTarget());
		mBtnAction.setVisibility(supportAction ? View.VISIBLE : View.GONE);
		mBtnInfomation.setVisibility(supportAction ? View.VISIBLE : View.GONE);
		// The bar title comes from mTxtDeviceName, which initData has already filled with the
		// device name.
		super.setBarLayout(BaseActivity.BarMenu.BACK_BUTTON, mTxtDeviceName.getText()
				.toString(), new BaseActivity.BarButton[] {
				BaseActivity.BarButton.REFRESH_BUTTON,
				BaseActivity.BarButton.REMOVE_BUTTON });
		// T_H_Sensor devices also get the chart tab and always show the information tab; the
		// action button width becomes 160, which LayoutParams reads as pixels.
		if (device.getDeviceGroup() == SmartHomeDevice.DeviceGroup.T_H_Sensor) {
			mBtnChart.setVisibility(View.VISIBLE);
			mBtnAction.setText(R.string.btn_action);
			ViewGroup.LayoutParams lp = mBtnAction.getLayoutParams();
			lp.width = 160;
			mBtnAction.setLayoutParams(lp);
			mBtnInfomation.setVisibility(View.VISIBLE);
		}
		// The property layout fills the information list; updateUI then clears and refills the
		// same adapter.
		ArrayList<GeneralItem> list = device.getPropertyLayout(mContext);
		m_adpater = new GeneralAdapter(this, list);
		m_adpater.addAll(list);
		mLvInformation.setAdapter(m_adpater);

		updateUI(device);
		initDeviceInformationList();
	}
	private void initDeviceInformationList() {
		
		// Any row tap opens the place picker, regardless of the row's position.
		mLvInformation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GeneralItem item = (GeneralItem)m_adpater.getItem(position);
				changePlace();
			}
		});

		m_adpater.setOnGeneralSwitch(new OnGeneralListener() {

			@Override
			public void onGeneralToogleSwitch(int position, boolean isChecked) {

			}

			@Override
			public void onGeneralSwitch(int position, final boolean isChecked) {
				// The switch callback leaves the UI thread before looking the device up;
				// switchOnOFF then starts a further thread for the gateway call.
				new Thread(new Runnable() {

					@Override
					public void run() {
						RemoteDatastore data = RemoteDatastore.get();
						SmartHomeDevice device = data.getDeviceById(mDeviceId);
						switchOnOFF(device, isChecked);
					}
				}).start();
			}

			@Override
			public void onGeneralSeekBarChanged(int position, int progress) {

			}

			@Override
			public void onGeneralArrow(int position) {

			}
		});
	}

	/**
	 * Reads the place and added time from the device, then clears the information adapter and
	 * refills it from getPropertyLayout so the rows reflect the device's current state.
	 */
	private void updateUI(SmartHomeDevice device) {

		Resources r = getResources();
		String location, privacy, title;
		ArrayList<DeviceInformationItem> settings = new ArrayList<DeviceInformationItem>();

		location = device.getPlace().getName(MyDeviceDetailActivity2.this);
		title = r.getString(R.string.location);
		settings.add(new DeviceInformationItem(title, 1, location,
				DeviceInformationItem.InformationItemType.Location));

		// The privacy text follows the place's public flag.
		if (device.getPlace().isPublic()) {
			privacy = r.getString(R.string.public_place);
		} else {
			privacy = r.getString(R.string.private_place);
		}
		title = r.getString(R.string.privacy);
		settings.add(new DeviceInformationItem(title, 0, privacy,
				DeviceInformationItem.InformationItemType.Privacy));

		Date addedTime = device.getAddedTime();
		// The pattern gives the day, a comma, the abbreviated month with a trailing dot, and the
		// four-digit year, formatted in the default locale.
		DateFormat df = new SimpleDateFormat("dd, MMM. yyyy");
		String dateString = df.format(addedTime);
		title = r.getString(R.string.time_added);
		settings.add(new DeviceInformationItem(title, 0, dateString,
				DeviceInformationItem.InformationItemType.TimeAdd));
		// Clearing before addAll keeps rows from piling up across refreshes.
		this.m_adpater.clear();
		ArrayList<GeneralItem> list = device.getPropertyLayout(mContext);
		m_adpater.addAll(list);
		m_adpater.notifyDataSetChanged();

	}

	private void initView() {
		// Created once and reused by both refresh tasks to show and dismiss their wait dialog.
		mDlgProgress = new ProgressDialog(this);
		
		mlnActionNull = (LinearLayout) findViewById(R.id.list_action_null);
		// Hidden until checkNullActionUi decides between the list and the placeholder.
		mlnActionNull.setVisibility(View.GONE);
		mBtnAction = (RadioButtonEx) findViewById(R.id.btn_home_action);
		mBtnInfomation = (RadioButtonEx) findViewById(R.id.btn_infomation);
		mTxtSub = (TextView) findViewById(R.id.txt_sub);
		mTxtSub.setVisibility(View.GONE);

		mImageEditName = (ImageButton) findViewById(R.id.img_edit_name);
		mTxtDeviceName = (TextView) findViewById(R.id.txt_device_name);
		mLnlAction = (LinearLayout) findViewById(R.id.linear_layout_home_action);
		mLnlInfomation = (LinearLayout) findViewById(R.id.linear_layout_infomation);
		mLstAction = (ListView) findViewById(R.id.lst_action_device);
		imageDevice = (ImageButton) findViewById(R.id.img_device_type);
		// The information tab starts checked.
		mBtnInfomation.setChecked(true);
		mRemove = (ImageView) this.findViewById(R.id.btn_remove);
		mBtnChart = (RadioButtonEx) findViewById(R.id.btn_chart);
		mLnlChart = (LinearLayout) findViewById(R.id.linear_layout_chart);
		mLvInformation = (ListView) findViewById(R.id.lv_information);
	}

	/**
	 * Uploads through UpdateDevicePhotoTask; on success the icon is reloaded from the datastore
	 * rather than showing the picked bitmap directly.
	 */
	private void changePhoto(Bitmap photo) {
		UpdateDevicePhotoTask task = new UpdateDevicePhotoTask(
				MyDeviceDetailActivity2.this,
				new AsyncGatewayControlResponder() {
					@Override
					public void onSuccess() {
						// update icon in list
						Bitmap icon = RemoteDatastore.get()
								.getDeviceById(mDeviceId)
								.getLargeIcon(mContext);
						setDevicePhoto(icon);
					}
				});
		task.execute(new UpdateDevicePhotoTask.PhotoInfo(mDeviceId, photo));
	}

	/**
	 * Opens an edit dialog prefilled with the current name; OK stays disabled while the field is
	 * empty, and the name reaches the gateway only when non-empty.
	 */
	private void changeName() {
		final ZenDialog dialogAddNewScene = new ZenDialog(this);
		dialogAddNewScene.setLayout(R.layout.new_scene_layout);
		dialogAddNewScene.show();
		final EditText mEdit = (EditText) dialogAddNewScene
				.findViewById(R.id.edt_new_scene);
		// Input filters come from BaseActivity's mFilter.
		mEdit.setFilters(mFilter.getFilter());
		final Button mBtnOk = (Button) dialogAddNewScene
				.findViewById(R.id.btn_ok);
		final Button mBtnCancel = (Button) dialogAddNewScene
				.findViewById(R.id.btn_cancel);
		final TextView mTxtTile = (TextView) dialogAddNewScene
				.findViewById(R.id.txt_add_scene_title);
		mEdit.setText(mTxtDeviceName.getText().toString());
		mTxtTile.setText(getString(R.string.Change));
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogAddNewScene.dismiss();
			}
		});
		// Sets the initial enabled state; the watcher below keeps it in step, so clearing the
		// field disables OK.
		mBtnOk.setEnabled(mEdit.getText().length() > 0);
		mEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String np = mEdit.getText().toString();
				mBtnOk.setEnabled(np.length() > 0);
			}
		});

		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String np = mEdit.getText().toString();
				// Empty names are ignored; the dialog is dismissed before the task starts.
				if (!np.isEmpty()) {
					dialogAddNewScene.dismiss();

					UpdateDeviceNameTask task = new UpdateDeviceNameTask(
							MyDeviceDetailActivity2.this,
							new AsyncGatewayControlResponder() {
								@Override
								public void onSuccess() {
									// The label and title change only after success.
									mTxtDeviceName.setText(np);
									setTitle(np);
								}
							});
					task.execute(new UpdateDeviceNameTask.DeviceNameInfo(
							mDeviceId, np));

				}
			}
		});

	}

	/**
	 * Builds a single-choice list of the user's places, preselects the device's current one, and
	 * on OK sends the chosen place id with UpdateDevicePlaceTask.
	 */
	private void changePlace() {

		final RemoteDatastore data = RemoteDatastore.get();
		SmartHomeDevice device = data.getDeviceById(mDeviceId);
		int place_id = device.getPlace().getId();

		JsCustomDialog.Builder m_Builder = new JsCustomDialog.Builder(this);
		m_Builder.setTitle(getString(R.string.Change_Place));

		// Stays 0 if the current place is not in the list, so the first place is preselected; with
		// places of ids 3 and 7 and the device in place 7, the index becomes 1.
		int iSelectedIndx = 0;

		final ArrayList<SmartHomePlace> places = RemoteDatastore.get()
				.getMyPlaces();
		String[] items = new String[places.size()];
		Bitmap[] icons = new Bitmap[places.size()];

		for (int i = 0; i < places.size(); i++) {
			items[i] = places.get(i).getName(this);
			icons[i] = places.get(i).getSmallIcon(this);
			if (place_id == places.get(i).getId())
				iSelectedIndx = i;
		}

		m_Builder.setSingleChoiceItems(items, icons, iSelectedIndx, null);

		m_Builder.setNegativeButton(getString(R.string.Cancel), null);
		m_Builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the checked row from the dialog's list view, because
						// setSingleChoiceItems was given a null listener.
						int selectedPosition = ((JsCustomDialog) dialog)
								.getListView().getCheckedItemPosition();
						final SmartHomePlace place = places
								.get(selectedPosition);

						UpdateDevicePlaceTask task = new UpdateDevicePlaceTask(
								MyDeviceDetailActivity2.this,
								new AsyncGatewayControlResponder() {
									@Override
									public void onSuccess() {
										// Reloads the device from the datastore so the information
										// list shows the new place.
										updateUI(data.getDeviceById(mDeviceId));
									}
								});
						task.execute(new UpdateDevicePlaceTask.DevicePlaceInfo(
								mDeviceId, place.getId()));
					}
				});

		m_Builder.create().show();
	}

	/**
	 * Records the requested state on the device, builds control parameters for it and sends them
	 * through the account's gateway on a background thread. For example, checkedId true gives
	 * fired value 1, params for 1, and attribute 1 afterwards.
	 */
	private void switchOnOFF(final SmartHomeDevice device,
			final boolean checkedId) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				device.setFiredTime(true);
				device.setFiredValue(checkedId ? 1 : 0);
				SmartHomeDevice.ControlParams cp = device
						.selectedToControlParam(checkedId ? 1 : 0);
				GatewayProxy gatewayporxy = AccountManager.getInstance()
						.getGateway();
				// Params whose cluster id is the string 65450 go through deviceRWAttriButeWait
				// with the attribute id and the literal "2"; every other cluster uses
				// deviceControlWait with the command id.
				if (cp.cluster_id.equals("65450"))
					gatewayporxy.deviceRWAttriButeWait(
							MyDeviceDetailActivity2.this, "2",
							String.valueOf(device.getId()), cp.cluster_id,
							cp.attribute_id, cp.payload);
				else
					gatewayporxy.deviceControlWait(
							MyDeviceDetailActivity2.this,
							String.valueOf(device.getId()), cp.cluster_id,
							cp.command_id, cp.payload);

				// Runs after the gateway call returns and uses the same 1/0 mapping as the fired
				// value.
				device.updateAtrribute(!checkedId ? 0 : 1);
			}
		}).start();

	}

	/**
	 * The three tab buttons swap which panel is visible; the information tab also shows mRemove,
	 * the action tab hides it, and the chart tab leaves it as it is.
	 */
	private void addEventForWidget() {

		mBtnChart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLnlChart.setVisibility(View.VISIBLE);
				mLnlInfomation.setVisibility(View.GONE);
				mLnlAction.setVisibility(View.GONE);
			}
		});

		mBtnInfomation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLnlInfomation.setVisibility(View.VISIBLE);
				mLnlAction.setVisibility(View.GONE);
				mLnlChart.setVisibility(View.GONE);
				mRemove.setVisibility(View.VISIBLE);
			}
		});

		mBtnAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRemove.setVisibility(View.GONE);
				mLnlAction.setVisibility(View.VISIBLE);
				mLnlInfomation.setVisibility(View.GONE);
				mLnlChart.setVisibility(View.GONE);
			}
		});

		// Tapping the device image starts the photo picker; tapping the name label or the edit
		// icon opens the rename dialog.
		imageDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openImage();
			}
		});

		mImageEditName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeName();
			}
		});

		mTxtDeviceName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeName();
			}
		});
	}

	private void openImage() {
		PhotoUtils.requestPhoto(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Only a non-null bitmap from PhotoUtils is uploaded; a null result leaves the current
		// photo.
		Bitmap bitmap = PhotoUtils.handleReturnedPhoto(this, requestCode,
				resultCode, result);
		if (bitmap != null) {
			changePhoto(bitmap);
		}
	}

	/**
	 * update data
	 */
	private void initData() {
		// Any exception during the lookup or view updates is logged and not rethrown.
		try {
			final RemoteDatastore data = RemoteDatastore.get();

			final SmartHomeDevice device = data.getDeviceById(mDeviceId);
			mTxtDeviceName.setText(device.getName());
			// initView does not bind this field, so the check skips it while it is null.
			if (mTxtDeviceNameAction != null)
				mTxtDeviceNameAction.setText(device.getName());
			setDevicePhoto(device.getLargeIcon(mContext));

		} catch (Exception e) {
			Log.e("deviceDetail", e.toString());
		}
	}

	/**
	 * Wrapping the bitmap with the activity's resources gives the drawable the screen's density.
	 */
	private void setDevicePhoto(Bitmap photo) {
		imageDevice
				.setImageDrawable(new BitmapDrawable(getResources(), photo));
	}

	@Override
	public void onRefresh(View view) {
		// Each panel refreshes on its own: the information task runs when its list is visible, and
		// the action task runs when either the action panel or its empty placeholder is visible.
		// Both tasks share mDlgProgress.
		if( mLvInformation.getVisibility() == View.VISIBLE ) {
			if (mRefreshTask == null) {
				mRefreshTask = new RefreshTask(true);
				mRefreshTask.execute(mDeviceId);
			}
		}
		if((mLnlAction.getVisibility() == View.VISIBLE) || (mlnActionNull.getVisibility() ==View.VISIBLE)) {
			if (mRefreshHomeActionTask == null) {
				mRefreshHomeActionTask = new RefreshHomeActionTask(true);
				mRefreshHomeActionTask.execute(mDeviceId);
			}
		}
	}

	/**
	 * Passes this device's id under device_id, then swaps the fragment in device_detail_content.
	 */
	private void replaceFragment(BaseFragment fragment) {
		Bundle args = new Bundle();
		args.putInt("device_id", mDeviceId);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.device_detail_content, fragment).commit();
		mCurFragment = fragment;
	}

	/**
	 * Syncs the datastore remotely on a worker thread, filters the actions touching this device,
	 * and rebuilds the action list on the UI thread.
	 */
	private class RefreshHomeActionTask extends AsyncTask<Integer, Integer, ArrayList<SmartHomeAction>> {
		boolean mbShowProgressbar = false;


		/**
		 * The no-argument form shows no progress dialog.
		 */
		RefreshHomeActionTask() {
			mbShowProgressbar = false;
		}

		RefreshHomeActionTask(boolean bShowProgressbar) {
			this.mbShowProgressbar = bShowProgressbar;
		}

		@Override
		protected void onPreExecute() {
			if (mbShowProgressbar) {
				ZenDialogHelp.showProgressDialog(MyDeviceDetailActivity2.this, mDlgProgress,
						R.string.Please_wait);
			}
		}

		@Override
		protected ArrayList<SmartHomeAction> doInBackground(Integer... devId) {
			// refresh from server
			final RemoteDatastore data = RemoteDatastore.get();
			data.syncReomte(MyDeviceDetailActivity2.this, false);
			// Reads after the sync so the filter sees the refreshed actions.
			mActionList = data.getAllHomeActions();
			ArrayList<SmartHomeAction> actionList = new ArrayList<SmartHomeAction>();
			for (int i = 0; i < mActionList.size(); i++) {
				SmartHomeAction action = mActionList.get(i);
				SmartHomeDevice source = action.getSource();
				SmartHomeDevice target = action.getTarget();
				// A null endpoint is compared as -1 instead of being dereferenced.
				int sid = -1;
				if(source != null) {
					sid = source.getId();
				}
				int tid = -1;
				if(target != null) {
					tid = target.getId();
				}
				if ((sid == mDeviceId) ||
					(tid == mDeviceId))  {
					actionList.add(action);
				}
			}
			return actionList;
		}

		@Override
		protected void onCancelled(ArrayList<SmartHomeAction> result) {
			// Clearing the handle lets a later onRefresh start a new task after cancellation.
			super.onCancelled();
			mRefreshHomeActionTask = null;
		}

		@Override
		protected void onPostExecute(ArrayList<SmartHomeAction> result) {
			// doInBackground returns a list whenever it completes, so refreshActionInfo(list) runs
			// after each normal completion.
			if (result != null) {
				refreshActionInfo(result);
			}
			if (mbShowProgressbar) {
				ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
			}
			mRefreshHomeActionTask = null;
		}
	}
	/**
	 * Syncs the datastore, looks the device up again by the id passed to execute, and redraws the
	 * information list; a null result skips the redraw but still dismisses the dialog.
	 */
	private class RefreshTask extends AsyncTask<Integer, Integer, SmartHomeDevice> {
		boolean mbShowProgressbar = false;
		RefreshTask(boolean bShowProgressbar) {
			this.mbShowProgressbar = bShowProgressbar;
		}

		@Override
		protected void onPreExecute() {
			if (mbShowProgressbar) {
				ZenDialogHelp.showProgressDialog(MyDeviceDetailActivity2.this, mDlgProgress,
						R.string.Please_wait);
			}
		}

		@Override
		protected SmartHomeDevice doInBackground(Integer... devId) {
			// refresh from server
			final RemoteDatastore data = RemoteDatastore.get();
			data.syncReomte(MyDeviceDetailActivity2.this, false);
			// get device by id, and update layout
			final SmartHomeDevice device = data.getDeviceById(devId[0]);
			return device;
		}

		@Override
		protected void onCancelled(SmartHomeDevice result) {
			super.onCancelled();
			mRefreshTask = null;
		}

		@Override
		protected void onPostExecute(SmartHomeDevice result) {
			if (result != null) {
				updateUI(result);
			}
			if (mbShowProgressbar) {
				ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
			}
			// Reset last so that a new refresh can start.
			mRefreshTask = null;
		}
	}

}
