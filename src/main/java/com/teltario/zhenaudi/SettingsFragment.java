/*
 * Builds and drives the gateway and system settings list: a fixed row model is built once, filled
 * from gateway info that a background task loads, and rendered into a GeneralAdapter. Refreshes
 * start in onResume or onRefresh, which ask DatastoreService for a remote sync; each broadcast on
 * that same action reaches SyncRemoteReceiver, which reloads through doRefreshByTask and updateUI.
 * Row taps dispatch on the row's SettingItem to dialogs, tasks and child activities for rename,
 * logout, disconnect, factory reset and root access. Switch rows send LED, security and Miracast
 * changes to the gateway on worker threads. Logout, disconnect and reset stop the shared refresh
 * task in mRefreshTask before clearing account and datastore state.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.pushnotify.AsusServiceHelp;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.GeneralAdapter;
import com.teltario.zhenaudi.adapter.GeneralItem;
import com.teltario.zhenaudi.adapter.OnGeneralListener;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.component.ZenDialog;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeGatewayInfo;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.OnAccountPasswordListener;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.service.SyncRemoteTimerManager;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.teltario.zhenaudi.task.RemoveMemberByMyselfTask;
import com.teltario.zhenaudi.task.RootLoginTask;
import com.teltario.zhenaudi.task.RootRecoveryActionTask;
import com.teltario.zhenaudi.task.SetGatewayNameTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class SettingsFragment extends BaseFragment{

    /**
     * Progress dialog shared by three callers: initView creates it, onRefresh shows it, and both
     * broadcast receivers destroy it.
     */
    ProgressDialog mDlgProgress = null;
	/**
	 * Current gateway info load. doRefreshByTask starts a new one only when this is null or
	 * FINISHED, and doStopRefreshSettingTask cancels it before account state is cleared.
	 */
	private DBCtrlGetGatewayInfoTask mRefreshTask = null;
    /**
     * Both receivers are created once in onCreate, registered in every onResume and unregistered
     * in every onPause, so they only react while the fragment is resumed.
     */
    private SyncRemoteReceiver m_syncRemoteReceiver;
	private ConnectivityBroadcastReceiver m_connectivityBroadcastReceiver;
    /**
     * Read by ConnectivityBroadcastReceiver: when it is true and the gateway reports connected, an
     * update-success warning is shown and the flag goes back to false.
     */
    private boolean m_bIsDoTAUpdate = false;
    
    private ListView mGatewayListView;
    GeneralAdapter mGatewayAdapter;

	/**
	 * Last gateway info passed to the refresh task's onSuccess. changeName prefills the edit box
	 * with its name and uses an empty string while it is null.
	 */
	SmartHomeGatewayInfo mSetting;
    /**
     * Host activity, cast in onAttach. It supplies views, dialogs and system services, and it is
     * the activity argument for the tasks.
     */
    private MainActivity mActivity;
    
    
    /**
     * Row identities. The order of the first constants matters because mGeneralListener compares
     * adapter positions with ordinals. This only lines up because buildSettingItems adds
     * GatewayTitle through MiracastEnable in the same order; for example, Led is ordinal 4 and
     * also row 4.
     */
    enum SettingItem {
    	GatewayTitle,
    	GatewayName,
    	Internet,
    	ConnectedDevice,
    	Led,
    	GatewaySecurity,
    	MiracastEnable,
        Logout,
        Forgetgateway,

    	SytemTitle,
    	Notification,
        SystemUdate,
        Adimistrator,
        About,
        SystemReset,
        ChangePassword,

        DebugTitle,
        Aging,
        SupportDelete
    }
    
    /**
     * Mutable per-row model that is kept across refreshes. updateUI rewrites its message and
     * switch state, then turns each entry into a fresh GeneralItem. An iconResId or titleId of -1
     * means no icon or no title, and updateUI skips the resource lookup in that case.
     */
    private static class SettingItemLayoutData {
    	public SettingItem id;
    	public GeneralItem.OperatorType type;
    	int iconResId = -1; String subtitle;
    	int titleId = -1; public String message;
    	boolean switchChecked = false;
    	
    	private SettingItemLayoutData(SettingItem id, GeneralItem.OperatorType type,
    			int iconResId, int titleId, String subtitle, String message, boolean switchChecked) {
    		this.id = id;
    		this.type = type;
    		this.iconResId = iconResId;
    		this.titleId = titleId;
    		this.subtitle = subtitle;
    		this.message = message;
    		this.switchChecked = switchChecked;
    	}

    	/**
    	 * Shorter constructor, used only by CreateArrow. It leaves subtitle and message null,
    	 * whereas the other factories pass empty strings.
    	 */
    	private SettingItemLayoutData(SettingItem id, GeneralItem.OperatorType type,
    			int iconResId, int titleId, boolean switchChecked) {
    		this.id = id;
    		this.type = type;
    		this.iconResId = iconResId;
    		this.titleId = titleId;
    		this.switchChecked = switchChecked;
    	}
    	
    	/**
    	 * Section header row: Title type, no icon, empty subtitle and message, switch off.
    	 */
    	static SettingItemLayoutData CreateSection(SettingItem id, int titleId) {
    		return new SettingItemLayoutData(id, GeneralItem.OperatorType.Title, -1, titleId, "", "", false);
    	}

    	/**
    	 * Switch rows start unchecked; updateUI later sets the real state from the gateway info.
    	 */
    	static SettingItemLayoutData CreateSwtich(SettingItem id, int iconResId, int titleId) {
    		return new SettingItemLayoutData(id, GeneralItem.OperatorType.SwitchCB, iconResId, titleId, "", "", false);
    	}

    	static SettingItemLayoutData CreateArrow(SettingItem id, int iconResId, int titleId) {
    		return new SettingItemLayoutData(id, GeneralItem.OperatorType.Arrow, iconResId, titleId, false);
    	}

    	/**
    	 * Used for the Internet and ConnectedDevice rows, whose message text updateUI fills in on
    	 * each refresh.
    	 */
    	static SettingItemLayoutData CreateRegular(SettingItem id, int iconResId, int titleId) {
    		return new SettingItemLayoutData(id, GeneralItem.OperatorType.None, iconResId, titleId, "", "", false);
    	}

        void setSwitchState(boolean checked) {
            this.switchChecked = checked;
        }

    	void setMessage(String message) {
    		this.message = message;
    	}
    }
    
    /**
     * Built once by buildSettingItems and indexed by list position in onItemClick. settingItemMap
     * maps each SettingItem to its index in this list.
     */
    private ArrayList<SettingItemLayoutData> settingItems = null;
    private HashMap<SettingItem, Integer> settingItemMap;
    
    /**
     * Casts the host to MainActivity, so the fragment can only be attached to that activity; any
     * other host makes the cast throw.
     */
    @Override
    public void onAttach(Context context) {
      super.onAttach(context);
      mActivity = (MainActivity) getActivity();
    }

    /**
     * Creates both receivers here so that onResume has them ready to register.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        m_syncRemoteReceiver = new SyncRemoteReceiver();
        m_connectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();

        // Runtime permission checks exist from API 23 on. updateUI reads the connected Wi-Fi SSID,
        // which newer Android releases only report when location permission is granted.
        if (Build.VERSION.SDK_INT >= 23 ) {
	        if ( mActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
	                != PackageManager.PERMISSION_GRANTED) {
	            requestPermissions(new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}
	                    ,1);
	        }
        }
    }

    /**
     * Only inflates the layout. initView looks the list up later through the activity, once this
     * view has been attached.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    /**
     * The three steps must run in this order: initData sets the adapter on the ListView found by
     * initView, and intiListener attaches listeners to that adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    	initView();
    	initData();
    	intiListener();
    }

    /**
     * A resultCode of 104 disconnects the gateway whatever the request was. Otherwise, a result
     * for request 102 (the update screen started from the SystemUdate row) may carry a LOGOUT
     * extra, which leads to a confirm dialog.
     */
    public void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if(resultCode == 104) {
			disconnectGateway();
		} else if(requestCode == 102) {
			if(result != null) {
			    Bundle extras = result.getExtras();

			    if (extras != null) {
			        boolean bLogout = extras.getBoolean("LOGOUT");
                    if (bLogout) {
                        // Confirming stops the refresh task before returning to sign-in, so no
                        // reload lands after the screen changes.
                        ZenDialogHelp.showConfirmDialog(getActivity(), getString(R.string.Warn),
                                getString(R.string.update_processing_description), getString(R.string.log_out),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        doStopRefreshSettingTask();
                                        ((MainActivity) getActivity()).returnSignIn();
                                    }
                                });
                    }
			    }
			}
		}
	}

	/**
	 * Finds the list on the activity rather than on the fragment's own view. This works because
	 * onActivityCreated runs after onCreateView has returned the inflated layout.
	 */
	private void initView(){
    	mDlgProgress = new ProgressDialog(getActivity());
    	mGatewayListView = (ListView) mActivity.findViewById(R.id.lstSetting_Gateway);
    }

    /**
     * Starts with an empty adapter and kicks off a local load without a progress dialog; updateUI
     * fills the list when the task answers.
     */
    private void initData(){
    	ArrayList<GeneralItem> settingValues = new ArrayList<GeneralItem>();
    	mGatewayAdapter = new GeneralAdapter(mActivity, settingValues);
    	mGatewayListView.setAdapter(mGatewayAdapter);
    	doRefreshByTask(false);
    }
    
    /**
     * Mirrors onResume: both receivers must be unregistered here because they are registered again
     * on every resume.
     */
    @Override
	public void onPause()
	{
		super.onPause();
		getActivity().unregisterReceiver(m_syncRemoteReceiver);
		getActivity().unregisterReceiver(m_connectivityBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The syncRemote action is the same one that sysncRemote puts on the service intent. Each
		// broadcast on it makes SyncRemoteReceiver reload local data.
		IntentFilter intFilterSyncRemote = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
		intFilterSyncRemote.addCategory("android.intent.category.DEFAULT");
		getActivity().registerReceiver(m_syncRemoteReceiver, intFilterSyncRemote);

        IntentFilter intFilterConnectivity = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.GatewayConnectivity");
        intFilterConnectivity.addCategory("android.intent.category.DEFAULT");
        getActivity().registerReceiver(m_connectivityBroadcastReceiver, intFilterConnectivity);

		// Requests a remote sync on every resume, so the list is refreshed whenever the user comes
		// back to this screen.
		sysncRemote();
	}

	@Override
	public void onStop() {
		super.onStop();

	}
    
    /**
     * Shows a rename dialog that reuses the new-scene layout with a changed title. OK runs
     * SetGatewayNameTask and, on success, reloads local data so the new name appears in the
     * GatewayName row.
     */
    private void changeName(){
    	final ZenDialog dialogAddNewScene = new ZenDialog(mActivity);
		dialogAddNewScene.setLayout(R.layout.new_scene_layout);
		dialogAddNewScene.show();
		
		final EditText mEdit = (EditText)dialogAddNewScene.findViewById(R.id.edt_new_scene);
		// Applies the input filters from mFilter built with a length of 16, and keeps the text on
		// one line.
		mEdit.setFilters(mFilter.getFilterWithLength(16));
		mEdit.setSingleLine();
		Button mBtnOk = (Button)dialogAddNewScene.findViewById(R.id.btn_ok);
		Button mBtnCancel = (Button)dialogAddNewScene.findViewById(R.id.btn_cancel);
		TextView mTxTitle = (TextView)dialogAddNewScene.findViewById(R.id.txt_add_scene_title);
		mEdit.setText(mSetting != null ? mSetting.getGatewayName() : "");

		Resources r = this.getResources();
		// The space_combine format joins the two strings into one title, for example "Change" and
		// the gateway-name label.
		String changeTitle = String.format(this.getResources().getString(R.string.space_combine),
				this.getString(R.string.Change),r.getString(R.string.gateway_name));
		mTxTitle.setText(changeTitle);
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogAddNewScene.dismiss();
			}
		});
		
		// The OK button is only enabled while a name is entered
		mBtnOk.setEnabled(mEdit.getText().length() > 0);		
		mEdit.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {			
			}			
			@Override
			public void afterTextChanged(Editable s) {
				String name = mEdit.getText().toString();
				mBtnOk.setEnabled(name.length() > 0);
			}	    	
	    });
		mBtnOk.setOnClickListener(new View.OnClickListener(){   	  
			public void onClick(View arg0) {
				String sceneName = mEdit.getText().toString();
				// The dialog is dismissed before the task starts. An empty name is dropped here as
				// a second guard, even though the OK button is disabled while the field is empty.
				dialogAddNewScene.dismiss();    		

				if(sceneName.isEmpty()) {
					return;
				}

				SetGatewayNameTask mTask = new SetGatewayNameTask(getActivity(),
					new AsyncGatewayControlResponder() {
					@Override
					public void onSuccess() {        					            							
						syncLocal();
					}
				});
				
				mTask.execute(sceneName);
			}
    	});
    }
    
    /**
     * Taps look up settingItems by position, so each row's SettingItem picks the action. The
     * adapter's switch, arrow and toggle callbacks all go to the single mGeneralListener.
     */
    private void intiListener(){
    	mGatewayListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                switch (settingItems.get(arg2).id) {
                    case GatewayName:
                        changeName();
                        break;
                    case Forgetgateway:
                        disconnectGatewayConfirmDialog();
                        break;
                    case Logout:
                        ZenDialogHelp.showConfirmDialog(getActivity(), R.string.log_out,
                                R.string.log_out_Description, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                logout();
                            }
                        });
                        break;
                    case Adimistrator:
                        passwordConfirmDialog();
                        break;
                    case SystemUdate:
                        // Started for result 102 so that onActivityResult can react to a LOGOUT
                        // extra coming back from the update screen.
                        Intent intent = new Intent(mActivity, OtaActivity.class);
                        MainActivity.setStartActyInsdEtrBg();
                        startActivityForResult(intent, 102);
                        break;
                    case ChangePassword:
                        Intent intent4 = new Intent(mActivity, ChangePasswordActivity.class);
                        MainActivity.setStartActyInsdEtrBg();
                        startActivity(intent4);
                        break;
                    case About:
                        Intent intent2 = new Intent(mActivity, AboutActivity.class);
                        MainActivity.setStartActyInsdEtrBg();
                        startActivity(intent2);
                        break;
                    case Notification:
                        Intent intent5 = new Intent(mActivity, NotificationActivity.class);
                        MainActivity.setStartActyInsdEtrBg();
                        startActivity(intent5);
                        break;
                    case SystemReset:
                        resetSystemDialog();
                        break;
                    // The Aging row and its section exist only when RELEASE_VERSION is false, so
                    // this case cannot fire in release builds.
                    case Aging:
                        Intent intent6 = new Intent(mActivity, AgainSocketConnectActivity.class);
                        MainActivity.setStartActyInsdEtrBg();
                        startActivity(intent6);
                        break;
                    case SupportDelete:
                        clearCloudDataDlg();
                        break;
                    default:
                        break;
                }
			}
    	});
    	
    	mGatewayAdapter.setOnGeneralSwitch(mGeneralListener);
    	mGatewayAdapter.setOnGeneralArrow(mGeneralListener);
    	mGatewayAdapter.setOnGeneralToggleSwitch(mGeneralListener);
    }

    /**
     * Two-step flow. A number-input dialog comes first, and its OK builds a second password dialog
     * around the same EditText. The password goes to RootLoginTask, and a valid key is passed to
     * doFactoryReset.
     */
    private void resetSystemDialog() {
    	final EditText edit = new EditText(mActivity);
    	edit.setFilters(mFilter.getFilter());
    	ZenDialogHelp.showEditNumberInputDialog(mActivity, edit,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JsCustomDialog.Builder builder = new JsCustomDialog.Builder(mActivity);
                        builder.setTitle(R.string.Enter_Password);
                        edit.setBackgroundResource(R.drawable.border_edittext_dialog);
                        // The same EditText is reconfigured for numeric input, its background and
                        // its filters before it is placed in the new dialog.
                        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        edit.setFilters(mFilter.getFilter());
                        builder.setView(edit, 30, 50, 30, 0);
                        builder.setNegativeButton(getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String usrPwd = edit.getText().toString();
                                        RootLoginTask newTask = new RootLoginTask(getActivity(),
                                                new AsyncGatewayAccessResponder<String>() {
                                                    @Override
                                                    public void onSuccess(String key) {
                                                        // A null, empty or "999" key counts as a wrong
                                                        // password. Any other key is used as the root key
                                                        // for the reset.
                                                        if ((key != null) && (!key.isEmpty()) && (key.compareTo("999") != 0)) {
                                                            doFactoryReset(key);
                                                        } else {
                                                            ZenDialogHelp.showWarningDialog(getActivity(),
                                                                    R.string.Wrong_Password, null);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        // onFailure builds its dialog inside runOnUiThread,
                                                        // so the views are touched on the UI thread.
                                                        mActivity.runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                ZenDialogHelp.CreateOneDialog(
                                                                        getActivity(),
                                                                        getString(R.string.Wrong_Password),
                                                                        getString(R.string.Wrong_Password),
                                                                        getString(R.string.OK));
                                                            }
                                                        });
                                                    }

                                                });
                                        newTask.execute(usrPwd);
                                    }
                                });

                        builder.create().show();
                    }

                });
	}


    /**
     * Only shows an informational dialog; nothing is deleted here. Its OK is set as the negative
     * button with no listener, so it just closes the dialog.
     */
    private void clearCloudDataDlg(){
        JsCustomDialog.Builder builder = new JsCustomDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.clear_cloud_data));
        builder.setMessage(getString(R.string.delete_cloud_data_hint));
        builder.setNegativeButton(getString(R.string.OK), null);

        builder.show();
    };

    /**
     * Stops the refresh task first, so no reload runs against the datastore after the reset. It
     * then logs the account out and returns to sign-in with code 103.
     */
    private void logout(){
    	doStopRefreshSettingTask();
    	RemoteDatastore.get().reset();
		AccountManager.getInstance().logout(mActivity);
		mActivity.returnSignIn(103);
	}
    
    /**
     * First removes the current account from the gateway, then tears down local gateway state with
     * DoDisconnectTask and returns to sign-in. If the removal fails, "Yes" calls this method
     * again, so the user can retry any number of times. "No" shows a failure notice and still runs
     * the local teardown.
     */
    public void disconnectGateway() {
    	final SettingsFragment fragment = this;
    	// Remove myself from the gateway first
		RemoveMemberByMyselfTask newTask =
			new RemoveMemberByMyselfTask(mActivity, "", new AsyncGatewayControlResponder() {	
			@Override
			public void onSuccess() {   				
		        // The fragment is passed so that the task's access step can stop this fragment's
		        // timer and refresh task. The execute argument 1 is the task's Integer input.
		        new DoDisconnectTask(fragment, 
			    		mActivity, true, new AsyncGatewayAccessResponder<Integer>() {							
		    		@Override
					public void onSuccess(Integer result) {
		    			ZenDialogHelp.CreateOneDialog(getActivity(), null,
		    					getString(R.string.disconnect_gateway_success),
								getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										new Thread(new Runnable() {		
									    	@Override
									    	public void run() {
												((MainActivity) getActivity()).returnSignIn();
									    	}
								    	}).start();							    	
									}
								});							
					}
		    	}).execute(1);		        		       
			}	

			@Override
			public void onFailure() {
				// Retry prompt shown when removal fails. The positive and negative buttons lead to
				// the retry and give-up paths described on disconnectGateway.
				JsCustomDialog.Builder builder = new JsCustomDialog.Builder(getActivity());
				builder.setTitle("");
				builder.setMessage(R.string.disconnect_gateway_retry);
	    		builder.setNegativeButton(getString(R.string.No),		
	    				new DialogInterface.OnClickListener() {	
	    					public void onClick(DialogInterface dialog, int whichButton) {
					    		ZenDialogHelp.CreateOneDialog(getActivity(), null, 
				    					getString(R.string.disconnect_gateway_failed),
										getString(R.string.OK),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												new DoDisconnectTask(fragment,
									    			mActivity, true, new AsyncGatewayAccessResponder<Integer>() {							
									    		@Override
												public void onSuccess(Integer result) {
													((MainActivity) getActivity()).returnSignIn();
												}
									    		}).execute(1);										    										
											}
										});		
	    	    		}
	    		});		 
				builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						disconnectGateway();
					}
				});
				builder.create().show();
				Log.d("RemoveMemberTask","RemoveMemberTask fail");
			}
			
		});						
		// The account ID is the execute argument for the removal; the empty string in the
		// constructor is passed through as is.
		newTask.execute(AccountManager.getInstance().getId());
    }

    
    /**
     * Runs the recovery action with the root key. After the gateway confirms, the user's OK stops
     * the sync timer, clears the gateway and its key info, stops the refresh task and resets the
     * datastore, then returns to sign-in.
     */
    private void doFactoryReset(String key) {
		RootRecoveryActionTask task = new RootRecoveryActionTask(getActivity(),
			new AsyncGatewayControlResponder() {
			@Override
			public void onSuccess() {
				ZenDialogHelp.showWarningDialog(getActivity(),
						R.string.reset_gateway_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
				    			// Same teardown order as DoDisconnectTask.access, except that the
				    			// gateway is not told to disconnect first.
				    			stopSynRemoteTimer();
				    			AccountManager.getInstance()
				    				.SetGateway(null);						
				    			doStopRefreshSettingTask();			
								// clean HG100 key info for a different gateway
				    			AccountManager.getInstance()
				    				.setHG100KeyInfo("");
				    			RemoteDatastore.get().reset();
								((MainActivity) getActivity()).returnSignIn();		
							}
						});
			}
		});
		task.execute(key);
	}

	/**
	 * Asks for confirmation before calling disconnectGateway, dismissing the dialog explicitly
	 * before the removal starts.
	 */
	private void disconnectGatewayConfirmDialog(){
		ZenDialogHelp.showConfirmDialog(mActivity,
        		R.string.disconnect_gateway,
        		R.string.disconnect_gateway_description,
        		new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.dismiss();
    				disconnectGateway();
        		}
    		});    			
    }
    
    /**
     * Password prompt for the Administrator row. One fixed string typed here shows the device's
     * generated unique ID in a dialog instead of logging in. Any other input goes to
     * RootLoginTask, and a valid key opens RootAccessActivity.
     */
    private void passwordConfirmDialog() {
    	final EditText edit = new EditText(mActivity);
    	edit.setFilters(mFilter.getFilter());
    	ZenDialogHelp.showEditDialog(mActivity, edit, 
    		new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			String usrPwd = edit.getText().toString();
    			if(usrPwd.equals("OWNER_PASSWORD_PLACEHOLDER")){ //owner pwd
    				ZenDialogHelp.CreateOneDialog(mActivity, 
    						"DeviceID", AsusServiceHelp.getInstance().GenerateUniqueID(mActivity), getString(R.string.OK));
    				return;
    			}
    			RootLoginTask newTask = new RootLoginTask(getActivity(), 
						new AsyncGatewayAccessResponder<String>() {
						@Override
						public void onSuccess(String key) {  
							// Same key rule as the reset flow: a null, empty or "999" key means a
							// wrong password, and the warning is posted to the UI thread.
							if (key != null && !key.isEmpty() && key.compareTo("999") != 0) {    								
								// The key travels as the KEY extra, and the screen is started for
								// request 105. If it returns resultCode 104, onActivityResult
								// disconnects the gateway.
								Intent mIntent = new Intent(mActivity, RootAccessActivity.class);
								mIntent.putExtra("KEY",key);
					            MainActivity.setStartActyInsdEtrBg();
								startActivityForResult(mIntent, 105);								
							} else {
								mActivity.runOnUiThread(new Runnable() {						
									@Override
									public void run() {
										ZenDialogHelp.showWarningDialog(getActivity(), 
												R.string.Wrong_Password,
												null);
									}
								});								
							}						
						}
						
						@Override
						public void onFailure() {
							mActivity.runOnUiThread(new Runnable() {					
								@Override
								public void run() {
									ZenDialogHelp.CreateOneDialog(getActivity(), 
											getString(R.string.Wrong_Password),
											getString(R.string.Wrong_Password),
											getString(R.string.OK));
								}
							});  
						}
				});
    			newTask.execute(usrPwd);
    			
    		}    			
    	});      	
    }
    
    /**
     * Records the index before adding, so the stored value equals the item's position: the first
     * item gets 0, the next gets 1, and so on. A repeated id would overwrite its map entry with
     * the later index.
     */
    private void addSettingItem(ArrayList<SettingItemLayoutData> items, 
    		HashMap<SettingItem, Integer>itemMap, SettingItemLayoutData item) {
    	itemMap.put(item.id, items.size());
    	items.add(item);
    }

    /**
     * Builds the row list only on the first call; later calls leave it as it is, so the row set is
     * fixed for the fragment's lifetime. Debug rows are appended only when RELEASE_VERSION is
     * false.
     */
    private void buildSettingItems(SmartHomeGatewayInfo gtwInfo) {
    	if (settingItems == null) {
    		settingItemMap = new HashMap<SettingItem, Integer>();
    		ArrayList<SettingItemLayoutData> items = new ArrayList<SettingItemLayoutData>();
    		
    		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateSection(SettingItem.GatewayTitle, R.string.Gateway));
    		
    		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateArrow(SettingItem.GatewayName, R.drawable.name, R.string.name));
    		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateRegular(SettingItem.Internet, R.drawable.internet, R.string.internet));
    		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateRegular(SettingItem.ConnectedDevice, R.drawable.connected_device, R.string.Connected_Device));
			addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateSwtich(SettingItem.Led, R.drawable.light, R.string.Light));
    		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateSwtich(SettingItem.GatewaySecurity, R.drawable.setting_security, R.string.security));
    		//************* Init Miracast Enable state ******************
    		if ((gtwInfo != null) && (gtwInfo.getMiracastEnable() != 2)) {
    			// Added only if the first call got non-null info whose Miracast value is not 2.
    			// When it is skipped, every later row moves up one position.
    			addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateSwtich(SettingItem.MiracastEnable, R.drawable.screenproject_icon, R.string.miracast_enable));
    		}
    		//************************************************
    		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateArrow(SettingItem.Logout, R.drawable.log_out, R.string.log_out));
    		
			addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateArrow(SettingItem.Forgetgateway, R.drawable.disconnect_gateway, R.string.disconnect_gateway));
			
    		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateSection(SettingItem.SytemTitle, R.string.System));
    		
    		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateArrow(SettingItem.Notification, R.drawable.notification, R.string.notification));
    		
    		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateArrow(SettingItem.SystemUdate, R.drawable.system_update, R.string.System_update));
    		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateArrow(SettingItem.Adimistrator, R.drawable.administrator, R.string.Administrator));
    		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateArrow(SettingItem.About, R.drawable.about2, R.string.About));
            addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateArrow(SettingItem.SystemReset, R.drawable.reset_system, R.string.reset_system));
            addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateArrow(SettingItem.ChangePassword, R.drawable.setting_cp_icon, R.string.change_password));
            addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateArrow(SettingItem.SupportDelete, R.drawable.cleardata_icon, R.string.clear_cloud_data));

    		if (!GlobalProperty.RELEASE_VERSION)
    		{
        		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateSection(SettingItem.DebugTitle, R.string.Debug));
        		addSettingItem(items, settingItemMap, SettingItemLayoutData.CreateArrow(SettingItem.Aging, R.drawable.reset_system, R.string.Aging));
    		}
    		
    		settingItems = items;
    	}
    }

	/**
	 * Returns early when the fragment is detached, since getString, getResources and the adapter
	 * need the activity. Otherwise it builds the rows if needed, writes the gateway values and the
	 * network text into the row models, then rebuilds every GeneralItem and replaces the adapter
	 * contents.
	 */
	private void updateUI(SmartHomeGatewayInfo gtwInfo) {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		
		int id = 0;
		ArrayList<GeneralItem> gatewayItems = new ArrayList<GeneralItem>();
		
		buildSettingItems(gtwInfo);
		
		id = 0;
		// With null info, as after a failed load, the gateway rows keep their previous values and
		// only the Internet row is refreshed.
		if(gtwInfo != null){
	    	settingItems.get(settingItemMap.get(SettingItem.GatewayName)).setMessage(gtwInfo.getGatewayName());

    		String deviceCount = Integer.toString(gtwInfo.numberOfDevices);
	    	settingItems.get(settingItemMap.get(SettingItem.ConnectedDevice)).setMessage(deviceCount);
		    settingItems.get(settingItemMap.get(SettingItem.Led)).setSwitchState(gtwInfo.getLedStatus());
	    	settingItems.get(settingItemMap.get(SettingItem.GatewaySecurity)).setSwitchState(gtwInfo.getSecurityStatus());
	    	// the item list is built once, so the Miracast item may be missing
	    	if (gtwInfo.getMiracastEnable() != 2 && settingItemMap.containsKey(SettingItem.MiracastEnable))
		    	settingItems.get(settingItemMap.get(SettingItem.MiracastEnable)).setSwitchState(gtwInfo.getMiracastEnable() == 1);
		}
    	
		ConnectivityManager connManager = (ConnectivityManager) mActivity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		 
		String strText;		 
		// Wi-Fi is checked before mobile, so a device connected to both shows the SSID. getSSID
		// wraps the name in double quotes; for example, "HomeNet" with its quotes becomes HomeNet
		// after the replace.
		if(mWifi != null && mWifi.isAvailable() && (mWifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)) {
			WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo connInfo = wifiManager.getConnectionInfo();

	        strText = connInfo.getSSID();
	        strText = strText.replace("\"", "");
		}
		else if(mMobile != null && mMobile.isAvailable() && (mMobile.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)) {
	        strText = "Mobile Network";
		} else {			
	        strText = "No Network";
		}    	  
		
    	settingItems.get(settingItemMap.get(SettingItem.Internet)).setMessage(strText);				

		
    	// Every row gets a freshly decoded Bitmap and a GeneralItem whose id counts up from 0, so
    	// each id equals the row's position.
    	for (SettingItemLayoutData item : settingItems) {
    		Bitmap icon = null;
    		if (item.iconResId != -1) {
    			icon = BitmapFactory.decodeResource(getResources(), item.iconResId);
    		}
    		
    		String title = "";
    		if (item.titleId != -1) {
    			title = getString(item.titleId);
    		}
    		gatewayItems.add(new GeneralItem(item.type, id++, icon,
    				title, item.subtitle, item.message, item.switchChecked));
    	}
		    
	    // Clear, addAll and notify together swap out the whole list in one pass.
	    mGatewayAdapter.clear();
	    mGatewayAdapter.addAll(gatewayItems);
	    mGatewayAdapter.notifyDataSetChanged();
	}
    
    /**
     * Handles switch rows by position. Only Led, GatewaySecurity and MiracastEnable react; the
     * toggle, arrow and seek-bar callbacks are empty. Gateway calls that wait for a reply run on
     * new threads.
     */
    OnGeneralListener mGeneralListener = new OnGeneralListener() {
		@Override
		public void onGeneralSwitch(int position, final boolean isChecked) {
			// Led (position 4) turns the blue LED on or off. The row model is not changed here; it
			// is rewritten on the next reload.
			if (position == SettingItem.Led.ordinal()) {			
				new Thread(new Runnable() {
					@Override
					public void run() {
						GatewayProxy gatewayproxy = AccountManager.getInstance().getGateway();   					 
						if((mActivity != null) && (gatewayproxy != null)) {
			            	/* For time consuming task, shouldn't be called in UI Thread. */
							gatewayproxy.setGatewayLEDWait(mActivity, HG100Define.LEDTYPE_BLUE, 
									(isChecked) ? HG100Define.LEDCTRL_ON : HG100Define.LEDCTRL_OFF, 0);
						}
					}            	
				}).start();            	     		         		
			} else if (position == SettingItem.GatewaySecurity.ordinal()) {
				// A security change needs the root password. The dialog collects it, RootLoginTask
				// turns it into a key, and only a zero response from connectLoginCheckRootPwdWait
				// stores the new switch state and requests a remote sync.
				final GatewayProxy gatewayproxy = AccountManager.getInstance().getGateway();
				if((mActivity == null) || (gatewayproxy == null)) {					
					return;
				}
				ZenDialogHelp.showSecurityPasswordConfirmDialog(mActivity, isChecked, 
						new OnAccountPasswordListener() {	
					@Override
					public void OnConnect(String id, String password) {          		
						
						RootLoginTask newTask = new RootLoginTask(getActivity(), 
							new AsyncGatewayAccessResponder<String>() {
							@Override
							public void onSuccess(final String key) {  					
								if (key != null && !key.isEmpty() && key.compareTo("999") != 0) {    								
				    				new Thread(new Runnable() {
					    				@Override
					    				public void run() { 
					    					/* For time consuming task, shouldn't be called in UI Thread. */
											int response = gatewayproxy.connectLoginCheckRootPwdWait(mActivity, key, isChecked);				        		
											// Any non-zero response leaves the row model
											// unchanged, so the next reload shows the previous
											// state.
											if(response == 0) {
												settingItems.get(settingItemMap.get(SettingItem.GatewaySecurity)).setSwitchState(isChecked);
									        	sysncRemote();
								        	}						        	    				
					    				}
					    			}).start();									
								} else {
									ZenDialogHelp.showWarningDialog(getActivity(), 
											R.string.Wrong_Password,
											null);
								}						
							}
							
							@Override
							public void onFailure() {
								ZenDialogHelp.showWarningDialog(getActivity(), 
										R.string.Wrong_Password,
										null);
								// Redraws the list from the unchanged models, so the switch shows
								// its old state again.
								mGatewayAdapter.notifyDataSetChanged();
							}
						});					
						newTask.execute(password);
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling reloads from local data, which redraws the switch in its
						// stored position.
						syncLocal();
					}
				});
			} else if (position == SettingItem.MiracastEnable.ordinal()) {
				// Miracast (position 6 when that row exists) is sent to the gateway without any
				// change to the local row model.
				new Thread(new Runnable() {
					@Override
					public void run() {
						GatewayProxy gatewayproxy = AccountManager.getInstance().getGateway();   					 
						if((mActivity != null) && (gatewayproxy != null)) {
			            	/* For time consuming task, shouldn't be called in UI Thread. */
							gatewayproxy.setGatewayMiracastWait(mActivity, isChecked);
						}
					}            	
				}).start(); 
			}
		}
	
		@Override
		public void onGeneralToogleSwitch(int position, boolean isChecked) {
		}
		
		@Override
		public void onGeneralArrow(int position) {
		}

		@Override
		public void onGeneralSeekBarChanged(int position,
				int progress) {
		}
	};

	@Override
    public void onDetach() {
        super.onDetach();
    }
	
	/**
	 * Starts DatastoreService with the syncRemote action. The reload happens later, when
	 * SyncRemoteReceiver gets a broadcast on that action.
	 */
	private void sysncRemote() {
        Intent mMainFragment = new Intent();
        mMainFragment.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
        mMainFragment.setClass(m_activity, DatastoreService.class);
        m_activity.startService(mMainFragment);
    }

    /**
     * The progress dialog shown here is destroyed by either receiver: on any syncRemote broadcast,
     * or on a connectivity broadcast reporting the gateway connected.
     */
    @Override
    public void onRefresh(View view) {
        ZenDialogHelp.showProgressDialog(getActivity(),
                mDlgProgress, R.string.Please_wait);
        sysncRemote();
    }
	
    /**
     * Reloads from local data only, without a progress dialog and without going through the
     * service.
     */
    private void syncLocal() {
    	doRefreshByTask(false);
    }
    
    /**
     * Cancels an unfinished refresh task, then loops until isCancelled reports true, so callers
     * continue only after the cancel is registered. With no task, or a finished one, it returns at
     * once.
     */
    public void doStopRefreshSettingTask() {
        if (mRefreshTask != null) {
            if (mRefreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            	mRefreshTask.cancel(true);
                while(true) {
                	if(mRefreshTask.isCancelled()) {
                		break;
                	}
                }
            }
        }   	
    }
    	
	/**
	 * At most one load runs at a time: a call made while the current task is pending or running
	 * does nothing. Both branches build the same task, whose success path renders first and then
	 * stores the info in mSetting, and whose failure path renders with null.
	 */
	private void doRefreshByTask(boolean showProgress) {
		
        if (mRefreshTask == null) {
        	mRefreshTask = new DBCtrlGetGatewayInfoTask(this, 
        			mActivity, showProgress, 
        			new AsyncGatewayAccessResponder<SmartHomeGatewayInfo>() {
						
						@Override
						public void onSuccess(SmartHomeGatewayInfo setting) {
							updateUI(setting);
							mSetting = setting;
						}
						
						@Override
						public void onFailure() {
							updateUI(null);
						}						
					});   	
        	mRefreshTask.execute(1);
        
        } else {
           	if(mRefreshTask.getStatus() == AsyncTask.Status.FINISHED) {						
           		mRefreshTask = new DBCtrlGetGatewayInfoTask(this, 
        			mActivity, showProgress, 
        			new AsyncGatewayAccessResponder<SmartHomeGatewayInfo>() {
						
						@Override
						public void onSuccess(SmartHomeGatewayInfo setting) {
							updateUI(setting);
							mSetting = setting;
						}
						
						@Override
						public void onFailure() {
							updateUI(null);
						}						
					});
           		mRefreshTask.execute(1);
           	} 
        }
    }
	
	/**
	 * Stops the shared periodic sync timer; called during reset and disconnect before the gateway
	 * is cleared.
	 */
	private void stopSynRemoteTimer() {
		SyncRemoteTimerManager.getInstance().stopRefreshTimer();
	}
	
	/**
	 * Background part of a disconnect. It holds the fragment weakly, so once the fragment has been
	 * collected, access returns null and tears nothing down.
	 */
	public static class DoDisconnectTask
		extends GatewayAccessTask<Integer, Integer> {
		
		// weak reference to avoid memory leak	  
	    private final WeakReference<SettingsFragment> mWeakFragment;

	    public DoDisconnectTask(SettingsFragment fragment, 
				Activity activity,  boolean show, 
				AsyncGatewayAccessResponder<Integer> listener)
	    {
	      super(activity, show, listener);
	      mWeakFragment = new WeakReference<SettingsFragment>(fragment);
	    }
	    	
		/**
		 * Order matters here: the gateway is told to disconnect while AccountManager still holds
		 * it. The sync timer and refresh task are then stopped before the gateway, its key info
		 * and the datastore are cleared, and 1 is returned.
		 */
		@Override
		protected Integer access(Activity activity, Integer outletNumber) {
	        SettingsFragment fragment = mWeakFragment.get();
	        if (fragment == null) {
	          return null;
	        }
			AccountManager.getInstance().getGateway().disconnectGateway();
			fragment.stopSynRemoteTimer();
			AccountManager.getInstance().SetGateway(null);						
			fragment.doStopRefreshSettingTask();			
			// clean HG100 key info for a different gateway
			AccountManager.getInstance().setHG100KeyInfo("");
			RemoteDatastore.get().reset();		
			return 1;
		}
	}
	
	/**
	 * Loads gateway info from the local datastore for the gateway that AccountManager holds. It
	 * returns null when the fragment has been collected or no gateway is set.
	 */
	public static class DBCtrlGetGatewayInfoTask
		extends GatewayAccessTask<Integer, SmartHomeGatewayInfo> {

		// weak reference to avoid memory leak	
		private final WeakReference<SettingsFragment> mWeakFragment;
		
		public DBCtrlGetGatewayInfoTask(SettingsFragment fragment, 
							Activity activity, boolean show,
							AsyncGatewayAccessResponder<SmartHomeGatewayInfo> listener) {		
			super(activity, show, listener);	
		    mWeakFragment = new WeakReference<SettingsFragment>(fragment);		
		}

		@Override
		protected SmartHomeGatewayInfo access(Activity activity, 
				Integer outletNumber) {	
		    SettingsFragment fragment = mWeakFragment.get();
		    if (fragment == null) {
		        return null;
		    }
		    
	        if (AccountManager.getInstance().getGateway() == null) {
	            return null;
	        }
			
	        return RemoteDatastore.get().getGatewayInfoLocal(fragment.mActivity,
			        AccountManager.getInstance().getGateway().getGatewayId());
		}
	}
	
	/**
	 * Reacts to each syncRemote broadcast by closing the progress dialog and starting a local
	 * reload. As an inner class, it reaches the fragment's fields directly.
	 */
	public class SyncRemoteReceiver extends BroadcastReceiver
    {
          @Override
          public void onReceive(Context context, Intent intent)
          {
        	  if(mDlgProgress != null) {
        		  ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        	  }        	  
        	  doRefreshByTask(false);			 
          }
    }

	/**
	 * Reads the IsGatewayConnect extra, which defaults to false when absent. Only a connected
	 * report closes the progress dialog and, if m_bIsDoTAUpdate is set, shows the update-success
	 * message once.
	 */
	public class ConnectivityBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
             boolean bGatewayConnectStatus=intent.getBooleanExtra("IsGatewayConnect", false);
             if ( bGatewayConnectStatus && (mDlgProgress != null)) {
                ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
                if (m_bIsDoTAUpdate) {
                    ZenDialogHelp.showWarningDialog(getActivity(), R.string.update_success, null);
                    m_bIsDoTAUpdate = false;
                }

             }
		}
	}

}
