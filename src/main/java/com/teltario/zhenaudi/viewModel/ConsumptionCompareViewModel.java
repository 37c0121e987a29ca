/*
 * Supplies electricity consumption for comparison screens and keeps the local store in step with
 * rows fetched from the cloud. Each period (current, last and last-year month and week, plus the
 * whole year by day and by month) has its own SmartMeterRepository, and a getter issues a range
 * query on that instance and returns its LiveData. An Update…LocalDB method runs the matching
 * getter, reads the stored rows for the same range, converts them with BrireRiaHelp and compares
 * them with the cloud rows. When the comparison yields a result, it goes to the matching insert
 * method, which turns each map into an entity and passes the batch and the range to that same
 * repository.
 */
package com.teltario.zhenaudi.viewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import com.teltario.zhenaudi.roomDataBase.ElectroDayEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroMonthEntity;
import com.teltario.zhenaudi.roomDataBase.SmartMeterRepository;
import com.brireria.BrireRiaHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends AndroidViewModel so the constructor receives the Application, which every repository
 * below is built from; the ViewModel and its repositories outlive configuration changes of the
 * screen that owns it.
 */
public class ConsumptionCompareViewModel extends AndroidViewModel {

    private final static String TAG = "ConsumptionCompareViewModel";

    /**
     * Month comparison repositories: the current month, the previous month and the same month last
     * year. Each is a separate instance, so each period's query and LiveData go through a distinct
     * object.
     */
    private SmartMeterRepository mCurrentElectroMonthRepository;
    private SmartMeterRepository mLastElectroMonthRepository;
    private SmartMeterRepository mLastYearElectroMonthRepository;
    /**
     * Holds month-granularity rows (ElectroMonthEntity) for the year; it is the only repository
     * here queried for month rows.
     */
    private SmartMeterRepository mAllElectroMonthThisYearRepository;

    /**
     * Week counterparts of the month repositories; all three are queried for day rows, not week
     * rows.
     */
    private SmartMeterRepository mCurrentElectroWeekRepository;
    private SmartMeterRepository mLastElectroWeekRepository;
    private SmartMeterRepository mLastYearElectroWeekRepository;

    /**
     * Day-granularity rows for the whole year, used by getAllDayThisYearConsumptionList and the
     * all-day update path.
     */
    private SmartMeterRepository mAllElectroDayThisYearRepository;


    /**
     * All eight repositories are created eagerly from the same Application. Assignment order has
     * no effect, because none of them depends on another.
     */
    public ConsumptionCompareViewModel(Application application) {
        super(application);
        mCurrentElectroMonthRepository = new SmartMeterRepository(application);
        mLastElectroMonthRepository = new SmartMeterRepository(application);
        mLastYearElectroMonthRepository = new SmartMeterRepository(application);
        mAllElectroDayThisYearRepository = new SmartMeterRepository(application);

        mCurrentElectroWeekRepository = new SmartMeterRepository(application);
        mLastElectroWeekRepository = new SmartMeterRepository(application);
        mLastYearElectroWeekRepository = new SmartMeterRepository(application);

        mAllElectroMonthThisYearRepository = new SmartMeterRepository(application);
    }

    /**
     * Issues the day-row range query before taking the LiveData from the same repository, so the
     * caller observes the holder of the repository that just ran the query. The two time strings
     * are passed through unparsed, in whatever format the repository expects.
     */
    public MutableLiveData<List<ElectroDayEntity>> getCurrentMonthConsumptionList(String startTime, String currentTime) {
        Log.d(TAG, "getCurrentMonthConsumptionList");
        Log.d(TAG, "Current month start time = " + startTime + " current time = " + currentTime);
        mCurrentElectroMonthRepository.queryElectroDayBetweenEntity(startTime, currentTime);
        return mCurrentElectroMonthRepository.getElectroDayBetweenEntity();
    }

    /**
     * Same query-then-return sequence, on the previous-month repository.
     */
    public MutableLiveData<List<ElectroDayEntity>> getLastMonthConsumptionList(String startTime, String currentTime) {
        Log.d(TAG, "getLastMonthConsumptionList");
        Log.d(TAG, "Last month start time = " + startTime + " current time = " + currentTime);
        mLastElectroMonthRepository.queryElectroDayBetweenEntity(startTime, currentTime);
        return mLastElectroMonthRepository.getElectroDayBetweenEntity();
    }

