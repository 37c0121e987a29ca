/*
 * Keeps a local SQLite copy of a smart-home gateway's devices, places, scenes, home actions,
 * members, photos and settings in step with the gateway, and serves it to the rest of the app. One
 * lazily created instance owns a SmartHomeSQL helper and a read-write lock; most getters take the
 * read lock and local writes take the write lock. A sync fetches the gateway's last-modified
 * stamps, compares each with a cached per-table stamp, and reconciles a changed table by deleting
 * local rows missing remotely, updating matches and inserting new entries, then stores the new
 * stamp. Most edit methods call the gateway first and change the local rows afterwards, usually
 * only when the gateway reports success. A last group reads and writes configuration, history and
 * statistic rows directly through SmartHomeDatabaseManager.
 */
package com.teltario.zhenaudi.datastore;

import android.app.Activity;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.BoxInfo;
import com.teltario.zhenaudi.common.DeviceInSceneInfo;
import com.teltario.zhenaudi.common.DeviceInfo;
import com.teltario.zhenaudi.common.DisInfo;
import com.teltario.zhenaudi.common.HomeActionInSceneInfo;
import com.teltario.zhenaudi.common.HomeActionInfo;
import com.teltario.zhenaudi.common.ModifiedInfo;
import com.teltario.zhenaudi.common.PlaceInfo;
import com.teltario.zhenaudi.common.SceneInfo;
import com.teltario.zhenaudi.common.UserInfo;
import com.teltario.zhenaudi.common.ZBAttributeInfo;
import com.teltario.zhenaudi.common.ZBClusterInfo;
import com.teltario.zhenaudi.common.ZBInfo;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.gateway.GatewayProxy.StatusCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "hiding" suppression covers declarations that reuse an enclosing name, such as the
 * setIsFotaUpdating parameter that has the same name as the field it sets.
 */
@SuppressWarnings("hiding")
public class RemoteDatastore {

	private static final String LOG_TAG = "RemoteDatastore";
	
	/**
	 * Outcome of a whole sync or of one table's check. syncNoChanged comes from an equal cached
	 * and remote stamp, syncUserCancel only from the cancellable sync after syncRemoteCancel, and
	 * syncFailure from a missing gateway, a missing stamp or a reconcile that returned false.
	 */
	public enum SYNC_REMOTE_STATUS {
		syncSuccess,
		syncFailure,
		syncNoChanged,
		syncUserCancel
	}
	
	/**
	 * Shared instance, built by the first get() call and initialized straight after construction
	 * so its helper, lock and cached stamps exist before any caller receives it.
	 */
	private static RemoteDatastore m_instance;
	/**
	 * Table reads and writes of the sync and edit methods go through this helper; nearly every
	 * call is wrapped in mLock so a sync reconcile and a UI edit never interleave their writes.
	 */
	private SmartHomeSQL mSQL;
	/**
	 * Guards mSQL: getters take the read lock so several can run together, while single writes and
	 * whole reconcile passes take the write lock. A thread holding the write lock may also take
	 * the read lock, which is what lets DeleteSceneById call getSceneById mid-delete.
	 */
	private ReadWriteLock mLock;
	
	// Need to init
	private long mSettingUpateInfo = -1;
	/**
	 * Cached last-modified stamps, one per table, seeded in initialize from the stamps stored in
	 * the database and compared with the gateway's stamps on each sync. -1 marks an unknown stamp,
	 * so any other remote value differs and triggers a reconcile; after a successful reconcile the
	 * remote stamp is cached here and written back with setTableModifiedTime.
	 */
	private long mMemberUpateInfo = -1;
	private long mDevciceUpateInfo = -1;
	private long mPlaceUpateInfo = -1;
	private long mSceneUpateInfo = -1;
	private long mActionUpateInfo = -1;
	private long mDisUpateInfo = -1;
	private long mPhotoUpateInfo = -1;
	
	/**
	 * When true, the place checks return syncNoChanged for equal stamps; when false the stamp
	 * equality no longer short-circuits and places are reconciled on every sync.
	 */
	private boolean mCheckModifiedDate = true;
	
	//For sync
	private boolean mbIsUserCancel = false;
	/**
	 * Plain flag exposed through the getter and setter at the end of the class; no other method
	 * here reads it.
	 */
	private boolean mIsFotaUpdating = false;
	
	// singleton
	RemoteDatastore()
	{
		
	}
	
	/**
	 * Lazy accessor: the first call constructs the instance and runs initialize, every later call
	 * returns that same object.
	 */
	static public RemoteDatastore get()
	{
		if (m_instance == null)
		{
			m_instance = new RemoteDatastore();
			m_instance.initialize();
		}
		
		return m_instance;
	}
	 
	/**
	 * Creates the helper and the lock, then seeds each cached stamp from its table's stored
	 * modified time. The table names used here must match the names the IsUpdate methods pass to
	 * setTableModifiedTime, or a stamp saved by one sync would not be found when the app next
	 * starts.
	 */
	private void initialize()
	{
		mSQL = new SmartHomeSQL();
		mLock = new ReentrantReadWriteLock();

		mDevciceUpateInfo = mSQL.getTableModifiedTime("Device");
		mMemberUpateInfo = mSQL.getTableModifiedTime("Member");
		mPlaceUpateInfo = mSQL.getTableModifiedTime("Place");
		mSceneUpateInfo = mSQL.getTableModifiedTime("Scene");
		mActionUpateInfo = mSQL.getTableModifiedTime("HomeAction");
		mDisUpateInfo = mSQL.getTableModifiedTime("Dis");
		mPhotoUpateInfo = mSQL.getTableModifiedTime("Photo");
		mSettingUpateInfo = mSQL.getTableModifiedTime("Gateway");
	}
	
	
	/**
	 * Gateway proxy of the signed-in account. It can be null, and each caller in this class checks
	 * for that and reports failure before touching the database.
	 */
	private GatewayProxy getGatewayProxy()
	{
		return AccountManager.getInstance().getGateway();
	}
	
	
	//////////////////////// DATABASE OPERATION ////////////////////////////////
	
	public boolean CheckDatabaseValid(Activity activity)
	{
		// The result stays false unless a non-empty UUID comes back; only then is
		// SmartHomeDatabaseManager asked to validate the database for that UUID.
		boolean bRet = false;
		AccountManager aManager = AccountManager.getInstance();
		String strAccountID = aManager.getId();
		
		GatewayProxy proxy = GatewayProxy.getInstance();
		// Asks the gateway proxy for the UUID tied to the current account id; TextUtils.isEmpty
		// below treats both null and an empty string as no answer.
		String strUUID = proxy.getUuidWait(activity, strAccountID);
		if(!TextUtils.isEmpty(strUUID))
		{
			bRet = SmartHomeDatabaseManager.checkDatabaseValidation(strUUID);
		}
		
		return bRet;
	}
	
	/**
	 * Sets every cached stamp back to -1 so the next sync sees each table as changed and
	 * reconciles all of them. reset() calls it while holding the write lock.
	 */
	private synchronized void resetModifiedTime()
	{
		mDevciceUpateInfo = -1;
		mMemberUpateInfo = -1;
		mPlaceUpateInfo = -1;
		mSceneUpateInfo = -1;
		mActionUpateInfo = -1;
		mDisUpateInfo = -1;
		mPhotoUpateInfo = -1;
		mSettingUpateInfo = -1;
	}
	
	/**
	 * Runs the reset on a new thread and returns at once. The write lock spans both the database
	 * reset and the stamp reset, so no reader or sync step can pair an emptied database with old
	 * stamps, which would make the next sync report syncNoChanged for empty tables.
	 */
	public void reset()
	{
		new Thread()
		{			  
			@Override
			public void run()
	        {    
				// Acquired inside the worker thread, so the caller of reset() never blocks on a
				// running sync; the sync in progress finishes its current locked step first.
				mLock.writeLock().lock();
				SmartHomeDatabaseManager.resetDatabase();
				resetModifiedTime();
				mLock.writeLock().unlock();
	        }
		}.start();
	}

	/**
	 * Only sets the flag. The four-argument syncReomte clears it when it starts and tests it
	 * between table steps, so a step already running still completes before that sync returns
	 * syncUserCancel.
	 */
	public void syncRemoteCancel()
	{
		mbIsUserCancel = true;
	}
	
	/**
	 * Reports whether a cancel was requested and, if so, writes -2 into the given status, which is
	 * the value the cancellable sync leaves in its caller's status on a cancel.
	 */
	private boolean checkUserStop(StatusCode code)
	{
		if(mbIsUserCancel == true)
		{
			code.mStatus = -2;
			return true;
		}
		
		return false;
	}
	/**
	 * Non-cancellable sync of all seven tables. After the stamp list arrives it runs each table
	 * check in turn with its own fresh status; the per-table outcomes are collected into
	 * remoteSyncStatus but the method returns syncSuccess regardless of them. It returns
	 * syncFailure only for a missing gateway proxy or a missing stamp list.
	 */
	public SYNC_REMOTE_STATUS syncReomte(
		Activity activity,
		boolean forceUpdate)
	{
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
			return SYNC_REMOTE_STATUS.syncFailure;
		gateway.getParams().popReconnectDialog = false;
		
		// Fetches every table's last-modified stamp in one call, keyed by integer id; null means
		// the fetch gave nothing and no table is checked.
		SparseArray<ModifiedInfo> modifiedInfos = gateway.globalGetLastModifiedDateAllWait(activity);
		if(modifiedInfos == null)
			return SYNC_REMOTE_STATUS.syncFailure;
		
		SYNC_REMOTE_STATUS remoteSyncStatus[] = new SYNC_REMOTE_STATUS[]{ SYNC_REMOTE_STATUS.syncNoChanged,
				SYNC_REMOTE_STATUS.syncNoChanged,
				SYNC_REMOTE_STATUS.syncNoChanged,
				SYNC_REMOTE_STATUS.syncNoChanged,
				SYNC_REMOTE_STATUS.syncNoChanged,
				SYNC_REMOTE_STATUS.syncNoChanged,
				SYNC_REMOTE_STATUS.syncNoChanged };
		
		// The device stamp is read from key 21; the other tables use keys 31, 11, 41, 32, 51 and 1
		// below. A key absent from the array yields null, which the matching IsUpdate method turns
		// into syncFailure.
		ModifiedInfo deviceModifiedInfo = modifiedInfos.get(21);
		
		gateway.getParams().popReconnectDialog = false;
		
		// One status per table in the order device, place, member, action, scene, photo, setting,
		// each starting at -1. Each IsUpdate method stores its new table stamp only when its
		// status ends at 1.
		StatusCode statusCodes[] = new StatusCode[7];
		for(int i=0;i<7;i++)
			statusCodes[i] = new StatusCode(-1);
		remoteSyncStatus[0] = IsUpdateDevice(activity, deviceModifiedInfo, forceUpdate, statusCodes[0]);
		remoteSyncStatus[1] = IsUpdatePlace(activity, modifiedInfos.get(31), statusCodes[1]);
		remoteSyncStatus[2] = IsUpdateMember(activity, modifiedInfos.get(11), statusCodes[2]);
		remoteSyncStatus[3] = IsUpdateAction(activity, modifiedInfos.get(41), statusCodes[3]);
		remoteSyncStatus[4] = IsUpdateScene(activity, modifiedInfos.get(32), statusCodes[4]);
		remoteSyncStatus[5] = IsUpdatePhoto(activity, modifiedInfos.get(51), statusCodes[5]);
		remoteSyncStatus[6] = IsUpdateSetting(activity, modifiedInfos.get(1), statusCodes[6]);
		
		return SYNC_REMOTE_STATUS.syncSuccess;
	}
	
	/**
	 * Progress callback helper; without a service the notification is skipped, so syncs also run
	 * with no listener attached.
	 */
	private void doNotifySyncRemoteStatus(DatastoreService dataStoreService, String module, boolean result)
	{
		if (dataStoreService == null) return;
		
		dataStoreService.notifySyncRemoteStatus(module, result);
	}
	
