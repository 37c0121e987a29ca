/*
 * Declares the Room database holding the four consumption tables and hands out one shared instance
 * per process, built on the first getDatabase call.
 */
package com.teltario.zhenaudi.roomDataBase;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

@Database(entities = {ElectroEntity.class, ElectroHourEntity.class,
        ElectroDayEntity.class,
        ElectroMonthEntity.class},
        version = 3)
public abstract class SmartMeterRoomDatabase extends RoomDatabase{
    public abstract ElectroDao mElectroDao();
    public abstract ElectroHourDao mElectroHourDao();
    public abstract ElectroDayDao mElectroDayDao();
    public abstract ElectroMonthDao mElectroMonthDao();

    // Volatile so a thread that skips the lock still sees a fully built instance once another
    // thread has assigned it.
    private static volatile SmartMeterRoomDatabase instance;


    public static SmartMeterRoomDatabase getDatabase(final Context context)
    {
        if (instance == null)
        {
            //防止同時進入
            synchronized (SmartMeterRoomDatabase.class)
            {
                if (instance == null)
                {
                    // With fallbackToDestructiveMigration, a schema version change that has no
                    // migration drops and recreates the tables, which erases stored readings.
                    instance = Room.databaseBuilder(context,
                            SmartMeterRoomDatabase.class, "smartMeter.db").fallbackToDestructiveMigration().build();
                }
            }
        }
        return instance;
    }
}
