/*
 * Wraps four Room DAOs for minute, hour, day and month consumption so that inserts, range queries
 * and deletes run on AsyncTask worker threads. An insert task writes the whole list. Then, from
 * onPostExecute on the main thread, it starts a range query on the same table using the window
 * given at insert time. Each query task posts its non-null list into the matching public
 * MutableLiveData, which callers observe directly or through the getters. Every insert and query
 * task holds the repository only through a WeakReference and quietly drops its follow-up if the
 * repository is gone. getElectroBetween and its hour, day and month variants skip this path and
 * read synchronously on the caller's thread.
 */
package com.teltario.zhenaudi.roomDataBase;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The database and DAOs are shared, but each repository owns its own four MutableLiveData fields,
 * so observers must use the same repository instance that runs the queries.
 */
public class SmartMeterRepository {
    private static final String TAG = "SmartMeterRepository";

    /**
     * Fetched once in the constructor from the shared database and handed to every task this
     * repository creates.
     */
    private ElectroDao mElectroDao;
    private ElectroHourDao mElectroHourDao;
    private ElectroDayDao mElectroDayDao;
    private ElectroMonthDao mElectroMonthDao;


    /**
     * Each holds the last successful range result for one table. It stays null until the first
     * query finishes and is replaced, not appended, by each later query. It is set only from
     * onPostExecute, which runs on the main thread as setValue requires.
     */
    public MutableLiveData<List<ElectroEntity>> mElectroBetweenEntity = new MutableLiveData<>();
    public MutableLiveData<List<ElectroHourEntity>> mElectroHourBetweenEntity = new MutableLiveData<>();
    public MutableLiveData<List<ElectroDayEntity>> mElectroDayBetweenEntity = new MutableLiveData<>();
    public MutableLiveData<List<ElectroMonthEntity>> mElectroMonthBetweenEntity = new MutableLiveData<>();


    //在這邊開啟database
    public SmartMeterRepository(Context context)
    {
        // getDatabase returns one instance per process, so creating several repositories does not
        // build the database more than once.
        SmartMeterRoomDatabase db = SmartMeterRoomDatabase.getDatabase(context);
        Log.d(TAG, "SmartMeterRepository: start");
        mElectroDao = db.mElectroDao();
        mElectroHourDao = db.mElectroHourDao();
        mElectroDayDao = db.mElectroDayDao();
        mElectroMonthDao = db.mElectroMonthDao();
        Log.d(TAG, "SmartMeterRepository: end");
    }


    //將list內的值全部放入table，並完成後立即從table取得指定區間內的用電量
    //insert + query ---> insert and update
    public void insertMinuteListAndUpdateBetweenMinuteEntity(List<ElectroEntity> electroList, String startTime, String endTime)
    {
        Log.d(TAG, "insertMinuteSmartMeterEntity");
        // The list travels as the single varargs element, read back as list[0]. startTime and
        // endTime are stored in the task so the refresh after the insert queries the same window.
        // Like every execute() call here, this must be made on the main thread, as AsyncTask
        // requires.
        new insertElectroAndUpdateElectroBetweenEntityAsyncTask(this,mElectroDao, startTime, endTime).execute(electroList);
    }

    public void insertHourListAndUpdateBetweenHourEntity(List<ElectroHourEntity> electroHourList,  String startTime, String endTime)
    {
        Log.d(TAG, "insertHourSmartMeterEntity");
        new insertElectroHourAndUpdateElectroHourBetweenEntityAsyncTask(this,mElectroHourDao,  startTime, endTime).execute(electroHourList);
    }

    public void insertDayListAndUpdateBetweenDayEntity(List<ElectroDayEntity> electroDayList,  String startTime, String endTime)
    {
        Log.d(TAG, "insertDaySmartMeterEntity");
        new insertElectroDayAndUpdateElectroDayBetweenEntityAsyncTask(this,mElectroDayDao,  startTime, endTime).execute(electroDayList);
    }

    /**
     * Month counterpart of the minute insert; after the insert it refreshes
     * mElectroMonthBetweenEntity over the given window.
     */
    public void insertMonthListAndUpdateBetweenMonthEntity(List<ElectroMonthEntity> electroMonthList, String startTime, String endTime)
    {
        Log.d(TAG, "insertDaySmartMeterEntity");
        new insertElectroMonthAndUpdateElectroMonthBetweenEntityAsyncTask(this,mElectroMonthDao, startTime, endTime).execute(electroMonthList);
    }


