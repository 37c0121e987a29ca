/*
 * Declares the Room operations on the ElectroHour table, matching the ElectroDay set: replacing
 * inserts of one row or a list, a delete of every row, an exact-time lookup, an inclusive time
 * range grouped by Time, and a full read.
 */
package com.teltario.zhenaudi.roomDataBase;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface ElectroHourDao {
    @Insert(onConflict = REPLACE)
    void insert(ElectroHourEntity electroHourEntity);

    @Insert(onConflict = REPLACE)
    void insertList(List<ElectroHourEntity> electroHourEntities);

    @Query("DELETE from ElectroHour")
    void deleteAll();

    @Query("SELECT * from ElectroHour where time = :time")
    List<ElectroHourEntity> getConsumption(String time);

    /**
     * Compares the bounds as text and keeps one row per distinct Time; a null bound returns no
     * rows.
     */
    @Query("SELECT * from ElectroHour where time BETWEEN :startTime and :endTime group by Time")
    List<ElectroHourEntity> getBetweenConsumption(String startTime, String endTime);

    @Query("SELECT * from ElectroHour")
    List<ElectroHourEntity> getAllHourSmartMeterDao();
}
