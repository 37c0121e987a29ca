/*
 * Loads a gateway's history records for a time range: a background task first queries the remote
 * time-series service for records whose StartTime falls in the range and bulk-inserts the response
 * into the local datastore, then reads that range back from the local store. Callers must call an
 * Init method with a responder before the matching Execute method, because Execute uses the task
 * that Init stored. The list path returns plain items sorted newest first, while the cursor path
 * keeps cursor order and puts a tag item before each new date string. Both tasks hold the proxy
 * weakly and hand it the activity they run with.
 */
package com.teltario.zhenaudi.history;

import android.app.Activity;
import android.database.Cursor;

import com.teltario.zhenaudi.FilterCursorWrapper;
import com.teltario.zhenaudi.HistoryParser;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.TsdServerEnv;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.GatewayAccessTask;
import com.brireria.entity.KeyCondition;
import com.brireria.entity.QueryRequest;
import com.brireria.entity.ServiceBean;
import com.brireria.tsdbase.ACSException;
import com.brireria.tsdbase.TsdbaseManager;
import com.brireria.tsdbase.TsdbaseResponse;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class HistoryProxy {
    private RequestHistoryListTask mRequestHistoryListTask;
    private RequestHistoryCursorTask mRequestHistoryCursorTask;
    private long mLastTime = 0;
    private long mEarliestTime = 0;
    /**
     * Built on the first cloud update and reused by later queries; it stays null if construction
     * throws ACSException, so the next update tries again.
     */
    private ServiceBean mServiceBean = null;
    private final String SID = TsdServerEnv.SID;
    private final String progkey = TsdServerEnv.PROG_KEY;
    /**
     * Static, so it is shared by every proxy and overwritten by each cloud query.
     */
    private static String gatewayid;
    public Activity mActivity = null;

    public HistoryProxy(Activity activity) {
        super();
        mActivity = activity;
        mLastTime = 0;
        mEarliestTime = 0;
    }

    /**
     * Replaces any earlier list task, so this responder receives the result of the next
     * ExecuteRequestHistoryListTask.
     */
    public void InitRequestHistoryListTask(boolean withCancelDialog, AsyncGatewayAccessResponder<ArrayList<HistoryItem>> responder) {
        mRequestHistoryListTask = new RequestHistoryListTask(this, mActivity, withCancelDialog, responder);
    }

    /**
     * Packs the range into a HistoryControlInfo for the task's access method; without a prior Init
     * the task field is null and this throws NullPointerException.
     */
    public void ExecuteRequestHistoryListTask(long startTime, long endTime) {
        HistoryControlInfo gch = new HistoryControlInfo(startTime, endTime);
        mRequestHistoryListTask.execute(gch);
    }

    public void InitRequestHistoryCursorTask(boolean withCancelDialog, AsyncGatewayAccessResponder<ArrayList<HistoryItem>> responder) {
        mRequestHistoryCursorTask = new RequestHistoryCursorTask(this, mActivity, withCancelDialog, responder);
    }

    public void ExecuteRequestHistoryCursorTask(long startTime, long endTime) {
        HistoryControlInfo gch = new HistoryControlInfo(startTime, endTime);
        mRequestHistoryCursorTask.execute(gch);
    }

    /**
     * Sorts in place, newest first: the arguments are swapped in Long.compare, so an item dated
     * 200 comes before one dated 100.
     */
    private void sortbyDate(ArrayList<HistoryItem> list) {
        Collections.sort(list, new Comparator<HistoryItem>() {
            public int compare(HistoryItem one, HistoryItem other) {
                return Long.compare(other.date, one.date);
            }
        });
    }

    /**
     * Returns true only when the query gave a non-null response and storing it did not throw; any
     * exception, including a failed lookup of the gateway serial, gives false. The millisecond
     * bounds are formatted in the device's default time zone.
     */
    public boolean updatefromCloud(long startTime, long endTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String startdate = format.format(new Date(startTime));
        String enddate = format.format(new Date(endTime));
        TsdbaseResponse re = null;
        boolean result = false;

        try {

            if (null == mServiceBean) {
                try {
                    mServiceBean = new ServiceBean(SID, progkey);
                    mServiceBean.setServiceName(TsdServerEnv.SERVICE_NAME);
                    mServiceBean.setTsdbaseURL(TsdServerEnv.TSD_BASE_URL);
                    mServiceBean.setSSL(true);
                    mServiceBean.setClientType("Android");
                    mServiceBean.setClientVersion("1.5");
                } catch (ACSException e) {
                    return false;
                }
            }

            QueryRequest request = new QueryRequest();
            request.setServiceBean(mServiceBean);
            request.setSchemaName("History");
            KeyCondition kc = new KeyCondition();

            // The key is the locally stored serial number of the current account's gateway with a
            // fixed domain suffix appended.
            gatewayid = RemoteDatastore.get().getGatewayInfoLocal(null, AccountManager.getInstance().getGateway().getGatewayId()).getSerialNumber() + "@teltario.com";

            kc.addEqualCondition("GatewayID", gatewayid);
            // Both bounds are formatted strings, so the match depends on StartTime being stored in
            // the same text format.
            kc.addBetweenCondition("StartTime", startdate, enddate);
            request.setKeyCondition(kc);

            re = TsdbaseManager.QueryTsdBase(request);

            if (null != re) {
                // The body is stored as text; if storing throws, the catch below reports false
                // even though the query returned.
                RemoteDatastore.get().bulkInsertHistory(re.getBody().toString());
            }
        } catch (Exception e) {
            return false;
        }

        if (null != re) {
            result = true;
        }

        return result;
    }

    /**
     * The update's result is ignored: the local store is read whether or not the cloud query
     * succeeded. Columns used are 0 user, 1 date, 3 attribute and 4 record.
     */
    private ArrayList<HistoryItem> GetHistoryListFromDB(long startTime, long endTime) {
        updatefromCloud(startTime, endTime);

        Cursor cursor = RemoteDatastore.get().getHistoryCursor(startTime, endTime);

        ArrayList<HistoryItem> list = new ArrayList<HistoryItem>(cursor.getCount());
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return list;
        }

        cursor.moveToFirst();

        // The loop stops on the last row without reading it, so the add after the loop picks it
        // up; with one row the loop body never runs and only that add happens.
        while (!cursor.isLast()) {
            list.add(new HistoryItem(cursor.getLong(1), cursor.getString(0), cursor.getString(3), cursor.getString(4)));
            cursor.moveToNext();
        }
        list.add(new HistoryItem(cursor.getLong(1), cursor.getString(0), cursor.getString(3), cursor.getString(4)));

        cursor.close();
        sortbyDate(list);
        return list;
    }

    /**
     * Returns the cursor open; the caller owns it and must close it.
     */
    private Cursor GetHistoryCursorFromDB(long startTime, long endTime) {
        updatefromCloud(startTime, endTime);

        Cursor cursor = RemoteDatastore.get().getHistoryCursor(startTime, endTime);

        return cursor;
    }

    /**
     * Reads each row once in cursor order and closes the cursor, on the empty path too. When a
     * row's parsed date string differs from the previous one, a tag item with the same fields goes
     * in before the row's own item, so rows on Mon, Mon, Tue give tag, item, item, tag, item. The
     * one-space seed makes the first row open a group unless a parsed date string is exactly that.
     */
    private ArrayList<HistoryItem> CursorTransList(Cursor cursor) {
        HistoryParser hp = new HistoryParser();
        ArrayList<HistoryItem> list = new ArrayList<HistoryItem>();

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return list;
        }

        cursor.moveToFirst();
        String tmpdate = " ";
        do {
            Date dt = new Date(cursor.getLong(1));
            // The parser is used only to get the row's display date string; the items keep the raw
            // column values.
            com.teltario.zhenaudi.setting.HistoryItem item = hp.parse(mActivity, dt, cursor.getString(3), cursor.getString(4));
            if (!tmpdate.equals(item.m_history.getDateStr())) {
                list.add(new HistoryItem(true, cursor.getLong(1), cursor.getString(0), cursor.getString(3), cursor.getString(4)));
                list.add(new HistoryItem(false, cursor.getLong(1), cursor.getString(0), cursor.getString(3), cursor.getString(4)));
                tmpdate = item.m_history.getDateStr();
            } else {
                list.add(new HistoryItem(false, cursor.getLong(1), cursor.getString(0), cursor.getString(3), cursor.getString(4)));
            }
        } while (cursor.moveToNext());
        cursor.close();
        return list;
    }

    public static class HistoryControlInfo {
        public long startTime, endTime;

        public HistoryControlInfo(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * One history row's raw columns; IsTag set means the item marks the start of a date group
     * rather than a record.
     */
    public static class HistoryItem {
        public long date;
        public String userID;
        public String attribute;
        public String record;
        public boolean IsTag = false;

        public HistoryItem(long date, String userID, String attribute, String record) {
            this.date = date;
            this.userID = userID;
            this.attribute = attribute;
            this.record = record;
        }

        public HistoryItem(boolean isTag, long date, String userID, String attribute, String record) {
            this.IsTag = isTag;
            this.date = date;
            this.userID = userID;
            this.attribute = attribute;
            this.record = record;
        }
    }

    public static class RequestHistoryListTask extends GatewayAccessTask<HistoryControlInfo, ArrayList<HistoryItem>> {
        /**
         * Weak so a pending task does not keep the proxy alive; once the proxy is collected,
         * access returns null.
         */
        private WeakReference<HistoryProxy> mWeakHistoryProxy;

        public RequestHistoryListTask(HistoryProxy hp, Activity activity, boolean withCancelDialog, AsyncGatewayAccessResponder<ArrayList<HistoryItem>> responder) {
            super(activity, withCancelDialog, responder);
            mWeakHistoryProxy = new WeakReference<HistoryProxy>(hp);
        }

        @Override
        protected ArrayList<HistoryItem> access(Activity activity, HistoryControlInfo gch) {
            HistoryProxy hp = mWeakHistoryProxy.get();
            if (hp == null) return null;
            hp.mActivity = activity;
            return hp.GetHistoryListFromDB(gch.startTime, gch.endTime);
        }
    }

    public static class RequestHistoryCursorTask extends GatewayAccessTask<HistoryControlInfo, ArrayList<HistoryItem>> {
        private WeakReference<HistoryProxy> mWeakHistoryProxy;

        public RequestHistoryCursorTask(HistoryProxy hp, Activity activity, boolean withCancelDialog, AsyncGatewayAccessResponder<ArrayList<HistoryItem>> responder) {
            super(activity, withCancelDialog, responder);
            mWeakHistoryProxy = new WeakReference<HistoryProxy>(hp);
        }

        @Override
        protected ArrayList<HistoryItem> access(Activity activity, HistoryControlInfo gch) {
            HistoryProxy hp = mWeakHistoryProxy.get();
            if (hp == null) return null;
            // Gives the parser in CursorTransList the activity this task is running with.
            hp.mActivity = activity;
            // The open cursor is wrapped in FilterCursorWrapper before conversion, and
            // CursorTransList closes the wrapper.
            return hp.CursorTransList(new FilterCursorWrapper(hp.GetHistoryCursorFromDB(gch.startTime, gch.endTime)));
        }
    }

}
