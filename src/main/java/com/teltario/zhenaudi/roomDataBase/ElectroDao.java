/*
 * Declares how the app reads and writes the Electro table through Room. Inserts replace a row that
 * has the same key. Reads return the rows whose start time equals a value or lies in a range (one
 * row per start time), or every row.
 */
package com.teltario.zhenaudi.roomDataBase;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface ElectroDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ElectroEntity electroEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<ElectroEntity> electroEntity);

    @Query("DELETE from Electro")
    void deleteAll();

    @Query("SELECT * from Electro where startTime = :time")
    List<ElectroEntity> getConsumption(String time);

    @Query("SELECT * from Electro where startTime BETWEEN :startTime and :endTime group by StartTime")
    List<ElectroEntity> getBetweenConsumption(String startTime, String endTime);

    @Query("SELECT * from Electro")
    List<ElectroEntity> getAllMinuteSmartMeterDao();
}