	/**
	 * Cancellable sync with progress reports. It clears the cancel flag, fetches every stamp with
	 * the caller's status, then for each table checks for a cancel, notifies the module name and
	 * runs the table check. Finally it scans the per-table statuses and copies the first error
	 * code into the caller's status.
	 */
	public SYNC_REMOTE_STATUS syncReomte(
		Activity activity,
		boolean forceUpdate,
		StatusCode StatusCode,
		DatastoreService dataStoreService)
	{	
		
		//For sync Remote
		mbIsUserCancel = false;
		
		// Without a gateway proxy the sync fails before any notification is sent, so listeners see
		// no step at all.
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
			return SYNC_REMOTE_STATUS.syncFailure;
		gateway.getParams().popReconnectDialog = false;
		
		// step 1 should show result
		doNotifySyncRemoteStatus(dataStoreService, "syncModifyDates", false);
		// The caller's status object goes to the stamp fetch, so it carries whatever code that
		// call sets; a null list returns syncFailure with that code left in place.
		SparseArray<ModifiedInfo> modifiedInfos = gateway.globalGetLastModifiedDateAllWait(activity, StatusCode);
		if(modifiedInfos == null)
			return SYNC_REMOTE_STATUS.syncFailure;
		
		SYNC_REMOTE_STATUS remoteSyncStatus[] = new SYNC_REMOTE_STATUS[]{
				SYNC_REMOTE_STATUS.syncNoChanged,
				SYNC_REMOTE_STATUS.syncNoChanged,
				SYNC_REMOTE_STATUS.syncNoChanged,
				SYNC_REMOTE_STATUS.syncNoChanged,
				SYNC_REMOTE_STATUS.syncNoChanged,
				SYNC_REMOTE_STATUS.syncNoChanged,
				SYNC_REMOTE_STATUS.syncNoChanged
				};
		
		ModifiedInfo deviceModifiedInfo = modifiedInfos.get(21);
		
		gateway.getParams().popReconnectDialog = false;
		
		// Same status layout as the other sync: indexes 0 to 6 are device, place, member, action,
		// scene, photo and setting, and -1 is the untouched starting value.
		StatusCode statusCodes[] = new StatusCode[7];
		for(int i=0;i<7;i++)
			statusCodes[i] = new StatusCode(-1);
	
		// step 2 should show result
		if(checkUserStop(StatusCode))
			return SYNC_REMOTE_STATUS.syncUserCancel;
		
		// Notifications follow the step order syncModifyDates, syncDevices, syncPlaces,
		// syncMembers, syncHAs, syncScenes, syncPhotos, syncSettings, each sent with false just
		// before its step runs.
		doNotifySyncRemoteStatus(dataStoreService, "syncDevices", false);
		remoteSyncStatus[0] = IsUpdateDevice(activity, deviceModifiedInfo, forceUpdate, statusCodes[0]);
		
		// step 3 should show result
		if(checkUserStop(StatusCode))
			return SYNC_REMOTE_STATUS.syncUserCancel;
		
		ModifiedInfo placeModifyInfo = modifiedInfos.get(31);
		doNotifySyncRemoteStatus(dataStoreService, "syncPlaces",  false);
		remoteSyncStatus[1] = IsUpdatePlace(activity, placeModifyInfo, statusCodes[1]);

		// step 4 should show result
		if(checkUserStop(StatusCode))
			return SYNC_REMOTE_STATUS.syncUserCancel;
		
		ModifiedInfo memberModifyInfo = modifiedInfos.get(11);
		doNotifySyncRemoteStatus(dataStoreService, "syncMembers", false);
		remoteSyncStatus[2] = IsUpdateMember(activity, memberModifyInfo, statusCodes[2]);
		
		// step 5 should show result
		if(checkUserStop(StatusCode))
			return SYNC_REMOTE_STATUS.syncUserCancel;

		ModifiedInfo actionModifyInfo = modifiedInfos.get(41);
		doNotifySyncRemoteStatus(dataStoreService, "syncHAs", false);
		remoteSyncStatus[3] = IsUpdateAction(activity, actionModifyInfo, statusCodes[3]);
		
		// step 6 should show result
		if(checkUserStop(StatusCode))
			return SYNC_REMOTE_STATUS.syncUserCancel;
		
		ModifiedInfo sceneModifyInfo = modifiedInfos.get(32);
		doNotifySyncRemoteStatus(dataStoreService, "syncScenes", false);
		remoteSyncStatus[4] = IsUpdateScene(activity, sceneModifyInfo, statusCodes[4]);
		
		// step 7 should show result
		if(checkUserStop(StatusCode))
			return SYNC_REMOTE_STATUS.syncUserCancel;
		
		ModifiedInfo photoModifyInfo = modifiedInfos.get(51);
		doNotifySyncRemoteStatus(dataStoreService, "syncPhotos", false);
		remoteSyncStatus[5] = IsUpdatePhoto(activity, photoModifyInfo, statusCodes[5]);

		// step 8 should show result
		if(checkUserStop(StatusCode))
			return SYNC_REMOTE_STATUS.syncUserCancel;
		
		ModifiedInfo settingModifyInfo = modifiedInfos.get(1);
		doNotifySyncRemoteStatus(dataStoreService, "syncSettings", false);
		remoteSyncStatus[6] = IsUpdateSetting(activity, settingModifyInfo, statusCodes[6]);
		
		// step 9 should show result
		if(checkUserStop(StatusCode))
			return SYNC_REMOTE_STATUS.syncUserCancel;

		// Tables are scanned in step order and the first status that is neither -1 nor 1 ends the
		// sync with syncFailure and is copied into the caller's status. Example: statuses {1, -1,
		// 7, 3, -1, 1, 1} stop at index 2 and report 7, although index 3 holds 3; statuses {1, -1,
		// -1, 3, 1, 1, 1} report 3.
		for(int i=0;i<7;i++)
		{
			if(statusCodes[i].mStatus == 3)
			{
				StatusCode.mStatus = 3;
				return SYNC_REMOTE_STATUS.syncFailure;
			}
			
			// -1 is the untouched starting value, as left by a table whose stamp was unchanged,
			// and 1 is the status under which stamps are stored; both count as success here.
			if(statusCodes[i].mStatus != -1
				&& statusCodes[i].mStatus != 1)
			{
				StatusCode.mStatus = statusCodes[i].mStatus;
				return SYNC_REMOTE_STATUS.syncFailure;
			}
		}
		
		return SYNC_REMOTE_STATUS.syncSuccess;
	}
	
	
	/**
	 * Scene check without a status. It compares the cached scene stamp with the gateway's; on a
	 * difference it reconciles scenes and, only if that returns true, caches and stores the new
	 * stamp. Example: cached 1000 and remote "1200" lead to a reconcile, remote "1000" to
	 * syncNoChanged. Long.parseLong throws NumberFormatException for a non-numeric stamp, which
	 * reaches the caller.
	 */
	public SYNC_REMOTE_STATUS IsUpdateScene(Activity activity, ModifiedInfo modifiedInfo)
	{
		if (modifiedInfo == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		if (modifiedInfo.modifiedDate == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		
		if (mSceneUpateInfo == Long.parseLong(modifiedInfo.modifiedDate))
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (compareInsertScenes(activity))
			{
				mSceneUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
				
				mLock.writeLock().lock();
				mSQL.setTableModifiedTime("Scene", mSceneUpateInfo);
				mLock.writeLock().unlock();
				
				return SYNC_REMOTE_STATUS.syncSuccess;
			}
			
		}
		
		
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	/**
	 * Same flow with a status. The stamp is stored only when the reconcile leaves the status at 1;
	 * a reconcile that returns true with another status still yields syncSuccess, but the old
	 * stamp stays, so the next sync sees unequal stamps and reconciles the table again.
	 */
	public SYNC_REMOTE_STATUS IsUpdateScene(Activity activity, ModifiedInfo modifiedInfo, StatusCode StatusCode)
	{
		if (modifiedInfo == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		if (modifiedInfo.modifiedDate == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		
		if (mSceneUpateInfo == Long.parseLong(modifiedInfo.modifiedDate))
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (compareInsertScenes(activity, StatusCode))
			{
				// Gate for storing the stamp: any status other than 1 after a true reconcile
				// leaves the cached and stored stamp unchanged.
				if(StatusCode.mStatus == 1)
				{
					mSceneUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
					
					mLock.writeLock().lock();
					mSQL.setTableModifiedTime("Scene", mSceneUpateInfo);
					mLock.writeLock().unlock();
				}
				
				return SYNC_REMOTE_STATUS.syncSuccess;
			}
			
		}
		
		
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	/**
	 * Photo check without a status: the same stamp flow as the scene check, using the "Photo"
	 * stamp and compareInsertPhotos.
	 */
	public SYNC_REMOTE_STATUS IsUpdatePhoto(Activity activity, ModifiedInfo modifiedInfo)
	{
		if (modifiedInfo == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		if (modifiedInfo.modifiedDate == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		
		if (mPhotoUpateInfo == Long.parseLong(modifiedInfo.modifiedDate))
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (compareInsertPhotos(activity))
			{
				mPhotoUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
				
				mLock.writeLock().lock();
				mSQL.setTableModifiedTime("Photo", mPhotoUpateInfo);
				mLock.writeLock().unlock();
				
				return SYNC_REMOTE_STATUS.syncSuccess;
			}
			
		}
		
		
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	/**
	 * Photo check with a status, called by both sync overloads; the photo stamp advances only when
	 * the status ends at 1 after the photo reconcile.
	 */
	public SYNC_REMOTE_STATUS IsUpdatePhoto(Activity activity, ModifiedInfo modifiedInfo, StatusCode StatusCode)
	{
		if (modifiedInfo == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		if (modifiedInfo.modifiedDate == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		
		if (mPhotoUpateInfo == Long.parseLong(modifiedInfo.modifiedDate))
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (compareInsertPhotos(activity, StatusCode))
			{
				if(StatusCode.mStatus == 1)
				{
					mPhotoUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
					
					mLock.writeLock().lock();
					mSQL.setTableModifiedTime("Photo", mPhotoUpateInfo);
					mLock.writeLock().unlock();
				}
				
				return SYNC_REMOTE_STATUS.syncSuccess;
			}
			
		}
		
		
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	/**
	 * Member check without a status: same flow with the "Member" stamp and compareInsertMembers.
	 */
	public SYNC_REMOTE_STATUS IsUpdateMember(Activity activity, ModifiedInfo modifiedInfo)
	{
		if (modifiedInfo == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		if (modifiedInfo.modifiedDate == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		
		if (mMemberUpateInfo == Long.parseLong(modifiedInfo.modifiedDate))
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (compareInsertMembers(activity))
			{
				mMemberUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
				
				mLock.writeLock().lock();
				mSQL.setTableModifiedTime("Member", mMemberUpateInfo);
				mLock.writeLock().unlock();

				return SYNC_REMOTE_STATUS.syncSuccess;
			}
		}
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	/**
	 * Member check with a status; a true reconcile with a status other than 1 returns syncSuccess
	 * but keeps the old member stamp.
	 */
	public SYNC_REMOTE_STATUS IsUpdateMember(Activity activity, ModifiedInfo modifiedInfo, StatusCode StatusCode)
	{
		if (modifiedInfo == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		if (modifiedInfo.modifiedDate == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		
		if (mMemberUpateInfo == Long.parseLong(modifiedInfo.modifiedDate))
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (compareInsertMembers(activity, StatusCode))
			{
				if(StatusCode.mStatus == 1)
				{
					mMemberUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
					
					mLock.writeLock().lock();
					mSQL.setTableModifiedTime("Member", mMemberUpateInfo);
					mLock.writeLock().unlock();
				}

				return SYNC_REMOTE_STATUS.syncSuccess;
			}
		}
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	/**
	 * Setting check without a status. The gateway's setting stamp is compared with the cached
	 * stamp kept under "Gateway", and on a difference updateSetting refreshes the local gateway
	 * row before that stamp is stored.
	 */
	public SYNC_REMOTE_STATUS IsUpdateSetting(Activity activity, ModifiedInfo modifiedInfo)
	{
		if (modifiedInfo == null) 
		{ 
			return SYNC_REMOTE_STATUS.syncFailure; 
		}
		
		if (modifiedInfo.modifiedDate == null) 
		{ 
			return SYNC_REMOTE_STATUS.syncFailure; 
		}
		
		if (mSettingUpateInfo == Long.parseLong(modifiedInfo.modifiedDate))
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (updateSetting(activity))
			{
				mSettingUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
				
				mLock.writeLock().lock();
				mSQL.setTableModifiedTime("Gateway", mSettingUpateInfo);
				mLock.writeLock().unlock();

				return SYNC_REMOTE_STATUS.syncSuccess;
			}
		}
		
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	/**
	 * Setting check with a status; updateSetting(activity, status) fetches and saves the gateway
	 * row, and the "Gateway" stamp advances only when the status ends at 1.
	 */
	public SYNC_REMOTE_STATUS IsUpdateSetting(Activity activity, ModifiedInfo modifiedInfo, StatusCode StatusCode)
	{
		if (modifiedInfo == null)
		{
			return SYNC_REMOTE_STATUS.syncFailure;
		}
		
		if (modifiedInfo.modifiedDate == null) 
		{ 
			return SYNC_REMOTE_STATUS.syncFailure; 
		}
		
		if (mSettingUpateInfo == Long.parseLong(modifiedInfo.modifiedDate))
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (updateSetting(activity, StatusCode))
			{
				if(StatusCode.mStatus == 1)
				{
					
					mSettingUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
					
					mLock.writeLock().lock();
					mSQL.setTableModifiedTime("Gateway", mSettingUpateInfo);
					mLock.writeLock().unlock();
				}

				return SYNC_REMOTE_STATUS.syncSuccess;
			}
		}
		
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	/**
	 * Device check without a status. forceUpdate bypasses the stamp comparison so the device list
	 * is reconciled even with equal stamps; the stamp is stored afterwards only when the reconcile
	 * returns true.
	 */
	public SYNC_REMOTE_STATUS IsUpdateDevice(Activity activity, ModifiedInfo modifiedInfo, boolean forceUpdate)
	{
		if (modifiedInfo == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		if (modifiedInfo.modifiedDate == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		
		// Skipping needs both equal stamps and no forced update. Example: cached 500, remote "500"
		// and forceUpdate true still go on to compareInsertDevices.
		if (mDevciceUpateInfo == Long.parseLong(modifiedInfo.modifiedDate) && !forceUpdate)
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (compareInsertDevices())
			{
				mDevciceUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
				
				mLock.writeLock().lock();
				mSQL.setTableModifiedTime("Device", mDevciceUpateInfo);
				mLock.writeLock().unlock();

				return SYNC_REMOTE_STATUS.syncSuccess;
			}
		}
		
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	/**
	 * Device check with a status, used by both sync overloads. The device stamp is stored only
	 * when the reconcile returns true and the status ends at 1.
	 */
	public SYNC_REMOTE_STATUS IsUpdateDevice(Activity activity, ModifiedInfo modifiedInfo, boolean forceUpdate, StatusCode StatusCode)
	{
		if (modifiedInfo == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		if (modifiedInfo.modifiedDate == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		
		if (mDevciceUpateInfo == Long.parseLong(modifiedInfo.modifiedDate) && !forceUpdate)
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (compareInsertDevices(StatusCode))
			{
				if(StatusCode.mStatus == 1)
				{
					mDevciceUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
					
					mLock.writeLock().lock();
					mSQL.setTableModifiedTime("Device", mDevciceUpateInfo);
					mLock.writeLock().unlock();
				}

				return SYNC_REMOTE_STATUS.syncSuccess;
			}
		}
		
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	/**
	 * Place check without a status; mCheckModifiedDate gates the stamp comparison the way
	 * forceUpdate does for devices, with the opposite sense: true allows the syncNoChanged
	 * shortcut.
	 */
	public SYNC_REMOTE_STATUS IsUpdatePlace(Activity activity, ModifiedInfo modifiedInfo)
	{
		if (modifiedInfo == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		if (modifiedInfo.modifiedDate == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		
		// Both conditions must hold to return syncNoChanged: the stamps are equal and stamp
		// checking is enabled.
		if (mPlaceUpateInfo == Long.parseLong(modifiedInfo.modifiedDate) && mCheckModifiedDate)
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (compareInsertPlaces(activity))
			{
				mPlaceUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
				
				mLock.writeLock().lock();
				mSQL.setTableModifiedTime("Place", mPlaceUpateInfo);
				mLock.writeLock().unlock();

				return SYNC_REMOTE_STATUS.syncSuccess;
			}
		}
		
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	/**
	 * Place check with a status; as in the other checks, the "Place" stamp advances only with
	 * status 1.
	 */
	public SYNC_REMOTE_STATUS IsUpdatePlace(Activity activity, ModifiedInfo modifiedInfo, StatusCode StatusCode)
	{
		if (modifiedInfo == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		if (modifiedInfo.modifiedDate == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		
		if (mPlaceUpateInfo == Long.parseLong(modifiedInfo.modifiedDate) && mCheckModifiedDate)
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (compareInsertPlaces(activity, StatusCode))
			{
				if(StatusCode.mStatus == 1)
				{
					mPlaceUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
					mLock.writeLock().lock();
					mSQL.setTableModifiedTime("Place", mPlaceUpateInfo);
					mLock.writeLock().unlock();
				}
				
				return SYNC_REMOTE_STATUS.syncSuccess;
			}
		}
		
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	
	/**
	 * Reconciles scenes directly, with no stamp comparison and no stamp update, so the cached
	 * scene stamp keeps its value.
	 */
	public boolean IsUpdateScene(Activity activity)
	{
		return compareInsertScenes(activity);	
	}
	
	/**
	 * Fetches the stamp under key 33 only to require that it exists; its value is neither compared
	 * nor stored, and the dis rows of the given scene are reconciled each time that check passes.
	 */
	public boolean IsUpdateDis(Activity activity, int sceneID)
	{
		GatewayProxy gateway = GatewayProxy.getInstance();
		// Uses GatewayProxy.getInstance() rather than getGatewayProxy(), so it does not go through
		// the account's proxy or its null check.
		ModifiedInfo modifiedInfo = gateway.globalGetLastModifiedDateWait(activity, 33);
		if (modifiedInfo == null) { return false; }
		if (modifiedInfo.modifiedDate == null) { return false; }
		
		return compareInsertDis(activity, sceneID);
	}
	
	/**
	 * Home action check without a status: same flow with the "HomeAction" stamp and
	 * compareInsertActions.
	 */
	public SYNC_REMOTE_STATUS IsUpdateAction(Activity activity, ModifiedInfo modifiedInfo)
	{
		if (modifiedInfo == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		if (modifiedInfo.modifiedDate == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		
		if (mActionUpateInfo == Long.parseLong(modifiedInfo.modifiedDate))
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (compareInsertActions(activity))
			{
				mActionUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
				
				mLock.writeLock().lock();
				mSQL.setTableModifiedTime("HomeAction", mActionUpateInfo);
				mLock.writeLock().unlock();

				return SYNC_REMOTE_STATUS.syncSuccess;
			}
		}
		
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	
	/**
	 * Home action check with a status; the stamp advances only with status 1.
	 */
	public SYNC_REMOTE_STATUS IsUpdateAction(Activity activity, ModifiedInfo modifiedInfo, StatusCode StatusCode)
	{
		if (modifiedInfo == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		if (modifiedInfo.modifiedDate == null) { return SYNC_REMOTE_STATUS.syncFailure; }
		
		if (mActionUpateInfo == Long.parseLong(modifiedInfo.modifiedDate))
		{
			return SYNC_REMOTE_STATUS.syncNoChanged;
		}
		else
		{
			if (compareInsertActions(activity, StatusCode))
			{
				if(StatusCode.mStatus == 1)
				{
					
					mActionUpateInfo = Long.parseLong(modifiedInfo.modifiedDate);
					
					mLock.writeLock().lock();
					mSQL.setTableModifiedTime("HomeAction", mActionUpateInfo);
					mLock.writeLock().unlock();
				}

				return SYNC_REMOTE_STATUS.syncSuccess;
			}
		}
		
		return SYNC_REMOTE_STATUS.syncFailure;
	}
	
	
	
	// Devices
	public ArrayList<SmartHomeDevice> getAllDevices()
	{
		// Read pattern shared by the getters: the lock is held only around the one query, so
		// several readers run together and a reconcile holding the write lock makes them wait
		// until its whole pass is done.
		mLock.readLock().lock();
		ArrayList<SmartHomeDevice> devices = mSQL.getAllValidDevices();
		mLock.readLock().unlock();
		
		return devices;
	}
	
	/**
	 * Appends the virtual devices from SmartHomeDevice.MakeAllVirtualDevices to the list
	 * getAllDevices returned, relying on that list being modifiable; the virtual entries never
	 * enter the database.
	 */
	public ArrayList<SmartHomeDevice> getAllAndVirtualDevices()
	{
		ArrayList<SmartHomeDevice> devices = getAllDevices();
		devices.addAll(SmartHomeDevice.MakeAllVirtualDevices());
		return devices;
	}
	
	public ArrayList<SmartHomeDevice> getMyDevices(String accountId)
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeDevice> devices = mSQL.getMyDevices(accountId);
		mLock.readLock().unlock();
		
		return devices;
	}
	
	public ArrayList<SmartHomeDevice> getMyDevicesWithout(String accountId, String typeString)
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeDevice> devices = mSQL.getMyDevicesWithout(accountId, typeString);
		mLock.readLock().unlock();
		
		return devices;
	}
	
	public ArrayList<SmartHomeDevice> getDevicesAtPlace(int placeId)
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeDevice> devices = mSQL.getDevicesAtPlace(placeId);
		mLock.readLock().unlock();
		
		return devices;
	}
	
	/**
	 * Virtual device ids are answered by SmartHomeDevice without the database or the lock; any
	 * other id goes through the read-locked query and may give null.
	 */
	public SmartHomeDevice getDeviceById(int deviceId)
	{
		if (SmartHomeDevice.isVirtualDevice(deviceId))
		{
			return SmartHomeDevice.makeVirtualDevice(deviceId);
		}
		
		mLock.readLock().lock();
		SmartHomeDevice device = mSQL.getDeviceById(deviceId);
		mLock.readLock().unlock();
		
		return device;
	}
	
	
	// Places
	public ArrayList<SmartHomePlace> getAllPlaces()
	{
		mLock.readLock().lock();
		ArrayList<SmartHomePlace> places = mSQL.getAllValidPlaces();
		mLock.readLock().unlock();
		
		return places;
	}
	
	/**
	 * Filters places by the current account id from AccountManager, read at call time.
	 */
	public ArrayList<SmartHomePlace> getMyPlaces()
	{
		mLock.readLock().lock();
		ArrayList<SmartHomePlace> places = mSQL.getMyPlaces(AccountManager.getInstance().getId());
		mLock.readLock().unlock();
		
		return places;
	}
	
	public SmartHomePlace getPlacesById(int placeId)
	{
		mLock.readLock().lock();
		SmartHomePlace place = mSQL.getPlacesById(placeId);
		mLock.readLock().unlock();
		
		return place;
	}
	
	public SmartHomeAction getHomeActionById(int actionId)
	{
		mLock.readLock().lock();
		SmartHomeAction action = mSQL.getHomeActionById(actionId);
		mLock.readLock().unlock();
		
		return action;
	}
	
	public ArrayList<SmartHomeScene.SceneProfile> getMySceneProfiles(int deviceId, SmartHomeScene scene)
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeScene.SceneProfile> profiles = mSQL.getMySceneProfiles(deviceId, scene);
		mLock.readLock().unlock();
		
		return profiles;
	}
	
	public ArrayList<SmartHomeEndpoint> getEndpointByDeviceId(int deviceId)
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeEndpoint> endpoints = mSQL.getEndpointByDeviceId(deviceId);
		mLock.readLock().unlock();
		
		return endpoints;	
	}
	
	public ArrayList<SmartHomeNode> getNodeByEUI64(String eui64)
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeNode> nodes = mSQL.getNodeByEUI64(eui64);
		mLock.readLock().unlock();
		
		return nodes;
	}
	
	public ArrayList<SmartHomeCluster> getClusterByEUI64(String eui64)
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeCluster> cluster = mSQL.getClusterByEUI64(eui64);
		mLock.readLock().unlock();
		
		return cluster;
	}
	
	public ArrayList<SmartHomeAttrbute> getAttrbuteByClusterIdAndEUI64(String clusterId, String eui64)
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeAttrbute> attrbutes = mSQL.getAttrbuteByClusterIdAndEUI64(clusterId, eui64);
		mLock.readLock().unlock();
		
		return attrbutes;
	}
	
	public ArrayList<SmartHomeAttrbute> getAttrbuteByClusterIdAndEUI64AndAttrId(String clusterId, String eui64, String attrId)
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeAttrbute> attrbutes = mSQL.getAttrbuteByClusterIdAndEUI64AndAttrId(clusterId, eui64, attrId);
		mLock.readLock().unlock();
		
		return attrbutes;
	}
	
	public ArrayList<SmartHomeAttrbute> getAttrbuteBy_eui64_epID_cID_aID(String eui64, String endpointId, String clusterId, String attrId)
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeAttrbute> attrbutes = mSQL.getAttrbuteBy_eui64_epID_cID_aID(eui64, endpointId, clusterId, attrId);
		mLock.readLock().unlock();
		
		return attrbutes;
	}
	
	/**
	 * Writes one attribute value under the write lock; the row is identified by attribute id,
	 * eui64, endpoint id and cluster id, with the data type written alongside the value.
	 */
	public boolean UpdateAttrbute(String attribute_id, String eui64, String endpoint_id, String cluster_id, String data_type, String val)
	{
		mLock.writeLock().lock();
		boolean bResult = mSQL.UpdateAttrbute(attribute_id, eui64, endpoint_id, cluster_id, data_type, val);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	/**
	 * Convenience overload that takes every key field and the data type from an existing attribute
	 * and replaces only the value.
	 */
	public boolean UpdateAttrbute(SmartHomeAttrbute attr, String val)
	{
		return UpdateAttrbute(
				attr.getAttribute_Id(),
				attr.getEUI64(),
				attr.getEndPointId(),
				attr.getClusterId(),
				attr.getDataType(),
				val);
	}
	
	
	public ArrayList<SmartHomeAction> getAllHomeActions()
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeAction> actions = mSQL.getAllHomeActions();
		mLock.readLock().unlock();
		
		return actions;
	}
	
	public ArrayList<SmartHomeAction> getAllHomeActionsWithoutInMainSwitch()
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeAction> actions = mSQL.getAllHomeActionsWithoutInMainSwitch();
		mLock.readLock().unlock();
		
		return actions;
	}
	
	public ArrayList<SmartHomeAction> getAllMainSwitchHomeActions()
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeAction> actions = mSQL.getAllMainSwitchHomeActions();
		mLock.readLock().unlock();
		
		return actions;
	}
	
	public ArrayList<SmartHomeAction> getAllMainSwitchDisableHomeActions()
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeAction> actions = mSQL.getAllMainSwitchDisableHomeActions();
		mLock.readLock().unlock();
		
		return actions;
	}
	
	
	
	public ArrayList<SmartHomeScene> getAllScenesByPlaceId(int placeId)
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeScene> scenes = mSQL.getScenesByPlaceId(placeId);
		mLock.readLock().unlock();
		
		return scenes;
	}
	
	public SmartHomeScene getSceneById(int sceneId)
	{
		mLock.readLock().lock();
		SmartHomeScene scene = mSQL.getSceneById(sceneId);
		mLock.readLock().unlock();
		
		return scene;
	}
	
	public ArrayList<SmartHomeMember> getAllMembers()
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeMember> members = mSQL.getAllValidMembers();
		mLock.readLock().unlock();
		
		return members;
	}
	
	public SmartHomeMember getMemberInfo(String accountId)
	{
		mLock.readLock().lock();
		SmartHomeMember member = mSQL.getMembersInfo(accountId);
		mLock.readLock().unlock();
		
		return member;
	}
	
	public Bitmap getPhotoById(int photoId)
	{
		mLock.readLock().lock();
		Bitmap bitmap = mSQL.getMyPhoto(photoId);
		mLock.readLock().unlock();
		
		return bitmap;
	}
	
	
	
	
	
	//Device table
	private boolean UpdateDeviceNameById(int deviceId, String deviceName)
	{
		// Private single-row write wrappers like this one take the write lock around one helper
		// call; the edit methods below call them after the gateway accepts a change so the local
		// row follows it.
		mLock.writeLock().lock();
		boolean bResult = mSQL.UpdateDeviceNameById(deviceId, deviceName);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	/**
	 * Sets only the device's photo id column; the photo rows themselves are managed by the
	 * callers.
	 */
	private boolean UpdateDevicePhotoIdById(int deviceId, int photoId)
	{
		mLock.writeLock().lock();
		boolean bResult = mSQL.UpdateDevicePhotoIdById(deviceId, photoId);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	/**
	 * Writes one integer column of a device row by column name; callers here pass "photoId" or
	 * "placeId", and removePlaceToRemoteWait uses placeId 0 for devices whose place is deleted.
	 */
	private boolean UpdateDeviceLongTypePropertyById(int deviceId, String propertyColumName, int value)
	{
		mLock.writeLock().lock();
		boolean bResult = mSQL.UpdateDeviceLongTypePropertyById(deviceId, propertyColumName, value);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	private boolean DeleteDeviceById(int deviceId)
	{
		mLock.writeLock().lock();
		boolean bResult = mSQL.DeleteDeviceById(deviceId);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	
	// Place table
	private boolean InsertPlace(int id, String name, long timeadded,
		String placeOwner, int photoId, long modifiedTime)
	{
		// Place wrappers used by the edit methods; addNewPlaceToRemoteWait stores a modified time
		// of -1 for a place it has just created.
		mLock.writeLock().lock();
		boolean bResult = mSQL.InsertPlace(id, name, timeadded, placeOwner, photoId, modifiedTime);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	private boolean UpdatePlaceById(int id, String name, long timeadded,
		String placeOwner, int photoId, long modifiedTime)
	{
		mLock.writeLock().lock();
		boolean bResult = mSQL.UpdatePlaceById(id, name, timeadded, placeOwner, photoId, modifiedTime);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	/**
	 * Sends the new owner to the gateway and then changes the local owner. The gateway call's
	 * return value is not read, so the local row changes whatever the gateway answered, and the
	 * returned value reflects only the local update.
	 */
	public boolean UpdatePlaceOwnerToRemoteWait(Activity activity, SmartHomePlace place, String ownerID)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
			 return false;
		
		gateway.placeUpdateInfoWait(
			activity,
			Integer.toString(place.getId()),
			place.getName(activity),
			ownerID);
		
		mLock.writeLock().lock();
		boolean bResult = mSQL.UpdatePlaceOwnerById(place.getId(), ownerID);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	private boolean deletePlaceById(int placeId)
	{
		mLock.writeLock().lock();
		boolean bResult = mSQL.DeletePlaceById(placeId);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	
	
	// Scene table
	private boolean InsertScene(String sceneId, String sceneName, int placeId, int photoId, long modifiedTime, long photoModifiedTime)
	{
		mLock.writeLock().lock();
		boolean bResult = mSQL.InsertScene(sceneId, sceneName, placeId, photoId, modifiedTime, photoModifiedTime);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	private boolean UpdateSceneById(String sceneId, String sceneName, int placeId, int photoId, long modifiedTime, long photoModifiedTime)
	{
		mLock.writeLock().lock();
		boolean bResult = mSQL.UpdateSceneById(sceneId, sceneName, placeId, photoId, modifiedTime, photoModifiedTime);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	/**
	 * Deletes a scene's dis rows, then its photo, then the scene, all inside one write lock. If
	 * the dis deletion fails nothing else is removed and false is returned; if the scene is not
	 * found the result stays false after its dis rows are gone. A photo id of 0 or below means no
	 * photo, so no photo row is touched.
	 */
	private boolean DeleteSceneById(int id)
	{
		boolean bResult = false;
		
		mLock.writeLock().lock();
		
		if(mSQL.DeleteDisBySceneId(id) == false)
		{
			mLock.writeLock().unlock();
			return false;
		}
		
		// getSceneById takes the read lock while this thread already holds the write lock, which
		// ReentrantReadWriteLock permits for the write-lock holder.
		SmartHomeScene scene = getSceneById(id);
		if(scene != null)
		{
			int photoId = scene.getPhotoId();
			if(photoId > 0)
				mSQL.DeletePhotoById(photoId);
			bResult = mSQL.DeleteSceneById(id);
		}
		
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	// Home Action table
	private boolean InsertAction(int id, int sourceDeviceId, int sourceClusterId, int sourceAttrId, String triggerEvent, int targetDeviceId, int targetClusterId,
									int targetCmdId, String payload, int enable, String description, long modifiedTime)
	{
		// Both action wrappers pass the same twelve fields in the same order to the helper;
		// description carries "MainSwitch" or "Description" from the edit methods below.
		mLock.writeLock().lock();
		boolean bResult = mSQL.InsertAction(id, sourceDeviceId, sourceClusterId, sourceAttrId, triggerEvent, targetDeviceId,
				targetClusterId, targetCmdId, payload, enable, description, modifiedTime);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	private boolean UpdateActionById(int id, int sourceDeviceId, int sourceClusterId, int sourceAttrId, String triggerEvent, int targetDeviceId, int targetClusterId,
										int targetCmdId, String payload, int enable, String description, long modifiedTime)
	{
		mLock.writeLock().lock();
		boolean bResult = mSQL.UpdateActionById(id, sourceDeviceId, sourceClusterId, sourceAttrId, triggerEvent, targetDeviceId,
									targetClusterId, targetCmdId, payload, enable, description, modifiedTime);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	private boolean DeleteActionById(int id)
	{
		mLock.writeLock().lock();
		boolean bResult = mSQL.DeleteActionById(id);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	
	
	// Member table
	private boolean InsertUser(String accountId, String name)
	{
		// Inserts a member with the given name and account id and zeros for photo id, added time
		// and modified time.
		mLock.writeLock().lock();
		boolean bResult = mSQL.InsertMember(name, accountId, 0, 0, 0);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	private boolean UpdateMemberById(String name, String accountId, int photoId, long modifiedTime)
	{
		mLock.writeLock().lock();
		// Callers in this class pass the member's added time as the modified time argument.
		boolean bResult = mSQL.UpdateMemberById(name, accountId, photoId, modifiedTime);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	// User Remove Himself
	public boolean removeMemberToRemoteWaitByMyself(Activity activity, String accountID, String userID, String gatewayOwnerID)
	{
		// Removes the current user on the gateway; the local member row is deleted only when the
		// gateway returns 0, and any other code gives false with the row kept.
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
			 return false;
		
		int code = gateway.userRemoveWaitByMyself(activity, accountID, userID, gatewayOwnerID);
		boolean bResult = false;
		if(code == 0)
		{
			mLock.writeLock().lock();
			bResult = mSQL.DeleteMemberById(userID);
			mLock.writeLock().unlock();
		}
		
		return bResult;
	}
	
	/**
	 * Removes another member by account id. Unlike the self-removal, the gateway's return value is
	 * not read, and the local row is deleted after the call either way.
	 */
	public boolean removeMemberToRemoteWait(Activity activity, String accountID, String userId)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
			 return false;
		
		gateway.userRemoveWait(activity, accountID, userId);
		
		mLock.writeLock().lock();
		boolean bResult = mSQL.DeleteMemberById(userId);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	/**
	 * Same as the account-id form, taking the account id from the member object for both the
	 * gateway call and the local delete.
	 */
	public boolean removeMemberToRemoteWait(Activity activity, String accountID, SmartHomeMember member)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
			 return false;
		
		gateway.userRemoveWait(activity, accountID, member.getAccountId());
		
		mLock.writeLock().lock();
		boolean bResult = mSQL.DeleteMemberById(member.getAccountId());
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	
	// Photo table
	private boolean DeletePhotoById(int photoId)
	{
		// Used by device and place removal to drop their photo rows once the owning row is going
		// away.
		mLock.writeLock().lock();
		boolean bResult = mSQL.DeletePhotoById(photoId);
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	// Dis table
	public ArrayList<SmartHomeDis> getMyDisAtSceneId(int sceneId)
	{
		// Reads every dis row of one scene under the read lock.
		mLock.readLock().lock();
		ArrayList<SmartHomeDis> dis = mSQL.getMyDis(sceneId);
		mLock.readLock().unlock();
		
		return dis;
	}
	
	
	//////////////////////// DATA SYNC OPERATION ////////////////////////////////
	private boolean compareInsertDevices()
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertDevices");
		
		// Reconciles the device table with the gateway's device list under one write lock: each
		// local device is matched by id against the complete remote entries and overwritten from
		// the first match, local devices with no match are deleted, and unmatched complete remote
		// entries are inserted with their node, endpoint, cluster and attribute rows. The local
		// snapshot is read under the read lock before the gateway is asked.
		mLock.readLock().lock();
		ArrayList<SmartHomeDevice> devices = mSQL.getAllValidDevices();
		mLock.readLock().unlock();
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
			 return false;
		gateway.getParams().popReconnectDialog = false;
		
		// Null activity and null second argument; the status passed in is a fresh one, so this
		// variant's caller never sees the fetch's code. A null list means the fetch gave nothing
		// and the local table is left untouched.
		ArrayList<DeviceInfo> infoList = gateway.deviceGetInfoWait(null, null,
		new StatusCode(-1));
		
		if(infoList == null)
			 return false;

		// init
		ArrayList<Boolean> find = new ArrayList<Boolean> ();
		for (int i = 0; i < infoList.size(); i++)
		{
			find.add(false);
		}
		
		boolean bResult = true;
		// The write lock covers every update, delete and insert of this pass, so readers never see
		// a half-reconciled device table. The catch below releases it before rethrowing, for
		// example when a numeric field fails to parse.
		mLock.writeLock().lock();
		try
		{
		
		// Start to compare
		if(infoList != null)
		{
			int size = devices.size();
			for (int i = 0; i < size; i++)
			{
				SmartHomeDevice one = devices.get(i);
				
				boolean sameOne = false;
				for (int j = 0; j < infoList.size(); j++)
				{
					DeviceInfo cmp = infoList.get(j);
					
					// Remote entries with any required field empty are not match candidates. A
					// local device whose only remote counterpart is such an entry therefore finds
					// no match and is deleted, and the same checks skip that entry in the insert
					// pass too.
					if (cmp.deviceId.isEmpty()) { continue; }
					if (cmp.deviceType.isEmpty()) { continue; }
					if (cmp.placeId.isEmpty()) { continue; }
					if (cmp.photoId.isEmpty()) { continue; }
					if (cmp.modifiedDate.isEmpty()) { continue; }
					if (cmp.timeadded.isEmpty()) { continue; }
					if (cmp.deviceStatus.isEmpty()) { continue; }
					// These checks read zbInfos.get(0), so each remote entry is taken to carry at
					// least one zb info; that first info supplies the zb device and profile ids
					// written to the device row.
					if (cmp.zbInfos.get(0).zbDeviceId.isEmpty()) { continue; }
					if (cmp.zbInfos.get(0).zbProfileId.isEmpty()) { continue; }
					
					// Matching is by numeric id only; Integer.parseInt throws for a non-numeric
					// id, and the catch below unlocks and rethrows.
					if (Integer.parseInt(cmp.deviceId) != one.getId()) { continue; }

					long local = Long.parseLong(cmp.modifiedDate);
					long loadLocal = one.getModifiedTime().getTime();
					long loadZBDeviceId = one.getZbDeviceId();

					long remote = Long.parseLong(cmp.zbInfos.get(0).zbDeviceId);
					long zbProfileId = 0;
					if (cmp.zbInfos.get(0).zbProfileId != null) {
						zbProfileId = Long.parseLong(cmp.zbInfos.get(0).zbProfileId);
					}

					// There is one device
					sameOne = true;

					// Marks remote entry j as matched so the insert pass skips it. The device row
					// is then overwritten from the remote entry whichever of the two modified
					// times is newer.
					find.set(j, true);

					int result = loadLocal < local ? -1 : (loadLocal == local ? 0 : 1);
					
					// Need to update
					mSQL.UpdateDeviceById(
						Integer.parseInt(cmp.deviceId),
						cmp.deviceName,
						Integer.parseInt(cmp.placeId),
						Integer.parseInt(cmp.photoId),
						Long.parseLong(cmp.modifiedDate),
						Long.parseLong(cmp.timeadded),
						Integer.parseInt(cmp.deviceType),
						remote,
						zbProfileId,
						cmp.deviceOwner,
						Integer.parseInt(cmp.deviceStatus));

					// check node eui64
					for(ZBInfo info:cmp.zbInfos)
					{
						// Every zb info of the matched device refreshes its node and endpoint
						// rows, and each of its clusters and attributes goes through the Smart
						// insert calls, keyed by eui64, endpoint id and cluster id.
						mSQL.UpdateNode(info.zbEui64, info.zbNodeId);
						mSQL.UpdateEndpoint(info.zbEndpointId, info.zbEui64, Integer.parseInt(cmp.deviceId),
								info.zbProfileId, info.zbDeviceId);

						// Clusters and attributes are written for every zb info, so a device with
						// two endpoints gets both endpoints' clusters and attributes refreshed.
						for (ZBClusterInfo cluster : info.zbClusterinfos) {
							mSQL.SmartInsertCluster(cluster.zbClusterId, info.zbEui64, info.zbEndpointId, cluster.zbClusterDir);
							for (ZBAttributeInfo attr : cluster.zbAttributeInfos) {
								mSQL.SmartInsertAttrbute(attr.zbAttrId, info.zbEui64, info.zbEndpointId, cluster.zbClusterId, attr.zbAttrDataType, attr.zbAttrValue);
							}
						}
					}
					
					// Calls isUpdatePhoto for the device's photo with the remote photo stamp;
					// downloading stale photos is done by compareInsertPhotos in the photo step.
					mSQL.isUpdatePhoto(Integer.parseInt(cmp.photoId), cmp.photoModifiedDate);
					// Only the first matching remote entry is used. A later entry with the same id
					// stays unmatched and, if complete, is inserted in the insert pass.
					break;
				}
				
				// Need to delete
				if (sameOne == false)
				{
					// A local device with no complete remote entry of the same id is removed
					// through the helper's DeleteDeviceById.
					mSQL.DeleteDeviceById(one.getId());
				}
			}
			
			// Need to insert
			for (int i = 0; i < find.size(); i++)
			{
				// Insert pass: each remote entry not matched above and passing the required-field
				// checks is inserted, followed by its node, endpoint, cluster and attribute rows.
				if (find.get(i)) { continue; }

				DeviceInfo deviceInfo = infoList.get(i);

				if (deviceInfo.deviceId.isEmpty()) { continue; }
				if (deviceInfo.deviceType.isEmpty()) { continue; }
				if (deviceInfo.placeId.isEmpty()) { continue; }
				if (deviceInfo.photoId.isEmpty()) { continue; }
				if (deviceInfo.modifiedDate.isEmpty()) { continue; }
				if (deviceInfo.timeadded.isEmpty()) { continue; }
				if (deviceInfo.deviceStatus.isEmpty()) { continue; }

				// In the insert pass a null or empty zb device or profile id on the first info
				// skips the entry.
				if (deviceInfo.zbInfos.get(0).zbDeviceId == null || deviceInfo.zbInfos.get(0).zbDeviceId.isEmpty()) { continue; }
				if (deviceInfo.zbInfos.get(0).zbProfileId == null || deviceInfo.zbInfos.get(0).zbProfileId.isEmpty()) { continue; }

				mSQL.InsertDevice(
					Integer.parseInt(deviceInfo.deviceId),
					deviceInfo.deviceName,
					Integer.parseInt(deviceInfo.deviceType),
					Integer.parseInt(deviceInfo.placeId),
					Integer.parseInt(deviceInfo.photoId),
					Long.parseLong(deviceInfo.modifiedDate),
					Long.parseLong(deviceInfo.timeadded),
					Long.parseLong(deviceInfo.zbInfos.get(0).zbDeviceId),
					Long.parseLong(deviceInfo.zbInfos.get(0).zbProfileId),
					deviceInfo.deviceOwner,
					Integer.parseInt(deviceInfo.deviceStatus));

				// check node eui64
				for(ZBInfo info:deviceInfo.zbInfos)
				{
					mSQL.InsertNode(info.zbEui64, info.zbNodeId);
					mSQL.InsertEndpoint(info.zbEndpointId, info.zbEui64, Integer.parseInt(deviceInfo.deviceId),
							info.zbProfileId, info.zbDeviceId);

					for (ZBClusterInfo cluster : info.zbClusterinfos) {
						mSQL.SmartInsertCluster(cluster.zbClusterId, info.zbEui64, info.zbEndpointId, cluster.zbClusterDir);
						for (ZBAttributeInfo attr : cluster.zbAttributeInfos) {
							mSQL.SmartInsertAttrbute(attr.zbAttrId, info.zbEui64, info.zbEndpointId, cluster.zbClusterId, attr.zbAttrDataType, attr.zbAttrValue);
						}
					}
				}
				
				mSQL.getMyPhoto(Integer.parseInt(deviceInfo.photoId));
			}
		}
		else
		{
			bResult = false;
		}
		}
		catch (RuntimeException e)
		{
			mLock.writeLock().unlock();
			throw e;
		}
		
		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertDevices Done");
		return bResult;
	}

	/**
	 * Device reconcile with a status, used by the sync paths. It passes the caller's status to the
	 * device fetch, checks null as well as empty zb ids in both passes and does not look up the
	 * photo of an inserted device; the three-pass logic is otherwise the same.
	 */
	private boolean compareInsertDevices(StatusCode StatusCode)
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertDevices");
		
		mLock.readLock().lock();
		ArrayList<SmartHomeDevice> devices = mSQL.getAllValidDevices();
		mLock.readLock().unlock();
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
			 return false;
		gateway.getParams().popReconnectDialog = false;
		
		// The fetch's code lands in the caller's status, which IsUpdateDevice then reads to decide
		// whether to store the device stamp.
		ArrayList<DeviceInfo> infoList = gateway.deviceGetInfoWait(null, null, StatusCode);
		
		if(infoList == null)
			 return false;

		// init
		ArrayList<Boolean> find = new ArrayList<Boolean> ();
		for (int i = 0; i < infoList.size(); i++)
		{
			find.add(false);
		}
		
		boolean bResult = true;
		mLock.writeLock().lock();
		
		// Start to compare
		if(infoList != null)
		{
			int size = devices.size();
			for (int i = 0; i < size; i++)
			{
				SmartHomeDevice one = devices.get(i);
				
				boolean sameOne = false;
				for (int j = 0; j < infoList.size(); j++)
				{
					DeviceInfo cmp = infoList.get(j);
					
					if (cmp.deviceId.isEmpty()) { continue; }
					if (cmp.deviceType.isEmpty()) { continue; }
					if (cmp.placeId.isEmpty()) { continue; }
					if (cmp.photoId.isEmpty()) { continue; }
					if (cmp.modifiedDate.isEmpty()) { continue; }
					if (cmp.timeadded.isEmpty()) { continue; }
					if (cmp.deviceStatus.isEmpty()) { continue; }
					// Unlike the status-less variant, the match pass here also rejects a null zb
					// device or profile id.
					if (cmp.zbInfos.get(0).zbDeviceId == null || cmp.zbInfos.get(0).zbDeviceId.isEmpty()) { continue; }
					if (cmp.zbInfos.get(0).zbProfileId == null || cmp.zbInfos.get(0).zbProfileId.isEmpty()) { continue; }
					
					if (Integer.parseInt(cmp.deviceId) != one.getId()) { continue; }

					long local = Long.parseLong(cmp.modifiedDate);
					long loadLocal = one.getModifiedTime().getTime();
					long loadZBDeviceId = one.getZbDeviceId();

					long remote = Long.parseLong(cmp.zbInfos.get(0).zbDeviceId);
					long zbProfileId = 0;
					if (cmp.zbInfos.get(0).zbProfileId != null) {
						zbProfileId = Long.parseLong(cmp.zbInfos.get(0).zbProfileId);
					}

					// There is one device
					sameOne = true;

					find.set(j, true);

					int result = loadLocal < local ? -1 : (loadLocal == local ? 0 : 1);
					
					// Need to update
					mSQL.UpdateDeviceById(
						Integer.parseInt(cmp.deviceId),
						cmp.deviceName,
						Integer.parseInt(cmp.placeId),
						Integer.parseInt(cmp.photoId),
						Long.parseLong(cmp.modifiedDate),
						Long.parseLong(cmp.timeadded),
						Integer.parseInt(cmp.deviceType),
						remote,
						zbProfileId,
						cmp.deviceOwner,
						Integer.parseInt(cmp.deviceStatus));

					// check node eui64
					for(ZBInfo info:cmp.zbInfos)
					{
						mSQL.UpdateNode(info.zbEui64, info.zbNodeId);
						mSQL.UpdateEndpoint(info.zbEndpointId, info.zbEui64, Integer.parseInt(cmp.deviceId),
								info.zbProfileId, info.zbDeviceId);

						for (ZBClusterInfo cluster : info.zbClusterinfos) {
							mSQL.SmartInsertCluster(cluster.zbClusterId, info.zbEui64, info.zbEndpointId, cluster.zbClusterDir);
							for (ZBAttributeInfo attr : cluster.zbAttributeInfos) {
								mSQL.SmartInsertAttrbute(attr.zbAttrId, info.zbEui64, info.zbEndpointId, cluster.zbClusterId, attr.zbAttrDataType, attr.zbAttrValue);
							}
						}
					}
					
					mSQL.isUpdatePhoto(Integer.parseInt(cmp.photoId), cmp.photoModifiedDate);
					break;
				}
				
				// Need to delete
				if (sameOne == false)
				{
					mSQL.DeleteDeviceById(one.getId());
				}
			}
			
			// Need to insert
			for (int i = 0; i < find.size(); i++)
			{
				if (find.get(i)) { continue; }

				DeviceInfo deviceInfo = infoList.get(i);

				if (deviceInfo.deviceId.isEmpty()) { continue; }
				if (deviceInfo.deviceType.isEmpty()) { continue; }
				if (deviceInfo.placeId.isEmpty()) { continue; }
				if (deviceInfo.photoId.isEmpty()) { continue; }
				if (deviceInfo.modifiedDate.isEmpty()) { continue; }
				if (deviceInfo.timeadded.isEmpty()) { continue; }
				if (deviceInfo.deviceStatus.isEmpty()) { continue; }

				if (deviceInfo.zbInfos.get(0).zbDeviceId == null || deviceInfo.zbInfos.get(0).zbDeviceId.isEmpty()) { continue; }
				if (deviceInfo.zbInfos.get(0).zbProfileId == null || deviceInfo.zbInfos.get(0).zbProfileId.isEmpty()) { continue; }

				mSQL.InsertDevice(
					Integer.parseInt(deviceInfo.deviceId),
					deviceInfo.deviceName,
					Integer.parseInt(deviceInfo.deviceType),
					Integer.parseInt(deviceInfo.placeId),
					Integer.parseInt(deviceInfo.photoId),
					Long.parseLong(deviceInfo.modifiedDate),
					Long.parseLong(deviceInfo.timeadded),
					Long.parseLong(deviceInfo.zbInfos.get(0).zbDeviceId),
					Long.parseLong(deviceInfo.zbInfos.get(0).zbProfileId),
					deviceInfo.deviceOwner,
					Integer.parseInt(deviceInfo.deviceStatus));

				// check node eui64
				for(ZBInfo info:deviceInfo.zbInfos)
				{
					mSQL.InsertNode(info.zbEui64, info.zbNodeId);
					mSQL.InsertEndpoint(info.zbEndpointId, info.zbEui64, Integer.parseInt(deviceInfo.deviceId),
							info.zbProfileId, info.zbDeviceId);

					for (ZBClusterInfo cluster : info.zbClusterinfos) {
						mSQL.SmartInsertCluster(cluster.zbClusterId, info.zbEui64, info.zbEndpointId, cluster.zbClusterDir);
						for (ZBAttributeInfo attr : cluster.zbAttributeInfos) {
							mSQL.SmartInsertAttrbute(attr.zbAttrId, info.zbEui64, info.zbEndpointId, cluster.zbClusterId, attr.zbAttrDataType, attr.zbAttrValue);
						}
					}
				}
			}
		}
		else
		{
			bResult = false;
		}
		
		// Releases the write lock taken before the compare passes, once the inserts are done.
		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertDevices Done");
		return bResult;
	}

	/**
	 * Downloads one photo to the path from mSQL.getFilesDir() and, when the download leaves status
	 * 1, reads the whole file and writes it as the photo row, updating an existing row or
	 * inserting a new one. Ids of 0 or below are skipped. A read failure sets the status to 1002.
	 */
	private void downloadPhotoAndInsertDbWait(Activity activity, int photoId, long modifiedTime, StatusCode StatusCode)
	{
		Log.i(LOG_TAG, "downloadPhotoAndInsertDb");
		
		// Every download uses this same path, so each call overwrites the file the previous one
		// left there.
		String outputFileName = mSQL.getFilesDir();
		if(photoId <= 0)
		{
			return;
		}
		
		GatewayProxy gateway = GatewayProxy.getInstance();
		// The status is tested right after this call, so the call's code decides whether the file
		// is read at all.
		gateway.downloadPhotoWait(activity, outputFileName, photoId, StatusCode);
		if(StatusCode.mStatus == 1)
		{
			FileInputStream fis;
			try {
				fis = new FileInputStream(outputFileName);
				// The buffer is sized from available() and filled by a single read call; the bytes
				// are stored as the photo's image.
				byte[] img = new byte[fis.available()];
				fis.read(img);
				fis.close();
				
				if (mSQL.getMyPhoto(photoId) != null)
				{
					mSQL.UpdatePhotoById(photoId, modifiedTime, img);
				}
				else
				{
					mSQL.InsertPhoto(photoId, modifiedTime, img);
				}
			} catch (IOException e) {
				// 1002 is not 1, so IsUpdatePhoto does not store the photo stamp while this value
				// stays in the status.
				StatusCode.mStatus = 1002;
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Download without a status, used by compareInsertPhotos and justSyncPhoto. The file at the
	 * shared path is read whether or not the download succeeded.
	 */
	private void downloadPhotoAndInsertDbWait(Activity activity, int photoId, long modifiedTime)
	{
		Log.i(LOG_TAG, "downloadPhotoAndInsertDb");
		
		String outputFileName = mSQL.getFilesDir();
		if(photoId <= 0)
		{
			return;
		}
		
		GatewayProxy gateway = GatewayProxy.getInstance();
		// The result is kept only to decide, after the file is read, whether its bytes are stored
		// or replaced.
		boolean result = gateway.downloadPhotoWait(activity, outputFileName, photoId);
		FileInputStream fis;
		try {
			fis = new FileInputStream(outputFileName);
			byte[] img = new byte[fis.available()];
			fis.read(img);
			fis.close();
			
			// A failed download stores an empty image of the same size
			if (result == false)
			{
				img = new byte[img.length];
			}
			
			if (mSQL.getMyPhoto(photoId) != null)
			{
				mSQL.UpdatePhotoById(photoId, modifiedTime, img);
			}
			else
			{
				mSQL.InsertPhoto(photoId, modifiedTime, img);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Photo reconcile without a status. Local photo rows absent from the remote list are deleted
	 * by id, then each remote photo that isUpdatePhoto reports as stale is downloaded and stored.
	 * Membership uses contains, so it depends on how SmartHomePhoto defines equality. Downloads
	 * run while the write lock is held, so readers wait until every changed photo has been
	 * fetched.
	 */
	private boolean compareInsertPhotos(Activity activity)
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertPhotos");
		
		mLock.readLock().lock();
		ArrayList<SmartHomePhoto> photos = mSQL.getPhotoTable();
		mLock.readLock().unlock();
		
		GatewayProxy gateway = GatewayProxy.getInstance();
		ArrayList<SmartHomePhoto> remotePhotos = gateway.getAllPhotoInfoWait(activity);
		if(remotePhotos == null)
		{
			return false;
		}
		
		boolean bResult = true;
		mLock.writeLock().lock();
		
		// Deletions come first so a photo the gateway no longer lists is gone before any download
		// pass.
		for (SmartHomePhoto photo: photos)
		{
			if(remotePhotos.contains(photo) == false)
			{
				mSQL.execSQL("delete from photo where id = '" + photo.getId() + "'");
			}
		}
		
		// Start to compare
		for(SmartHomePhoto photo :remotePhotos)
		{
			// The remote modified time is passed as a decimal string, the same form the other
			// reconciles pass from their photoModifiedDate fields.
			if (mSQL.isUpdatePhoto(photo.getId(), String.valueOf(photo.getModifiedTime())))
			{
				downloadPhotoAndInsertDbWait(activity, photo.getId(), photo.getModifiedTime());
			}
		}

		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertPhotos Done");
		return bResult;
	}
	
	/**
	 * Photo reconcile with a status. Stale local rows are always deleted, but downloads run only
	 * when the photo-list fetch left the status at -1 or 1; each download is given the same status
	 * object.
	 */
	private boolean compareInsertPhotos(Activity activity, StatusCode StatusCode)
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertPhotos");
		
		mLock.readLock().lock();
		ArrayList<SmartHomePhoto> photos = mSQL.getPhotoTable();
		mLock.readLock().unlock();
		
		GatewayProxy gateway = GatewayProxy.getInstance();
		ArrayList<SmartHomePhoto> remotePhotos = gateway.getAllPhotoInfoWait(activity,
				StatusCode);
		if(remotePhotos == null)
		{
			return false;
		}
		
		boolean bResult = true;
		mLock.writeLock().lock();
		
		for (SmartHomePhoto photo: photos)
		{
			if(remotePhotos.contains(photo) == false)
			{
				mSQL.execSQL("delete from photo where id = '" + photo.getId() + "'");
			}
		}
		
		// -1 and 1 are the only codes that let the download loop run; any other code from the list
		// fetch skips it and reaches IsUpdatePhoto unchanged.
		if(StatusCode.mStatus == -1
				|| StatusCode.mStatus == 1)
		{
			// Start to compare
			for(SmartHomePhoto photo :remotePhotos)
			{
				if (mSQL.isUpdatePhoto(photo.getId(), String.valueOf(photo.getModifiedTime())))
				{
					downloadPhotoAndInsertDbWait(activity, photo.getId(), photo.getModifiedTime(), StatusCode);
				}
			}
		}

		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertPhotos Done");
		return bResult;
	}

	/**
	 * Place reconcile without a status, using the same three passes as devices, except that a
	 * matched place is rewritten only when its local modified time is older than the remote one.
	 * Example: local 1000 and remote 1200 update the row; remote 900 or 1000 leave it, yet the
	 * entry is still marked matched, so it is neither deleted nor inserted again.
	 */
	private boolean compareInsertPlaces(Activity activity)
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertPlaces");
		
		mLock.readLock().lock();
		ArrayList<SmartHomePlace> places = mSQL.getPlaceTable();
		mLock.readLock().unlock();
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
	        return false;
		gateway.getParams().popReconnectDialog = false;
		
		ArrayList<PlaceInfo> infoList = gateway.placeGetInfoWait(activity, null);
		if(infoList == null)
	        return false;
		
		boolean bResult = true;
		// init
		ArrayList<Boolean> find = new ArrayList<Boolean> ();
		for (int i = 0; i < infoList.size(); i++)
		{
			find.add(false);
		}
		
		mLock.writeLock().lock();
        
		// Start to compare
		if(infoList != null)
		{
			int size = places.size();
			for (int i = 0; i < size; i++)
			{
				SmartHomePlace one = places.get(i);
				
				boolean sameOne = false;
				for (int j = 0; j < infoList.size(); j++)
				{
					PlaceInfo cmp = infoList.get(j);
					
					if (cmp.placeId.isEmpty()) { continue; }
					if (cmp.timeadded.isEmpty()) { continue; }
					if (cmp.photoId.isEmpty()) { continue; }
					if (cmp.modifiedDate.isEmpty()) { continue; }
					// Candidates need a non-empty id, added time, photo id and modified date; the
					// place name and owner are taken as given.
					if (Integer.parseInt(cmp.placeId) != one.getId()) { continue; }

					// There is one place
					sameOne = true;
					
					// Remote modified time used in the older-than test below; the photo check
					// after an update only runs when the row was rewritten.
					long remote = Long.parseLong(cmp.modifiedDate);

					find.set(j, true);
					
					// Need to update
					if (one.getModifiedTime().getTime() < remote)
					{
						mSQL.UpdatePlaceById(
							Integer.parseInt(cmp.placeId),
							cmp.placeName,
							Long.parseLong(cmp.timeadded),
							cmp.placeOwner,
							Integer.parseInt(cmp.photoId),
							Long.parseLong(cmp.modifiedDate));
						
						mSQL.isUpdatePhoto(Integer.parseInt(cmp.photoId), cmp.photoModifiedDate);
					}
					break;
				}
				
				// Need to delete
				if (sameOne == false)
				{
					// Local places with no complete remote entry of the same id are deleted from
					// the place table.
					mSQL.DeletePlaceById(one.getId());
				}
			}
			
			// Need to insert
	        for (int i = 0; i < find.size(); i++)
	        {
	            // Insert pass for remote places not matched above that pass the same
	            // required-field checks.
	            if (find.get(i)) { continue; }

	            PlaceInfo placeInfo = infoList.get(i);

	            if (placeInfo.placeId.isEmpty()) { continue; }
	            if (placeInfo.timeadded.isEmpty()) { continue; }
	            if (placeInfo.photoId.isEmpty()) { continue; }
	            if (placeInfo.modifiedDate.isEmpty()) { continue; }

	            mSQL.InsertPlace(
					Integer.parseInt(placeInfo.placeId),
					placeInfo.placeName,
					Long.parseLong(placeInfo.timeadded),
					placeInfo.placeOwner,
					Integer.parseInt(placeInfo.photoId),
					Long.parseLong(placeInfo.modifiedDate));

	            mSQL.getMyPhoto(Integer.parseInt(placeInfo.photoId));
	        }
		}
		else
		{
			bResult = false;
		}
		
		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertPlaces Done");
		return bResult;	
	}
	
	/**
	 * Place reconcile with a status; it differs only in passing the status to the fetch and in not
	 * calling isUpdatePhoto after an update.
	 */
	private boolean compareInsertPlaces(Activity activity, StatusCode StatusCode)
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertPlaces");
		
		mLock.readLock().lock();
		ArrayList<SmartHomePlace> places = mSQL.getPlaceTable();
		mLock.readLock().unlock();
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
	        return false;
		gateway.getParams().popReconnectDialog = false;
		
		ArrayList<PlaceInfo> infoList = gateway.placeGetInfoWait(activity, null,
						StatusCode);
		if(infoList == null)
	        return false;
		
		boolean bResult = true;
		// init
		ArrayList<Boolean> find = new ArrayList<Boolean> ();
		for (int i = 0; i < infoList.size(); i++)
		{
			find.add(false);
		}
		
		mLock.writeLock().lock();
        
		// Start to compare
		if(infoList != null)
		{
			int size = places.size();
			for (int i = 0; i < size; i++)
			{
				SmartHomePlace one = places.get(i);
				
				boolean sameOne = false;
				for (int j = 0; j < infoList.size(); j++)
				{
					PlaceInfo cmp = infoList.get(j);
					
					if (cmp.placeId.isEmpty()) { continue; }
					if (cmp.timeadded.isEmpty()) { continue; }
					if (cmp.photoId.isEmpty()) { continue; }
					if (cmp.modifiedDate.isEmpty()) { continue; }
					if (Integer.parseInt(cmp.placeId) != one.getId()) { continue; }

					// There is one place
					sameOne = true;
					
					long remote = Long.parseLong(cmp.modifiedDate);

					find.set(j, true);
					
					// Need to update
					if (one.getModifiedTime().getTime() < remote)
					{
						mSQL.UpdatePlaceById(
							Integer.parseInt(cmp.placeId),
							cmp.placeName,
							Long.parseLong(cmp.timeadded),
							cmp.placeOwner,
							Integer.parseInt(cmp.photoId),
							Long.parseLong(cmp.modifiedDate));
					}
					break;
				}
				
				// Need to delete
				if (sameOne == false)
				{
					mSQL.DeletePlaceById(one.getId());
				}
			}
			
			// Need to insert
	        for (int i = 0; i < find.size(); i++)
	        {
	            if (find.get(i)) { continue; }

	            PlaceInfo placeInfo = infoList.get(i);

	            if (placeInfo.placeId.isEmpty()) { continue; }
	            if (placeInfo.timeadded.isEmpty()) { continue; }
	            if (placeInfo.photoId.isEmpty()) { continue; }
	            if (placeInfo.modifiedDate.isEmpty()) { continue; }

	            mSQL.InsertPlace(
					Integer.parseInt(placeInfo.placeId),
					placeInfo.placeName,
					Long.parseLong(placeInfo.timeadded),
					placeInfo.placeOwner,
					Integer.parseInt(placeInfo.photoId),
					Long.parseLong(placeInfo.modifiedDate));

	            mSQL.getMyPhoto(Integer.parseInt(placeInfo.photoId));
	        }
		}
		else
		{
			bResult = false;
		}
		
		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertPlaces Done");
		return bResult;	
	}

	/**
	 * Scene reconcile without a status, fetched with placeGetAllSceneWait. Matched scenes are
	 * always overwritten from the remote entry, photo modified time included; unmatched local
	 * scenes are deleted and unmatched complete remote scenes inserted.
	 */
	private boolean compareInsertScenes(Activity activity)
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertScenes");
		
		mLock.readLock().lock();
		ArrayList<SmartHomeScene> scenes = mSQL.getSceneTable();
		mLock.readLock().unlock();
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
	        return false;
		gateway.getParams().popReconnectDialog = false;
		
		ArrayList<SceneInfo> infoList = gateway.placeGetAllSceneWait(activity);
		if(infoList == null)
	        return false;
		
		boolean bResult = true;
		// init
		class HitItem
		{
			/**
			 * Match marker for one remote entry; a matched entry's slot is replaced below by a new
			 * HitItem with bHit set.
			 */
			public boolean bHit = false;
		}
		ArrayList<HitItem> find = new ArrayList<HitItem> ();
		for (int i = 0; i < infoList.size(); i++)
		{
			find.add(new HitItem());
		}
		
		mLock.writeLock().lock();
        
		// Start to compare
		if(infoList != null)
		{
			int size = scenes.size();
			for (int i = 0; i < size; i++)
			{
				SmartHomeScene one = scenes.get(i);
				
				boolean sameOne = false;
				for (int j = 0; j < infoList.size(); j++)
				{
					SceneInfo cmp = infoList.get(j);
					
					if (cmp.placeId.isEmpty()) { continue; }
					if (cmp.photoId.isEmpty()) { continue; }
					if (cmp.modifiedDate.isEmpty()) { continue; }
					if (cmp.photoModifiedDate.isEmpty()) { continue; }
					// Candidates need a non-empty place id, photo id, modified date and photo
					// modified date; the match itself compares the parsed scene id with the local
					// id.
					if (Integer.parseInt(cmp.sceneId) != one.getId()) { continue; }

					// There is one scene
					sameOne = true;
					
					long remote = Long.parseLong(cmp.modifiedDate);
					one.getModifiedTime();

					// It is save in local
					HitItem item = new HitItem();
					item.bHit = true;
					// Replaces the slot at j, so the insert pass sees bHit true for this remote
					// entry and skips it.
					find.set(j, item);
					
					// Always update
					mSQL.UpdateSceneById(
						cmp.sceneId,
						cmp.sceneName,
						Integer.parseInt(cmp.placeId),
						Integer.parseInt(cmp.photoId),
						Long.parseLong(cmp.modifiedDate),
						Long.parseLong(cmp.photoModifiedDate));
					
					mSQL.isUpdatePhoto(Integer.parseInt(cmp.photoId), cmp.photoModifiedDate);
					break;
				}
				
				// Need to delete
				if (sameOne == false)
				{
					// Calls the helper's DeleteSceneById directly, not this class's private
					// wrapper that first clears the scene's dis rows and photo.
					mSQL.DeleteSceneById(one.getId());
				}
			}
			
			// Need to insert
	        for (int i = 0; i < find.size(); i++)
	        {
	            if (find.get(i).bHit) { continue; }

	            SceneInfo sceneInfo = infoList.get(i);

	            if (sceneInfo.placeId.isEmpty()) { continue; }
	            if (sceneInfo.photoId.isEmpty()) { continue; }
	            if (sceneInfo.modifiedDate.isEmpty()) { continue; }
	            if (sceneInfo.photoModifiedDate.isEmpty()) { continue; }

	            mSQL.InsertScene(
					sceneInfo.sceneId,
					sceneInfo.sceneName,
					Integer.parseInt(sceneInfo.placeId),
					Integer.parseInt(sceneInfo.photoId),
					Long.parseLong(sceneInfo.modifiedDate),
					Long.parseLong(sceneInfo.photoModifiedDate));
	            
	            mSQL.getMyPhoto(Integer.parseInt(sceneInfo.photoId));
	        }
		}
		else
		{
			bResult = false;
		}
		
		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertScenes");
		return bResult;	
	}
	
	/**
	 * Scene reconcile with a status; it fetches with placeGetScenesWait(activity, null, status)
	 * rather than the all-scenes call and does not look up the photo of an inserted scene.
	 */
	private boolean compareInsertScenes(Activity activity, StatusCode StatusCode)
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertScenes");
		
		mLock.readLock().lock();
		ArrayList<SmartHomeScene> scenes = mSQL.getSceneTable();
		mLock.readLock().unlock();
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
	        return false;
		gateway.getParams().popReconnectDialog = false;
		
		// The caller's status receives this fetch's code, which IsUpdateScene reads to decide
		// whether to store the scene stamp.
		ArrayList<SceneInfo> infoList = gateway.placeGetScenesWait(activity,
				 null,
				 StatusCode);
		if(infoList == null)
	        return false;
		
		boolean bResult = true;
		// init
		class HitItem
		{
			public boolean bHit = false;
		}
		ArrayList<HitItem> find = new ArrayList<HitItem> ();
		for (int i = 0; i < infoList.size(); i++)
		{
			find.add(new HitItem());
		}
		
		mLock.writeLock().lock();
        
		// Start to compare
		if(infoList != null)
		{
			int size = scenes.size();
			for (int i = 0; i < size; i++)
			{
				SmartHomeScene one = scenes.get(i);
				
				boolean sameOne = false;
				for (int j = 0; j < infoList.size(); j++)
				{
					SceneInfo cmp = infoList.get(j);
					
					if (cmp.placeId.isEmpty()) { continue; }
					if (cmp.photoId.isEmpty()) { continue; }
					if (cmp.modifiedDate.isEmpty()) { continue; }
					if (cmp.photoModifiedDate.isEmpty()) { continue; }
					if (Integer.parseInt(cmp.sceneId) != one.getId()) { continue; }

					// There is one scene
					sameOne = true;
					
					long remote = Long.parseLong(cmp.modifiedDate);
					one.getModifiedTime();

					// It is save in local
					HitItem item = new HitItem();
					item.bHit = true;
					find.set(j, item);
					
					// Always update
					mSQL.UpdateSceneById(
						cmp.sceneId,
						cmp.sceneName,
						Integer.parseInt(cmp.placeId),
						Integer.parseInt(cmp.photoId),
						Long.parseLong(cmp.modifiedDate),
						Long.parseLong(cmp.photoModifiedDate));
					
					mSQL.isUpdatePhoto(Integer.parseInt(cmp.photoId), cmp.photoModifiedDate);
					break;
				}
				
				// Need to delete
				if (sameOne == false)
				{
					mSQL.DeleteSceneById(one.getId());
				}
			}
			
			// Need to insert
	        for (int i = 0; i < find.size(); i++)
	        {
	            if (find.get(i).bHit) { continue; }

	            SceneInfo sceneInfo = infoList.get(i);

	            if (sceneInfo.placeId.isEmpty()) { continue; }
	            if (sceneInfo.photoId.isEmpty()) { continue; }
	            if (sceneInfo.modifiedDate.isEmpty()) { continue; }
	            if (sceneInfo.photoModifiedDate.isEmpty()) { continue; }

	            mSQL.InsertScene(
					sceneInfo.sceneId,
					sceneInfo.sceneName,
					Integer.parseInt(sceneInfo.placeId),
					Integer.parseInt(sceneInfo.photoId),
					Long.parseLong(sceneInfo.modifiedDate),
					Long.parseLong(sceneInfo.photoModifiedDate));
	        }
		}
		else
		{
			bResult = false;
		}
		
		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertScenes Done");
		return bResult;	
	}

	/**
	 * Home action reconcile without a status. The local side comes from getAllHomeActionsForSync;
	 * matched actions are always overwritten from the remote entry, unmatched local actions
	 * deleted and unmatched complete remote ones inserted.
	 */
	private boolean compareInsertActions(Activity activity)
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertActions");
		
		mLock.readLock().lock();
		// The sync list is read separately from getAllHomeActions so the reconcile covers the rows
		// that helper method returns for syncing.
		ArrayList<SmartHomeAction> actions = mSQL.getAllHomeActionsForSync();
		mLock.readLock().unlock();
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
	        return false;
		gateway.getParams().popReconnectDialog = false;
		
		ArrayList<HomeActionInfo> infoList = gateway.homeActionGetInfoWait(activity, null);
		if(infoList == null)
	        return false;
		
		boolean bResult = true;
		// init
		ArrayList<Boolean> find = new ArrayList<Boolean> ();
		for (int i = 0; i < infoList.size(); i++)
		{
			find.add(false);
		}
		
		mLock.writeLock().lock();
        
		// Start to compare
		if(infoList != null)
		{
			int size = actions.size();
			for (int i = 0; i < size; i++)
			{
				SmartHomeAction one = actions.get(i);
				
				boolean sameOne = false;
				for (int j = 0; j < infoList.size(); j++)
				{
					HomeActionInfo cmp = infoList.get(j);
					
					if (cmp.homeActionId.isEmpty()) { continue; }
					if (cmp.sourceDeviceId.isEmpty()) { continue; }
					if (cmp.sourceClusterId.isEmpty()) { continue; }
					if (cmp.sourceAttrId.isEmpty()) { continue; }
					if (cmp.targetDeviceId.isEmpty()) { continue; }
					if (cmp.targetClusterId.isEmpty()) { continue; }
					if (cmp.targetCommandId.isEmpty()) { continue; }
					if (cmp.status.isEmpty()) { continue; }
					if (Integer.parseInt(cmp.homeActionId) != one.getId()) { continue; }

					// There is one action
					sameOne = true;
					
					// An empty remote modified time becomes 0. Example: "" stores 0, "1500" stores
					// 1500.
					long remote = 0;
					if (cmp.modifiedTime.length() > 0)
					{
						remote = Long.parseLong(cmp.modifiedTime);
					}

					find.set(j, true);
					
					one.getModifiedTime().getTime();
					
					// Always update
					mSQL.UpdateActionById(
						Integer.parseInt(cmp.homeActionId),
						Integer.parseInt(cmp.sourceDeviceId),
						Integer.parseInt(cmp.sourceClusterId),
						Integer.parseInt(cmp.sourceAttrId),
						cmp.triggerEvent,
						Integer.parseInt(cmp.targetDeviceId),
						Integer.parseInt(cmp.targetClusterId),
						Integer.parseInt(cmp.targetCommandId),
						cmp.getPayload(),
						Integer.parseInt(cmp.status),
						cmp.description,
						remote);
					break;
				}
				
				// Need to delete
				if (sameOne == false)
				{
					mSQL.DeleteActionById(one.getId());
				}
			}
			
			// Need to insert
	        for (int i = 0; i < find.size(); i++)
	        {
	            if (find.get(i)) { continue; }

	            HomeActionInfo actionInfo = infoList.get(i);

	            // In the insert pass the modified time is parsed before the required-field checks,
	            // so a non-numeric time throws even for an entry the checks would have skipped.
	            long modifiedTime = 0;
	            if (actionInfo.modifiedTime.length() > 0)
	            {
	            	modifiedTime = Long.parseLong(actionInfo.modifiedTime);
	            }
	            
	            if (actionInfo.homeActionId.isEmpty()) { continue; }
	            if (actionInfo.sourceDeviceId.isEmpty()) { continue; }
	            if (actionInfo.sourceClusterId.isEmpty()) { continue; }
	            if (actionInfo.sourceAttrId.isEmpty()) { continue; }
	            if (actionInfo.targetDeviceId.isEmpty()) { continue; }
	            if (actionInfo.targetClusterId.isEmpty()) { continue; }
	            if (actionInfo.targetCommandId.isEmpty()) { continue; }
	            if (actionInfo.status.isEmpty()) { continue; }

	            mSQL.InsertAction(
	            	Integer.parseInt(actionInfo.homeActionId),
	            	Integer.parseInt(actionInfo.sourceDeviceId),
	            	Integer.parseInt(actionInfo.sourceClusterId),
	            	Integer.parseInt(actionInfo.sourceAttrId),
	            	actionInfo.triggerEvent,
		            Integer.parseInt(actionInfo.targetDeviceId),
		            Integer.parseInt(actionInfo.targetClusterId),
		            Integer.parseInt(actionInfo.targetCommandId),
		            actionInfo.getPayload(),
		            Integer.parseInt(actionInfo.status),
		            actionInfo.description,
		            modifiedTime);
	        }
		}
		else
		{
			bResult = false;
		}
		
		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertActions Done");
		return bResult;	
	}
	
	/**
	 * Home action reconcile with a status; it differs only in passing the caller's status to the
	 * fetch.
	 */
	private boolean compareInsertActions(Activity activity, StatusCode StatusCode)
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertActions");
		
		mLock.readLock().lock();
		ArrayList<SmartHomeAction> actions = mSQL.getAllHomeActionsForSync();
		mLock.readLock().unlock();
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
	        return false;
		gateway.getParams().popReconnectDialog = false;
		
		ArrayList<HomeActionInfo> infoList = gateway.homeActionGetInfoWait(activity, null,
						StatusCode);

		if(infoList == null)
	        return false;
		
		boolean bResult = true;
		// init
		ArrayList<Boolean> find = new ArrayList<Boolean> ();
		for (int i = 0; i < infoList.size(); i++)
		{
			find.add(false);
		}
		
		mLock.writeLock().lock();
        
		// Start to compare
		if(infoList != null)
		{
			int size = actions.size();
			for (int i = 0; i < size; i++)
			{
				SmartHomeAction one = actions.get(i);
				
				boolean sameOne = false;
				for (int j = 0; j < infoList.size(); j++)
				{
					HomeActionInfo cmp = infoList.get(j);
					
					if (cmp.homeActionId.isEmpty()) { continue; }
					if (cmp.sourceDeviceId.isEmpty()) { continue; }
					if (cmp.sourceClusterId.isEmpty()) { continue; }
					if (cmp.sourceAttrId.isEmpty()) { continue; }
					if (cmp.targetDeviceId.isEmpty()) { continue; }
					if (cmp.targetClusterId.isEmpty()) { continue; }
					if (cmp.targetCommandId.isEmpty()) { continue; }
					if (cmp.status.isEmpty()) { continue; }
					if (Integer.parseInt(cmp.homeActionId) != one.getId()) { continue; }

					// There is one action
					sameOne = true;
					
					long remote = 0;
					if (cmp.modifiedTime.length() > 0)
					{
						remote = Long.parseLong(cmp.modifiedTime);
					}

					find.set(j, true);
					
					one.getModifiedTime().getTime();
					
					// Always update
					mSQL.UpdateActionById(
						Integer.parseInt(cmp.homeActionId),
						Integer.parseInt(cmp.sourceDeviceId),
						Integer.parseInt(cmp.sourceClusterId),
						Integer.parseInt(cmp.sourceAttrId),
						cmp.triggerEvent,
						Integer.parseInt(cmp.targetDeviceId),
						Integer.parseInt(cmp.targetClusterId),
						Integer.parseInt(cmp.targetCommandId),
						cmp.getPayload(),
						Integer.parseInt(cmp.status),
						cmp.description,
						remote);
					break;
				}
				
				// Need to delete
				if (sameOne == false)
				{
					mSQL.DeleteActionById(one.getId());
				}
			}
			
			// Need to insert
	        for (int i = 0; i < find.size(); i++)
	        {
	            if (find.get(i)) { continue; }

	            HomeActionInfo actionInfo = infoList.get(i);

	            long modifiedTime = 0;
	            if (actionInfo.modifiedTime.length() > 0)
	            {
	            	modifiedTime = Long.parseLong(actionInfo.modifiedTime);
	            }
	            
	            if (actionInfo.homeActionId.isEmpty()) { continue; }
	            if (actionInfo.sourceDeviceId.isEmpty()) { continue; }
	            if (actionInfo.sourceClusterId.isEmpty()) { continue; }
	            if (actionInfo.sourceAttrId.isEmpty()) { continue; }
	            if (actionInfo.targetDeviceId.isEmpty()) { continue; }
	            if (actionInfo.targetClusterId.isEmpty()) { continue; }
	            if (actionInfo.targetCommandId.isEmpty()) { continue; }
	            if (actionInfo.status.isEmpty()) { continue; }

	            mSQL.InsertAction(
	            	Integer.parseInt(actionInfo.homeActionId),
	            	Integer.parseInt(actionInfo.sourceDeviceId),
	            	Integer.parseInt(actionInfo.sourceClusterId),
	            	Integer.parseInt(actionInfo.sourceAttrId),
	            	actionInfo.triggerEvent,
		            Integer.parseInt(actionInfo.targetDeviceId),
		            Integer.parseInt(actionInfo.targetClusterId),
		            Integer.parseInt(actionInfo.targetCommandId),
		            actionInfo.getPayload(),
		            Integer.parseInt(actionInfo.status),
		            actionInfo.description,
		            modifiedTime);
	        }
		}
		else
		{
			bResult = false;
		}
		
		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertActions Done");
		return bResult;	
	}
	
	/**
	 * Member reconcile without a status. Members match by account string rather than by number; a
	 * matched member is overwritten, and when its photo is reported stale the whole photo table is
	 * re-synced through justSyncPhoto.
	 */
	private boolean compareInsertMembers(Activity activity)
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertMembers");
		
		mLock.readLock().lock();
		ArrayList<SmartHomeMember> members = mSQL.getMemberTable();
		mLock.readLock().unlock();
		
		boolean bResult = true;

		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
            return false;
		gateway.getParams().popReconnectDialog = false;
		
		ArrayList<UserInfo> infoList = gateway.userGetInfoWait(activity, null);
		if(infoList == null)
            return false;
		
		// init
		ArrayList<Boolean> find = new ArrayList<Boolean> ();
		for (int i = 0; i < infoList.size(); i++)
		{
			find.add(false);
		}
		
		mLock.writeLock().lock();
        
		// Start to compare
		if(infoList != null)
		{
			int size = members.size();
			for (int i = 0; i < size; i++)
			{
				SmartHomeMember one = members.get(i);
				
				boolean sameOne = false;
				for (int j = 0; j < infoList.size(); j++)
				{
					UserInfo cmp = infoList.get(j);
					
					// Exact string comparison of the remote account with the local account id; no
					// trimming or case folding takes place.
					if (cmp.asusAccount.equals(one.getAccountId()) == false) { continue; }

					// A remote member with an empty photo id or modified date still counts as
					// present, so the local row is kept, but it is neither updated nor marked
					// matched; the insert pass then skips it through the same checks. The loop
					// continues and may still match a later complete entry with the same account.
					if (cmp.photoId.isEmpty()) { sameOne = true; continue; }
					if (cmp.modifiedDate.isEmpty()) { sameOne = true; continue; }

					// There is one member
					sameOne = true;
					
					find.set(j, true);

					// For a complete match the name, photo id and modified date are overwritten
					// unconditionally; justSyncPhoto below runs inside this same write lock and
					// makes its own unlocked helper calls.
					mSQL.UpdateMemberById(
						cmp.userName,
						cmp.asusAccount,
						Integer.parseInt(cmp.photoId),
						Long.parseLong(cmp.modifiedDate));

					// Sync photos when the member photo changed
					if(mSQL.isUpdatePhoto(Integer.parseInt(cmp.photoId), cmp.photoModifiedDate))
						justSyncPhoto(activity);
					
					break;

				}
				
				// Need to delete
				if (sameOne == false)
				{
					// Local members with no remote entry of the same account, complete or not, are
					// deleted.
					mSQL.DeleteMemberById(one.getAccountId());
				}
			}
			
			// Need to insert
	        for (int i = 0; i < find.size(); i++)
	        {
	            if (find.get(i)) { continue; }

	            UserInfo memberInfo = infoList.get(i);

	            // The insert pass requires photo id, added time and modified date; name and
	            // account are taken as given.
	            if (memberInfo.photoId.isEmpty()) { continue; }
	            if (memberInfo.timeadded.isEmpty()) { continue; }
	            if (memberInfo.modifiedDate.isEmpty()) { continue; }

	            mSQL.InsertMember(
					memberInfo.userName,
					memberInfo.asusAccount,
					Integer.parseInt(memberInfo.photoId),
					Long.parseLong(memberInfo.timeadded),
					Long.parseLong(memberInfo.modifiedDate));

	            mSQL.getMyPhoto(Integer.parseInt(memberInfo.photoId));
	        }
		}
		else
		{
			bResult = false;
		}
		
		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertMembers Done");
		return bResult;	
	}
	
	/**
	 * Member reconcile with a status; it differs in passing the status to the fetch and in not
	 * looking up the photo of an inserted member.
	 */
	private boolean compareInsertMembers(Activity activity, StatusCode StatusCode)
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertMembers");
		
		mLock.readLock().lock();
		ArrayList<SmartHomeMember> members = mSQL.getMemberTable();
		mLock.readLock().unlock();
		
		boolean bResult = true;

		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
            return false;
		gateway.getParams().popReconnectDialog = false;
		
		ArrayList<UserInfo> infoList = gateway.userGetInfoWait(activity, null,
				 StatusCode);
		
		if(infoList == null)
            return false;
		
		// init
		ArrayList<Boolean> find = new ArrayList<Boolean> ();
		for (int i = 0; i < infoList.size(); i++)
		{
			find.add(false);
		}
		
		mLock.writeLock().lock();
        
		// Start to compare
		if(infoList != null)
		{
			int size = members.size();
			for (int i = 0; i < size; i++)
			{
				SmartHomeMember one = members.get(i);
				
				boolean sameOne = false;
				for (int j = 0; j < infoList.size(); j++)
				{
					UserInfo cmp = infoList.get(j);
					
					if (cmp.asusAccount.equals(one.getAccountId()) == false) { continue; }

					if (cmp.photoId.isEmpty()) { sameOne = true; continue; }
					if (cmp.modifiedDate.isEmpty()) { sameOne = true; continue; }

					// There is one member
					sameOne = true;
					
					find.set(j, true);

					mSQL.UpdateMemberById(
						cmp.userName,
						cmp.asusAccount,
						Integer.parseInt(cmp.photoId),
						Long.parseLong(cmp.modifiedDate));

					// Sync photos when the member photo changed
					if(mSQL.isUpdatePhoto(Integer.parseInt(cmp.photoId), cmp.photoModifiedDate))
						justSyncPhoto(activity);
					
					break;

				}
				
				// Need to delete
				if (sameOne == false)
				{
					mSQL.DeleteMemberById(one.getAccountId());
				}
			}
			
			// Need to insert
	        for (int i = 0; i < find.size(); i++)
	        {
	            if (find.get(i)) { continue; }

	            UserInfo memberInfo = infoList.get(i);

	            if (memberInfo.photoId.isEmpty()) { continue; }
	            if (memberInfo.timeadded.isEmpty()) { continue; }
	            if (memberInfo.modifiedDate.isEmpty()) { continue; }

	            mSQL.InsertMember(
					memberInfo.userName,
					memberInfo.asusAccount,
					Integer.parseInt(memberInfo.photoId),
					Long.parseLong(memberInfo.timeadded),
					Long.parseLong(memberInfo.modifiedDate));
	        }
		}
		else
		{
			bResult = false;
		}
		
		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertMembers Done");
		return bResult;	
	}
	
	/**
	 * Reconciles the dis rows of one scene: the local rows of that scene are compared with the
	 * gateway's list for the same scene, matched rows are rewritten only when the local modified
	 * time is older, unmatched local rows are deleted and unmatched complete remote rows inserted.
	 * Params are stored through their toString form.
	 */
	private boolean compareInsertDis(Activity activity, int sceneId)
	{
		// Get data from local database and remote server
		Log.i(LOG_TAG, "compareInsertDis");
		
		mLock.readLock().lock();
		// Reads the local entries of sceneId, the same scene the gateway list below holds.
		ArrayList<SmartHomeDis> diss = mSQL.getMyDis(sceneId);
		mLock.readLock().unlock();
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
            return false;
		gateway.getParams().popReconnectDialog = false;
		
		// The scene id is sent as a decimal string; the list returned holds only that scene's
		// entries.
		ArrayList<DisInfo> infoList = gateway.placeSceneGetDeviceWait(activity,
								Integer.toString(sceneId));

		if(infoList == null)
            return false;
		
		boolean bResult = true;
		// init
		ArrayList<Boolean> find = new ArrayList<Boolean> ();
		for (int i = 0; i < infoList.size(); i++)
		{
			find.add(false);
		}
		
		mLock.writeLock().lock();
        
		// Start to compare
		if(infoList != null)
		{
			int size = diss.size();
			for (int i = 0; i < size; i++)
			{
				SmartHomeDis one = diss.get(i);
				
				boolean sameOne = false;
				for (int j = 0; j < infoList.size(); j++)
				{
					DisInfo cmp = infoList.get(j);
					
					if (cmp.disId.isEmpty()) { continue; }
					if (cmp.sceneId.isEmpty()) { continue; }
					if (cmp.deviceId.isEmpty()) { continue; }
					if (cmp.clusterId.isEmpty()) { continue; }
					if (cmp.deviceCmdId.isEmpty()) { continue; }
					if (cmp.modifiedDate.isEmpty()) { continue; }
					if (Integer.parseInt(cmp.disId) != one.getId()) { continue; }

					// There is one dis
					sameOne = true;
					
					// Example: local 2000 and remote 2500 rewrite the row; remote 2000 leaves it
					// but still marks the entry matched so it is not reinserted.
					long remote = Long.parseLong(cmp.modifiedDate);

					find.set(j, true);
					
					// Need to update
					if (one.getModifiedTime() < remote)
					{
						mSQL.UpdateDisById(
							Integer.parseInt(cmp.disId),
							Integer.parseInt(cmp.sceneId),
							Integer.parseInt(cmp.deviceId),
							Integer.parseInt(cmp.clusterId),
							Integer.parseInt(cmp.deviceCmdId),
							cmp.Params.toString(),
							Long.parseLong(cmp.modifiedDate));
					}
					break;
				}
				
				// Need to delete
				if (sameOne == false)
				{
					// Local dis rows of this scene with no complete remote match are deleted by
					// id.
					mSQL.DeleteDisById(one.getId());
				}
			}
			
			// Need to insert
	        for (int i = 0; i < find.size(); i++)
	        {
	            if (find.get(i)) { continue; }

	            DisInfo disInfo = infoList.get(i);

	            if (disInfo.disId.isEmpty()) { continue; }
	            if (disInfo.sceneId.isEmpty()) { continue; }
	            if (disInfo.deviceId.isEmpty()) { continue; }
	            if (disInfo.clusterId.isEmpty()) { continue; }
	            if (disInfo.deviceCmdId.isEmpty()) { continue; }
	            if (disInfo.modifiedDate.isEmpty()) { continue; }

	            mSQL.InsertDis(
					Integer.parseInt(disInfo.disId),
					Integer.parseInt(disInfo.sceneId),
					Integer.parseInt(disInfo.deviceId),
					Integer.parseInt(disInfo.clusterId),
					Integer.parseInt(disInfo.deviceCmdId),
					disInfo.Params.toString(),
					Long.parseLong(disInfo.modifiedDate));
	        }
		}
		else
		{
			bResult = false;
		}
		
		mLock.writeLock().unlock();
		
		Log.i(LOG_TAG, "compareInsertDis Done");
		return bResult;
	}
	
	///////////////////////// SETTING ///////////////////////////////
	public boolean updateSetting(Activity activity)
	{
		// Get data from local database and remote server
		
		GatewayProxy gateway = getGatewayProxy();
		// Refreshes the local gateway row from the gateway's setting info. An existing row for
		// this gateway id is reused, otherwise one is built from the box info with an empty string
		// in the position after the serial number. Name, LED status, build and serial numbers and
		// the security flag are then overwritten, and insertGatewayInfoByIdAndReplace inserts or
		// updates the row and gives the result.
		if(gateway == null)
            return false;
		
		// Get setting
		 BoxInfo remote = gateway.getSettingInfoWait(activity, AccountManager.getInstance().getId());
		 // A null box info leaves the local row untouched and reports false, which keeps
		 // IsUpdateSetting from storing the setting stamp.
		 if (remote == null) { return false; }
		 
		 String strAccountId = AccountManager.getInstance().getId();
		 // getGatewayInfoLocal also fills numberOfDevices from the device table, so the row built
		 // here carries the current device count.
		 SmartHomeGatewayInfo info = getGatewayInfoLocal(activity, gateway.getGatewayId());
		 
		 if(info == null)
		 {
			 info  = new SmartHomeGatewayInfo(
					 gateway.getGatewayId(), 
					 remote.BoxDisplayName,
					 remote.UUID,
					 remote.LedBlueStatus,  
					 remote.BoxBuildNumber, 
					 remote.BoxSerialNumber, 
					 "", 
					 remote.NeedPwd, 
					 remote.MiracastEnable);
		 }
		 
		 info.setId(gateway.getGatewayId());
		 info.setName(remote.BoxDisplayName);
		 info.setLedBlueStatus(remote.LedBlueStatus);
		 info.setBuilderNumber(remote.BoxBuildNumber);
		 info.setSerialNumber(remote.BoxSerialNumber);
		 // A NeedPwd of exactly 1 turns security on; any other value turns it off.
		 info.setSecurityStatus(remote.NeedPwd == 1 ? true:false);

		 return insertGatewayInfoByIdAndReplace(activity, info);
	}
	
	/**
	 * Setting refresh with a status; it also copies the remaining enable flag from the box info
	 * onto an existing row, which the status-less form leaves as stored.
	 */
	public boolean updateSetting(Activity activity, StatusCode StatusCode)
	{
		// Get data from local database and remote server
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
            return false;
		
		// Get setting
		 BoxInfo remote = gateway.getSettingInfoWait(activity,
						AccountManager.getInstance().getId(),
						StatusCode);
		 if (remote == null) { return false; }
		 
		 String strAccountId = AccountManager.getInstance().getId();
		 SmartHomeGatewayInfo info = getGatewayInfoLocal(activity, gateway.getGatewayId());
		 
		 if(info == null)
		 {
			 info  = new SmartHomeGatewayInfo(
					 gateway.getGatewayId(), 
					 remote.BoxDisplayName,
					 remote.UUID,
					 remote.LedBlueStatus,  
					 remote.BoxBuildNumber, 
					 remote.BoxSerialNumber, 
					 "", 
					 remote.NeedPwd, 
					 remote.MiracastEnable);
		 }
		 
		 info.setId(gateway.getGatewayId());
		 info.setName(remote.BoxDisplayName);
		 info.setLedBlueStatus(remote.LedBlueStatus);
		 info.setBuilderNumber(remote.BoxBuildNumber);
		 info.setSerialNumber(remote.BoxSerialNumber);
		 info.setSecurityStatus(remote.NeedPwd == 1 ? true:false);
		 // Without this line a reused row would keep the enable flag it had in the database.
		 info.setMiracastEnable(remote.MiracastEnable);
		 
		 return insertGatewayInfoByIdAndReplace(activity, info);
	}
	///////////////////////// END /////////////////////////////////
	
	
	
	///////////////////////// DATA CHANGE OPERATION //////////////////////////////
	public boolean removeDeviceToRemoteWait(Activity activity, int deviceId)
	{
		// After the gateway confirms removal with code 0, local data tied to the device is removed
		// in this order: endpoint, attribute and cluster rows of its node's eui64, the node row,
		// home actions with the device as source or target, its photo, its dis rows and finally
		// the device row. Any other code leaves the local data as it was and returns false.
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
            return false;
		
		ArrayList<String> deviceIds = new ArrayList<String> ();
		deviceIds.add(Integer.toString(deviceId));
		// The gateway call takes a list of ids; this method always sends a single one.
		if(gateway.deviceRemoveWait(activity, "", deviceIds) == 0)
		{
			//delete node information
			SmartHomeNode node = getNodeByDeviceId(deviceId);
			// The node is found through the device's first endpoint; with no endpoint or no node,
			// the node-related deletions are skipped and the rest still run. The node id string is
			// parsed with Integer.valueOf.
			if(node != null)
			{
				deleteEndpointByEUI64(node.getEUI64());
				deleteNodeById(Integer.valueOf(node.getNodeId()));
			}
			// Home actions are removed whether the device is their source or their target.
			deleteHomeActionByDeviceId(deviceId);

			//delete device photo
			SmartHomeDevice device = getDeviceById(deviceId);
			// The device row is still present here, so its photo id can be read before the row
			// itself is deleted last.
			if(device != null && device.getPhotoId() > 0)
			{
				DeletePhotoById(device.getPhotoId());
			}
			deleteDisByDeviceId(deviceId);
			DeleteDeviceById(deviceId);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Maps a gateway code of 0 to true; no local row changes.
	 */
	public boolean removeCtrlToRemoteWait(Activity activity, String accountId)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
			return false;
		
		if(gateway.ctrlRemoveWait(activity, accountId) == 0)
			return true;
		
		return false;
	}
	
	/**
	 * Renames a device on the gateway and then locally. An unchanged name returns true without
	 * contacting the gateway; otherwise the gateway gets the id, new name and current place id
	 * with a null fourth value, and the local name changes only on code 0.
	 */
	public boolean updateDeviceNameToRemoteWait(Activity activity, String deviceName, int deviceId)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		RemoteDatastore data = get();
		SmartHomeDevice one = data.getDeviceById(deviceId);
		if(one.getName().equals(deviceName))
			return true;
		
		// The current place id is sent with the new name, so the gateway's place for this device
		// stays as stored locally.
		int result = gateway.deviceUpdateInfoWait(
				activity,
				"",
				Integer.toString(one.getId()),	   
				deviceName,
				Integer.toString(one.getPlace().getId()),
				null);
		
		if(result == 0)
		{
			data.UpdateDeviceNameById(deviceId, deviceName);
			return true;
		}
			
		return false;
	}
	
	/**
	 * Writes the bitmap to the shared temp file, uploads it, and treats a non-empty answer as the
	 * new photo id. The bytes are then stored under that id, the device's previous photo row is
	 * deleted and its photoId column set. With no local device row the photo is still stored and
	 * true is returned.
	 */
	public boolean updateDevicePhotoToRemoteWait(Activity activity, int deviceId, Bitmap bitmap)
	{
		if(bitmap == null)
           return false;
		
		boolean result = false;
		// saveBitmap returns null when writing fails; that null path is passed on to the upload.
		String photo_path = saveBitmap(activity, bitmap);

		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
			
		String serverId = gateway.uploadDevicePhotoWait(activity, photo_path, deviceId);
		Log.v("onActivityResult", "Upload Photo Ok.." + serverId);
		
		if (serverId.length() > 0)
		{
			try
			{
				// The write lock is taken inside the try so the finally below always releases it,
				// including after a read failure.
				mLock.writeLock().lock();
				FileInputStream fis = new FileInputStream(photo_path);
				byte[] img = new byte[fis.available()];
				fis.read(img);
				fis.close();
				
				RemoteDatastore data = get();
				int photoID = Integer.parseInt(serverId);
				SmartHomeDevice one = data.getDeviceById(deviceId);
				
				if (mSQL.getMyPhoto(photoID) != null)
				{
					mSQL.UpdatePhotoById(photoID, 0, img);
				}
				else
				{
					mSQL.InsertPhoto(photoID, 0, img);
				}
				
				if (one != null)
				{
					int oldPhotoID = one.getPhotoId();
					// The device's previous photo row is removed before its photoId column is
					// switched to the uploaded id.
					mSQL.DeletePhotoById(oldPhotoID);
					
					result = data.UpdateDeviceLongTypePropertyById(one.getId(), "photoId", photoID);
				}
				else
				{
					result = true;
				}
				
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				mLock.writeLock().unlock();
			}
		}
		
		return result;
	}
	
	/**
	 * Points a device at an existing photo id. An unchanged id returns true at once; otherwise the
	 * gateway gets the current name and place with the new photo id, and the local column changes
	 * only on code 0.
	 */
	public boolean updateDevicePhotoIdToRemoteWait(Activity activity, int deviceId, int photoId)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		RemoteDatastore data = get();
		SmartHomeDevice one = data.getDeviceById(deviceId);
		if (one.getPhotoId() == photoId)
		{
			return true;
		}
		
		int result =
			gateway.deviceUpdateInfoWait(
				activity,
				"",
				Integer.toString(one.getId()),	   
				one.getName(),
				Integer.toString(one.getPlace().getId()),
				Integer.toString(photoId));
		
		if (result == 0)
		{
			data.UpdateDevicePhotoIdById(deviceId, photoId);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Moves a device to another place. An unknown device gives false, an unchanged place gives
	 * true without contacting the gateway. On code 0 the place column is updated and the device's
	 * dis rows are deleted, so it no longer appears in scene settings after the move.
	 */
	public boolean updateDevicePlaceToRemoteWait(Activity activity, int deviceId, int placeId)
	{
		SmartHomeDevice one = getDeviceById(deviceId);
		if(one == null)
           return false;
		if(one.getPlace().getId() == placeId)
			return true;
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		int result =
			gateway.deviceUpdateInfoWait(
				activity,
				"",
				Integer.toString(deviceId),	   
				one.getName(),
				Integer.toString(placeId),
				null);
		
		if(result == 0)
		{
			UpdateDeviceLongTypePropertyById(deviceId, "placeId", placeId);
			// Dis rows tie a device to scenes; removing them after the move keeps the device out
			// of the old place's scenes.
			deleteDisByDeviceId(deviceId);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Creates a place on the gateway and mirrors it locally. A public place gets owner "0", a
	 * private one the current account id. The gateway's answer is the new id; null or empty gives
	 * -1.
	 */
	public int addNewPlaceToRemoteWait(Activity activity, String name, boolean isPublic)
	{
		String owner = isPublic?"0":AccountManager.getInstance().getId();
				
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
	        return -1;
		
		String result = gateway.placeAddWait(activity, name, owner);
		
		if(result != null)
		{
			if(!result.isEmpty())
			{
				// Example: an answer of "12" inserts place 12 with the current time as added time,
				// photo id 0 and modified time -1, and returns 12. Integer.valueOf throws
				// NumberFormatException for a non-numeric answer.
				InsertPlace(Integer.valueOf(result), name, Calendar.getInstance().getTime().getTime(), owner, 0, -1);
			
				return Integer.valueOf(result);
			}
			else
			{
				Log.e("RemoteDatastore", "Add place is error:" + result);
			}
		}
		return -1;
	}
	 /**
	  * Adds the current user to the gateway with the given pin. On a non-empty user id a local
	  * member row is inserted using the account id as both name and account; the id is returned
	  * either way.
	  */
	 public String addNewUserToRemoteWait(Activity activity, GatewayProxy gateway, String pinCode)
    {

		String userId = gateway.userAddWait(activity, pinCode);
        if(!TextUtils.isEmpty(userId))
        {
            InsertUser(AccountManager.getInstance().getId(), AccountManager.getInstance().getId());
        }
        return userId;
    }
    /**
     * Same as above with the pin "0000".
     */
    public String addNewUserToRemoteWait(Activity activity, GatewayProxy gateway)
    {
        return addNewUserToRemoteWait(activity, gateway, "0000");
    }

	/**
	 * Removes a place on the gateway and, on code 0, locally: its devices move to place 0, its
	 * scenes and their dis rows are deleted, its photo row goes if it has one, and the place row
	 * is deleted last. A place missing locally gives false even after the gateway has removed it.
	 */
	public boolean removePlaceToRemoteWait(Activity activity, int placeId)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		int result = gateway.placeRemoveWait(activity, String.valueOf(placeId));
		if (result == 0)
		{
			SmartHomePlace one = getPlacesById(placeId);
			if(one == null)
	           return false;
			
			// Devices are kept and moved to place 0 rather than deleted with the place.
			ArrayList<SmartHomeDevice> devices =  getDevicesAtPlace(placeId);
			for(SmartHomeDevice device : devices)
			{
				UpdateDeviceLongTypePropertyById(device.getId(), "placeId", 0);
			}
			
			// deleteSceneByPlaceId removes the scenes' dis rows and scene rows but leaves their
			// photo rows.
			deleteSceneByPlaceId(placeId);

			if(one.getPhotoId() > 0)
				DeletePhotoById(one.getPhotoId());
			
			deletePlaceById(placeId);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Uploads the photo at the given path for a place, stores the bytes under the returned id,
	 * deletes the place's previous photo row and rewrites the place with the new photo id while
	 * keeping its name, times and owner. With no local place row the photo is still stored and
	 * true returned.
	 */
	public boolean updatePlacePhotoToRemoteWait(Activity activity, String path, int placeId)
	{
		boolean bResult = false;
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		String serverId = gateway.uploadPlacePhotoWait(activity, path, placeId);
		if (serverId.length() > 0)
		{
			try
			{
				mLock.writeLock().lock();
				FileInputStream fis = new FileInputStream(path);
				byte[] img = new byte[fis.available()];
				fis.read(img);
				fis.close();
				
				int photoID = Integer.parseInt(serverId);
				
				if (mSQL.getMyPhoto(photoID) != null)
				{
					mSQL.UpdatePhotoById(photoID, 0, img);
				}
				else
				{
					mSQL.InsertPhoto(photoID, 0, img);
				}
				
				SmartHomePlace one = getPlacesById(placeId);
				if(one != null)
				{
					int oldPhotoID = one.getPhotoId();
					mSQL.DeletePhotoById(oldPhotoID);
				
					bResult = UpdatePlaceById(
							one.getId(),
							one.getName(activity),
							one.getAddedTime().getTime(),
							one.getOwnerId(),
							photoID,
							one.getModifiedTime().getTime());
				}
				else
				{
					bResult = true;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				mLock.writeLock().unlock();
			}
		}
		return bResult;
	}
	
	/**
	 * Bitmap form of the place photo update. The file is read before the write lock is taken, and
	 * bResult becomes true once the photo row is written, whether or not the place row exists or
	 * its update succeeds.
	 */
	public boolean updatePlacePhotoToRemoteWait(Activity activity, int placeId, Bitmap bitmap)
	{
		if(bitmap == null)
            return false;
		
		boolean bResult = false;
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
        
		String photo_path = saveBitmap(activity, bitmap);
		
		String serverId = gateway.uploadPlacePhotoWait(activity, photo_path, placeId);
		if (serverId.length() > 0)
		{
			try
			{
				FileInputStream fis = new FileInputStream(photo_path);
				byte[] img = new byte[fis.available()];
				fis.read(img);
				fis.close();
				
				int photoID = Integer.parseInt(serverId);
				
				// From here to the finally the photo row and the place row change under one write
				// lock.
				mLock.writeLock().lock();
				if (mSQL.getMyPhoto(photoID) != null)
				{
					mSQL.UpdatePhotoById(photoID, 0, img);
				}
				else
				{
					mSQL.InsertPhoto(photoID, 0, img);
				}
				
				SmartHomePlace one = getPlacesById(placeId);
				if(one != null)
				{
					int oldPhotoID = one.getPhotoId();
					mSQL.DeletePhotoById(oldPhotoID);
				
					UpdatePlaceById(
							one.getId(),
							one.getName(activity),
							one.getAddedTime().getTime(),
							one.getOwnerId(),
							photoID,
							one.getModifiedTime().getTime());
				}
				
				bResult = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				mLock.writeLock().unlock();
			}
		}
		
		return bResult;
	}
	
	/**
	 * Points a place at an existing photo id through the gateway; on code 0 the previous photo row
	 * is deleted and the place row rewritten with the new id, keeping its name, times and owner.
	 */
	public boolean updatePlacePhotoIdToRemoteWait(Activity activity, int placeId, int photoId)
	{
		RemoteDatastore data = get();
		SmartHomePlace one = data.getPlacesById(placeId);
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		int result =
			gateway.placeUpdateInfoWait(
				activity,
				String.valueOf(placeId),
				one.getName(activity),
				one.getOwnerId(),
				String.valueOf(photoId));
		if (result == 0)
		{
			int oldPhotoID = one.getPhotoId();
			mSQL.DeletePhotoById(oldPhotoID);
			
			UpdatePlaceById(
				one.getId(),
				one.getName(activity),
				one.getAddedTime().getTime(),
				one.getOwnerId(),
				photoId,
				one.getModifiedTime().getTime());
			
			return true;
		}
		    
		return false;
	}
	
	/**
	 * Switches a place between public (owner "0") and private (current account). On code 0 the
	 * local row gets the new owner; name, photo id and times are kept.
	 */
	public boolean updatePlacePrivacyToRemoteWait(Activity activity, int placeId, boolean isPublic)
	{
		RemoteDatastore data = get();
		SmartHomePlace one = data.getPlacesById(placeId);
		
		String owner = isPublic?"0":AccountManager.getInstance().getId();
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
          return false;
		
		int result =
			gateway.placeUpdateInfoWait(
				activity,
				String.valueOf(placeId),
				one.getName(activity),
				owner);
		
		if(result == 0)
		{
			data.UpdatePlaceById(
					one.getId(),
					one.getName(activity),
					one.getAddedTime().getTime(),
					owner,
					one.getPhotoId(),
					one.getModifiedTime().getTime());
			
			return true;
		}
		    
		return false;
	}
	
	/**
	 * Same privacy change with an explicit gateway id passed to the gateway call and a null last
	 * value.
	 */
	public boolean updatePlacePrivacyToRemoteWait(Activity activity, int placeId, boolean isPublic, String gatewayId)
	{
		RemoteDatastore data = get();
		SmartHomePlace one = data.getPlacesById(placeId);
		
		String owner = isPublic?"0":AccountManager.getInstance().getId();
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
          return false;
		
		int result =
			gateway.placeUpdateInfoWait(
					activity,
					gatewayId,
					String.valueOf(placeId),
					one.getName(activity),
					owner,
					null);
		
		if(result == 0)
		{
			data.UpdatePlaceById(
					one.getId(),
					one.getName(activity),
					one.getAddedTime().getTime(),
					owner,
					one.getPhotoId(),
					one.getModifiedTime().getTime());
			return true;
		}
		    
		return false;
	}
	
	/**
	 * Renames a place on the gateway and, on code 0, locally; the added time, photo id, owner and
	 * modified time of the local row are kept.
	 */
	public boolean updatePlaceNameToRemoteWait(Activity activity, int placeId, String name)
	{
		RemoteDatastore data = get();
		SmartHomePlace one = data.getPlacesById(placeId);
		
		// The gateway receives an owner recomputed from isPublic, while the local row keeps
		// one.getOwnerId().
		String owner = one.isPublic()?"0":AccountManager.getInstance().getId();
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
			
		int result = gateway.placeUpdateInfoWait(
				activity,
				String.valueOf(placeId),
				name,
				owner);

		
		if (result == 0)
		{
			data.UpdatePlaceById(
					one.getId(),
					name,
					one.getAddedTime().getTime(),
					one.getOwnerId(),
					one.getPhotoId(),
					one.getModifiedTime().getTime());
			
			return true;
		}
		    
		return false;
	}
	
	/**
	 * Creates a scene in a place. A gateway answer of -1 is logged and returned as failure; any
	 * other value is taken as the new scene id and inserted locally with photo id 0 and both
	 * modified times -1.
	 */
	public int addNewSceneToRemoteWait(Activity activity, String name, int placeId)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
            return -1;
		 
		int result = gateway.placeAddSceneWait(activity, Integer.toString(placeId), name);
		if(result ==-1)
		{
			Log.e("RemoteDatastore", "Add scene is error: placeid: " + placeId);
			return -1;
		}
		else
		{
			RemoteDatastore data = get();
			data.InsertScene(String.valueOf(result), name, placeId, 0, -1, -1);
		}
		
		return result;
	}
	/**
	 * Removes a scene on the gateway and, on code 0, through DeleteSceneById, which clears its dis
	 * rows and photo too.
	 */
	public boolean removeSceneToRemoteWait(Activity activity, int placeId, int sceneId)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		int result = gateway.placeRemoveSceneWait(activity, Integer.toString(placeId), Integer.toString(sceneId));
		
		if (result == 0)
		{
			return DeleteSceneById(sceneId);
		}
		
		return false;
	}
	
	/**
	 * Adds device settings to a scene. The returned ids run parallel to options; when at least one
	 * comes back, all existing dis rows of the scene are deleted and an entry is inserted for each
	 * non-empty id, using the option at the same index and modified time -1.
	 */
	public boolean addNewDisToRemoteWait(Activity activity, int scene, ArrayList<DeviceInSceneInfo> options)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
          return false;
		
		boolean bResult = false;
		
		ArrayList<String> ids = gateway.placeSceneAddDevicesWait(activity, Integer.toString(scene), options);
		
		mLock.writeLock().lock();
		// An empty id list leaves the scene's dis rows untouched and returns false.
		if (ids.size() > 0)
		{
			// The whole scene's dis rows are replaced, not merged, so rows absent from options
			// disappear locally.
			mSQL.DeleteDisBySceneId(scene);
			
			for (int i = 0; i < ids.size(); i++)
			{
				// Example: three options with ids {"7", "", "9"} insert rows 7 and 9 from options
				// 0 and 2; option 1 is dropped.
				boolean result = !TextUtils.isEmpty(ids.get(i));
				if (result)
				{
					DeviceInSceneInfo dis = options.get(i);
					result =
						mSQL.InsertDis(
								Integer.valueOf(ids.get(i)),
									scene, 
									Integer.valueOf(dis.DeviceId),
									Integer.valueOf(dis.ClusterId),
									Integer.valueOf(dis.DeviceCmdId),
									dis.Params,
									-1);
				}
				// bResult turns true as soon as the id list is non-empty, whatever each insert
				// returned.
				bResult = true;
			}
		}
		
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	/**
	 * Updates a scene's device settings. When the gateway accepts the list, each option is written
	 * through SmartAddDis with its own dis id and the current time as modified time; DisId,
	 * DeviceId, ClusterId and DeviceCmdId must parse as integers.
	 */
	public boolean updateDisToRemoteWait(Activity activity, int scene, ArrayList<DeviceInSceneInfo> options)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		boolean bResult = false;
		
		boolean ids = gateway.placeSceneUpdateDevicesWait(activity, Integer.toString(scene), options);
		
		mLock.writeLock().lock();
		if (ids)
		{
			for (DeviceInSceneInfo device : options)
			{
				mSQL.SmartAddDis(
					Integer.valueOf(device.DisId),
					scene,
					Integer.valueOf(device.DeviceId),
					Integer.valueOf(device.ClusterId),
					Integer.valueOf(device.DeviceCmdId),
					device.Params,
					new Date().getTime());
			}
			
			bResult = true;
		}
		
		mLock.writeLock().unlock();
		
		return bResult;
	}
	
	/**
	 * Removes dis entries from a scene; on code 0 each given id is parsed and deleted locally,
	 * with the write lock released in finally even if a parse throws.
	 */
	public boolean removeDisToRemoteWait(Activity activity, int scene, ArrayList<String> options)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
          return false;
		
		int result = gateway.placeSceneRemoveDevicesWait(activity, Integer.toString(scene), options);

		if (result == 0)
		{
			mLock.writeLock().lock();
			try
			{
				for (String s : options)
				{
					mSQL.DeleteDisById(Integer.parseInt(s));
				}
			}
			finally
			{
				mLock.writeLock().unlock();
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adds home actions to a scene on the gateway only; no local row changes, and true means the
	 * gateway returned a non-empty id list.
	 */
	public boolean addNewHisToRemoteWait(Activity activity, int sceneId, ArrayList<HomeActionInSceneInfo> options)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
          return false;
		
		ArrayList<String> result = gateway.placeSceneAddHomeActionsWait(activity, Integer.toString(sceneId), options);
		
		return !(result == null || result.size() == 0);
	}
	
	/**
	 * Gateway-only update of a scene's home actions; the gateway's boolean is returned unchanged.
	 */
	public boolean updateHisToRemoteWait(Activity activity, int sceneId, ArrayList<HomeActionInSceneInfo> options)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
          return false;
		
		return gateway.placeSceneUpdateHomeActionsWait(activity, Integer.toString(sceneId), options);
	}
	
	/**
	 * Gateway-only removal of home actions from a scene; code 0 gives true.
	 */
	public boolean removeHisToRemoteWait(Activity activity, int sceneId, ArrayList<String> options)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
          return false;
		
		int result = gateway.placeSceneRemoveHomeActionsWait(activity, Integer.toString(sceneId), options);

		if (result == 0)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Renames a scene on the gateway and, on code 0, locally, keeping its place, photo and both
	 * modified times.
	 */
	public boolean updateSceneNameToRemoteWait(Activity activity,int id, String name)
	{
		SmartHomeScene one = getSceneById(id);
		if(one == null)
           return false;
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		int result =
			gateway.placeUpdateSceneWait(
				activity,
				Integer.toString(one.getPlaceId()), 
				Integer.toString(id),
				name);
		
		if (result == 0)
		{
			UpdateSceneById(Integer.toString(id), name, one.getPlaceId(), one.getPhotoId(), one.getModifiedTime(), one.getPhotoModifiedTime());
			return true;
		}
		
		return false;
	}
	
	/**
	 * Bitmap form of the scene photo update: saves and uploads the bitmap, stores the bytes under
	 * the returned id, deletes the scene's previous photo row and rewrites the scene with the new
	 * photo id. true is returned once the photo row is written, with or without a scene row.
	 */
	public boolean updateScenePhotoToRemoteWait(Activity activity, int sceneId, Bitmap bitmap)
	{
		if(bitmap == null)
           return false;
		
		boolean result = false;
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		String photo_path = saveBitmap(activity, bitmap);
		
		String serverId = gateway.uploadScenePhotoWait(activity, photo_path, sceneId);
		Log.v("onActivityResult", "Upload Photo Ok.." + serverId);
		
		if (serverId.length() > 0)
		{
			try
			{
				FileInputStream fis = new FileInputStream(photo_path);
				byte[] img = new byte[fis.available()];
				fis.read(img);
				fis.close();
				
				RemoteDatastore data = get();
				int photoID = Integer.parseInt(serverId);
				
				mLock.writeLock().lock();
				if (mSQL.getMyPhoto(photoID) != null)
				{
					mSQL.UpdatePhotoById(photoID, 0, img);
				}
				else
				{
					mSQL.InsertPhoto(photoID, 0, img);
				}
				
				SmartHomeScene one = data.getSceneById(sceneId);
				if(one != null)
				{
					int oldPhotoID = one.getPhotoId();
					mSQL.DeletePhotoById(oldPhotoID);
					
					data.UpdateSceneById(
				    		Integer.toString(one.getId()),
				    		one.getName(),
				    		one.getPlaceId(),
				    		photoID,
				    		one.getModifiedTime(),
				    		one.getPhotoModifiedTime());
				}
				
				result = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				mLock.writeLock().unlock();
			}
		}
		
		return result;	
	}
	
	
	/**
	 * Writes the bitmap as a JPEG file in the app's files directory and returns its path, or null
	 * when the bitmap is null or writing fails.
	 */
	private String saveBitmap(Activity activity, Bitmap bmp) 
	{		
		ContextWrapper cw = new ContextWrapper(activity);
		// The file sits in the files directory. Every call writes the same path, so a later save
		// replaces the earlier file.
		String filepath = cw.getFilesDir() + File.separator + "tempo.jpg";

		File F=new File(filepath);
		// Parent of the file path, used below to create missing directories before writing.
		File P=new File(F.getParent());

		if (bmp != null)
		{
			try 
			{
				if (F.getParent() != null && !P.isDirectory()) 
				{
					P.mkdirs();
				}
				
				FileOutputStream out = new FileOutputStream(filepath);
				// JPEG at quality 90; the output stream is closed once compress returns.
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();	
				return null;
			}
		} 
		else
		{
			Log.i("SAVE_BITMAP", "savePicture image parsing error");
			return null;
		}
	
		return filepath;
	}
	
	/**
	 * Looks up, under the read lock, the main switch action linked to the given sub action id.
	 */
	public SmartHomeAction getMainSwitchHomeActionWithSubHAId(int subHAId)
	{
		mLock.readLock().lock();
		SmartHomeAction action = mSQL.getMainSwitchHomeActionWithSubHAId(subHAId);
		mLock.readLock().unlock();
		
		return action;
	}
	
	/**
	 * Creates a main switch home action on the gateway, then locally. Both source and target
	 * devices must exist; the action goes out with description "MainSwitch", status "1" and a
	 * final "0", and a non-empty answer is taken as the new action id.
	 */
	public boolean addNewMainSwitchHomeActionToRemoteWait(Activity activity, int sourceDeviceId, int targetDeviceId, SmartHomeDevice.ValueParams valueParams, SmartHomeDevice.ControlParams controlParams)
	{
		SmartHomeDevice sourceDevice = getDeviceById(sourceDeviceId);
		SmartHomeDevice targetDevice = getDeviceById(targetDeviceId);
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
	
		if(sourceDevice == null || targetDevice == null)
	           return false;
		
		String sourceID = String.valueOf(sourceDeviceId);
		String sourceClusterID = valueParams.cluster_id;
		String sourceAttrID = valueParams.attribute_id;
		String triggerEvent = valueParams.trigerEvent;
		String targetID = String.valueOf(targetDeviceId);
		String targetClusterID = controlParams.cluster_id;
		String commandID = controlParams.command_id;
		String payload = controlParams.payload;
		
		String result =
			gateway.homeActionAddWait(
				activity,
				sourceID,
				sourceClusterID,
				sourceAttrID,
				triggerEvent,
				targetID,
				targetClusterID,
				commandID,
				payload,
				"MainSwitch",
				"1",
				"0");
		// The answer and the id strings from the params are parsed with Integer.parseInt, so a
		// non-numeric value throws NumberFormatException after the gateway has accepted the
		// action; the local row is stored enabled with modified time -1.
		if (result.length() > 0)
		{
			InsertAction(
				Integer.parseInt(result),
				Integer.parseInt(sourceID),
                Integer.parseInt(sourceClusterID),
                Integer.parseInt(sourceAttrID),
                triggerEvent,
				Integer.parseInt(targetID),
				Integer.parseInt(targetClusterID),
				Integer.parseInt(commandID),
				payload,
				1,
       			"MainSwitch",
       			-1);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Updates a main switch home action. The gateway's return value is not read; the local row is
	 * rewritten and true returned whenever both devices exist and a gateway proxy is present. The
	 * local modified time is set to 0.
	 */
	public boolean updateMainSwitchHomeActionToRemoteWait(Activity activity, int actionId, int sourceDeviceId, int targetDeviceId, SmartHomeDevice.ValueParams valueParams, SmartHomeDevice.ControlParams controlParams, boolean enable)
	{
		SmartHomeDevice sourceDevice = getDeviceById(sourceDeviceId);
		SmartHomeDevice targetDevice = getDeviceById(targetDeviceId);
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
            return false;
		
		if(sourceDevice == null || targetDevice == null)
			return false;
		
		String sourceID = String.valueOf(sourceDeviceId);
		String sourceClusterID = valueParams.cluster_id;
		String sourceAttrID = valueParams.attribute_id;
		String triggerEvent = valueParams.trigerEvent;
		String targetID = String.valueOf(targetDeviceId);
		String targetClusterID = controlParams.cluster_id;
		String commandID = controlParams.command_id;
		String payload = controlParams.payload;
		String status = enable?"1":"0";
		
		// Status "1" or "0" follows the enable flag; the same value goes to the local row as 1 or
		// 0.
		gateway.homeActionUpdateInfoWait(
			activity,
			Integer.toString(actionId),
			sourceID,
			sourceClusterID,
			sourceAttrID,
			triggerEvent,
			targetID,
			targetClusterID,
			commandID,
			payload,
			"MainSwitch",
			status,
			"0");
		
		// Written regardless of the gateway outcome above, so the local row reflects the requested
		// state.
		UpdateActionById(
			actionId,
			Integer.parseInt(sourceID),
            Integer.parseInt(sourceClusterID),
            Integer.parseInt(sourceAttrID),
            triggerEvent,
			Integer.parseInt(targetID),
			Integer.parseInt(targetClusterID),
			Integer.parseInt(commandID),
			payload,
			enable?1:0,
   			"MainSwitch",
   			0);
		
		return true;
	}
	
	/**
	 * Same as the main switch creation but with description "Description"; the local row is stored
	 * enabled with modified time -1.
	 */
	public boolean addNewHomeActionToRemoteWait(Activity activity, int sourceDeviceId, int targetDeviceId, SmartHomeDevice.ValueParams valueParams, SmartHomeDevice.ControlParams controlParams)
	{
		SmartHomeDevice sourceDevice = getDeviceById(sourceDeviceId);
		SmartHomeDevice targetDevice = getDeviceById(targetDeviceId);
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
            return false;
		
		if(sourceDevice == null || targetDevice == null)
			return false;
		
		String sourceID = String.valueOf(sourceDeviceId);
		String sourceClusterID = valueParams.cluster_id;
		String sourceAttrID = valueParams.attribute_id;
		String triggerEvent = valueParams.trigerEvent;
		String targetID = String.valueOf(targetDeviceId);
		String targetClusterID = controlParams.cluster_id;
		String commandID = controlParams.command_id;
		String payload = controlParams.payload;
		
		String result =
		    gateway.homeActionAddWait(
			    activity,
			    sourceID, 
			    sourceClusterID, 
			    sourceAttrID, 
			    triggerEvent,
			    targetID, 
			    targetClusterID, 
			    commandID,
			    payload,
			    "Description",
			    "1",
			    "0");
		
		if (result.length() > 0)
		{
			InsertAction(
				Integer.parseInt(result),
				Integer.parseInt(sourceID),
                Integer.parseInt(sourceClusterID),
                Integer.parseInt(sourceAttrID),
                triggerEvent,
				Integer.parseInt(targetID),
				Integer.parseInt(targetClusterID),
				Integer.parseInt(commandID),
				payload,
				1,
   				"Description",
   				-1);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same as the main switch update but with description "Description"; the gateway's return
	 * value is not read and true is returned once both devices exist.
	 */
	public boolean updateHomeActionToRemoteWait(Activity activity, int actionId, int sourceDeviceId, int targetDeviceId, SmartHomeDevice.ValueParams valueParams, SmartHomeDevice.ControlParams controlParams, boolean enable)
	{
		SmartHomeDevice sourceDevice = getDeviceById(sourceDeviceId);
		SmartHomeDevice targetDevice = getDeviceById(targetDeviceId);
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		if(sourceDevice == null || targetDevice == null)
			return false;
		
		String sourceID = String.valueOf(sourceDeviceId);
		String sourceClusterID = valueParams.cluster_id;
		String sourceAttrID = valueParams.attribute_id;
		String triggerEvent = valueParams.trigerEvent;
		String targetID = String.valueOf(targetDeviceId);
		String targetClusterID = controlParams.cluster_id;
		String commandID = controlParams.command_id;
		String payload = controlParams.payload;
		String status = enable?"1":"0";
		
		gateway.homeActionUpdateInfoWait(
			activity,
			Integer.toString(actionId),
			sourceID,
			sourceClusterID,
			sourceAttrID,
			triggerEvent,
			targetID,
			targetClusterID,
			commandID,
			payload,
			"Description",
			status,
			"0");
		
		UpdateActionById(
			actionId,
			Integer.parseInt(sourceID),
            Integer.parseInt(sourceClusterID),
            Integer.parseInt(sourceAttrID),
            triggerEvent,
			Integer.parseInt(targetID),
			Integer.parseInt(targetClusterID),
			Integer.parseInt(commandID),
			payload,
			enable?1:0,
   			"Description",
   			0);
		
		return true;
	}
	
	/**
	 * Sends a batch of home action changes to the gateway; on code 0 each action whose source and
	 * target devices are both known is rewritten locally with description "Description" and
	 * modified time 0.
	 */
	public boolean updateHomeActionsBySceneTrigger(Activity activity, ArrayList<SmartHomeAction> homeActions)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		boolean result = false;
		
		int code = gateway.homeActionsUpdateBySceneInfoWait(activity, homeActions);
		if(code == 0)
			result = true;
		
		if (result)
		{
			for (SmartHomeAction action : homeActions)
			{
				// Actions missing either device are skipped locally but were still part of the
				// gateway batch.
				SmartHomeDevice sourceDevice = action.getSource();
				SmartHomeDevice targetDevice = action.getTarget();
				
				if (sourceDevice == null || targetDevice == null)
				{
					continue;
				}
				
				String sourceID = String.valueOf(action.getSourceDeviceId());
				SmartHomeDevice.ValueParams valueParams = action.getValueParams();
				SmartHomeDevice.ControlParams controlParams = action.getControlParams();
				String sourceClusterID = valueParams.cluster_id;
				String sourceAttrID = valueParams.attribute_id;
				String triggerEvent = valueParams.trigerEvent;
				String targetID = String.valueOf(action.getTargetDeviceId());
				String targetClusterID = controlParams.cluster_id;
				String commandID = controlParams.command_id;
				String payload = controlParams.payload;
				int enable = action.getEnabled()?1:0;
				
				// Each local row is rebuilt from the action's own value and control params, with
				// enable derived from getEnabled.
				UpdateActionById(
					action.getId(),
					Integer.parseInt(sourceID),
                    Integer.parseInt(sourceClusterID),
                    Integer.parseInt(sourceAttrID),
                    triggerEvent,
					Integer.parseInt(targetID),
					Integer.parseInt(targetClusterID),
					Integer.parseInt(commandID),
					payload,
					enable,
   	       			"Description",
   	       			0);
			}
		}
		
		return result;
	}
	
	
	/**
	 * Looks the action up first and uses its stored id for both the gateway removal and the local
	 * delete, which runs only on code 0.
	 */
	public boolean removeHomeActionToRemoteWait(Activity activity, int homeActionId)
	{
		SmartHomeAction one = getHomeActionById(homeActionId);
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
        int result = gateway.homeActionRemoveWait(activity, Integer.toString(one.getId()));
		
		if (result == 0)
		{
			return DeleteActionById(one.getId());
		}
		
		return false;
	}
	
	/**
	 * Uploads the user photo at filePath; a null photo id or a missing member row gives false. The
	 * bytes are stored under the returned id, and the member row is then pointed at it.
	 */
	public boolean updateAccountPhotoToRemoteWait(Activity activity, String filePath)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
            return false;
		
		String photoId = gateway.uploadUserPhotoWait(activity, filePath);
		// Only null is treated as an upload failure here; the id is later parsed with
		// Integer.parseInt.
		if (photoId == null)
		{
			return false;
		}
		
		RemoteDatastore data = get();
		SmartHomeMember one = data.getMemberInfo(AccountManager.getInstance().getId());
		if(one == null)
			return false;
		
		// Save the uploaded photo to the local database
		FileInputStream fis;
		try 
		{
			// The write lock is taken before the file is read, and the finally releases it on
			// every path out of the try, including the early return on IOException.
			mLock.writeLock().lock();
			fis = new FileInputStream(filePath);
			byte[] img = new byte[fis.available()];
			fis.read(img);
			fis.close();
			
			
			int photoID = Integer.parseInt(photoId);
			
			if (mSQL.getMyPhoto(photoID) != null)
			{
				mSQL.UpdatePhotoById(photoID, 0, img);
			}
			else
			{
				mSQL.InsertPhoto(photoID, 0, img);
			}
	        
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
        }
		finally
		{
			mLock.writeLock().unlock();
		}

		// Runs after the lock is released; UpdateMemberById takes the write lock again. The
		// member's added time is passed as the modified time.
		UpdateMemberById(
				one.getName(),
				AccountManager.getInstance().getId(),
				Integer.valueOf(photoId),
				one.getAddedTime());
        
		return true;
	}
	
	/**
	 * Bitmap form of the account photo update: saves the bitmap, uploads it and, on a non-null id,
	 * stores the bytes and points the member row at the new photo.
	 */
	public boolean updateAccountPhotoToRemoteWait(Activity activity, Bitmap bitmap)
	{
		if(bitmap == null)
            return false;
		
		String photo_path = saveBitmap(activity, bitmap);
		
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
            return false;
		
		String photoId = gateway.uploadUserPhotoWait(activity, photo_path);
		if (photoId != null)
		{
			RemoteDatastore data = get();
			SmartHomeMember one = data.getMemberInfo(AccountManager.getInstance().getId());
			if(one == null)
				return false;
			
			// Save the uploaded photo to the local database
			FileInputStream fis;
			try 
			{
				fis = new FileInputStream(photo_path);
				byte[] img = new byte[fis.available()];
				fis.read(img);
				fis.close();
				
				
				int photoID = Integer.parseInt(photoId);
				
				// Taken after the file read, so only the photo row write happens under the lock
				// here.
				mLock.writeLock().lock();
				if (mSQL.getMyPhoto(photoID) != null)
				{
					mSQL.UpdatePhotoById(photoID, 0, img);
				}
				else
				{
					mSQL.InsertPhoto(photoID, 0, img);
				}
		        
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
	        }
			finally
			{
				mLock.writeLock().unlock();
			}

			UpdateMemberById(
					one.getName(),
					AccountManager.getInstance().getId(),
					Integer.valueOf(photoId),
					one.getAddedTime());
	        
			return true;
		}
		
		return false;
	}
	
	/**
	 * Renames the current account on the gateway and, on code 0, locally if a member row exists;
	 * true is returned on code 0 even without a local row.
	 */
	public boolean updateAccountNameToRemote(Activity activity, String name)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		int result = gateway.userUpdateInfoWait(
			activity,
			AccountManager.getInstance().getId(),
			name);
		
		if(result == 0)
		{
			RemoteDatastore data = get();
			SmartHomeMember one = data.getMemberInfo(AccountManager.getInstance().getId());
			if(one != null)
			{
				data.UpdateMemberById(
						name,
						AccountManager.getInstance().getId(),
						one.getPhotoId(),
						one.getAddedTime());
			}
			return true;
		}
		    
		return false;
	}
	
	/**
	 * Clears the account photo: the gateway gets the account id in both the user and name
	 * positions with photo "0", and on code 0 the local row gets the account id as its name and
	 * photo id 0.
	 */
	public boolean removeAccountPhotoToRemote(Activity activity)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return false;
		
		int result =
			gateway.userUpdateInfoWait(
				activity,
				AccountManager.getInstance().getId(),
				AccountManager.getInstance().getId(),
				"0");
		
	    if (result == 0)
	    {
	    	RemoteDatastore data = get();
			SmartHomeMember one = data.getMemberInfo(AccountManager.getInstance().getId());
			if(one != null)
			{
		    	data.UpdateMemberById(
		    			AccountManager.getInstance().getId(),
		    			AccountManager.getInstance().getId(),
		    			0,
		    			one.getAddedTime());
			}
	    	
	    	return true;
	    }
	    
	    return false;
	}
	
	/**
	 * Deletes the dis rows and then each scene of a place, under one write lock after the scene
	 * list is read under the read lock.
	 */
	private boolean deleteSceneByPlaceId(int placeId)
	{
		mLock.readLock().lock();
		ArrayList<SmartHomeScene> scenes = mSQL.getScenesByPlaceId(placeId);
		mLock.readLock().unlock();
		
		boolean result = true;
		mLock.writeLock().lock();
		for(SmartHomeScene scene : scenes)
		{
			// &= keeps going after a failure but remembers it. Example: results true, false, true
			// leave result false.
			result &= mSQL.DeleteDisBySceneId(scene.getId());
			result &= mSQL.DeleteSceneById(scene.getId());
		}	
		
		mLock.writeLock().unlock();
	
		return result;
	}
	
	/**
	 * Finds a device's node through its first endpoint's eui64 and returns the first node with
	 * that eui64, or null when either list is empty.
	 */
	private SmartHomeNode getNodeByDeviceId(int deviceId)
	{
		ArrayList<SmartHomeEndpoint> endpoints = getEndpointByDeviceId(deviceId);
		if(endpoints.size() == 0)
			return null;
		
		ArrayList<SmartHomeNode> nodes = getNodeByEUI64(endpoints.get(0).getEUI64());
		if(nodes.size() == 0)
			return null;
		
		return nodes.get(0);
	}
	
	/**
	 * The node id is an int, so the literal built here holds only digits and an optional sign.
	 */
	private boolean deleteNodeById(int nodeId)
	{
		mLock.writeLock().lock();
		boolean result = mSQL.execSQL("delete from Node where node_id = '" + nodeId + "'");
		mLock.writeLock().unlock();
		
		return result;
	}
	
	/**
	 * Deletes the endpoint, attribute and cluster rows of one eui64 under one write lock; all
	 * three statements run, and the result is false if any fails. String.valueOf turns a null
	 * eui64 into the text "null".
	 */
	private boolean deleteEndpointByEUI64(String eui64)
	{
		mLock.writeLock().lock();
		
		// Escape quotes so the value cannot break out of the SQL literal
		String escaped = String.valueOf(eui64).replace("'", "''");
		
		boolean result = true;
		result &= mSQL.execSQL("delete from Endpoint where eui64 = '" + escaped + "'");
		result &= mSQL.execSQL("delete from Attrbute where eui64 = '" + escaped + "'");
		result &= mSQL.execSQL("delete from Cluster where eui64 = '" + escaped + "'");
		
		mLock.writeLock().unlock();
		return result;
	}
	
	/**
	 * Two statements remove actions where the device is the source and where it is the target; the
	 * result is false if either fails.
	 */
	private boolean deleteHomeActionByDeviceId(int deviceId)
	{
		mLock.writeLock().lock();
		
		boolean result = true;
		result &= mSQL.execSQL("delete from HomeAction" +
				" where sourceDeviceId = '" + deviceId + "'");
		result &= mSQL.execSQL("delete from HomeAction" +
				" where targetDeviceId = '" + deviceId + "'");
		mLock.writeLock().unlock();
		
		return result;
	}
	
	/**
	 * Deletes every dis row that refers to the device, across all scenes.
	 */
	private boolean deleteDisByDeviceId(int deviceId)
	{
		mLock.writeLock().lock();
		boolean result = mSQL.execSQL("delete from Dis" +
				" where device_id = '" + deviceId + "'");
		mLock.writeLock().unlock();
		
		return result;
	}
	
	/**
	 * Re-syncs the whole photo table without the status or lock handling of compareInsertPhotos:
	 * stale local rows are deleted and stale remote photos downloaded. It takes no lock of its
	 * own; compareInsertMembers calls it while holding the write lock.
	 */
	private void justSyncPhoto(Activity activity)
	{
		ArrayList<SmartHomePhoto> photos = mSQL.getPhotoTable();
		
		GatewayProxy gateway = GatewayProxy.getInstance();
		ArrayList<SmartHomePhoto> remotePhotos = gateway.getAllPhotoInfoWait(activity);
		if(remotePhotos == null)
		{
			return;
		}
		
		// Same deletion rule as compareInsertPhotos: rows whose photo the remote list does not
		// contain are removed by id.
		for (SmartHomePhoto photo: photos)
		{
			if(remotePhotos.contains(photo) == false)
			{
				mSQL.execSQL("delete from photo" +
						" where id = '" +photo.getId() + "'");
			}
		}
		
		// Start to compare
		for(SmartHomePhoto photo :remotePhotos)
		{
			if (mSQL.isUpdatePhoto(photo.getId(), String.valueOf(photo.getModifiedTime())))
			{
				downloadPhotoAndInsertDbWait(activity, photo.getId(), photo.getModifiedTime());
			}
		}
	}
	
	
	/////////////////////////////////Input and Log UpdateInfo//////////////////////////////////
	
	public String getGatewayDeviceId()
	{
		// The configurate table holds property-value pairs. These accessors go straight to
		// SmartHomeDatabaseManager, opening and closing it around each call, and do not use mLock.
		// A missing property gives an empty string.
		SmartHomeDatabaseManager.getInstance().openDatabase();
	
		String InfoResult = "";
		
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select value from configurate where property = ?", new String[]{"device_id"});
		if(cursor != null && cursor.moveToNext())
		{
			InfoResult = cursor.getString(0);
		}
		if(cursor != null)
			cursor.close();
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		return InfoResult;
	}

	/**
	 * insertWithOnConflict with CONFLICT_REPLACE replaces any row that conflicts on a unique key,
	 * so setting the property again overwrites the stored value.
	 */
	public void setGatewayDeviceId(String gatewayDeviceId)
	{
		SmartHomeDatabaseManager.getInstance().openDatabase();
		
		ContentValues values = new ContentValues();
		values.put("property", "device_id");
		values.put("value", gatewayDeviceId);

		SmartHomeDatabaseManager.getInstance().insertWithOnConflict("configurate", null, values, SQLiteDatabase.CONFLICT_REPLACE);

		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
	}
	/**
	 * Reads the gateway_id property; an empty string comes back when it was never set.
	 */
	public String getGatewayId(){
		SmartHomeDatabaseManager.getInstance().openDatabase();
		
		String InfoResult = "";
		
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select value from configurate where property = ?", new String[]{"gateway_id"});
		if(cursor != null && cursor.moveToNext())
		{
			InfoResult = cursor.getString(0);
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		return InfoResult;
	}
	/**
	 * Stores the gateway_id property with the same replace-on-conflict insert.
	 */
	public void setGatewayId(String gatewayId){
		SmartHomeDatabaseManager.getInstance().openDatabase();
		
		ContentValues values = new ContentValues();
		values.put("property", "gateway_id");
		values.put("value", gatewayId);

		SmartHomeDatabaseManager.getInstance().insertWithOnConflict("configurate", null, values, SQLiteDatabase.CONFLICT_REPLACE);

		SmartHomeDatabaseManager.getInstance().closeDatabase();
	}
	/**
	 * Reads the gateway_login property; an empty string comes back when it was never set.
	 */
	public String getGatewayLoginInfo()
	{
		SmartHomeDatabaseManager.getInstance().openDatabase();
	
		String InfoResult = "";
		
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select value from configurate where property = ?", new String[]{"gateway_login"});
		if(cursor != null && cursor.moveToNext())
		{
			InfoResult = cursor.getString(0);
			cursor.close();
		}
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		return InfoResult;
	}

	/**
	 * Stores the gateway_login property with the same replace-on-conflict insert.
	 */
	public void setGatewayLoginInfo(String gatewayLoginInfo)
	{
		SmartHomeDatabaseManager.getInstance().openDatabase();
		
		ContentValues values = new ContentValues();
		values.put("property", "gateway_login");
		values.put("value", gatewayLoginInfo);

		SmartHomeDatabaseManager.getInstance().insertWithOnConflict("configurate", null, values, SQLiteDatabase.CONFLICT_REPLACE);

		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
	}

	/**
	 * Reads gateway_cusid, gateway_userTicket and gateway_deviceTicket in that order, stopping at
	 * the first one missing. Only a full set of three is returned. Example: with cusid and
	 * userTicket present but no deviceTicket the list reaches size 2 and null is returned.
	 */
	public ArrayList<String> getGatewayRelayInfo()
	{	
		SmartHomeDatabaseManager.getInstance().openDatabase();
	
		ArrayList<String> InfoResult = new ArrayList<String>();
		
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select value from configurate where property = ?", new String[]{"gateway_cusid"});
		if(cursor != null && cursor.moveToNext())
		{
			InfoResult.add(cursor.getString(0));
		}
		
		// The next query runs only if the previous property was found, so a list of size 1 means
		// exactly the first property exists.
		if(InfoResult.size() == 1)
		{
			if(cursor != null)
				cursor.close();
			cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select value from configurate where property = ?", new String[]{"gateway_userTicket"});
			if(cursor != null && cursor.moveToNext())
			{
				InfoResult.add(cursor.getString(0));
			}
		}
		
		if(InfoResult.size() == 2)
		{
			if(cursor != null)
				cursor.close();
			cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select value from configurate where property = ?", new String[]{"gateway_deviceTicket"});
			if(cursor != null && cursor.moveToNext())
			{
				InfoResult.add(cursor.getString(0));
			}
		}
		
		if(cursor != null)
			cursor.close();
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		// Any partial read collapses to null, so callers get either all three values in order or
		// none.
		if(InfoResult.size() != 3)
			return null;
		else
			return InfoResult;
	}

	/**
	 * Stores the three relay values from indexes 0, 1 and 2 of the list, which must therefore hold
	 * at least three entries.
	 */
	public void setGatewayRelayInfo(ArrayList<String> gatewayInfoResult)
	{
		SmartHomeDatabaseManager.getInstance().openDatabase();
		
		ContentValues values = new ContentValues();
		values.put("property", "gateway_cusid");
		values.put("value", gatewayInfoResult.get(0));

		SmartHomeDatabaseManager.getInstance().insertWithOnConflict("configurate", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		
		// put replaces the existing keys of the same ContentValues, so the object is reused for
		// each of the three inserts.
		values.put("property", "gateway_userTicket");
		values.put("value", gatewayInfoResult.get(1));

		SmartHomeDatabaseManager.getInstance().insertWithOnConflict("configurate", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		
		values.put("property", "gateway_deviceTicket");
		values.put("value", gatewayInfoResult.get(2));

		SmartHomeDatabaseManager.getInstance().insertWithOnConflict("configurate", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
	}	
	
	/**
	 * Fetches the gateway's setting info, merges it into the local gateway row or builds a new
	 * one, saves it and returns it. null comes back only for a missing proxy or setting info; the
	 * save result is not part of the return.
	 */
	public SmartHomeGatewayInfo getGatewayInfoToRemote(Activity activity)
	{
		GatewayProxy gateway = getGatewayProxy();
		if(gateway == null)
           return null;
		
		BoxInfo remote = gateway.getSettingInfoWait(activity,
				AccountManager.getInstance().getId());
		if(remote == null)
          return null;
		
		String strAccountId = AccountManager.getInstance().getId();
		SmartHomeGatewayInfo info = getGatewayInfoLocal(activity, gateway.getGatewayId());
		if(info == null)
		{
			info  = new SmartHomeGatewayInfo(
					gateway.getGatewayId(), 
					remote.BoxDisplayName,
					remote.UUID,
					remote.LedBlueStatus,  
					remote.BoxBuildNumber, 
					remote.BoxSerialNumber, 
					"", 
					remote.NeedPwd, 
					remote.MiracastEnable);
		}
		else
		{
			info.setId(gateway.getGatewayId());
			info.setName(remote.BoxDisplayName);
			info.setLedBlueStatus(remote.LedBlueStatus);
			info.setBuilderNumber(remote.BoxBuildNumber);
			info.setSerialNumber(remote.BoxSerialNumber);
			info.setMiracastEnable(remote.MiracastEnable);
		}
		 
		if(info != null)
		{
			info.setSecurityStatus(remote.NeedPwd == 1 ? true:false);
		}
		 
		insertGatewayInfoByIdAndReplace(activity, info);
		
		return info;
	}
	
	/**
	 * Reads the gateway row with the given id under the read lock; when found, numberOfDevices is
	 * filled with the count from getAllDevices, which takes its own read lock after this one is
	 * released.
	 */
	public SmartHomeGatewayInfo getGatewayInfoLocal(Activity activity, String id)
	{
		SmartHomeGatewayInfo info = null;
		
		mLock.readLock().lock();
		ArrayList<SmartHomeGatewayInfo> gateways = mSQL.getGatewayInfoBySql(
				"select * from Gateway where gateway_id = ?",
				new String[]{id});
		mLock.readLock().unlock();
		
		if (gateways != null && gateways.isEmpty() == false)
		{
			info = gateways.get(0);
			// Counts only the devices getAllDevices returns; virtual devices are not included.
			info.numberOfDevices = get().getAllDevices().size();
		}
		
		return info;
	}
	
	/**
	 * Reads only the stored gateway name, without the device count and without taking mLock.
	 */
	public String getGatewayNameLocal(Activity activity, String id)
	{
		String nameString = null;
		
		ArrayList<SmartHomeGatewayInfo> gateways = mSQL.getGatewayInfoBySql(
				"select * from Gateway where gateway_id = ?",
				new String[]{id});
		
		if (gateways != null && gateways.isEmpty() == false)
		{
			nameString = gateways.get(0).getGatewayName();
		}
		
		return nameString;
	}
	
	/**
	 * Inserts the gateway row when none exists for its id, else updates it. The insert passes a
	 * fixed 5 in the position after the security flag.
	 */
	public boolean insertGatewayInfoByIdAndReplace(Activity activity, SmartHomeGatewayInfo info)
	{
		long returnCnt = 0;
		if(getGatewayInfoLocal(activity, info.getGatewayId()) == null)
			returnCnt = mSQL.insertGatewayInfoWithConfig(info.getGatewayId(), info.getGatewayName(),info.getUuid(),
					info.getLedStatus(),  info.getBuilderNumber(), 
					info.getSmartHomeKey(), info.getSerialNumber(), 
					info.getSecurityStatus()==true?1:0, 
					5, info.getMiracastEnable());
				
		else
			returnCnt = mSQL.updateGatewayInfo(info.getGatewayId(), info.getGatewayName() ,info.getUuid(),
				info.getLedStatus(),  info.getBuilderNumber(), 
				info.getSmartHomeKey(), info.getSerialNumber(), 
				info.getSecurityStatus()==true?1:0, info.getMiracastEnable());
			
		
		// Both helper calls report -1 for failure; any other count counts as success.
		return (returnCnt != -1);
		
	}
	
	/***History begin
	 * 
	 */
	
	public long getLastHistoryUpdateDate()
	{
		// Newest history date, or 0 when no row comes back.
		long lDateTime = 0;
		SmartHomeDatabaseManager.getInstance().openDatabase();
		
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select max(date) from history", null);
		if(cursor != null && cursor.moveToNext())
		{
			lDateTime = cursor.getLong(0);
			cursor.close();
		}
		
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		return lDateTime;
	}
	
	/**
	 * Oldest history date, or 0 when no row comes back.
	 */
	public long getEarliestHistoryUpdateDate()
	{
		long lDateTime = 0;
		SmartHomeDatabaseManager.getInstance().openDatabase();
		
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select min(date) from history", null);
		if(cursor != null && cursor.moveToNext())
		{
			lDateTime = cursor.getLong(0);
			cursor.close();
		}
		
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		return lDateTime;
	}
	
	/**
	 * Inserts one history row; a row conflicting on a unique key is replaced. true unless the
	 * insert reports -1.
	 */
	public boolean insertHistory(long dateTime, String userId, String attributeId, String data){
		
		ContentValues values = new ContentValues();
		values.put("date", dateTime);
		values.put("user_id", userId);
		values.put("attribute", attributeId);
		values.put("record", data);
		
		SmartHomeDatabaseManager.getInstance().openDatabase();
		Long returnCount = SmartHomeDatabaseManager.getInstance().insertWithOnConflict("history", null, values,  SQLiteDatabase.CONFLICT_REPLACE);
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		return (returnCount != -1);
	}
	
	/**
	 * Parses a JSON object with an "entries" array and inserts each entry's StartTime, USER_ID,
	 * AttributeID and Data as a history row inside one transaction under the write lock. An empty
	 * input, a missing array or zero entries return before any lock or transaction is taken.
	 */
	public void bulkInsertHistory(String result)
	{	
		if(TextUtils.isEmpty(result))
			return;
		
		// Lets the finally block end the transaction and release the lock only when they were
		// actually started.
		boolean bTransactionStarted = false;
		try
		{
			JSONObject root_obj = new JSONObject(result);
			if(root_obj == null)
				return;
			
			JSONArray entries = root_obj.getJSONArray("entries");	
			if(entries == null)
				return;
			
			int length = entries.length();
		
			if(length == 0)
				return;
			
			long date = 0;
			String attr = null;
			String userId;
			JSONObject jobject;
			
			mLock.writeLock().lock();
			SmartHomeDatabaseManager.getInstance().openDatabase();
			// Non-exclusive transaction on the writable database, held with mLock's write lock for
			// the whole loop.
			SmartHomeDatabaseManager.getInstance().getWritableDatabase().beginTransactionNonExclusive();
			bTransactionStarted = true;

			final String INSERT_HISTORY_COLUMN = "date, user_id, attribute, record";
			final String INSERT_HISTORY_VALUE = " ?, ?, ?, ? ";
			final String QUERY_FOR_INSERT_HISTORY = "INSERT OR REPLACE INTO HISTORY ("+ INSERT_HISTORY_COLUMN + ") VALUES ( " + INSERT_HISTORY_VALUE + " )";
			// Compiled once and reused for every entry; clearBindings resets it at the top of each
			// iteration.
			final SQLiteStatement Statement = SmartHomeDatabaseManager.getInstance().getWritableDatabase().compileStatement(QUERY_FOR_INSERT_HISTORY);
			// Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone, since none is set on
			// the format.
			SimpleDateFormat ZbSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			for(int i = 0 ; i < length ; i++)
			{
				// clearBindings leaves every parameter NULL, so a field missing from an entry is
				// inserted as NULL, except the user id, which is bound to an empty string.
				Statement.clearBindings();
				
				jobject = entries.getJSONObject(i);
				if(!jobject.isNull("StartTime"))
				{
					date = ZbSdf.parse(jobject.getString("StartTime")).getTime();
					Statement.bindLong(1, date);
				}
				if(!jobject.isNull("USER_ID"))
				{
					userId = jobject.getString("USER_ID");
					Statement.bindString(2, userId);
				}
				else
					Statement.bindString(2, "");
				if(!jobject.isNull("AttributeID"))
				{
					attr = jobject.getString("AttributeID");
					Statement.bindString(3, attr);
				}
				
				if(!jobject.isNull("Data"))
				{
					attr = jobject.getString("Data");
					Statement.bindString(4, attr);
				}

				// Skip entries whose date is already stored
				Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select date from history where date  = ?", new String[]{Long.toString(date)});
				// An entry is inserted only when no history row already has the same date, so two
				// entries with one timestamp keep only the first.
				if(cursor.getCount() <= 0)
					Statement.execute();
				cursor.close();
			}
			// Returning inside the try still runs the finally block, which commits the transaction
			// and releases the lock.
			return;
		}catch(JSONException e)
		{
			e.printStackTrace();
		} catch (ParseException e)
		{
			e.printStackTrace();
		}finally
		{
			if(bTransactionStarted)
			{
				// The transaction is marked successful even after a JSON or parse exception, so
				// entries inserted before the failing one are committed.
				SmartHomeDatabaseManager.getInstance().getWritableDatabase().setTransactionSuccessful();
				SmartHomeDatabaseManager.getInstance().getWritableDatabase().endTransaction();
				SmartHomeDatabaseManager.getInstance().closeDatabase();
				mLock.writeLock().unlock();
			}
		}
		
		return;
	}
	
	/**
	 * Returns the history rows with dates in the inclusive range, newest first, built from columns
	 * 0, 2 and 3. The result is null only when the query gives no cursor.
	 */
	public ArrayList<SmartHomeHistory> getHistory(long minDate, long maxDate, String attributeId)
	{
		SmartHomeDatabaseManager.getInstance().openDatabase();
		
		ArrayList<SmartHomeHistory> historyArray = null;
		
		// Both bounds are longs written into the SQL text as digits; BETWEEN includes rows equal
		// to either bound.
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from history where date between " + minDate + " and " + maxDate + " order by date desc", null);
		if(cursor != null)
		{
			historyArray = new ArrayList<SmartHomeHistory>(cursor.getCount());
			
			while(cursor.moveToNext())
			{
				// Column 1 of the row is not read into the history object.
				SmartHomeHistory history = new SmartHomeHistory(cursor.getLong(0), cursor.getString(2), cursor.getString(3));
				
				if(history != null)
					historyArray.add(history);
			}	
			cursor.close();
		}
		
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		return historyArray;
	}
	
	/**
	 * Returns a cursor over warningsensortrigger history rows in the date range, newest first,
	 * already moved to its first row. The caller owns the cursor and closes it.
	 */
	public Cursor getHistoryCursor(long minDate, long maxDate)
	{
		SmartHomeDatabaseManager.getInstance().openDatabase();
		
		// The attribute is bound as a parameter while the two dates are written into the SQL text.
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select * from history where attribute = ? and date between " + minDate + " and " + maxDate + " order by date desc", new String[] {"warningsensortrigger"});
		
		if(cursor != null)
			cursor.moveToFirst();
		
		// The database manager is closed before the cursor is handed back to the caller.
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		return cursor;
	}
	
	/***History end*/
	
	/***Update Device Info begin*/
	
	public void setDeviceFiredTime(int intTargetDeviceID, boolean isUpdate){
		// Sets the device's firedTime to the current time in milliseconds when isUpdate is true,
		// otherwise to 0, without taking mLock.
		SmartHomeDatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		if(isUpdate)
			values.put("firedTime", System.currentTimeMillis());
		else
			values.put("firedTime", 0);
		
		SmartHomeDatabaseManager.getInstance().update("device", values, "id = " + intTargetDeviceID, null);
		
		SmartHomeDatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Stores the device's firedValue directly, without taking mLock.
	 */
	public void setDeviceFiredValue(int intTargetDeviceID, int value){
		SmartHomeDatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("firedValue", value);

		SmartHomeDatabaseManager.getInstance().update("device", values, "id = " + intTargetDeviceID, null);
		
		SmartHomeDatabaseManager.getInstance().closeDatabase();
	}
	
	/***Update Device Info end*/
	
	/***Statistic begin*/
	
	public boolean insertStatistic(String schemaName, String endDeviceMAC, String clusterID, String attributeID, String startTime, String endTime, String resultEntries){
		
		// Stores one statistic result keyed by schema, device MAC, cluster, attribute and time
		// range; a row conflicting on a unique key is replaced.
		ContentValues values = new ContentValues();
		values.put("schemaName", schemaName);
		values.put("endDeviceMAC", endDeviceMAC);
		values.put("clusterID", clusterID);
		values.put("attributeID", attributeID);
		values.put("startTime", startTime);
		values.put("endTime", endTime);
		values.put("resultEntries", resultEntries);

		
		SmartHomeDatabaseManager.getInstance().openDatabase();
		Long returnCount = SmartHomeDatabaseManager.getInstance().insertWithOnConflict("statistic", null, values,  SQLiteDatabase.CONFLICT_REPLACE);
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		
		return (returnCount != -1);
	}
	
	/**
	 * Returns the stored result for the exact key; with several matching rows the last one read
	 * wins, and with none an empty string is returned.
	 */
	public String getStatistic(String schemaName, String endDeviceMAC, String clusterID, String attributeID, String startTime, String endTime){
		String resultEntries = "";
		
		SmartHomeDatabaseManager.getInstance().openDatabase();
		
		// All six key fields are bound as parameters and must match exactly.
		Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select resultEntries from statistic where schemaName = ? and endDeviceMAC = ? and clusterID = ? and attributeID = ? and startTime = ? and endTime = ?", new String[]{schemaName,endDeviceMAC, clusterID, attributeID, startTime, endTime});
		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				resultEntries = cursor.getString(0);
			}
			cursor.close();
		}
		
		SmartHomeDatabaseManager.getInstance().closeDatabase();
		return resultEntries;
	}
	/***Statistic end*/
	
	public boolean getIsFotaUpdating() 
	{
		// Reads the flag set through setIsFotaUpdating; nothing in this class sets it otherwise.
		return mIsFotaUpdating;
	}

	/**
	 * The parameter shares the field's name, so this.mIsFotaUpdating is needed to write the field.
	 */
	public void setIsFotaUpdating(boolean mIsFotaUpdating) 
	{
		this.mIsFotaUpdating = mIsFotaUpdating;
	}
}
