/*
 * Declares how the app reads and writes the ElectroDay table through Room. Inserts replace a row
 * that has the same key. Reads return the rows whose time equals a value or lies in an inclusive
 * range (one row per distinct time), or every row.
 */
package com.teltario.zhenaudi.roomDataBase;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface ElectroDayDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ElectroDayEntity electroEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<ElectroDayEntity> electroEntity);

    @Query("DELETE from ElectroDay")
    void deleteAll();

    @Query("SELECT * from ElectroDay where time = :time")
    List<ElectroDayEntity> getConsumption(String time);

    @Query("SELECT * from ElectroDay where time BETWEEN :startTime and :endTime group by Time")
    List<ElectroDayEntity> getBetweenConsumption(String startTime, String endTime);

    @Query("SELECT * from ElectroDay")
    List<ElectroDayEntity> getAllDaySmartMeterDao();
}
