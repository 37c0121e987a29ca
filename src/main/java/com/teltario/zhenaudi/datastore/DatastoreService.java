/*
 * Background worker that takes action intents, runs gateway sync, history download, user checks or
 * a support-list refresh, and reports most outcomes by broadcasting an intent with the same action
 * string. Every request is ignored until a start action has set a static enable flag. A remote
 * sync broadcasts a verify step, starts a one-time read of the gateway build into BSPInfoManager,
 * verifies the user, then runs the RemoteDatastore sync under a lock and broadcasts the result.
 * History requests query a remote History schema for the current gateway between two GMT times and
 * pass the response body to RemoteDatastore for bulk insertion.
 */
package com.teltario.zhenaudi.datastore;

import android.app.IntentService;
import android.content.Intent;

import com.teltario.zhenaudi.BSPInfo.BSPInfoManager;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.common.OtaGetDownloadInfo;
import com.teltario.zhenaudi.common.OtaStatusInfo;
import com.teltario.zhenaudi.common.SupportListManager;
import com.teltario.zhenaudi.common.TsdServerEnv;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.OtaGetDownloadInfoTask;
import com.teltario.zhenaudi.task.OtaGetStatusTask;
import com.brireria.entity.KeyCondition;
import com.brireria.entity.QueryRequest;
import com.brireria.entity.ServiceBean;
import com.brireria.tsdbase.ACSException;
import com.brireria.tsdbase.TsdbaseManager;
import com.brireria.tsdbase.TsdbaseResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DatastoreService extends IntentService {

	public DatastoreService() {
		super(LOG_TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	public static final String ACTION_START_DATASTORESERVICE = "com.teltario.zhenaudi.datastore.DatastoreService.startDatastoreService";
	public static final String ACTION_USER_VERIFY             = "com.teltario.zhenaudi.datastore.DatastoreService.UserVerify";

	public static final String ACTION_SYNCREMOTE                       = "com.teltario.zhenaudi.datastore.DatastoreService.syncRemote";
	public static final String ACTION_SYNCREMOTE_CANCEL                = "com.teltario.zhenaudi.datastore.DatastoreService.syncRemoteCancel";
	public static final String ACTION_GATEWAY_CONNECTIVITY             = "com.teltario.zhenaudi.datastore.DatastoreService.GatewayConnectivity";

	public static final String ACTION_UPDATEHISTORY        = "com.teltario.zhenaudi.datastore.DatastoreService.UpdateHistory";
	public static final String ACTION_UPDATEHISTORY_BYTIME = "com.teltario.zhenaudi.datastore.DatastoreService.UpdateHistory_ByTime";


	public static final String ACTION_UPDATE_SUPPORTLIST   = "com.teltario.zhenaudi.datastore.DatastoreService.UpdateSupportList";

	public static final String EXTRA_SYNCREMOTE_SYNC_MODIFTDATES   = "syncModifyDates";
	public static final String EXTRA_SYNCREMOTE_SYNC_DEVICES       = "syncDevices";
	public static final String EXTRA_SYNCREMOTE_SYNC_SCENES        = "syncScenes";
	public static final String EXTRA_SYNCREMOTE_SYNC_HAS           = "syncHAs";
	public static final String EXTRA_SYNCREMOTE_SYNC_MEMBERS       = "syncMembers";
	public static final String EXTRA_SYNCREMOTE_SYNC_PLACES        = "syncPlaces";
	public static final String EXTRA_SYNCREMOTE_SYNC_SETTINGS      = "syncSettings";
	public static final String EXTRA_SYNCREMOTE_SYNC_PHOTOS        = "syncPhotos";
	public static final String EXTRA_SYNCREMOTE_SYNC_VERIFY_GW_USER = "verifyGatewayAndUser";

	public final static String LOG_TAG = "DatastoreService";
	/**
	 * Static, so once a start action has arrived it stays set for the rest of the process, across
	 * new instances of the service; onHandleIntent drops every other action while it is false.
	 */
	private static boolean mEnableDatastoreService = false;
	/**
	 * Milliseconds a sync request waits for the lock held by a running sync; a request that times
	 * out is dropped with no broadcast.
	 */
	private static final long SYNC_REMOTE_TIMEOUT = 5000;

	private ReentrantLock m_syncRemoteLock = new ReentrantLock();
	private TimeUnit SYNC_REMOTE_TIMEUNIT = TimeUnit.MILLISECONDS;
	/**
	 * Built by the first history query and reused afterwards; it stays null when construction
	 * throws, so the next query tries again.
	 */
	private ServiceBean mServiceBean = null;
	private final String SID = TsdServerEnv.SID;
	private final String progkey = TsdServerEnv.PROG_KEY;
	/**
	 * Static and rewritten on each history query as the current gateway's serial number plus a
	 * fixed domain suffix; it is the GatewayID key of that query.
	 */
	private static String gatewayid;
	/**
	 * Build thresholds that getGWVersion compares, as longs, against the parsed gateway build
	 * number.
	 */
	private static final String THE_FIRST_RELEASE_GW_VERSION = "201511132846";
	private static final String NEED_UPGRADE_RELEASE_GW_VERSION = "201709118061";

	@Override
	protected void onHandleIntent(Intent intent) {

		// The start action enables the service and then falls through to the dispatch below, where
		// it matches no branch.
		if(intent.getAction().equals(ACTION_START_DATASTORESERVICE)){
			mEnableDatastoreService = true;
		}

		if(mEnableDatastoreService)
		{
			if(intent.getAction().equals(ACTION_SYNCREMOTE)) {

				boolean isLock = true;
				try{
					isLock = m_syncRemoteLock.tryLock(SYNC_REMOTE_TIMEOUT, SYNC_REMOTE_TIMEUNIT);

				}catch (InterruptedException e1) {
					e1.printStackTrace();

				}
				if(isLock)
				{
					// Sent before verification on the same action as the final result, but with
					// Status and IsDone extras instead of errCode and syncRemoteSuccess, so
					// receivers must tell the two apart by their extras.
					notifySyncRemoteStatus(EXTRA_SYNCREMOTE_SYNC_VERIFY_GW_USER, false);

					// Only starts an asynchronous firmware query and does not wait, so
					// BSPInfoManager may still be empty while the sync below runs.
					getGWVersion();
					// verifyGatewayAndUser and broadcast
					userVerifyAndNotify();
					// no matter verify USer
					int errCode = -1;
					boolean isSyncSuccess = false;
					GatewayProxy.StatusCode statusCode = new GatewayProxy.StatusCode(-1);
					// A user cancel ends the request here with no result broadcast; a failure
					// reports the code written into statusCode, and any other status counts as
					// success with errCode 0.
					RemoteDatastore.SYNC_REMOTE_STATUS syncStatus = RemoteDatastore.get().syncReomte(null, true, statusCode, DatastoreService.this);
					if(syncStatus == RemoteDatastore.SYNC_REMOTE_STATUS.syncUserCancel){
						return;
					}
					else if(syncStatus == RemoteDatastore.SYNC_REMOTE_STATUS.syncFailure){
						errCode = statusCode.mStatus;
						isSyncSuccess = false;
					}else{
						errCode = 0;
						isSyncSuccess = true;
					}
					Intent notifyDoneintent = new Intent();
					notifyDoneintent.putExtra("errCode", errCode);
					notifyDoneintent.putExtra("syncRemoteSuccess", isSyncSuccess);
					notifyDoneintent.setAction(ACTION_SYNCREMOTE);
					notifyDoneintent.addCategory(Intent.CATEGORY_DEFAULT);
					sendBroadcast(notifyDoneintent);
					m_syncRemoteLock.unlock();
				}
			}else if(intent.getAction().equals(ACTION_SYNCREMOTE_CANCEL)){
				// Only forwards the cancel to RemoteDatastore; no broadcast is sent for it.
				RemoteDatastore.get().syncRemoteCancel();
			}else if(intent.getAction().equals(ACTION_UPDATEHISTORY)){

				updateHistory();
				// Broadcast whether or not the update worked, since the boolean result is
				// discarded.
				Intent notifyDoneintent = new Intent();
				notifyDoneintent.setAction(ACTION_UPDATEHISTORY);
				notifyDoneintent.addCategory(Intent.CATEGORY_DEFAULT);
				sendBroadcast(notifyDoneintent);

			}else
				if(intent.getAction().equals(ACTION_UPDATEHISTORY_BYTIME)){

					// Missing extras default to 0, the epoch, which formats as 1970-01-01
					// 00:00:00.
					long time_start = intent.getLongExtra("startTime", 0);
					long time_end = intent.getLongExtra("endTime", 0);

					updateHistory(time_start,time_end);

					Intent notifyDoneintent = new Intent();
					notifyDoneintent.setAction(ACTION_UPDATEHISTORY_BYTIME);
					notifyDoneintent.addCategory(Intent.CATEGORY_DEFAULT);
					// Finish is always true, because the result of updateHistory is not checked.
					notifyDoneintent.putExtra("Finish", true);
					sendBroadcast(notifyDoneintent);

				}else if(intent.getAction().equals(ACTION_USER_VERIFY)){
					userVerifyAndNotify();

				}else if(intent.getAction().equals(ACTION_UPDATE_SUPPORTLIST)){

					updateSupportList();

				}
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Broadcasts ACTION_USER_VERIFY only when userVerify returns false; a true result, or the
	 * global ignore flag, sends nothing.
	 */
	private void userVerifyAndNotify(){
		if(GlobalProperty.IGNORE_USER_VERIFY_NOTIFY)
			return;
		// verifyGatewayAndUser and broadcast
		boolean mUserVerifyDone = userVerify();
		if(!mUserVerifyDone)
		{
			// notify user changed
			Intent notifyDoneintent = new Intent();
			notifyDoneintent.setAction(ACTION_USER_VERIFY);
			notifyDoneintent.addCategory(Intent.CATEGORY_DEFAULT);
			sendBroadcast(notifyDoneintent);

		}
	}

	private void updateSupportList(){

		Runnable downloadSupportListRunnable = new Runnable() {

			@Override
			public void run() {
				SupportListManager.getInstance().updateSupportList();

			}};


			// The download runs on its own thread, so the intent finishes before the list is
			// updated, and no completion broadcast is sent.
			Thread t = new Thread(downloadSupportListRunnable);
			t.start();

	}



	/**
	 * Queries the History schema for the current gateway, with StartTime between the two
	 * epoch-millisecond bounds, and bulk-inserts the response body. Returns true only when a
	 * response came back; a failed service setup or any exception, including one from the gateway
	 * lookup, returns false.
	 */
	public boolean updateHistory(long time_start,long time_end){

		try {

			if(mServiceBean == null){
				try {
					mServiceBean = new ServiceBean(SID, progkey);
					mServiceBean.setServiceName(TsdServerEnv.SERVICE_NAME);
					mServiceBean.setTsdbaseURL(TsdServerEnv.TSD_BASE_URL);
					mServiceBean.setSSL(true);
					mServiceBean.setClientType("Android");
					mServiceBean.setClientVersion("1.5");
				}catch (ACSException e){
					return false;
				}
			}

			SimpleDateFormat sdf_TW = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			// Formatting in GMT with US digits makes the bounds independent of the device zone, so
			// 0 ms always becomes 1970-01-01 00:00:00.
			sdf_TW.setTimeZone(TimeZone.getTimeZone("GMT"));

			String startTime = sdf_TW.format(new Date(time_start));
			String endTime = sdf_TW.format(new Date(time_end));

			QueryRequest queryRequest = new QueryRequest();

			queryRequest.setServiceBean(mServiceBean);

			queryRequest.setSchemaName("History");

			KeyCondition key_cond = new KeyCondition();

			// Read from the local record of the account's current gateway; a null at any step
			// throws and is caught as a false result.
			gatewayid = RemoteDatastore.get().getGatewayInfoLocal(null,AccountManager.getInstance().getGateway().getGatewayId()).getSerialNumber()+"@teltario.com";

			key_cond.addEqualCondition("GatewayID", gatewayid);
			key_cond.addBetweenCondition("StartTime", startTime, endTime);

			queryRequest.setKeyCondition(key_cond);

			TsdbaseResponse tsdbaseResponse = TsdbaseManager.QueryTsdBase(queryRequest);
			if(tsdbaseResponse != null){
				RemoteDatastore.get().bulkInsertHistory(tsdbaseResponse.getBody().toString());
			}
			return tsdbaseResponse != null;

		}catch(Exception e) {
			return false;
		}
	}

	/**
	 * Fetches history from the last update up to now, reaching back at most 14 days. With no
	 * earlier update (0), or a gap of more than 14 whole days, the start is now minus
	 * 1,209,600,000 ms; otherwise it is the last update time. toDays truncates, so a gap of 14.9
	 * days counts as 14 and the query still starts at the last update.
	 */
	private boolean updateHistory(){

		long last_update_time = RemoteDatastore.get().getLastHistoryUpdateDate();
		long currentTime = new Date().getTime();
		long startTime = 0;

		if(last_update_time == 0){
			startTime = currentTime - (1000*60*60*24*14);
		}else{
			long timGap = java.util.concurrent.TimeUnit.MILLISECONDS.toDays(currentTime - last_update_time);
			if(timGap > 14){
				startTime = currentTime - (1000*60*60*24*14);
			}else{
				startTime = last_update_time;
			}
		}

		try {

			if(mServiceBean == null){
				try {
					mServiceBean = new ServiceBean(SID, progkey);
					mServiceBean.setServiceName(TsdServerEnv.SERVICE_NAME);
					mServiceBean.setTsdbaseURL(TsdServerEnv.TSD_BASE_URL);
					mServiceBean.setSSL(true);
					mServiceBean.setClientType("Android");
					mServiceBean.setClientVersion("1.5");
				}catch (ACSException e){
					return false;
				}
			}

			SimpleDateFormat sdf_TW = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			sdf_TW.setTimeZone(TimeZone.getTimeZone("GMT"));


			String start = sdf_TW.format(new Date(startTime));
			String end = sdf_TW.format(new Date(currentTime));


			QueryRequest queryRequest = new QueryRequest();

			queryRequest.setServiceBean(mServiceBean);

			queryRequest.setSchemaName("History");

			KeyCondition key_cond = new KeyCondition();

			gatewayid = RemoteDatastore.get().getGatewayInfoLocal(null,AccountManager.getInstance().getGateway().getGatewayId()).getSerialNumber()+"@teltario.com";

			key_cond.addEqualCondition("GatewayID", gatewayid);
			key_cond.addBetweenCondition("StartTime", start, end);

			queryRequest.setKeyCondition(key_cond);

			TsdbaseResponse tsdbaseResponse = TsdbaseManager.QueryTsdBase(queryRequest);
			if(tsdbaseResponse != null){
				RemoteDatastore.get().bulkInsertHistory(tsdbaseResponse.getBody().toString());
			}
			return tsdbaseResponse != null;

		}catch(Exception e) {
			return false;
		}
	}


	/**
	 * Returns false only when a user with an id and a gateway gets a code other than 0 or -1 from
	 * userVerifyWait; a null or empty id, or no gateway, counts as verified.
	 */
	private boolean userVerify(){
		String localUserId = AccountManager.getInstance().getId();
		if(localUserId == null || AccountManager.getInstance().getId().isEmpty() || AccountManager.getInstance().getGateway() == null){
			return true;
		}
		int ret = AccountManager.getInstance().getGateway().userVerifyWait(null, AccountManager.getInstance().getId());
		if(ret == 0 ||ret == -1){
			return true;
		}else{
			return false;
		}
	}


	/**
	 * Broadcasts one step of a sync on ACTION_SYNCREMOTE, with statusCode placed in the Status
	 * extra, such as EXTRA_SYNCREMOTE_SYNC_VERIFY_GW_USER.
	 */
	public void notifySyncRemoteStatus(String statusCode, boolean isDone){
		Intent notifyDoneintent = new Intent();
		notifyDoneintent.setAction(ACTION_SYNCREMOTE);
		notifyDoneintent.addCategory(Intent.CATEGORY_DEFAULT);
		notifyDoneintent.putExtra("Status", statusCode);
		notifyDoneintent.putExtra("IsDone", isDone);
		sendBroadcast(notifyDoneintent);
	}

	/**
	 * Both connectivity broadcasts use ACTION_GATEWAY_CONNECTIVITY and differ only in the
	 * IsGatewayConnect boolean.
	 */
	private void notifyDisconnection() {

		Intent notifyDoneintent = new Intent();
		notifyDoneintent.setAction(ACTION_GATEWAY_CONNECTIVITY);
		notifyDoneintent.addCategory(Intent.CATEGORY_DEFAULT);
		notifyDoneintent.putExtra("IsGatewayConnect", false);
		sendBroadcast(notifyDoneintent);
	}

	private void notifyConnection() {

		Intent publicGUpdate = new Intent();
		Intent notifyDoneintent = new Intent();

		notifyDoneintent.setAction(ACTION_GATEWAY_CONNECTIVITY);
		notifyDoneintent.addCategory(Intent.CATEGORY_DEFAULT);
		notifyDoneintent.putExtra("IsGatewayConnect", true);
		sendBroadcast(notifyDoneintent);


	}

	// Returns the fourth "_"-separated token, or "" when there are fewer than six tokens.
	private String parseBSPVersionNumber(String strGwDbgMsg) {
		// Example: "a_b_c_7_2016_0101xx" splits into six tokens and yields "7".
		String[] stringTokens = strGwDbgMsg.split("_");
		if (stringTokens.length >= 6) {
			return stringTokens[3];
		}

		return "";
	}

	// Joins the fifth "_"-separated token with the first four characters of the sixth one.
	private String parseBuildNumber(String strGwDbgMsg) {
		String parseBuildNumber = "";
		String[] stringTokens = strGwDbgMsg.split("_");
		if (stringTokens.length >= 6) {
			parseBuildNumber += stringTokens[4];
			// Example: "a_b_c_7_2016_0101xx" yields "2016" + "0101" = "20160101"; with fewer than
			// six tokens the result stays empty.
			parseBuildNumber += stringTokens[5].substring(0, 4);
		}
		return parseBuildNumber;
	}

	/**
	 * Returns at once when BSPInfoManager already holds data; otherwise an async status task
	 * parses the build string, stores the results and marks the data present, so only a failed
	 * query leads to another query on the next sync.
	 */
	private void getGWVersion(){
		if(BSPInfoManager.getInstance().isDataExist())
			return;
		final OtaGetStatusTask AsyncTask =  new OtaGetStatusTask(null,new AsyncGatewayAccessResponder<OtaStatusInfo>() {

			@Override
			public void onSuccess(OtaStatusInfo response) {
				final String parseBSPVersion = parseBuildNumber(response.getBuildnumber());
				final String parseCurBSPVersion = parseBSPVersionNumber(response.getBuildnumber());
				BSPInfoManager.getInstance().setCurBSPVersion(parseCurBSPVersion);

				boolean result = false;
				boolean needUpdate = true;
				// At or below THE_FIRST_RELEASE_GW_VERSION marks a first release needing no
				// upgrade; above it and at or below NEED_UPGRADE_RELEASE_GW_VERSION needs an
				// upgrade; anything higher needs none. Example: 201601011234 lies between the two,
				// so needUpdate is true and result is false.
				long value = Long.parseLong(parseBSPVersion);
				long thresholdValue = Long.parseLong(THE_FIRST_RELEASE_GW_VERSION);
				if (value <= thresholdValue) {
					result = true;
					needUpdate = false;
				} else if (Long.parseLong(parseBSPVersion) <= Long.parseLong(NEED_UPGRADE_RELEASE_GW_VERSION)) {
					needUpdate = true;
				} else {
					needUpdate = false;
				}

				// Setting this flag makes later getGWVersion calls return early.
				BSPInfoManager.getInstance().setDataExist(true);
				BSPInfoManager.getInstance().setCurBSPVersion(parseCurBSPVersion);
				BSPInfoManager.getInstance().setIsBSPFirstRelease(result);
				BSPInfoManager.getInstance().setIsBSPNeedUpgrade(needUpdate);

			}

			// Leaves BSPInfoManager without data, so the next sync queries again.
			@Override
			public void onFailure() {


			}
		});
		AsyncTask.execute(Integer.valueOf(1));
	}

	/**
	 * When the async download-info task succeeds, stores the offered version and its description
	 * in BSPInfoManager; a failure leaves both unchanged.
	 */
	private void getUpdateDescription(){
		final OtaGetDownloadInfoTask AsyncTask = new OtaGetDownloadInfoTask(null, new AsyncGatewayAccessResponder<OtaGetDownloadInfo>() {

			@Override
			public void onSuccess(OtaGetDownloadInfo response) {
				BSPInfoManager.getInstance().setUpdateBSPVersion(response.version);

				BSPInfoManager.getInstance().setUpdateBSPDescription(response.description);
			}

			@Override
			public void onFailure() {

			}
		});
		AsyncTask.execute(Integer.valueOf(1));

	}


}