    /**
     * Same sequence on the last-year month repository; the caller supplies last year's bounds.
     */
    public MutableLiveData<List<ElectroDayEntity>> getMonthOfLastYearConsumptionList(String startTime, String currentTime) {
        Log.d(TAG, "getMonthOfLastYearConsumptionList");
        Log.d(TAG, "Month of last year start time = " + startTime + " current time = " + currentTime);
        mLastYearElectroMonthRepository.queryElectroDayBetweenEntity(startTime, currentTime);
        return mLastYearElectroMonthRepository.getElectroDayBetweenEntity();
    }

    /**
     * Differs from the other getters by querying month rows and returning
     * List<ElectroMonthEntity>.
     */
    public MutableLiveData<List<ElectroMonthEntity>> getAllMonthThisYearConsumptionList(String startTime, String currentTime) {
        Log.d(TAG, "getAllMonthThisYearConsumptionList");
        Log.d(TAG, "All month this year start time = " + startTime + " current time = " + currentTime);
        mAllElectroMonthThisYearRepository.queryElectroMonthBetweenEntity(startTime, currentTime);
        return mAllElectroMonthThisYearRepository.getElectroMonthBetweenEntity();
    }




    /**
     * Current-week day rows, on their own repository so they do not share a LiveData object with
     * the month queries.
     */
    public MutableLiveData<List<ElectroDayEntity>> getCurrentWeekConsumptionList(String startTime, String currentTime) {
        Log.d(TAG, "getCurrentWeekConsumptionList");
        Log.d(TAG, "Current week start time = " + startTime + " current time = " + currentTime);
        mCurrentElectroWeekRepository.queryElectroDayBetweenEntity(startTime, currentTime);
        return mCurrentElectroWeekRepository.getElectroDayBetweenEntity();
    }

    /**
     * Previous-week day rows via mLastElectroWeekRepository.
     */
    public MutableLiveData<List<ElectroDayEntity>> getLastWeekConsumptionList(String startTime, String currentTime) {
        Log.d(TAG, "getLastWeekConsumptionList");
        Log.d(TAG, "Last week start time = " + startTime + " current time = " + currentTime);
        mLastElectroWeekRepository.queryElectroDayBetweenEntity(startTime, currentTime);
        return mLastElectroWeekRepository.getElectroDayBetweenEntity();
    }

    /**
     * Day rows for the matching week of last year, via mLastYearElectroWeekRepository.
     */
    public MutableLiveData<List<ElectroDayEntity>> getWeekOfLastYearConsumptionList(String startTime, String currentTime) {
        Log.d(TAG, "getWeekOfLastYearConsumptionList");
        Log.d(TAG, "Week of last year start time = " + startTime + " current time = " + currentTime);
        mLastYearElectroWeekRepository.queryElectroDayBetweenEntity(startTime, currentTime);
        return mLastYearElectroWeekRepository.getElectroDayBetweenEntity();
    }



    /**
     * Whole-year day rows; the update and insert paths further down use the same repository.
     */
    public MutableLiveData<List<ElectroDayEntity>> getAllDayThisYearConsumptionList(String startTime, String currentTime) {
        Log.d(TAG, "getAllDayThisYearConsumptionList");
        Log.d(TAG, "All day this year start time = " + startTime + " current time = " + currentTime);
        mAllElectroDayThisYearRepository.queryElectroDayBetweenEntity(startTime, currentTime);
        return mAllElectroDayThisYearRepository.getElectroDayBetweenEntity();
    }






