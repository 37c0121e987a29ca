/*
 * Shows the gateway's members in a list or a grid, whichever the inflated layout contains. When
 * the activity is created, DBCtrlGetAllMembersTask loads members from RemoteDatastore, the two
 * fixed gateway account ids are filtered out, and the adapter is refilled. A sync is then started
 * in DatastoreService. While the fragment is resumed, MyBroadcastReceiver listens for the sync
 * action, reloads the members and closes the progress dialog. In list mode, tapping a row asks for
 * confirmation and runs RemoveMemberTask. Removing one's own account finishes the host activity
 * with result 104.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.adapter.ListMemberAdapter;
import com.teltario.zhenaudi.datastore.DatastoreService;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeMember;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.teltario.zhenaudi.task.RemoveMemberTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class FamilyFragment extends BaseFragment {

	private ListMemberAdapter mMemberAdapter = null;
	private ArrayList<SmartHomeMember> mMemberList;
	private ListView mMemberListView;
	private GridView mMemberGridView;
	private Activity mActivity;
	ProgressDialog mDlgProgress = null;
	private String mRootKey = null;
	/**
	 * Default layouts, replaced only through setLayout.
	 */
	private int m_layout = R.layout.fragment_family2;
	private int  m_rowout  = R.layout.row_member2;


	private MyBroadcastReceiver myBroadcastReceiver;

	/**
	 * Must be called before onCreateView, which inflates m_layout; initData later builds the
	 * adapter rows from m_rowout.
	 */
	public void setLayout(int layoutid, int rowoutid) {
		m_layout = layoutid;
		m_rowout = rowoutid;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myBroadcastReceiver = new MyBroadcastReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(m_layout, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters the receiver that onResume registered, so broadcasts are handled only
		// between resume and pause.
		getActivity().unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same action string that syncRemote puts on its service intent.
		IntentFilter filter = new IntentFilter("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		getActivity().registerReceiver(myBroadcastReceiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Does nothing before initData creates the adapter. The key is passed to the adapter only and
	 * does not replace mRootKey, which RemoveMemberTask uses.
	 */
	public void SetRootKey(String rootKey) {
		if( mMemberAdapter != null )
			mMemberAdapter.SetRootKey(rootKey);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		intiListener();
		// Views are found first, the adapter and load depend on them, and the remote sync starts
		// last.
		syncRemote();
	}

	private void initView() {
		mActivity = getActivity();
		mDlgProgress = new ProgressDialog(getActivity());
		// Both views are looked up on the activity; either can be null depending on the layout.
		mMemberListView = (ListView)mActivity.findViewById(R.id.member_list_view);
		mMemberGridView = (GridView)mActivity.findViewById(R.id.member_grid_view);
	}

	private void initData() {

		Bundle bundle = getArguments();
		if( bundle != null ) {
			mRootKey = bundle.getString("KEY");
		}
		
    	mMemberAdapter = new ListMemberAdapter(mActivity, m_rowout, new ArrayList<SmartHomeMember>());
    	
    	if( mRootKey != null ) mMemberAdapter.SetRootKey(mRootKey);

    	// A list view wins when the layout holds both; with neither, the adapter is attached to
    	// nothing.
    	if( mMemberListView != null )
    		mMemberListView.setAdapter(mMemberAdapter);
    	else if( mMemberGridView != null ) 
    		mMemberGridView.setAdapter(mMemberAdapter);

		
    	// The Integer argument 1 is ignored, since access() reads every member regardless of the
    	// query.
    	new DBCtrlGetAllMembersTask(m_activity, false, new AsyncGatewayAccessResponder<ArrayList<SmartHomeMember>>() {

			@Override
			public void onSuccess(ArrayList<SmartHomeMember> memberList) {
				// hide the gateway's built-in accounts from the member list
				Iterator<SmartHomeMember> iter = memberList.iterator();
				while(iter.hasNext()){
					SmartHomeMember smartHomeMember = iter.next();
					if(smartHomeMember.getAccountId().toLowerCase().equals("smarthome@gateway.example") ||
					   smartHomeMember.getAccountId().toLowerCase().equals("virtualclouduser@gateway.example")	) {
						iter.remove();
					}
				}
				// The adapter is cleared before refilling so that a repeated load does not
				// duplicate rows.
				mMemberList = memberList;
				mMemberAdapter.clear();
				mMemberAdapter.addAll(mMemberList);
				mMemberAdapter.notifyDataSetChanged();			
			}

			@Override
			public void onFailure() {
				// A failed load leaves the adapter empty and only shows a toast.
				Toast.makeText(m_activity,
						R.string.update_fail, Toast.LENGTH_SHORT).show();
				Log.d("DBCtrlGetAllMembersTask","DBCtrlGetAllMembersTask fail");
			}
    		
    	}).execute(1);
	}

	private AdapterView.OnItemClickListener m_onMemberDeleteButtonClickListener = null;
	
	private void intiListener() {
    	// Only the list layout gets a click handler; in grid mode, tapping does nothing here.
    	if( mMemberListView != null ) {
    		m_onMemberDeleteButtonClickListener= new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				SmartHomeMember member = (SmartHomeMember)parent.getItemAtPosition(position);
    				// A row whose account id equals the signed-in id, lowercased with Locale.US,
    				// is ignored, so the tap does nothing.
    				if( !AccountManager.getInstance().getId().toLowerCase(Locale.US).equals(member.getAccountId()) ) {
    					removeMember(member);    		
    				}

    			}
    		};
    		
    		mMemberListView.setOnItemClickListener(m_onMemberDeleteButtonClickListener);
    	}

	}
	
	private void syncRemote()
	{
		Intent intent = new Intent();
		intent.setAction("com.teltario.zhenaudi.datastore.DatastoreService.syncRemote");
		intent.setClass(m_activity, DatastoreService.class);
		m_activity.startService(intent);
	}

	private void removeMember(final SmartHomeMember member) {
		// True only when the ids match exactly. In that case, an extra line warns that removal
		// also signs the user out.
		boolean suicide = AccountManager.getInstance().getId().equals(member.getAccountId());

		String append = suicide ? mActivity.getString(R.string.Will_also_log_you_out_after_removing_ID) : "";
		String message = mActivity.getString(R.string.confirm_delete_member) + "\n" +  append;
		ZenDialogHelp.showConfirmDialog(mActivity, mActivity.getString(R.string.Delete), message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The removal runs only after the user confirms. On success it signs out only in
				// the self-removal case; otherwise nothing changes here.
				new RemoveMemberTask(mActivity, mRootKey, new AsyncGatewayControlResponder() {

					@Override
					public void onSuccess() {
						if(suicide) {
							BackSignIn();	
						}
					}
				}).execute(member.getAccountId());
			}
		});
	}
	
	@Override
	public void onRefresh(View v) {
		// The dialog stays up until MyBroadcastReceiver receives the sync broadcast and destroys
		// it.
		ZenDialogHelp.showProgressDialog(getActivity(),mDlgProgress, R.string.Please_wait);
		syncRemote();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void BackSignIn()
	{
		// Returns result code 104 to the caller, closes any progress dialog and then finishes the
		// host.
		getActivity().setResult(104);	
		ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
		getActivity().finish();	
	}
	private void refreshUI() {
        // Reads the members on the calling thread, the same way the receiver does.
        RemoteDatastore datastore = RemoteDatastore.get();
        ArrayList<SmartHomeMember> mem_list = datastore.getAllMembers();
        notifyAdapter(mem_list);
	}
	
	/**
	 * Filters the given list in place, so the caller's list loses the gateway accounts too.
	 */
	private void notifyAdapter(ArrayList<SmartHomeMember> mem_list)
	{
		Iterator<SmartHomeMember> iter = mem_list.iterator();
		while(iter.hasNext()){
			SmartHomeMember smartHomeMember = iter.next();
			if(smartHomeMember.getAccountId().toLowerCase().equals("smarthome@gateway.example") ||
			   smartHomeMember.getAccountId().toLowerCase().equals("virtualclouduser@gateway.example")	) {
				iter.remove();
			}
		}		
		mMemberAdapter.clear();
		mMemberAdapter.addAll(mem_list);
		mMemberAdapter.notifyDataSetChanged();
	}
	
    /**
     * Static, so it holds no reference to the fragment; access() returns
     * RemoteDatastore.get().getAllMembers() and ignores the query.
     */
    public static class DBCtrlGetAllMembersTask extends GatewayAccessTask<Integer, ArrayList<SmartHomeMember>> {

        public DBCtrlGetAllMembersTask(Activity activity, boolean cancelable, AsyncGatewayAccessResponder<ArrayList<SmartHomeMember>> responder) {
            super(activity, cancelable, responder);
        }

        @Override
        protected ArrayList<SmartHomeMember> access(Activity activity, Integer query) {
            return RemoteDatastore.get().getAllMembers();
        }


    }
	
	/**
	 * An inner class, so it can reach notifyAdapter and mDlgProgress of its fragment.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			RemoteDatastore datastore = RemoteDatastore.get();
			ArrayList<SmartHomeMember> mem_list = datastore.getAllMembers();
			notifyAdapter(mem_list);

			// Closes the dialog shown by onRefresh, if any, once fresh data has been applied.
			ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
			
			
		}
		
	}
	
}
