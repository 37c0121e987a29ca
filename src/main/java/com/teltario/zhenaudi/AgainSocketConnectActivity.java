/*
 * Runs an on/off stress test against every switchable device known to the remote datastore. A
 * background thread turns all devices off, then alternates on and off each round. It checks each
 * change by syncing the datastore after a fixed wait and logs a timestamped success or failure
 * line. The Start and Stop buttons and onDestroy control the thread through the volatile mThread
 * reference and RUN_THREAD flag. The worker exits as soon as mThread no longer points to it. The
 * counters are written by the worker and read on the UI thread when the result text is updated.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.device.DoorLock;
import com.teltario.zhenaudi.datastore.device.OnOffDevice;
import com.teltario.zhenaudi.gateway.GatewayProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AgainSocketConnectActivity extends Activity {
	private Button mStartBtn = null;
	private Button mStopBtn = null;
	private TextView mTextView = null;
	private ListView mListView = null;
	private ArrayList<String> mListData = new ArrayList<String>();
	private ArrayAdapter<String> mListAdapter;
	
	private static final String LOG_TAG = "AgainSocketConnectActivity";
	
	/**
	 * Identity marker for the running worker: clearing it, or replacing it, makes the old thread's
	 * loop stop at its next check.
	 */
	private volatile Thread mThread = null;
	private volatile boolean RUN_THREAD = true;
	private int iCount = 0;
	private int iSuccess = 0;
	private int iFail = 0;
	/**
	 * Both intervals are in milliseconds: 2 s between attempts, and 15 s for devices to settle
	 * before their state is read back.
	 */
	private final int TEST_INTERVAL = 2000;
	private final int VERIFY_INTERVAL = 15000;
	
	private View.OnClickListener onButtonClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Counters and the log are reset on every Start, even when a worker is already
			// running; a second worker is created only if none exists.
			if (v == mStartBtn){
				mListAdapter.clear();
				mListAdapter.notifyDataSetChanged();
				iCount = 0;
				iSuccess = 0;
				iFail = 0;
				
				if (mThread == null) {
					mThread = new Thread(ThreadMethod);
					RUN_THREAD = true;
					mThread.start();
				}
			}
			
			if (v == mStopBtn) {
				RUN_THREAD = false;
				if (mThread != null) {
					// interrupt cuts short any sleep, and the worker's catch blocks just continue,
					// so the loop's identity check ends it promptly.
					mThread.interrupt();
					mThread = null;
				}
			}
		}
		
	};
	
	
	Runnable ThreadMethod=new Runnable() {
		
		@Override
		public void run() {
			// Forces a known OFF baseline before round 0, which then switches devices ON.
			switchOnOff(false);
			
			try {
				Thread.sleep(VERIFY_INTERVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			while (RUN_THREAD && mThread == Thread.currentThread()) {
				boolean state=true;
				// Even rounds switch ON and odd rounds switch OFF, so the pattern alternates as
				// iCount advances.
				if (iCount % 2 == 0) {
					state = true;
				} else {
					state = false;
				}
				boolean switched = switchOnOff(state);
				// switchOnOff blocks on the gateway; if Stop was pressed meanwhile, the thread
				// leaves without recording a result.
				if (mThread != Thread.currentThread()) {
					break;
				}
				if (!switched) {
					iFail++;
					if (state == true) {
						addList("("+iCount+") Fail Turn ON");
					} else {
						addList("("+iCount+") Fail Turn OFF");					
					}
					showResult();
					// a failed switch is retried with the same round number after a short pause
					try {
						Thread.sleep(TEST_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				} else {
					try {
						Thread.sleep(VERIFY_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Verification reads states after a remote sync, so a command the gateway
					// accepted but the devices ignored still counts as a failure.
					boolean valid = checkAllDeviceStateValid(state);
					if (mThread != Thread.currentThread()) {
						break;
					}
					if (valid) {
						iSuccess++;
						if (state == true) {
							addList("("+iCount+") Success Turn ON");
						} else {
							addList("("+iCount+") Success Turn OFF");					
						}
					} else {
						iFail++;
						if (state == true) {
							addList("("+iCount+") Fail Turn ON");
						} else {
							addList("("+iCount+") Fail Turn OFF");					
						}
					}
				}
				
				showResult();
				
				// Reached only when the switch call succeeded; a failed switch skips this step
				// and keeps its round number.
				iCount++;
				
				try {
					Thread.sleep(TEST_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}		
			}
		}
		
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_again_socket_connect);
        
        mStartBtn = (Button)findViewById(R.id.Button1);
        mStartBtn.setOnClickListener(onButtonClicked);
        
        mStopBtn = (Button)findViewById(R.id.Button2);
        mStopBtn.setOnClickListener(onButtonClicked);
        
        mTextView = (TextView)findViewById(R.id.textView1);
        mListView = (ListView)findViewById(R.id.listView1);

    	mListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mListData);
		mListView.setAdapter(mListAdapter);
    }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		RUN_THREAD = false;
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Posts to the UI thread because the adapter and list may only be touched there; each entry
	 * gets a timestamp and the list scrolls to the newest line.
	 */
	private void addList(final String data) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat timestamp = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss",
						Locale.US);
				Date date = new Date();
				mListData.add(timestamp.format(date)+"\n"+data);
				mListAdapter.notifyDataSetChanged();
				mListView.setSelection(mListAdapter.getCount() - 1);
			}
		});
	}

	private void showResult() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTextView.setText(String.format(getResources().
						getString(R.string.success_fail_result), iSuccess, iFail));
			}
		});	
	}	
	
	/**
	 * Only OnOffDevice and DoorLock instances take part; the list is rebuilt from the datastore on
	 * each call, so newly synced devices are included.
	 */
	ArrayList<SmartHomeDevice> getAllOnOffDevice() {
		ArrayList<SmartHomeDevice> list = RemoteDatastore.get().getAllDevices();
		ArrayList<SmartHomeDevice> onoffList = new ArrayList<SmartHomeDevice>();
		for (SmartHomeDevice dev : list) {
			if (dev instanceof OnOffDevice || dev instanceof DoorLock) {
				onoffList.add(dev);
	        }
		}
		return onoffList;		
	}
	
	boolean switchOnOff(boolean onOff) {
		boolean result = true;
		boolean flag = !onOff;
		ArrayList<SmartHomeDevice> devList = getAllOnOffDevice();
		for(SmartHomeDevice dev : devList) {
			SmartHomeDevice.ControlParams params = dev.selectedToControlParam(onOff ? 1 : 0);
			GatewayProxy gw = AccountManager.getInstance().getGateway();
			int ret;
			// Devices whose control params name cluster 65450 are driven by an attribute write;
			// all others get a cluster command.
			if (params.cluster_id.equals("65450")) {
				ret = gw.deviceRWAttriButeWait(this, "2",
						String.valueOf(dev.getId()), params.cluster_id, params.attribute_id, params.payload);
			} else {
				ret = gw.deviceControlWait(this, String.valueOf(dev.getId()),
					params.cluster_id, params.command_id, params.payload); 
			}	
			dev.updateAtrribute(flag ? 1 : 0);
			// Any non-zero gateway return makes the whole round fail, but the loop still sends to
			// the remaining devices; with no devices the result is true.
			result &= ret==0;
		}	
		return result;
	}

	private boolean checkAllDeviceStateValid(boolean state) {
		// Refreshes local device values from the remote store before comparing, so getValue
		// reflects the devices' reported state.
		RemoteDatastore.get().syncReomte(this, false);
		boolean result = true;
		ArrayList<SmartHomeDevice> devList = getAllOnOffDevice();
		for (SmartHomeDevice dev : devList) {
			boolean flag = state;
			// A device counts as ON only when its value is exactly 1; every device must match the
			// requested state, and an empty list passes.
			result &= (flag == (dev.getValue() == 1));
		}
		return result;
	}
}