    /**
     * Syncs the whole-year day rows. The cloud data must have the same List<List<String>> shape
     * that getDBAllDayData builds from local entities, because compare receives both.
     */
    public void UpdateAllDayInThisYearLocalDB(List<List<String>> cloudElectroDayData, String startTime, String currentTime) {
        Log.d(TAG, "UpdateAllDayInThisYearLocalDB");
        // The returned LiveData is discarded. The call only triggers the query on
        // mAllElectroDayThisYearRepository before the direct read below.
        getAllDayThisYearConsumptionList(startTime, currentTime);
        // Reads the stored rows for the same range as a plain list, which the comparison needs
        // instead of LiveData.
        List<ElectroDayEntity> local=mAllElectroDayThisYearRepository.getElectroDayBetween(startTime, currentTime);
        List<List<String>> local_data;
        // A null result is passed with count 0, so local.size() is never called on null. With five
        // stored rows, the call is getDBAllDayData(local, 5).
        if(local==null) local_data = BrireRiaHelp.getDBAllDayData(local, 0);
        else local_data = BrireRiaHelp.getDBAllDayData(local, local.size());
        // Raw List: the element type is whatever compare returns, and it goes unchanged into
        // getUpdateData.
        List compareData = BrireRiaHelp.compare(local_data, cloudElectroDayData);
        // When compare returns null, nothing is inserted and this call leaves the local rows
        // unchanged.
        if (compareData != null) {
            // The key given to getUpdateData is the same day-sum key that the insert method reads
            // from each map.
            insertAllDayInThisYearData(BrireRiaHelp.getUpdateData("AttributeValue_DAY_SUM", compareData), startTime, currentTime);
        }
    }

    /**
     * Public, so it can be called with maps built elsewhere. Each map must hold all eleven keys
     * read below; a missing key yields null, and toString() then throws NullPointerException
     * before anything reaches the repository.
     */
    public void insertAllDayInThisYearData(List<HashMap> data, String startTime, String currentTime) {
        Log.d(TAG, "insertAllDayInThisYearData");
        List<ElectroDayEntity> insertList = new ArrayList<>();
        // An empty data list yields an empty insertList, which is still handed to the repository
        // along with the range.
        for (int i=0; i< data.size(); i++) {
            // Each value is stored in its string form. The arguments are positional, so reordering
            // them changes which entity field each value lands in.
            insertList.add(new ElectroDayEntity(data.get(i).get("Time").toString(),
                    data.get(i).get("EndDeviceMAC").toString(),
                    data.get(i).get("GatewayID").toString(),
                    data.get(i).get("ClusterID").toString(),
                    data.get(i).get("AttributeID").toString(),
                    data.get(i).get("AttributeValue_MAX").toString(),
                    data.get(i).get("AttributeValue_MIN").toString(),
                    data.get(i).get("AttributeValue_AVG").toString(),
                    data.get(i).get("AttributeValue_DAY_SUM").toString(),
                    data.get(i).get("AttributeValue_COUNT").toString(),
                    data.get(i).get("AttributeValue_STDDEV_POP").toString()));
        }
        Log.d(TAG, "insert all day in this year start time = " + startTime + " current time = " + currentTime);
        // The range is passed with the batch, so the repository receives the same bounds the
        // earlier query used.
        mAllElectroDayThisYearRepository.insertDayListAndUpdateBetweenDayEntity(insertList, startTime, currentTime);
    }




    /**
     * Same sync steps as the all-day path, but every query, read and write goes to
     * mCurrentElectroWeekRepository.
     */
    public void UpdateCurrentWeekLocalDB(List<List<String>> cloudElectroDayData, String startTime, String currentTime) {
        Log.d(TAG, "UpdateCurrentWeekLocalDB");
        getCurrentWeekConsumptionList(startTime, currentTime);
        List<ElectroDayEntity> local=mCurrentElectroWeekRepository.getElectroDayBetween(startTime, currentTime);
        List<List<String>> local_data;
        // The null guard does the same job as in the yearly path: count 0 instead of dereferencing
        // a missing list.
        if(local==null) local_data = BrireRiaHelp.getDBAllDayData(local, 0);
        else local_data = BrireRiaHelp.getDBAllDayData(local, local.size());
        List compareData = BrireRiaHelp.compare(local_data, cloudElectroDayData);
        if (compareData != null) {
            // Runs only for a non-null comparison; the sum key must stay in line with the one
            // insertCurrentWeekData reads.
            insertCurrentWeekData(BrireRiaHelp.getUpdateData("AttributeValue_DAY_SUM", compareData), startTime, currentTime);
        }
    }