    //----------------------------------------------------------------------------------
    //用來查詢分鐘與小時用電量在特定時間內
    public void queryElectroBetweenEntity(String startTime, String endTime)
    {
        Log.d(TAG, "queryElectroBetweenEntity: ");
        // Argument order matters: doInBackground reads strings[0] as the start and strings[1] as
        // the end of the range.
        new queryElectroBetweenAsyncTask(this,mElectroDao).execute(startTime,endTime);
    }

    public void queryElectroHourBetweenEntity(String startTime, String endTime)
    {
        Log.d(TAG, "queryElectroHourBetweenEntity: ");
        new queryElectroHourBetweenAsyncTask(this,mElectroHourDao).execute(startTime,endTime);
    }

    //----------------------------------------Day---------------------------------------------

    //用來查詢天用電量在特定時間內
    public void queryElectroDayBetweenEntity(String startTime, String endTime)
    {
        Log.d(TAG, "queryElectroDayBetweenEntity: ");
        // Also called by the day insert task once its insert has completed.
        new queryElectroDayBetweenAsyncTask(this,mElectroDayDao).execute(startTime,endTime);
    }

    //Read the range on the calling thread, which must not be the main thread.
    public List<ElectroEntity> getElectroBetween(String startTime, String endTime)
    {
        // Returns the DAO result directly and updates no LiveData. The builder does not allow
        // main-thread queries, so Room throws if this is called on the main thread.
        return mElectroDao.getBetweenConsumption(startTime, endTime);
    }

    public List<ElectroHourEntity> getElectroHourBetween(String startTime, String endTime)
    {
        // Same synchronous read as getElectroBetween, against the hour table.
        return mElectroHourDao.getBetweenConsumption(startTime, endTime);
    }

    public List<ElectroDayEntity> getElectroDayBetween(String startTime, String endTime)
    {
        return mElectroDayDao.getBetweenConsumption(startTime, endTime);
    }

    public List<ElectroMonthEntity> getElectroMonthBetween(String startTime, String endTime)
    {
        return mElectroMonthDao.getBetweenConsumption(startTime, endTime);
    }

    //--------------------------------------Month---------------------------------------------
    //用來查詢月用電量在特定時間內
    public void queryElectroMonthBetweenEntity(String startTime, String endTime)
    {
        Log.d(TAG, "queryElectroMonthBetweenEntity: ");
        // Publishes the month range to mElectroMonthBetweenEntity; the month insert task also
        // calls this after inserting.
        new queryElectroMonthBetweenAsyncTask(this,mElectroMonthDao).execute(startTime,endTime);
    }


    //----------------------------------insert and query-------------------------------------------------

    private static class insertElectroAndUpdateElectroBetweenEntityAsyncTask extends AsyncTask<List<ElectroEntity>, Void, Void>
    {
        /**
         * Weak so a queued or running task does not keep the repository alive. If the repository
         * has been collected by the time onPostExecute runs, the refresh query is skipped.
         */
        private final WeakReference<SmartMeterRepository> mWeakRepository;
        private ElectroDao mAsyncTaskDao;
        private String mStartTime, mEndTime;
        insertElectroAndUpdateElectroBetweenEntityAsyncTask(SmartMeterRepository repository,ElectroDao dao, String startTime, String endTime)
        {
            super();
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
            mStartTime = startTime;
            mEndTime = endTime;
        }

