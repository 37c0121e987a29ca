/*
 * Wraps one shared SQLiteDatabase behind a process-wide singleton: initializeInstance or
 * reInitializeInstance must run before getInstance, which otherwise throws IllegalStateException.
 * Callers bracket work with openDatabase and closeDatabase, which share a reference count so the
 * handle closes only when the last opener closes it. Every data method is synchronized on the
 * instance and, when the handle is null, returns a sentinel instead of failing: a null cursor, -1
 * or false. checkDatabaseValidation ties the store to a uuid kept in the Configurate table.
 */
package com.teltario.zhenaudi.datastore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class SmartHomeDatabaseManager {

    /**
     * This counter is per instance while the helper and database are static, so
     * reInitializeInstance starts a fresh count at 0.
     */
    private AtomicInteger  mOpenCounter = new AtomicInteger();
    private static SmartHomeDatabase mDatabaseHelper;
    private static SmartHomeDatabaseManager instance;
    private static SQLiteDatabase mDatabase;

    /**
     * Only the first call takes effect; later calls keep the existing helper and ignore the
     * argument. The database is opened here without raising the open count.
     */
    public static synchronized void initializeInstance(SmartHomeDatabase paramSmartHomeDatabase) {
        if (null == instance) {
            instance = new SmartHomeDatabaseManager();
            mDatabaseHelper = paramSmartHomeDatabase;
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
    }

    /**
     * Returns true when the stored uuid equals the given one or none is stored yet, and in the
     * latter case saves the given uuid. Example: with "A" stored, argument "A" leaves result false
     * and returns true, while argument "B" sets result true and returns false.
     */
    public static boolean checkDatabaseValidation(String uuid)
    {
        SmartHomeDatabaseManager.getInstance().openDatabase();
        Cursor cursor = SmartHomeDatabaseManager.getInstance().rawQuery("select value from configurate where property = ?", new String[] {"uuid"});
        boolean result = false;
        boolean isEmpty = false;
        if(cursor!=null && cursor.moveToNext()) {
            // result is true on a mismatch, the opposite of the value the method returns.
            result = !cursor.getString(0).equals(uuid);
            cursor.close();
        }
        else {
            isEmpty = true;
            result = false;
            if(cursor!=null)
                cursor.close();
        }
        if(!result) {
            if(isEmpty) {
                ContentValues values = new ContentValues();
                values.put("property", "uuid");
                values.put("value", uuid);
                // The lowercase name reaches the Configurate table because SQLite matches table
                // names case-insensitively.
                SmartHomeDatabaseManager.getInstance().insert("configurate", null, values);
            }
            SmartHomeDatabaseManager.getInstance().closeDatabase();
            return true;
        }
        return false;
    }
    public static synchronized void resetDatabase() {
        mDatabaseHelper.resetDatabase(mDatabaseHelper.getWritableDatabase());
    }

    /**
     * Closes the current database and replaces the helper and instance, discarding the old open
     * count.
     */
    public static synchronized void reInitializeInstance(SmartHomeDatabase paramSmartHomeDatabase) {
        if(null!=instance) {
            if(null!=mDatabase)
                mDatabase.close();
            mDatabaseHelper = null;
            instance = null;
        }
        instance = new SmartHomeDatabaseManager();
        mDatabaseHelper = paramSmartHomeDatabase;
        mDatabase = mDatabaseHelper.getWritableDatabase();
    }

    public static synchronized SmartHomeDatabaseManager getInstance() {
        if (null == instance)
            throw new IllegalStateException(SmartHomeDatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        return instance;
    }

    /**
     * Only the step from 0 to 1 fetches the writable database; nested opens just add to the count.
     */
    public synchronized void openDatabase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
    }

    /**
     * At the step from 1 to 0 the handle is closed and nulled, after which rawQuery, insert,
     * update, delete and execSQL return their sentinels until the next openDatabase.
     */
    public synchronized void closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
            mDatabase = null;
        }
    }

    public static String getFilesDir(){
        return mDatabaseHelper.getFilesDir();
    }

    public synchronized Cursor rawQuery(String sql, String[] selectionArgs){
        Cursor cursor = null;
        if ( null != mDatabase )
            cursor = mDatabase.rawQuery( sql, selectionArgs);
        return cursor;
    }
    public synchronized long insert(String table, String nullColumnHack, ContentValues values){
        if ( null != mDatabase )
            return mDatabase.insert(table, nullColumnHack, values);
        return -1l;
    }
    public synchronized long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm){
        if ( null != mDatabase )
            return mDatabase.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
        return -1l;
    }
    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs){
        if ( null != mDatabase )
            return mDatabase.update(table, values, whereClause, whereArgs);
        return -1;
    }
    public synchronized int delete(String table, String whereClause, String[] whereArgs){
        if ( null != mDatabase )
            return mDatabase.delete(table, whereClause, whereArgs);
        return -1;
    }
    public synchronized boolean execSQL(String sql){
        if ( null != mDatabase ){
            mDatabase.execSQL(sql);
            return true;
        }
        return false;
    }
    public synchronized boolean execSQL(String sql, Object[] bindArgs){
        if ( null != mDatabase ){
            mDatabase.execSQL(sql, bindArgs);
            return true;
        }
        return false;
    }

    public synchronized SQLiteDatabase getWritableDatabase(){
        return mDatabase;
    }

}