    /**
     * Uses the identical eleven-key mapping. A change to the entity's fields has to be repeated in
     * every insert method of this class.
     */
    public void insertCurrentWeekData(List<HashMap> data, String startTime, String currentTime) {
        Log.d(TAG, "insertCurrentWeekData");
        List<ElectroDayEntity> insertList = new ArrayList<>();
        for (int i=0; i< data.size(); i++) {
            insertList.add(new ElectroDayEntity(data.get(i).get("Time").toString(),
                    data.get(i).get("EndDeviceMAC").toString(),
                    data.get(i).get("GatewayID").toString(),
                    data.get(i).get("ClusterID").toString(),
                    data.get(i).get("AttributeID").toString(),
                    data.get(i).get("AttributeValue_MAX").toString(),
                    data.get(i).get("AttributeValue_MIN").toString(),
                    data.get(i).get("AttributeValue_AVG").toString(),
                    data.get(i).get("AttributeValue_DAY_SUM").toString(),
                    data.get(i).get("AttributeValue_COUNT").toString(),
                    data.get(i).get("AttributeValue_STDDEV_POP").toString()));
        }
        Log.d(TAG, "insert current week start time = " + startTime + " current time = " + currentTime);
        // Writes to the current-week repository, the same one whose LiveData
        // getCurrentWeekConsumptionList hands out.
        mCurrentElectroWeekRepository.insertDayListAndUpdateBetweenDayEntity(insertList, startTime, currentTime);
    }



    /**
     * Previous-week sync; the caller passes the cloud rows and bounds for last week.
     */
    public void UpdateLastWeekLocalDB(List<List<String>> cloudElectroDayData, String startTime, String currentTime) {
        Log.d(TAG, "UpdateLastWeekLocalDB");
        getLastWeekConsumptionList(startTime, currentTime);
        // Local rows come from mLastElectroWeekRepository, matching the repository queried just
        // above.
        List<ElectroDayEntity> local=mLastElectroWeekRepository.getElectroDayBetween(startTime, currentTime);
        List<List<String>> local_data;
        if(local==null) local_data = BrireRiaHelp.getDBAllDayData(local, 0);
        else local_data = BrireRiaHelp.getDBAllDayData(local, local.size());
        // A null compare result ends the method here without a write.
        List compareData = BrireRiaHelp.compare(local_data, cloudElectroDayData);
        if (compareData != null) {
            insertLastWeekData(BrireRiaHelp.getUpdateData("AttributeValue_DAY_SUM", compareData), startTime, currentTime);
        }
    }

    /**
     * Builds the previous-week batch. Any map missing one of the eleven keys throws before the
     * repository call.
     */
    public void insertLastWeekData(List<HashMap> data, String startTime, String currentTime) {
        Log.d(TAG, "insertLastWeekData");
        List<ElectroDayEntity> insertList = new ArrayList<>();
        for (int i=0; i< data.size(); i++) {
            insertList.add(new ElectroDayEntity(data.get(i).get("Time").toString(),
                    data.get(i).get("EndDeviceMAC").toString(),
                    data.get(i).get("GatewayID").toString(),
                    data.get(i).get("ClusterID").toString(),
                    data.get(i).get("AttributeID").toString(),
                    data.get(i).get("AttributeValue_MAX").toString(),
                    data.get(i).get("AttributeValue_MIN").toString(),
                    data.get(i).get("AttributeValue_AVG").toString(),
                    data.get(i).get("AttributeValue_DAY_SUM").toString(),
                    data.get(i).get("AttributeValue_COUNT").toString(),
                    data.get(i).get("AttributeValue_STDDEV_POP").toString()));
        }
        Log.d(TAG, "insert last week start time = " + startTime + " current time = " + currentTime);
        // Batch and bounds go to the previous-week repository only.
        mLastElectroWeekRepository.insertDayListAndUpdateBetweenDayEntity(insertList, startTime, currentTime);
    }


