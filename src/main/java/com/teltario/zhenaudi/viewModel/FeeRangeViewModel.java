/*
 * Keeps minute, hour and day smart-meter rows in a local store through one SmartMeterRepository
 * built from the Application. Each get method asks the repository to query a time range and
 * returns the repository's matching MutableLiveData. Each Update...LocalDB method reads the stored
 * rows for a range, flattens them to string rows and compares them with rows from the caller. When
 * that comparison yields a list, it is turned into key/value maps and passed to the matching
 * insert method. The insert methods build entities from those maps and hand the whole list, with
 * the range, to the repository.
 */
package com.teltario.zhenaudi.viewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import com.teltario.zhenaudi.roomDataBase.ElectroDayEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroEntity;
import com.teltario.zhenaudi.roomDataBase.ElectroHourEntity;
import com.teltario.zhenaudi.roomDataBase.SmartMeterRepository;
import com.brireria.BrireRiaHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeeRangeViewModel extends AndroidViewModel {

    /**
     * Every method goes through this single repository, created in the constructor from the
     * Application context rather than an Activity.
     */
    private SmartMeterRepository mSmartMeterRepository;

    private static final String TAG = "FeeRangeViewModel";

    public FeeRangeViewModel(Application application) {
        super(application);
        mSmartMeterRepository = new SmartMeterRepository(application);
    }

    /*============================= SmartMeter =============================*/
    public MutableLiveData<List<ElectroEntity>> getCurrentHourList(String startTimeStr, String currentTimeStr) {
        Log.d(TAG, "getCurrentHourList startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        // The range query is issued before the holder is fetched and returned; the hour and day
        // getters below follow the same two-step order.
        mSmartMeterRepository.queryElectroBetweenEntity(startTimeStr, currentTimeStr);
        return mSmartMeterRepository.getElectroBetweenEntity();

    }

    public MutableLiveData<List<ElectroHourEntity>> getCurrentDayList(String startTimeStr, String currentTimeStr) {
        Log.d(TAG, "getCurrentDayList startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        mSmartMeterRepository.queryElectroHourBetweenEntity(startTimeStr, currentTimeStr);
        return mSmartMeterRepository.getElectroHourBetweenEntity();
    }

    public MutableLiveData<List<ElectroDayEntity>> getCurrentMonthList(String startTimeStr, String currentTimeStr) {
        Log.d(TAG, "getCurrentMonthList startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        mSmartMeterRepository.queryElectroDayBetweenEntity(startTimeStr, currentTimeStr);
        return mSmartMeterRepository.getElectroDayBetweenEntity();
    }

    /**
     * Each map must hold all nine keys read below with non-null values, because toString() on a
     * missing key throws NullPointerException and aborts the whole batch before the repository is
     * called. An empty input list still leads to one repository call, with an empty entity list.
     */
    public void insertMinuteData(List<HashMap> minuteData,String startTimeStr, String currentTimeStr) {
        Log.d(TAG, "insertMinuteData");
        List<ElectroEntity> electroEntities = new ArrayList<>();
        for(int i=0;i<minuteData.size();i++){
            // Values are passed by position, so the order of keys here must match the
            // ElectroEntity constructor's parameters; swapping two lines stores a value in the
            // wrong field without any error.
            ElectroEntity electroEntity=new ElectroEntity(minuteData.get(i).get("StartTime").toString(),
                    minuteData.get(i).get("EndDeviceMAC").toString(),
                    minuteData.get(i).get("GatewayID").toString(),
                    minuteData.get(i).get("UserID").toString(),
                    minuteData.get(i).get("ClusterID").toString(),
                    minuteData.get(i).get("EndTime").toString(),
                    minuteData.get(i).get("AttributeID").toString(),
                    minuteData.get(i).get("EndDeviceType").toString(),
                    minuteData.get(i).get("AttributeValue").toString());
            electroEntities.add(electroEntity);
        }

        Log.d(TAG, "getCurrentHourList startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        mSmartMeterRepository.insertMinuteListAndUpdateBetweenMinuteEntity(electroEntities,startTimeStr, currentTimeStr);
    }

    public void insertHourData(List<HashMap> hourData,String startTimeStr, String currentTimeStr){
        Log.d(TAG, "insertHourData");
        List<ElectroHourEntity> electroHourEntities = new ArrayList<>();
        for(int i=0;i<hourData.size();i++){
            // Hour rows use a Time key plus aggregate fields instead of the minute rows' start and
            // end times and single value, so UpdateHourLocalDB must produce maps with exactly
            // these keys.
            ElectroHourEntity electroHourEntity=new ElectroHourEntity(hourData.get(i).get("Time").toString(),
                    hourData.get(i).get("EndDeviceMAC").toString(),
                    hourData.get(i).get("GatewayID").toString(),
                    hourData.get(i).get("ClusterID").toString(),
                    hourData.get(i).get("AttributeID").toString(),
                    hourData.get(i).get("AttributeValue_MAX").toString(),
                    hourData.get(i).get("AttributeValue_MIN").toString(),
                    hourData.get(i).get("AttributeValue_AVG").toString(),
                    hourData.get(i).get("AttributeValue_HOUR_SUM").toString(),
                    hourData.get(i).get("AttributeValue_COUNT").toString(),
                    hourData.get(i).get("AttributeValue_STDDEV_POP").toString());
            electroHourEntities.add(electroHourEntity);
        }

        Log.d(TAG, "getCurrentDayList startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        mSmartMeterRepository.insertHourListAndUpdateBetweenHourEntity(electroHourEntities,startTimeStr,currentTimeStr);
    }

    /**
     * Runs in a fixed order: issue the observable query, read the stored rows for the same range
     * directly, flatten them and compare them with the caller's list. A null stored result is
     * passed on with size 0 rather than dereferenced. Nothing is written when compare returns
     * null.
     */
    public void UpdateMinuteLocalDB(List<List<String>> list, String currentDayStart,String currentTimeStr){

        getCurrentHourList(currentDayStart,currentTimeStr);
        List<ElectroEntity> dbMinuteData = mSmartMeterRepository.getElectroBetween(currentDayStart,currentTimeStr);
        List<List<String>> dbAllData = BrireRiaHelp.getDBAllMinuteData(dbMinuteData,dbMinuteData == null? 0 : dbMinuteData.size());
        List compareData = BrireRiaHelp.compare(dbAllData,list);
        if(compareData != null) {
            insertMinuteData(BrireRiaHelp.getMinuteUpdateData(compareData),currentDayStart, currentTimeStr);
        }
    }

    public void UpdateHourLocalDB(List<List<String>> list, String currentMonthStart,String currentTimeStr){

        getCurrentDayList(currentMonthStart,currentTimeStr);
        List<ElectroHourEntity> dbHourData = mSmartMeterRepository.getElectroHourBetween(currentMonthStart,currentTimeStr);
        List<List<String>> dbAllData =BrireRiaHelp.getDBAllHourData(dbHourData,dbHourData == null? 0 : dbHourData.size());
        List compareData = BrireRiaHelp.compare(dbAllData,list);
        if(compareData != null) {
            // The sum key passed here must be the one insertHourData reads; the day version passes
            // AttributeValue_DAY_SUM to match insertCurrentMonthData in the same way.
            insertHourData(BrireRiaHelp.getUpdateData("AttributeValue_HOUR_SUM",compareData),currentMonthStart,currentTimeStr);
        }
    }

    public void UpdateCurrentMonthLocalDB(List<List<String>> list, String currentMonthStart,String currentTimeStr){

        getCurrentMonthList(currentMonthStart,currentTimeStr);
        List<ElectroDayEntity> dbDayData = mSmartMeterRepository.getElectroDayBetween(currentMonthStart,currentTimeStr);
        List<List<String>> dbAllData = BrireRiaHelp.getDBAllDayData(dbDayData,dbDayData == null? 0 : dbDayData.size());
        List compareData = BrireRiaHelp.compare(dbAllData,list);
        if(compareData != null) {
            insertCurrentMonthData(BrireRiaHelp.getUpdateData("AttributeValue_DAY_SUM",compareData),currentMonthStart,currentTimeStr);
        }
    }

    /**
     * Mirrors insertHourData, except that it reads AttributeValue_DAY_SUM and builds
     * ElectroDayEntity rows; every key read must again be present and non-null.
     */
    public void insertCurrentMonthData(List<HashMap> dayData,String startTimeStr, String currentTimeStr){
        Log.d(TAG, "insertCurrentMonthData");
        List<ElectroDayEntity> electroDayEntities = new ArrayList<>();
        for(int i=0;i<dayData.size();i++){
            ElectroDayEntity electroDayEntity=new ElectroDayEntity(dayData.get(i).get("Time").toString(),
                    dayData.get(i).get("EndDeviceMAC").toString(),
                    dayData.get(i).get("GatewayID").toString(),
                    dayData.get(i).get("ClusterID").toString(),
                    dayData.get(i).get("AttributeID").toString(),
                    dayData.get(i).get("AttributeValue_MAX").toString(),
                    dayData.get(i).get("AttributeValue_MIN").toString(),
                    dayData.get(i).get("AttributeValue_AVG").toString(),
                    dayData.get(i).get("AttributeValue_DAY_SUM").toString(),
                    dayData.get(i).get("AttributeValue_COUNT").toString(),
                    dayData.get(i).get("AttributeValue_STDDEV_POP").toString());
            electroDayEntities.add(electroDayEntity);
        }

        Log.d(TAG, "insertCurrentMonthData startTimeStr = " + startTimeStr + " currentTimeStr = " + currentTimeStr);
        mSmartMeterRepository.insertDayListAndUpdateBetweenDayEntity(electroDayEntities,startTimeStr,currentTimeStr);
    }
}
