/*
 * Runs a screen that opens a gateway join window, counts it down and lists the devices that appear
 * during it, then lets the user rename, identify, log in to or pair each new device. Pressing the
 * main button first snapshots the account's known devices with DBCtrlGetMyDevicesTask. It then
 * asks QueryPermitJoinTask whether a join may start, and only then opens the window with
 * PermitJoinTask. While the window is open a Timer ticks once a second on the UI thread, lowering
 * the countdown and starting at most one RefreshTask, which lists every device not in the
 * snapshot. The button's caption is the shared mode flag, mDeviceId carries the tapped device into
 * callbacks and activity results, and back navigation and the right bar button both close the
 * window through onRight before finishing.
 */
package com.teltario.zhenaudi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.ListAddDeviceAdapter;
import com.teltario.zhenaudi.common.AiCamHelp;
import com.teltario.zhenaudi.common.AiCamHelpListener;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.component.ImageButtonEx;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAttrbute;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.device.AiCampera;
import com.teltario.zhenaudi.datastore.device.device.AmarylloCampera;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.OnAccountPasswordListener;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.teltario.zhenaudi.task.PermitJoinTask;
import com.teltario.zhenaudi.task.RemoveDeviceTask;
import com.teltario.zhenaudi.task.UpdateDeviceNameTask;
import com.teltario.zhenaudi.task.UpdateDevicePhotoTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity_add_device
 */
public class AddDeviceActivity extends BaseActivity
{
	/**
	 * Package-visible so RefreshTask can replace its contents; it holds only devices that joined
	 * after the snapshot in mIsExistDevices.
	 */
	ListAddDeviceAdapter  mAdapter;
	/**
	 * This is the single start/stop button; its caption doubles as the mode flag read in
	 * addEventForWidget.
	 */
	private ImageButtonEx mCancelButton; // add device Button
	private ListView mDeviceView;
	private TextView  mAddDeviceHint;
	private ImageButton mDevicePicture ;  // The device picture
	private TextView  mTextView01;
	//empty list
	private LinearLayout  joined_device_empty; 
	
	/**
	 * Non-null from startTimer until stopTimer; startTimer uses it as a guard so at most one Timer
	 * ticks.
	 */
	private Timer mTimer = null ;
	/**
	 * Tick period in milliseconds; with mMaxCount this makes the countdown read in seconds.
	 */
	private int   mInterval = 1000 ;
	/**
	 * Countdown start value; the first tick fires immediately and subtracts one, so the caption
	 * first shows 60s.
	 */
	private int   mMaxCount = 61;
	/**
	 * Seconds left as last shown; each tick lowers it by one and it may go below zero, which keeps
	 * the caption on the add-device title.
	 */
	private int   mCount = 0 ;
	private ProgressDialog mDlgProgress; 
	
	/**
	 * Devices the account owned before the join window opened; RefreshTask shows only devices
	 * whose id is not in here, and while it is null nothing is shown.
	 */
	private ArrayList<SmartHomeDevice> mIsExistDevices = null;
	/**
	 * The running refresh, or null; refreshUI starts a new one only when this is null, and the
	 * task clears it when it finishes or is cancelled.
	 */
	private RefreshTask mRefreshTask = null;
	
	/**
	 * Id of the last tapped device, read later by changePhoto, onActivityResult and the login
	 * callbacks; -1 until a row is tapped.
	 */
	private int      mDeviceId = -1;
	/**
	 * Request code for the external pairing activity, matched in onActivityResult.
	 */
	public  static final int AMARYLLO_PAIR_DEVICE = 13579;
	
	
	private AdapterView.OnItemClickListener onListClicked = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{	
			SmartHomeDevice  devInfo = (SmartHomeDevice) mAdapter.getItem(position);
			mAdapter.ItemDidClicked(devInfo);
			// Stored before branching because the pairing result and the login callbacks read it
			// back instead of receiving the id.
			mDeviceId = devInfo.getId();
			
			// Matches the exact runtime class, so a subclass of either camera type falls through
			// to the rename/identify dialog.
			if(  devInfo.getClass().equals(AiCampera.class) ) {
				showActPwdDialog(mDeviceId);
			}
			else if(  devInfo.getClass().equals(AmarylloCampera.class) ) {
				pairDevice();
			}
			else 
			{
				showEiditDialog(mDeviceId);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_add_device);
		super.setBarLayout(BarMenu.NONE, getResources().getString(R.string.add_device_title), BarButton.RIGHT_BUTTON);
    	
        // Order matters: initData needs the views found by initView, and addEventForWidget needs
        // the adapter created in initData.
        initView();
        initData();
        addEventForWidget();                                 
	}

	 
	