    /**
     * Sync for the same week one year back; the bounds must cover that past week.
     */
    public void UpdateWeekOfLastYearLocalDB(List<List<String>> cloudElectroDayData, String startTime, String currentTime) {
        Log.d(TAG, "UpdateWeekOfLastYearLocalDB");
        getWeekOfLastYearConsumptionList(startTime, currentTime);
        List<ElectroDayEntity> local=mLastYearElectroWeekRepository.getElectroDayBetween(startTime, currentTime);
        List<List<String>> local_data;
        // Count 0 when the read returns null, otherwise the list size.
        if(local==null) local_data = BrireRiaHelp.getDBAllDayData(local, 0);
        else local_data = BrireRiaHelp.getDBAllDayData(local, local.size());
        List compareData = BrireRiaHelp.compare(local_data, cloudElectroDayData);
        if (compareData != null) {
            // The inserted maps come from getUpdateData with the day-sum key, as in the other day
            // paths.
            insertWeekOfLastYearData(BrireRiaHelp.getUpdateData("AttributeValue_DAY_SUM", compareData), startTime, currentTime);
        }
    }

    /**
     * Same conversion as the other day inserts, targeting mLastYearElectroWeekRepository.
     */
    public void insertWeekOfLastYearData(List<HashMap> data, String startTime, String currentTime) {
        Log.d(TAG, "insertWeekOfLastYearData");
        List<ElectroDayEntity> insertList = new ArrayList<>();
        for (int i=0; i< data.size(); i++) {
            insertList.add(new ElectroDayEntity(data.get(i).get("Time").toString(),
                    data.get(i).get("EndDeviceMAC").toString(),
                    data.get(i).get("GatewayID").toString(),
                    data.get(i).get("ClusterID").toString(),
                    data.get(i).get("AttributeID").toString(),
                    data.get(i).get("AttributeValue_MAX").toString(),
                    data.get(i).get("AttributeValue_MIN").toString(),
                    data.get(i).get("AttributeValue_AVG").toString(),
                    data.get(i).get("AttributeValue_DAY_SUM").toString(),
                    data.get(i).get("AttributeValue_COUNT").toString(),
                    data.get(i).get("AttributeValue_STDDEV_POP").toString()));
        }
        Log.d(TAG, "insert week of last year start time = " + startTime + " current time = " + currentTime);
        // The last-year week repository receives the batch together with its range.
        mLastYearElectroWeekRepository.insertDayListAndUpdateBetweenDayEntity(insertList, startTime, currentTime);
    }








    /**
     * Current-month sync. Its rows are day entities, so the month view is built from daily records
     * over the month's range.
     */
    public void UpdateCurrentMonthLocalDB(List<List<String>> cloudElectroDayData, String startTime, String currentTime) {
        Log.d(TAG, "UpdateCurrentMonthLocalDB");
        getCurrentMonthConsumptionList(startTime, currentTime);
        // Reads from mCurrentElectroMonthRepository after its query was started by the getter call
        // above.
        List<ElectroDayEntity> local=mCurrentElectroMonthRepository.getElectroDayBetween(startTime, currentTime);
        List<List<String>> local_data;
        if(local==null) local_data = BrireRiaHelp.getDBAllDayData(local, 0);
        else local_data = BrireRiaHelp.getDBAllDayData(local, local.size());
        List compareData = BrireRiaHelp.compare(local_data, cloudElectroDayData);
        if (compareData != null) {
            // Only a non-null comparison leads to an insert; a null one keeps the stored month
            // rows as they were.
            insertCurrentMonthData(BrireRiaHelp.getUpdateData("AttributeValue_DAY_SUM", compareData), startTime, currentTime);
        }
    }

    /**
     * Converts maps to day entities for the current month; an empty data list still triggers the
     * repository call.
     */
    public void insertCurrentMonthData(List<HashMap> data, String startTime, String currentTime) {
        Log.d(TAG, "insertCurrentMonthData");
        List<ElectroDayEntity> insertList = new ArrayList<>();
        for (int i=0; i< data.size(); i++) {
            insertList.add(new ElectroDayEntity(data.get(i).get("Time").toString(),
                    data.get(i).get("EndDeviceMAC").toString(),
                    data.get(i).get("GatewayID").toString(),
                    data.get(i).get("ClusterID").toString(),
                    data.get(i).get("AttributeID").toString(),
                    data.get(i).get("AttributeValue_MAX").toString(),
                    data.get(i).get("AttributeValue_MIN").toString(),
                    data.get(i).get("AttributeValue_AVG").toString(),
                    data.get(i).get("AttributeValue_DAY_SUM").toString(),
                    data.get(i).get("AttributeValue_COUNT").toString(),
                    data.get(i).get("AttributeValue_STDDEV_POP").toString()));
        }
        Log.d(TAG, "insert current month start time = " + startTime + " current time = " + currentTime);
        // Writes to the same repository whose LiveData getCurrentMonthConsumptionList returns.
        mCurrentElectroMonthRepository.insertDayListAndUpdateBetweenDayEntity(insertList, startTime, currentTime);
    }



