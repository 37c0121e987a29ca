/*
 * Declares the ElectroMonth table's operations: replace-on-conflict single and list inserts,
 * lookup by exact Time, a range query, a full scan and a full delete.
 */
package com.teltario.zhenaudi.roomDataBase;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface ElectroMonthDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ElectroMonthEntity electroMonthEntity);
    
    @Query("SELECT * from ElectroMonth where time = :time")
    List<ElectroMonthEntity> getConsumption(String time);

    /**
     * BETWEEN includes both bounds, and GROUP BY Time collapses rows that share a Time into one
     * result.
     */
    @Query("SELECT * from ElectroMonth where time BETWEEN :startTime and :endTime group by Time")
    List<ElectroMonthEntity> getBetweenConsumption(String startTime, String endTime);

    @Query("DELETE from ElectroMonth")
    void deleteAll();

	@Query("SELECT * from ElectroMonth")
    List<ElectroMonthEntity> getAllMonthSmartMeterDao();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<ElectroMonthEntity> electroMonthEntityList);

}