	/**
	 * Caches the views and sets the bar's right caption; mContext is assigned here and used by
	 * later toasts and dialogs.
	 */
	private void initView(){
		mContext = this;
		mDlgProgress = new ProgressDialog(this);
		
		mCancelButton = (ImageButtonEx) findViewById(R.id.button1);
		mDeviceView = (ListView) findViewById(R.id.lstDevices);
		mDeviceView.setOnItemClickListener(onListClicked);
		mAddDeviceHint = (TextView)findViewById(R.id.add_device_hint);
		mTextView01 = (TextView)findViewById(R.id.TextView01);
		mDevicePicture = (ImageButton) findViewById(R.id.add_device_picture);
		joined_device_empty = (LinearLayout)findViewById(R.id.joined_device_empty);
		setRightButtonCaption(getResources().getString(R.string.done));
		
	}

	/**
	 * Starts with an empty adapter and on entry asks whether a join window may be opened; a
	 * positive answer shows the refusal dialog, otherwise the button gets the add-device caption
	 * that arms it.
	 */
	private void initData(){
		
		ArrayList<SmartHomeDevice>  devices = new ArrayList<SmartHomeDevice>();
		mAdapter  = new ListAddDeviceAdapter(mContext, R.layout.row_device_simple, devices);
		mDeviceView.setAdapter(mAdapter);
		
		// Cancelable is true here, unlike the query chained from the button.
		new QueryPermitJoinTask(this, true,
				  new AsyncGatewayAccessResponder<Integer>() {
	            @Override
	            public void onSuccess(Integer result) {
	                if( result > 0 ){
	                	rejectDialog();
	                }else{
	                	mCancelButton.setText(getString(R.string.add_device_title));
	                }         
	            }

	            @Override
	            public void onFailure() {
	                Toast.makeText(mContext,
	                       R.string.update_fail,
	                        Toast.LENGTH_SHORT).show();
	                Log.d("QueryPermitJoinTask", "QueryPermitJoinTask fail");
	            }
	        }).execute(1);  
	}

	
	