    /**
     * Previous-month sync over day rows, following the same read, compare and insert order.
     */
    public void UpdateLastMonthLocalDB(List<List<String>> cloudElectroDayData, String startTime, String currentTime) {
        Log.d(TAG, "UpdateLastMonthLocalDB");
        getLastMonthConsumptionList(startTime, currentTime);
        List<ElectroDayEntity> local=mLastElectroMonthRepository.getElectroDayBetween(startTime, currentTime);
        List<List<String>> local_data;
        if(local==null) local_data = BrireRiaHelp.getDBAllDayData(local, 0);
        else local_data = BrireRiaHelp.getDBAllDayData(local, local.size());
        // Local and cloud rows are compared in that order: local first, cloud second.
        List compareData = BrireRiaHelp.compare(local_data, cloudElectroDayData);
        if (compareData != null) {
            insertLastMonthData(BrireRiaHelp.getUpdateData("AttributeValue_DAY_SUM", compareData), startTime, currentTime);
        }
    }

    /**
     * Same eleven keys; each must be present and non-null in every map.
     */
    public void insertLastMonthData(List<HashMap> data, String startTime, String currentTime) {
        Log.d(TAG, "insertLastMonthData");
        List<ElectroDayEntity> insertList = new ArrayList<>();
        for (int i=0; i< data.size(); i++) {
            insertList.add(new ElectroDayEntity(data.get(i).get("Time").toString(),
                    data.get(i).get("EndDeviceMAC").toString(),
                    data.get(i).get("GatewayID").toString(),
                    data.get(i).get("ClusterID").toString(),
                    data.get(i).get("AttributeID").toString(),
                    data.get(i).get("AttributeValue_MAX").toString(),
                    data.get(i).get("AttributeValue_MIN").toString(),
                    data.get(i).get("AttributeValue_AVG").toString(),
                    data.get(i).get("AttributeValue_DAY_SUM").toString(),
                    data.get(i).get("AttributeValue_COUNT").toString(),
                    data.get(i).get("AttributeValue_STDDEV_POP").toString()));
        }
        Log.d(TAG, "insert last month start time = " + startTime + " current time = " + currentTime);
        // The batch and range go to mLastElectroMonthRepository.
        mLastElectroMonthRepository.insertDayListAndUpdateBetweenDayEntity(insertList, startTime, currentTime);
    }



    /**
     * Sync for the same month a year earlier, again over day rows.
     */
    public void UpdateMonthOfLastYearLocalDB(List<List<String>> cloudElectroDayData, String startTime, String currentTime) {
        Log.d(TAG, "UpdateMonthOfLastYearLocalDB");
        getMonthOfLastYearConsumptionList(startTime, currentTime);
        List<ElectroDayEntity> local=mLastYearElectroMonthRepository.getElectroDayBetween(startTime, currentTime);
        List<List<String>> local_data;
        // Guards against a null read before taking its size.
        if(local==null) local_data = BrireRiaHelp.getDBAllDayData(local, 0);
        else local_data = BrireRiaHelp.getDBAllDayData(local, local.size());
        List compareData = BrireRiaHelp.compare(local_data, cloudElectroDayData);
        if (compareData != null) {
            // A null comparison skips the insert.
            insertMonthOfLastYearData(BrireRiaHelp.getUpdateData("AttributeValue_DAY_SUM", compareData), startTime, currentTime);
        }
    }