        @Override
        protected Void doInBackground(List<ElectroEntity>... list) {
            Log.d(TAG, "doInBackground: insertElectroAndUpdateElectroBetweenEntityAsyncTask");
            // Unlike the query tasks, there is no try/catch here. If insertList throws,
            // onPostExecute is not reached and no refresh query is started.
            mAsyncTaskDao.insertList(list[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Resolved on the main thread after the background insert; null means the repository
            // was garbage-collected in the meantime.
            SmartMeterRepository smartMeterRepository = mWeakRepository.get();
            if (smartMeterRepository == null)
                return;

            // Started only after the insert has finished, so the queried range already contains
            // the new rows. It is a second AsyncTask queued from the main thread, and its result
            // lands in mElectroBetweenEntity.
            smartMeterRepository.queryElectroBetweenEntity(mStartTime, mEndTime);
        }
    }

    /**
     * Same insert-then-refresh sequence as the minute task, against the hour table.
     */
    private static class insertElectroHourAndUpdateElectroHourBetweenEntityAsyncTask extends AsyncTask<List<ElectroHourEntity>, Void, Void>
    {
        private final WeakReference<SmartMeterRepository> mWeakRepository;
        private ElectroHourDao mAsyncTaskDao;
        private String mStartTime, mEndTime;
        insertElectroHourAndUpdateElectroHourBetweenEntityAsyncTask(SmartMeterRepository repository,ElectroHourDao dao, String startTime, String endTime)
        {
            super();
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
            mStartTime = startTime;
            mEndTime = endTime;
        }

        @Override
        protected Void doInBackground(List<ElectroHourEntity>... lists) {
            Log.d(TAG, "doInBackground: insertElectroHourAndUpdateElectroHourBetweenEntityAsyncTask");
            mAsyncTaskDao.insertList(lists[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SmartMeterRepository smartMeterRepository = mWeakRepository.get();
            if (smartMeterRepository == null)
                return;
            // Uses the window captured in the constructor, so the hour refresh covers exactly the
            // range the caller passed with the inserted list.
            smartMeterRepository.queryElectroHourBetweenEntity(mStartTime, mEndTime);
        }
    }

    /**
     * Same sequence for the day table.
     */
    private static class insertElectroDayAndUpdateElectroDayBetweenEntityAsyncTask extends AsyncTask<List<ElectroDayEntity>, Void, Void>
    {
        private final WeakReference<SmartMeterRepository> mWeakRepository;
        private ElectroDayDao mAsyncTaskDao;
        private String mStartTime, mEndTime;
        insertElectroDayAndUpdateElectroDayBetweenEntityAsyncTask(SmartMeterRepository repository,ElectroDayDao dao, String startTime, String endTime)
        {
            super();
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
            mStartTime = startTime;
            mEndTime = endTime;
        }

        @Override
        protected Void doInBackground(List<ElectroDayEntity>... lists) {
            Log.d(TAG, "doInBackground: insertElectroDayAndUpdateElectroDayBetweenEntityAsyncTask");
            // Inserts on the worker thread; the day refresh follows only if this call returns
            // normally.
            mAsyncTaskDao.insertList(lists[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SmartMeterRepository smartMeterRepository = mWeakRepository.get();
            if (smartMeterRepository == null)
                return;
            smartMeterRepository.queryElectroDayBetweenEntity(mStartTime, mEndTime);
        }
    }

    /**
     * Same sequence for the month table.
     */
    private static class insertElectroMonthAndUpdateElectroMonthBetweenEntityAsyncTask extends AsyncTask<List<ElectroMonthEntity>, Void, Void>
    {
        private final WeakReference<SmartMeterRepository> mWeakRepository;
        private ElectroMonthDao mAsyncTaskDao;
        private String mStartTime, mEndTime;
        insertElectroMonthAndUpdateElectroMonthBetweenEntityAsyncTask(SmartMeterRepository repository, ElectroMonthDao dao, String startTime, String endTime)
        {
            super();
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
            mStartTime = startTime;
            mEndTime = endTime;
        }

        @Override
        protected Void doInBackground(List<ElectroMonthEntity>... lists) {
            Log.d(TAG, "doInBackground: insertElectroMonthAndUpdateElectroMonthBetweenEntityAsyncTask");
            mAsyncTaskDao.insertList(lists[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SmartMeterRepository smartMeterRepository = mWeakRepository.get();
            if (smartMeterRepository == null)
                return;
            // Refreshes mElectroMonthBetweenEntity over the window given to
            // insertMonthListAndUpdateBetweenMonthEntity.
            smartMeterRepository.queryElectroMonthBetweenEntity(mStartTime, mEndTime);
        }
    }

    //------------------------------query---------------------------------------------------------

    private static class queryElectroBetweenAsyncTask extends AsyncTask<String, Void, List<ElectroEntity>>
    {
        private final WeakReference<SmartMeterRepository> mWeakRepository;
        private ElectroDao mAsyncTaskDao;

        /**
         * Takes no window in the constructor; the start and end arrive through execute(startTime,
         * endTime).
         */
        queryElectroBetweenAsyncTask(SmartMeterRepository repository, ElectroDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected List<ElectroEntity> doInBackground(String... strings) {
            Log.d(TAG, "doInBackground: queryBetweenMinuteAsyncTask");
            // Starts as null so that a failed query returns null instead of a list.
            List<ElectroEntity> electroEntityLists = null;
            try
            {
                // A DAO failure is printed and swallowed, leaving the result null.
                electroEntityLists = mAsyncTaskDao.getBetweenConsumption(strings[0], strings[1]);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return electroEntityLists;
        }
        @Override
        protected void onPostExecute(List<ElectroEntity> electroEntities) {
            Log.d(TAG, "onPostExecute: queryBetweenMinuteAsyncTask");
            SmartMeterRepository smartMeterRepository = mWeakRepository.get();
            if (smartMeterRepository == null)
                return;

            // A null result from a failed query leaves the LiveData at its previous value. An
            // empty list for a range with no rows is non-null and does overwrite it, so observers
            // then see an empty list.
            if (electroEntities != null)
                smartMeterRepository.mElectroBetweenEntity.setValue(electroEntities);
        }
    }

    /**
     * Hour counterpart of the minute query task; results go to mElectroHourBetweenEntity.
     */
    private static class queryElectroHourBetweenAsyncTask extends AsyncTask<String, Void, List<ElectroHourEntity>>
    {
        private final WeakReference<SmartMeterRepository> mWeakRepository;
        private ElectroHourDao mAsyncTaskDao;

        queryElectroHourBetweenAsyncTask(SmartMeterRepository repository, ElectroHourDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected List<ElectroHourEntity> doInBackground(String... strings) {
            Log.d(TAG, "doInBackground: queryBetweenHourAsyncTask");
            List<ElectroHourEntity> electroHourEntityLists = null;
            try
            {
                // Same swallow-and-return-null handling as the minute query.
                electroHourEntityLists = mAsyncTaskDao.getBetweenConsumption(strings[0], strings[1]);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return electroHourEntityLists;
        }
        @Override
        protected void onPostExecute(List<ElectroHourEntity> electroHourEntities) {
            Log.d(TAG, "onPostExecute: queryBetweenHourAsyncTask");
            SmartMeterRepository smartMeterRepository = mWeakRepository.get();
            if (smartMeterRepository == null)
                return;

            if (electroHourEntities != null)
                smartMeterRepository.mElectroHourBetweenEntity.setValue(electroHourEntities);
        }
    }

    /**
     * Day counterpart; results go to mElectroDayBetweenEntity.
     */
    private static class queryElectroDayBetweenAsyncTask extends AsyncTask<String, Void, List<ElectroDayEntity>>
    {
        private final WeakReference<SmartMeterRepository> mWeakRepository;
        private ElectroDayDao mAsyncTaskDao;

        queryElectroDayBetweenAsyncTask(SmartMeterRepository repository, ElectroDayDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected List<ElectroDayEntity> doInBackground(String... strings) {
            Log.d(TAG, "doInBackground: queryBetweenDayAsyncTask");
            List<ElectroDayEntity> electroDayEntityLists = null;
            try
            {
                electroDayEntityLists = mAsyncTaskDao.getBetweenConsumption(strings[0], strings[1]);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return electroDayEntityLists;
        }
        @Override
        protected void onPostExecute(List<ElectroDayEntity> electroDayEntities) {
            Log.d(TAG, "onPostExecute: queryBetweenDayAsyncTask");
            SmartMeterRepository smartMeterRepository = mWeakRepository.get();
            if (smartMeterRepository == null)
                return;

            if (electroDayEntities != null)
                smartMeterRepository.mElectroDayBetweenEntity.setValue(electroDayEntities);
        }
    }

    /**
     * Month counterpart; results go to mElectroMonthBetweenEntity.
     */
    private static class queryElectroMonthBetweenAsyncTask extends AsyncTask<String, Void, List<ElectroMonthEntity>>
    {
        private final WeakReference<SmartMeterRepository> mWeakRepository;
        private ElectroMonthDao mAsyncTaskDao;

        queryElectroMonthBetweenAsyncTask(SmartMeterRepository repository, ElectroMonthDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }

        @Override
        protected List<ElectroMonthEntity> doInBackground(String... strings) {
            Log.d(TAG, "doInBackground: queryBetweenMonthAsyncTask");
            List<ElectroMonthEntity> ElectroMonthEntityLists = null;
            try
            {
                ElectroMonthEntityLists = mAsyncTaskDao.getBetweenConsumption(strings[0], strings[1]);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return ElectroMonthEntityLists;
        }

        @Override
        protected void onPostExecute(List<ElectroMonthEntity> electroMonthEntities) {
            Log.d(TAG, "onPostExecute: queryBetweenMonthAsyncTask");
            SmartMeterRepository smartMeterRepository = mWeakRepository.get();
            if (smartMeterRepository == null)
                return;

            // Same null rule as the minute task: a failed month query never clears data published
            // earlier.
            if (electroMonthEntities != null)
                smartMeterRepository.mElectroMonthBetweenEntity.setValue(electroMonthEntities);
        }
    }

    //---------------------------get--------------------------------------------------

    public MutableLiveData<List<ElectroEntity>> getElectroBetweenEntity() {
        // Returns the same instance on every call, so an observer attached once sees every later
        // query result for this table.
        Log.d(TAG, "return getElectroBetweenEntity: ");
        return mElectroBetweenEntity;
    }

    public MutableLiveData<List<ElectroHourEntity>> getElectroHourBetweenEntity() {
        Log.d(TAG, "return getElectroHourBetweenEntity: ");
        return mElectroHourBetweenEntity;
    }

    public MutableLiveData<List<ElectroDayEntity>> getElectroDayBetweenEntity() {
        Log.d(TAG, "return getElectroDayBetweenEntity: ");
        return mElectroDayBetweenEntity;
    }

    public MutableLiveData<List<ElectroMonthEntity>> getElectroMonthBetweenEntity() {
        Log.d(TAG, "return getElectroMonthBetweenEntity: ");
        return mElectroMonthBetweenEntity;
    }

    //--------------------------delete---------------------------------------------------
    public void deleteAll()
    {
        // Starts four independent tasks and returns at once. On AsyncTask's default serial
        // executor they run in this order, but the caller is never told when they finish.
        Log.d(TAG, "deleteAll: ");
        deleteElectroEntity();//刪除全部電力分鐘資料
        deleteElectroHourEntity();//刪除全部電力小時資料
        deleteElectroDayEntity();
        deleteElectroMonthEntity();
    }

    public void deleteElectroEntity()
    {
        Log.d(TAG, "deleteElectroEntity: ");
        // Runs on a worker thread with no result and no callback.
        new deleteElectroAsyncTask(mElectroDao).execute();
    }
    public void deleteElectroHourEntity()
    {
        Log.d(TAG, "deleteElectroHourEntity: ");
        new deleteElectroHourAsyncTask(mElectroHourDao).execute();
    }
    public void deleteElectroDayEntity()
    {
        Log.d(TAG, "deleteElectroDayEntity: ");
        new deleteElectroDayAsyncTask(mElectroDayDao).execute();
    }
    public void deleteElectroMonthEntity()
    {
        Log.d(TAG, "deleteElectroMonthEntity: ");
        new deleteElectroMonthAsyncTask(mElectroMonthDao).execute();
    }

    private static class deleteElectroAsyncTask extends AsyncTask<Void, Void, Void>
    {
        private ElectroDao mAsyncTaskDao;

        /**
         * Holds only the DAO; a delete has no result to publish, so no repository reference is
         * kept.
         */
        deleteElectroAsyncTask(ElectroDao electroDao){mAsyncTaskDao = electroDao;}

        @Override
        protected Void doInBackground(final Void... voids){
            Log.d(TAG, "doInBackground: deleteElectroAsyncTask");
            // Nothing refreshes the MutableLiveData fields after a delete, so observers keep
            // showing the previously queried rows until another query runs.
            mAsyncTaskDao.deleteAll();
            return null;}
    }

    private static class deleteElectroHourAsyncTask extends AsyncTask<Void, Void, Void>
    {
        private ElectroHourDao mAsyncTaskDao;

        deleteElectroHourAsyncTask(ElectroHourDao electroHourDao){mAsyncTaskDao = electroHourDao;}

        @Override
        protected Void doInBackground(final Void... voids){
            Log.d(TAG, "doInBackground: deleteElectroHourAsyncTask");
            mAsyncTaskDao.deleteAll();
            return null;}
    }

    private static class deleteElectroDayAsyncTask extends AsyncTask<Void, Void, Void>
    {
        private ElectroDayDao mAsyncTaskDao;

        deleteElectroDayAsyncTask(ElectroDayDao electroDayDao){mAsyncTaskDao = electroDayDao;}

        @Override
        protected Void doInBackground(final Void... voids){
            Log.d(TAG, "doInBackground: deleteElectroDayAsyncTask");
            mAsyncTaskDao.deleteAll();
            return null;}
    }

    private static class deleteElectroMonthAsyncTask extends AsyncTask<Void, Void, Void>
    {
        private ElectroMonthDao mAsyncTaskDao;

        deleteElectroMonthAsyncTask(ElectroMonthDao ElectroMonthDao){mAsyncTaskDao = ElectroMonthDao;}

        @Override
        protected Void doInBackground(final Void... voids){
            Log.d(TAG, "doInBackground: deleteElectroMonthAsyncTask");
            mAsyncTaskDao.deleteAll();
            return null;}
    }
}