	private void addEventForWidget() 
	{
		
		mCancelButton.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
            	// The caption is the only mode state: the add-device title means no window is
            	// open, so start one; any other text, such as the "Cancel (Ns)" countdown, means
            	// stop it.
            	if (mCancelButton.getText().toString().equals(getString(R.string.add_device_title)))
            	{
            		
            		// The progress dialog stays up across both chained tasks and is dismissed on
            		// each failure branch, on refusal, or by permitJoin's callbacks.
            		ZenDialogHelp.showProgressDialog(AddDeviceActivity.this, mDlgProgress, R.string.Please_wait);
            		
            		new DBCtrlGetMyDevicesTask(AddDeviceActivity.this, false, 
                    		new AsyncGatewayAccessResponder<ArrayList<SmartHomeDevice>>() 
                    {
                        @Override
                        public void onSuccess(ArrayList<SmartHomeDevice> result) 
                        {
                        	// Snapshot taken before the window opens, so later refreshes can tell
                        	// newly joined devices apart.
                        	mIsExistDevices = result;
                        	new QueryPermitJoinTask(AddDeviceActivity.this, false, 
                      		  new AsyncGatewayAccessResponder<Integer>() {
          	                @Override
          	                public void onSuccess(Integer result) 
          	                {
          	                    if(result > 0)
          	                    {
          	                    	ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
          	                    	rejectDialog();
          	                    }		
          	                    else
          	                    {
          	                    	// The progress dialog is left for permitJoin's callbacks to
          	                    	// dismiss.
          	                    	permitJoin(); 
          	                    }
          	                }
          	
          	                @Override
          	                public void onFailure() 
          	                {
          	                	ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
          	                    Toast.makeText(mContext,
          	                           R.string.update_fail,
          	                            Toast.LENGTH_SHORT).show();
          	                    Log.d("QueryPermitJoinTask", "QueryPermitJoinTask fail");
          	                  
          	                }
          	                }).execute(1);   
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(mContext,
                                   R.string.update_fail,
                                    Toast.LENGTH_SHORT).show();
                            Log.d("DBCtrlGetMyDevicesTask", "DBCtrlGetMyDevicesTask fail");
                            ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
                          
                        }
                    }).execute(1);
            	}
            	else // stop button
            	{
            		stopPermitJoin();
            	}
            }
        });
		
		
		
		// The adapter's identify icon opens the same rename/identify dialog as tapping a plain
		// device row.
		mAdapter.setIdentifyIconListener(new ListAddDeviceAdapter.OnIdentifyIconListener() {
			@Override
			public void onIdentifyIcon(int devId) {
				deviceIdentifyDialog(devId);
			}
		});
		
	}

	
	/**
	 * Writes the bitmap as JPEG at quality 90 to a fixed file in the app's files directory,
	 * replacing any earlier copy, and returns its path; returns null for a null bitmap or if
	 * writing fails.
	 */
	public String saveBitmap(Bitmap bitmap) 
	{   
		ContextWrapper cw = new ContextWrapper(this);
	    String filePath = cw.getFilesDir() + File.separator + "tempo.jpg";
	    FileOutputStream bos;
	    File file = new File(filePath);
	    File parent = new File(file.getParent());
	 
	    if (bitmap != null){
	        try {
	            // Creates the parent directory when missing so the stream can open the file.
	            if (file.getParent() != null && !parent.isDirectory()) {
	                parent.mkdirs();
	            }
	 
	            bos = new FileOutputStream(filePath);
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
	            bos.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }
	    } else {
	        Log.i("SAVE_BITMAP", "savePicture image parsing error");
	        filePath = null;
	    }
	    return filePath;
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is first offered to PhotoUtils; only a non-null bitmap triggers an upload
		// for mDeviceId.
		Bitmap photo = PhotoUtils.handleReturnedPhoto(this, requestCode, resultCode, data);			
		if( photo != null ){
			changePhoto(photo);
		}
		
		// Pairing result: the returned JSON's apiAuthKey is joined with the device's stored
		// account as "account:apiAuthKey", Base64 encoded and used for a login whose outcome
		// arrives in onAiCamHelpListener.
		if( requestCode == AMARYLLO_PAIR_DEVICE && data != null )
		{
			String btStr = data.getStringExtra(Intent.EXTRA_TEXT);
			Log.d("Good", btStr);
			
			// Stays empty when the device has no attribute for that id pair, so the joined string
			// then starts with the colon.
			String account = "";
			SmartHomeDevice dev  = RemoteDatastore.get().getDeviceById(this.mDeviceId);
			SmartHomeAttrbute attrb = dev.getAttrbuteWithAid(65530, 2);
			if( attrb != null ){
				account = attrb.getValue();
			}
			try {
				JSONObject info = new JSONObject(btStr);
				if( !info.isNull("err") ){
					info.getString("err");
				}
				// A reply without apiAuthKey, such as the "{}" pairDevice passes when nothing
				// handles the pairing intent, ends here without a login.
				if( !info.isNull("apiAuthKey") )
				{
					String apiAuthKey = info.getString("apiAuthKey");
					String secretKey = account+":"+apiAuthKey;
					String key = base64Enc(secretKey.getBytes());
					// 1000*10 is the timeout in milliseconds, ten seconds.
					AiCamHelp.loginAMaryllo(this, mDeviceId, key, 1000*10, onAiCamHelpListener);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
    /**
     * Uploads the new picture for mDeviceId and reloads the list on success.
     */
    private void changePhoto(Bitmap photo)
    {
        new UpdateDevicePhotoTask(AddDeviceActivity.this, new AsyncGatewayControlResponder() 
		{
	
			@Override
			public void onSuccess() 
			{
				refreshUI();
			}

			@Override
			public void onFailure() 
			{
				Toast.makeText(mContext,
		                R.string.update_fail,
		                Toast.LENGTH_SHORT).show();
				Log.d("updateDevicePhoto", "updateDevicePhoto fail");
				        
			}
		}).execute(new UpdateDevicePhotoTask.PhotoInfo(mDeviceId, photo));   
        
    }


	@Override
	protected void onDestroy() {
		 // Cancels the Timer so its ticks stop posting work to this activity.
		 stopTimer();
		 super.onDestroy();
	 }
	
	/**
	 * Stores the new count and renders it, e.g. sec 60 gives "Cancel (60s)" with the localized
	 * Cancel word; at 0 or below the caption returns to the add-device title, which also makes the
	 * next press start a new window.
	 */
	private void CountDownPermitJoinTime(int sec)
	{
		mCount = sec; 
		
		if( mCount > 0 )
		{
			mCancelButton.setText(getString(R.string.Cancel) + " (" + sec + "s)");
		}
		else
		{
			mCancelButton.setText(getString(R.string.add_device_title));
		}
	}
	
	/**
	 * Ticks at once and then every mInterval ms; each tick hops to the UI thread, lowers mCount by
	 * one and asks for a refresh. Ticks keep running after the count reaches zero until stopTimer
	 * is called, so list polling continues.
	 */
	private void startTimer()
	{
		// A second call while running is ignored, so starting twice never doubles the tick rate.
		if( mTimer != null ) {
			return;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				AddDeviceActivity.this.runOnUiThread(new Runnable() 
				{

					@Override
					public void run()
					{
						CountDownPermitJoinTime(mCount -1 );
						refreshUI();
					}
				});
				
			}
		}, 0, mInterval);
	}
	
	private void stopTimer()
	{
		if( null == mTimer ){
			return ;
		}
		
		mTimer.cancel();
		// Drops the cancelled tasks from the queue, then resets the field so startTimer can create
		// a fresh Timer.
		mTimer.purge();
		mTimer = null;
	}
	
    /**
     * Opens the join window with argument 1; on success switches the artwork and hint, resets the
     * count to mMaxCount and starts ticking.
     */
    private void permitJoin()
	{	
		new PermitJoinTask(AddDeviceActivity.this, false, new AsyncGatewayControlResponder() {

            @Override
            public void onSuccess() {
			    ZenDialogHelp.DestroyProgressDialog(mDlgProgress); 
			    switchAddDeviceUI();
			    startTimer();
            }

            @Override
            public void onFailure() {
            	ZenDialogHelp.DestroyProgressDialog(mDlgProgress); 
                Toast.makeText(mContext,
                       R.string.update_fail,
                        Toast.LENGTH_SHORT).show();
                Log.d("PermitJoinTask", "PermitJoinTask fail");
                
            }
        }).execute(1);	
	}
    
    /**
     * Closes the join window with argument 0 and restores the idle picture, hint, label and
     * caption before stopping the timer; on failure only a toast appears and the countdown keeps
     * running.
     */
    private void stopPermitJoin(){
    	new PermitJoinTask(AddDeviceActivity.this,  new AsyncGatewayControlResponder() {

            @Override
            public void onSuccess() {
			    mCancelButton.setText(getString(R.string.add_device_title));
			    Drawable draw = (Drawable) getResources().getDrawable(R.drawable.home_box_illustration);
		        mDevicePicture.setImageDrawable(draw);
		        mAddDeviceHint.setText(getResources().getString(R.string.press_add_device));
		        mTextView01.setText(getString(R.string.device_already_joined));
		        stopTimer();
            }

            @Override
            public void onFailure() {
                Toast.makeText(mContext,
                       R.string.update_fail,
                        Toast.LENGTH_SHORT).show();
                Log.d("PermitJoinTask", "PermitJoinTask fail");
                
            }
        }).execute(0);	
    }
    
    /**
     * Login results for camera devices: status 0 asks for account and password and retries with a
     * ten-second timeout through this same listener; statuses 1 to 3 dismiss the progress dialog
     * and show the matching message; other values are ignored.
     */
    AiCamHelpListener onAiCamHelpListener = new AiCamHelpListener() 
	{
		@Override
		public void onLoginStatus(int status) 
		{
			switch(status)
			{
			case 0:
				// No dismissal here: OnConnect shows the progress dialog again before the retry.
				ZenDialogHelp.showAccountPasswordDialog(AddDeviceActivity.this, new OnAccountPasswordListener() {
					
					@Override
					public void OnConnect(String account, String password) {
						ZenDialogHelp.showProgressDialog(AddDeviceActivity.this, mDlgProgress, R.string.Please_wait);
						AiCamHelp.login(AddDeviceActivity.this,mDeviceId, account, password, 1000*10,onAiCamHelpListener);
					}
				});
				break;
				
			case 1:
				ZenDialogHelp.DestroyProgressDialog(mDlgProgress); 
				ZenDialogHelp.CreateOneDialog(AddDeviceActivity.this, "", 
						getString(R.string.aicam_login), null);
				break;
				
			case 2:
				ZenDialogHelp.DestroyProgressDialog(mDlgProgress); 
				ZenDialogHelp.CreateOneDialog(AddDeviceActivity.this, "", 
						getString(R.string.aicam_authenticate), null);
				
				break;
				
			case 3:
				ZenDialogHelp.DestroyProgressDialog(mDlgProgress); 
				ZenDialogHelp.CreateOneDialog(AddDeviceActivity.this, "", 
						getString(R.string.aicam_disconnected), null);
				
				break;
			}
			
		}

		// Left empty, so on/off reports do not change this screen.
		@Override
		public void onOnOffStatus(boolean onOff) {
			
		}
    };

    
	/**
	 * Non-camera rows go straight to the rename/identify dialog.
	 */
	private void showEiditDialog(int id)
	{
		final int devId = id;
		deviceIdentifyDialog(devId); 
	}
	 
    /**
     * Asks for camera credentials, then shows progress and logs in to devId with a ten-second
     * timeout; results come back through onAiCamHelpListener.
     */
    private void showActPwdDialog(int id)
    {
        final int devId = id;
        ZenDialogHelp.showAccountPasswordDialog(AddDeviceActivity.this, new OnAccountPasswordListener() {
			@Override
			public void OnConnect(String account, String password) {
		        ZenDialogHelp.showProgressDialog(AddDeviceActivity.this, mDlgProgress, R.string.Please_wait);
		        AiCamHelp.login(AddDeviceActivity.this,devId,account, password, 1000*10, onAiCamHelpListener);
			}
        });
    }
    
    /**
     * Sends the new name; on success the list is reloaded through endSyncRemote, and no local copy
     * is changed here.
     */
    public  void updateNameToRemote(int devId, String value) 
    {      
        new UpdateDeviceNameTask(AddDeviceActivity.this, new AsyncGatewayControlResponder() 
		{
			@Override
			public void onSuccess() 
			{
				endSyncRemote();
			}

			@Override
			public void onFailure() 
			{
				Toast.makeText(mContext,
		                R.string.update_fail,
		                Toast.LENGTH_SHORT).show();
				Log.d("updateNameToRemote", "updateNameToRemote fail");
			}
		}).execute(new UpdateDeviceNameTask.DeviceNameInfo(devId, value));   
    }
    
    private void endSyncRemote() 
    {  
	    // Posts to the UI thread because refreshUI reads mRefreshTask and starts an AsyncTask.
	    runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				refreshUI();
			}
		});
		
    }
    

    

    private void refreshUI() 
    {      
    	// At most one refresh at a time: timer ticks that arrive while one runs are dropped, not
    	// queued.
    	if( null == mRefreshTask )
		{
    		mRefreshTask = new RefreshTask(this);
    		mRefreshTask.execute(AccountManager.getInstance().getId());
		}
	}
    
	/**
	 * Shows the press-to-connect hint and join artwork and loads the full mMaxCount into the
	 * caption before the first tick.
	 */
	private void switchAddDeviceUI(){
		String string = getResources().getString(R.string.press_to_connect);
	    mAddDeviceHint.setText(string);
	    Drawable draw = (Drawable) getResources().getDrawable(R.drawable.asus_digitalhome_add_device_illustration);
        mDevicePicture.setImageDrawable(draw);
        CountDownPermitJoinTime(mMaxCount);  	
	}
	
	@Override
	public void onBackPressed() 
	{
		// The back key goes through the same close-and-check path as the Done button.
		onRight(null);
	}


	@Override
	protected void onBack(View v) 
	{
		onRight(v);
	}

	/**
	 * Stops local polling first so the list does not change while it is checked, then closes the
	 * join window with argument 0. On success it checks the first camera-class row; on failure it
	 * still finishes.
	 */
	@Override
	protected void onRight(View v) 
	{
		stopTimer();
		if( mRefreshTask != null )
		{
			mRefreshTask.cancel(true);
			mRefreshTask = null;
		}
		
		new PermitJoinTask(AddDeviceActivity.this, new AsyncGatewayControlResponder() {

            @Override
            public void onSuccess() {
            	boolean needLogin = false;
            	for( SmartHomeDevice device : mAdapter.getItems() )
            	{
            		if( !device.getClass().equals(AiCampera.class) ){
            			continue;
            		}
            		
            		// only the first joined AiCam is checked for a completed login
            		final AiCampera dev = (AiCampera) RemoteDatastore.get().getDeviceById(device.getId());
            		SmartHomeAttrbute attrb = dev.getAttrbuteWithAid(65536, 1);
            		// A missing attribute counts as state 0, so the warning appears; only a stored
            		// value of 1 lets the screen close.
            		int loginState = attrb != null ? Integer.valueOf(attrb.getValue()) : 0;
            		if( loginState != 1 )
            		{
            			JsCustomDialog.Builder customBuilder = new JsCustomDialog.Builder(mContext);
            			customBuilder.setTitle(getString(R.string.Warn));
            			customBuilder.setMessage(getString(R.string.aicam_need_login));
            			// OK dismisses the warning and keeps the screen open so the user can still
            			// log in.
            			customBuilder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dialog, int which) {
            				}
            			});
            			// Cancel removes the camera that is not logged in and leaves only once
            			// removal succeeds.
            			customBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dialog, int which) {
            					new RemoveDeviceTask(AddDeviceActivity.this, new AsyncGatewayControlResponder() {
            						@Override
            						public void onSuccess() {
            							AddDeviceActivity.this.finish();
            						}
            					}).execute(dev.getId());
            				}
            			});
            			customBuilder.show();
            			// Blocks the finish below; the dialog buttons decide what happens next.
            			needLogin = true;
            		}
            		break;
            	}
            	
            	if( !needLogin )
            	{
            		AddDeviceActivity.this.finish();
            	}
            }

            @Override
            public void onFailure() {
                Toast.makeText(mContext,
                       R.string.update_fail,
                        Toast.LENGTH_SHORT).show();
                Log.d("PermitJoinTask", "PermitJoinTask fail");
                // Finishes even when closing fails, so a failed close never keeps the user on this
                // screen.
                AddDeviceActivity.this.finish();
            }
        }).execute(0);
	}

	/**
	 * Loads the pre-join snapshot: access() forces a datastore sync and returns the account's
	 * device list to the responder.
	 */
	public static class DBCtrlGetMyDevicesTask extends GatewayAccessTask<Integer, ArrayList<SmartHomeDevice>> 
    {
		private final WeakReference<AddDeviceActivity> mWeakActivity;
		
        public DBCtrlGetMyDevicesTask(Activity activity, boolean cancelable, 
        		AsyncGatewayAccessResponder<ArrayList<SmartHomeDevice>> responder) 
        {
            super(activity, cancelable, responder);
            // The cast requires the caller to be an AddDeviceActivity; the weak reference keeps
            // the pending task from holding a finished activity.
            mWeakActivity = new WeakReference<AddDeviceActivity>((AddDeviceActivity)activity);
        }
 
        @Override
        protected ArrayList<SmartHomeDevice> access(Activity activity, Integer resId) 
        {
            if( mWeakActivity == null ){
            	return null;
            }
            
            final RemoteDatastore db = RemoteDatastore.get();
            // true is passed here, whereas the periodic refresh passes false.
            db.syncReomte(mWeakActivity.get(), true);
            return db.getMyDevices(AccountManager.getInstance().getId());          
        }
    }
	
	public static class QueryPermitJoinTask extends GatewayAccessTask<Integer, Integer> 
    {
        public QueryPermitJoinTask(Activity activity, boolean cancelable, 
        		AsyncGatewayAccessResponder<Integer> responder) 
        {
            super(activity, cancelable, responder);
           
        }
 
        @Override
        protected Integer access(Activity activity, Integer open) 
        {      
            // Ignores its integer argument and returns the gateway's answer; callers treat any
            // positive value as a refusal to open a join window.
            return AccountManager.getInstance().getGateway().devicePermitJoinZigbeeWait(activity, "2");
        }
    }
	
	/**
	 * One refresh round: reads the account's devices in the background, then on a helper thread
	 * filters out the pre-join snapshot and posts the result to the list.
	 */
	private static class RefreshTask extends AsyncTask<String , Integer, ArrayList<SmartHomeDevice>>
	{
		private final WeakReference<AddDeviceActivity> mWeakActivity;
		/**
		 * Static, so it counts rounds across every RefreshTask instance and activity launch; it
		 * drives the every-tenth-round sync.
		 */
		private static int mCountTime = 0;
		

		public RefreshTask(AddDeviceActivity activity)
		{
			mWeakActivity = new WeakReference<AddDeviceActivity>(activity);
			
		}
		

		@Override
		protected ArrayList<SmartHomeDevice> doInBackground(String... params) 
		{
			// Checking cancellation and the weak reference first skips the work for a closed
			// screen.
			if (isCancelled()) 
			{
				return null;
			}

			final AddDeviceActivity activity = mWeakActivity.get();
			if (null == activity) 
			{
				return null;
			}
			
	        // Example: rounds 10, 20 and 30 also sync with the remote side first; at one tick per
	        // second with no dropped ticks that is about every ten seconds.
	        mCountTime ++;
	        final RemoteDatastore db = RemoteDatastore.get();
	        
	        if( mCountTime %10 == 0 ){
		        db.syncReomte(activity, false);   
	        }
	        
	        return db.getMyDevices(AccountManager.getInstance().getId());
		}

		@Override
		protected void onCancelled(ArrayList<SmartHomeDevice> result) 
		{
			final AddDeviceActivity activity = mWeakActivity.get();
			if (null == activity) 
			{
				return;
			}
			// Cleared so refreshUI can start the next round.
			activity.mRefreshTask = null;
		}

		@Override
		protected void onPostExecute(final ArrayList<SmartHomeDevice> result) 
		{
			final AddDeviceActivity activity = mWeakActivity.get();
			if (null == activity) 
			{
				
				return;
			}
			
			
			if (isCancelled()) 
			{
				activity.mRefreshTask = null;
				return;
			}
			
			// Filtering runs off the UI thread; only the adapter and visibility changes are posted
			// back.
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run() {
					if( result != null )
					{
						final ArrayList<SmartHomeDevice> lists = new ArrayList<SmartHomeDevice>();
						for( SmartHomeDevice dev : result )
						{  
							boolean isExist = false;
							// Without a snapshot no device is added, so the list stays empty until
							// the button's first press stores one. Example: a result with ids 3, 7
							// and 9 and a snapshot of 3 and 7 gives a list holding only 9.
							if( null != activity.mIsExistDevices )
							{
								for( SmartHomeDevice alreadyDev : activity.mIsExistDevices ){
									if( alreadyDev.getId() == dev.getId() )
									{
										isExist = true;
										break;
									}
								}
								
								if( !isExist )
								{
									lists.add(dev);
								}
							}
						}
					
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty result swaps the list and its label for the empty-state
								// layout.
								if( lists.size() == 0 ){
									activity.joined_device_empty.setVisibility(View.VISIBLE);
									activity.mDeviceView.setVisibility(View.GONE);
									activity.mTextView01.setVisibility(View.GONE);
								}else{
									activity.joined_device_empty.setVisibility(View.GONE);
									activity.mDeviceView.setVisibility(View.VISIBLE);
									activity.mTextView01.setVisibility(View.VISIBLE);
								}
								activity.mAdapter.clear();
								activity.mAdapter.addAll(lists);	
				            	activity.mAdapter.notifyDataSetChanged();
							}
						});
					 }	 
					// Posted after the list update from the same thread, so mRefreshTask is
					// cleared only after the new rows are in place; this also runs when result is
					// null.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.mRefreshTask = null;
						}
					});
				}
				
			});
			thread.start();
		}
	
	}
	
	/**
	 * Shows the refusal message; OK finishes the activity without going through onRight, and the
	 * caption is reset to the add-device title meanwhile.
	 */
	private void rejectDialog(){
		JsCustomDialog.Builder customBuilder = new JsCustomDialog.Builder(AddDeviceActivity.this.mContext);
		customBuilder.setTitle(getString(R.string.Permit_Join));
        customBuilder.setMessage(getString(R.string.RejectPermitJoin));
        
        customBuilder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	AddDeviceActivity.this.finish();      	            	
            }
        });
        
        customBuilder.show();
        mCancelButton.setText(getString(R.string.add_device_title));
	}
	
	/**
	 * Rename/identify dialog for devId: the edit box starts with the current name, cursor at the
	 * end, and uses the inherited mFilter for input limits. The negative button triggers the
	 * device's identify action and the positive one saves the text through updateNameToRemote.
	 */
	@SuppressLint("InflateParams") private void deviceIdentifyDialog(final int devId) 
    {       
        final SmartHomeDevice deivce = RemoteDatastore.get().getDeviceById(devId);
        final EditText edit = new EditText(AddDeviceActivity.this);
        edit.setText(deivce.getName());
        edit.setSelection(edit.length());
        final JsCustomDialog.Builder customBuilder = new JsCustomDialog.Builder(AddDeviceActivity.this.mContext);

        customBuilder.setTitle(getString(R.string.identify_rename));
        
        LayoutInflater  mLayoutInflater  =  LayoutInflater.from( this );
        View  textEntryView = mLayoutInflater.inflate(R.layout.identify_save, null);
        customBuilder.setUpperView(textEntryView);
        edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_NORMAL);
        edit.setFilters(mFilter.getFilter());
        customBuilder.setView(edit, 30 , 0, 30, 60);
        customBuilder.setNegativeButton(getString(R.string.identify), 
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			deivce.deviceIdentify(AddDeviceActivity.this);
    		}
    	});
        customBuilder.setPositiveButton(getString(R.string.Save),
    			new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    			updateNameToRemote(deivce.getId(), edit.getText().toString());
    		}
    	});
        customBuilder.show();       
    }

	/**
	 * Sends fixed gateway metadata as JSON to whatever activity handles the pairing action,
	 * expecting a JSON reply in EXTRA_TEXT under AMARYLLO_PAIR_DEVICE. If nothing resolves the
	 * intent, it calls onActivityResult directly with a cancelled result carrying "{}", which has
	 * no apiAuthKey and so ends without a login.
	 */
	private void pairDevice(){
	  JSONObject objMetaDev= new JSONObject();
	  try {
		  objMetaDev.put("vendor", "ASUS");
		  objMetaDev.put("device", "HG100");
		  objMetaDev.put("friendlyName", "SmartHome Gateway 1");
		  objMetaDev.put("macAddr", "0200000000a1");
	  } catch (JSONException e) {
		e.printStackTrace();
	  }
	  
      Intent intent = new Intent();
      intent.setAction("eu.amaryllo.cerebro.actions.PAIR_DEVICE");
      intent.putExtra(Intent.EXTRA_TEXT, objMetaDev.toString());
      intent.setType("application/json");
      if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
          startActivityForResult(intent, AMARYLLO_PAIR_DEVICE);
      }else{
          Intent intent1 = new Intent();
          intent1.putExtra(Intent.EXTRA_TEXT, "{}");
          AddDeviceActivity.this.onActivityResult(AMARYLLO_PAIR_DEVICE, RESULT_CANCELED, intent1);
      }
	}
	
	/**
	 * Flag 0 is Base64.DEFAULT, which wraps long output and ends it with a newline; the login key
	 * is passed on in that form.
	 */
	private static String base64Enc(byte[] data) {
        return Base64.encodeToString(data, 0);
    }
	
}