    /**
     * Builds the last-year month batch from the maps.
     */
    public void insertMonthOfLastYearData(List<HashMap> data, String startTime, String currentTime) {
        Log.d(TAG, "insertMonthOfLastYearData");
        List<ElectroDayEntity> insertList = new ArrayList<>();
        for (int i=0; i< data.size(); i++) {
            insertList.add(new ElectroDayEntity(data.get(i).get("Time").toString(),
                    data.get(i).get("EndDeviceMAC").toString(),
                    data.get(i).get("GatewayID").toString(),
                    data.get(i).get("ClusterID").toString(),
                    data.get(i).get("AttributeID").toString(),
                    data.get(i).get("AttributeValue_MAX").toString(),
                    data.get(i).get("AttributeValue_MIN").toString(),
                    data.get(i).get("AttributeValue_AVG").toString(),
                    data.get(i).get("AttributeValue_DAY_SUM").toString(),
                    data.get(i).get("AttributeValue_COUNT").toString(),
                    data.get(i).get("AttributeValue_STDDEV_POP").toString()));
        }
        Log.d(TAG, "insert month of last year start time = " + startTime + " current time = " + currentTime);
        // The last-year month repository receives the batch.
        mLastYearElectroMonthRepository.insertDayListAndUpdateBetweenDayEntity(insertList, startTime, currentTime);
    }








    /**
     * The month-row sync. It differs from the day paths by reading ElectroMonthEntity rows,
     * converting them with getDBAllMonthData and using the month-sum key.
     */
    public void UpdateAllMonthInThisYearDataLocalDB(List<List<String>> cloudElectroMonthData, String startTime, String currentTime) {
        Log.d(TAG, "UpdateAllMonthInThisYearDataLocalDB");
        getAllMonthThisYearConsumptionList(startTime, currentTime);
        // The month read uses getElectroMonthBetween rather than the day-row read used everywhere
        // else.
        List<ElectroMonthEntity> local=mAllElectroMonthThisYearRepository.getElectroMonthBetween(startTime, currentTime);
        List<List<String>> local_data;
        // A null read goes in with count 0; a read of twelve rows would be passed with 12.
        if(local==null) local_data = BrireRiaHelp.getDBAllMonthData(local, 0);
        else local_data = BrireRiaHelp.getDBAllMonthData(local, local.size());
        List compareData = BrireRiaHelp.compare(local_data, cloudElectroMonthData);
        if (compareData != null) {
            // AttributeValue_MONTH_SUM here must match the month-sum key read in
            // insertAllMonthOfThisYearData.
            insertAllMonthOfThisYearData(BrireRiaHelp.getUpdateData("AttributeValue_MONTH_SUM", compareData), startTime, currentTime);
        }
    }

    /**
     * Like the day inserts, except that it builds ElectroMonthEntity objects and reads
     * AttributeValue_MONTH_SUM instead of the day sum.
     */
    public void insertAllMonthOfThisYearData(List<HashMap> data, String startTime, String currentTime) {
        Log.d(TAG, "insertAllMonthOfThisYearData");
        List<ElectroMonthEntity> insertList = new ArrayList<>();
        for (int i=0; i< data.size(); i++) {
            // Ninth argument is the month sum; the other ten keys are the same as in the day
            // inserts.
            insertList.add(new ElectroMonthEntity(data.get(i).get("Time").toString(),
                    data.get(i).get("EndDeviceMAC").toString(),
                    data.get(i).get("GatewayID").toString(),
                    data.get(i).get("ClusterID").toString(),
                    data.get(i).get("AttributeID").toString(),
                    data.get(i).get("AttributeValue_MAX").toString(),
                    data.get(i).get("AttributeValue_MIN").toString(),
                    data.get(i).get("AttributeValue_AVG").toString(),
                    data.get(i).get("AttributeValue_MONTH_SUM").toString(),
                    data.get(i).get("AttributeValue_COUNT").toString(),
                    data.get(i).get("AttributeValue_STDDEV_POP").toString()));
        }
        Log.d(TAG, "insert all month of this year start time = " + startTime + " current time = " + currentTime);
        // The month batch goes through insertMonthListAndUpdateBetweenMonthEntity, the month-row
        // counterpart used only here.
        mAllElectroMonthThisYearRepository.insertMonthListAndUpdateBetweenMonthEntity(insertList, startTime, currentTime);
    }

}
