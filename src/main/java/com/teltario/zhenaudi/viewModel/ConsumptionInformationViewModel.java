/*
 * Gives the UI smart-meter consumption data at three levels (minute rows, hourly aggregates and
 * daily aggregates), all through one SmartMeterRepository. Each getter asks the repository to
 * query a time range and then returns the repository's LiveData for that level. Each update method
 * first runs the matching getter. It then reads the stored rows for the same range directly and
 * has BrireRiaHelp compare them with the incoming rows. It turns any difference into maps and
 * hands them to the matching insert method, which builds entities and passes them with the range
 * back to the repository.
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

public class ConsumptionInformationViewModel  extends AndroidViewModel {

    private static final String TAG = "ConsumptionInformationViewModel";

    /**
     * Every database read and write in this class goes through this one repository, which is built
     * from the application context when the ViewModel is created.
     */
    private SmartMeterRepository mSmartMeterRepository;

    public ConsumptionInformationViewModel(Application application) {
        super(application);
        mSmartMeterRepository = new SmartMeterRepository(application);
    }

    /**
     * The query is started before the holder is returned, so callers get results by observing the
     * returned LiveData rather than from the return value itself.
     */
    public MutableLiveData<List<ElectroEntity>> getCurrentHourList(String startTime, String endTime){
        Log.d(TAG,"getCurrentHourList startTimeStr = "+startTime+" currentTimeStr = "+endTime);
        mSmartMeterRepository.queryElectroBetweenEntity(startTime,endTime);
        return mSmartMeterRepository.getElectroBetweenEntity();
    }

    public MutableLiveData<List<ElectroHourEntity>> getCurrentDayList(String startTime, String endTime){
        Log.d(TAG,"getCurrentDayList startTimeStr = "+startTime+" currentTimeStr = "+endTime);
        mSmartMeterRepository.queryElectroHourBetweenEntity(startTime,endTime);
        return mSmartMeterRepository.getElectroHourBetweenEntity();
    }

    public MutableLiveData<List<ElectroDayEntity>> getCurrentMonthList(String startTime, String endTime){
        Log.d(TAG,"getCurrentMonthList startTimeStr = "+startTime+" currentTimeStr = "+endTime);
        mSmartMeterRepository.queryElectroDayBetweenEntity(startTime,endTime);
        return mSmartMeterRepository.getElectroDayBetweenEntity();
    }

    /**
     * Reads the range's stored minute rows and compares them with the given rows. It inserts only
     * when compare returns a non-null list.
     */
    public void UpdateMinuteLocalDB(List<List<String>> dataList, String startDate, String endDate){
        // The returned LiveData is ignored here; the call only points the minute-level query at
        // this range.
        getCurrentHourList(startDate,endDate);
        List<ElectroEntity> list = mSmartMeterRepository.getElectroBetween(startDate,endDate);
        // A null result from the repository counts as zero stored rows, so the comparison still
        // runs, for example against an empty set on first load.
        int size = (list == null) ? 0 : list.size();
        List updateList = BrireRiaHelp.compare(BrireRiaHelp.getDBAllMinuteData(list,size),dataList);
        if (updateList != null){
            insertMinuteData(BrireRiaHelp.getMinuteUpdateData(updateList),startDate,endDate);
        }
    }
    /**
     * Works like the minute version, but the differences are converted using the
     * AttributeValue_HOUR_SUM key, the same key insertHourData reads for the sum field.
     */
    public void UpdateHourLocalDB(List<List<String>> dataList, String startDate, String endDate){
        getCurrentDayList(startDate,endDate);
        List<ElectroHourEntity> list = mSmartMeterRepository.getElectroHourBetween(startDate,endDate);
        int size = (list == null) ? 0 : list.size();
        List updateList = BrireRiaHelp.compare(BrireRiaHelp.getDBAllHourData(list,size),dataList);
        if (updateList != null){
            insertHourData(BrireRiaHelp.getUpdateData("AttributeValue_HOUR_SUM",updateList),startDate,endDate);
        }
    }

    /**
     * Works like the hourly version at day level; the AttributeValue_DAY_SUM key passed here must
     * match the one insertDayData reads.
     */
    public void UpdateDayLocalDB(List<List<String>> dataList, String startDate, String endDate){
        getCurrentMonthList(startDate,endDate);
        List<ElectroDayEntity> list = mSmartMeterRepository.getElectroDayBetween(startDate,endDate);
        int size = (list == null) ? 0 : list.size();
        List updateList = BrireRiaHelp.compare(BrireRiaHelp.getDBAllDayData(list,size),dataList);
        if (updateList != null){
            insertDayData(BrireRiaHelp.getUpdateData("AttributeValue_DAY_SUM",updateList),startDate,endDate);
        }
    }

    /**
     * Every map must hold all nine keys with non-null values, because a missing key makes get
     * return null and toString throws before anything reaches the repository. An empty data list
     * still produces an empty entity list, which is passed on.
     */
    public void insertMinuteData(List<HashMap> data,String startTime, String endTime){
        Log.d(TAG,"insertMinuteData");
        List<ElectroEntity> list = new ArrayList<>();
        for(int i=0; i<data.size(); i++){
            list.add(new ElectroEntity(
                    data.get(i).get("StartTime").toString(),
                    data.get(i).get("EndDeviceMAC").toString(),
                    data.get(i).get("GatewayID").toString(),
                    data.get(i).get("UserID").toString(),
                    data.get(i).get("ClusterID").toString(),
                    data.get(i).get("EndTime").toString(),
                    data.get(i).get("AttributeID").toString(),
                    data.get(i).get("EndDeviceType").toString(),
                    data.get(i).get("AttributeValue").toString()
            ));
        }
        Log.d(TAG,"getCurrentHourList startTimeStr = "+startTime+" currentTimeStr = "+endTime);
        // The entities go to the repository together with the range the update method read from,
        // so both steps use the same start and end strings.
        mSmartMeterRepository.insertMinuteListAndUpdateBetweenMinuteEntity(list,startTime,endTime);
    }

    /**
     * Each map needs all eleven keys, and the hourly total is read from AttributeValue_HOUR_SUM. A
     * missing or null value throws before the repository call.
     */
    public void insertHourData(List<HashMap> data,String startTime, String endTime){
        Log.d(TAG,"insertHourData");
        List<ElectroHourEntity> list = new ArrayList<>();
        for(int i=0; i<data.size(); i++){
            list.add(new ElectroHourEntity(
                    data.get(i).get("Time").toString(),
                    data.get(i).get("EndDeviceMAC").toString(),
                    data.get(i).get("GatewayID").toString(),
                    data.get(i).get("ClusterID").toString(),
                    data.get(i).get("AttributeID").toString(),
                    data.get(i).get("AttributeValue_MAX").toString(),
                    data.get(i).get("AttributeValue_MIN").toString(),
                    data.get(i).get("AttributeValue_AVG").toString(),
                    data.get(i).get("AttributeValue_HOUR_SUM").toString(),
                    data.get(i).get("AttributeValue_COUNT").toString(),
                    data.get(i).get("AttributeValue_STDDEV_POP").toString()
            ));
        }
        Log.d(TAG,"getCurrentDayList startTimeStr = "+startTime+" currentTimeStr = "+endTime);
        mSmartMeterRepository.insertHourListAndUpdateBetweenHourEntity(list,startTime,endTime);
    }

    /**
     * Mirrors insertHourData, except that the total is read from AttributeValue_DAY_SUM. All
     * eleven keys must be present and non-null.
     */
    public void insertDayData(List<HashMap> data,String startTime, String endTime){
        Log.d(TAG,"insertDayData");
        List<ElectroDayEntity> list = new ArrayList<>();
        for(int i=0; i<data.size(); i++){
            list.add(new ElectroDayEntity(
                    data.get(i).get("Time").toString(),
                    data.get(i).get("EndDeviceMAC").toString(),
                    data.get(i).get("GatewayID").toString(),
                    data.get(i).get("ClusterID").toString(),
                    data.get(i).get("AttributeID").toString(),
                    data.get(i).get("AttributeValue_MAX").toString(),
                    data.get(i).get("AttributeValue_MIN").toString(),
                    data.get(i).get("AttributeValue_AVG").toString(),
                    data.get(i).get("AttributeValue_DAY_SUM").toString(),
                    data.get(i).get("AttributeValue_COUNT").toString(),
                    data.get(i).get("AttributeValue_STDDEV_POP").toString()
            ));
        }
        Log.d(TAG,"getCurrentMonthList startTimeStr = "+startTime+" currentTimeStr = "+endTime);
        // Uses the same range that UpdateDayLocalDB passed to getCurrentMonthList and
        // getElectroDayBetween.
        mSmartMeterRepository.insertDayListAndUpdateBetweenDayEntity(list,startTime,endTime);
    }

}
