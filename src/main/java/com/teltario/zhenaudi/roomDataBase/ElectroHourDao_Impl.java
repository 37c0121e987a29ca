/*
 * Reads and writes rows of the ElectroHour SQLite table through a RoomDatabase on behalf of the
 * ElectroHourDao interface. Writes use two helpers built once in the constructor: an insertion
 * adapter that binds an ElectroHourEntity's twelve fields into an INSERT OR REPLACE, and a
 * reusable DELETE statement. Each write wraps its work in a transaction that commits only when
 * setTransactionSuccessful is reached. Each read binds its arguments into a pooled
 * RoomSQLiteQuery, walks the cursor, and rebuilds entities with the eleven-argument constructor
 * plus the separately read id. The three readers repeat the same cursor-to-entity mapping, so a
 * column change must be made in each of them.
 */
package com.teltario.zhenaudi.roomDataBase;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance is tied to the single database passed to its constructor, and both write helpers are
 * compiled against that database.
 */
public class ElectroHourDao_Impl implements ElectroHourDao {
  private final RoomDatabase __db;

  /**
   * Shared by insert and insertList, so both single-row and list inserts follow the same conflict
   * rule and the same binding order.
   */
  private final EntityInsertionAdapter __insertionAdapterOfElectroHourEntity;

  /**
   * A compiled DELETE that is lent out by acquire and handed back by release, so repeated
   * deleteAll calls reuse it instead of preparing a new statement each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ElectroHourDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfElectroHourEntity = new EntityInsertionAdapter<ElectroHourEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh id; a new entity
        // therefore gets a new row. OR REPLACE means a nonzero id that already exists overwrites
        // that row: binding id 5 when row 5 exists replaces it instead of failing on the primary
        // key.
        return "INSERT OR REPLACE INTO `ElectroHour`(`id`,`Time`,`EndDeviceMAC`,`GatewayID`,`ClusterID`,`AttributeID`,`AttributeValue_MAX`,`AttributeValue_MIN`,`AttributeValue_AVG`,`AttributeValue_HOUR_SUM`,`AttributeValue_COUNT`,`AttributeValue_STDDEV_POP`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ElectroHourEntity value) {
        // Placeholder numbers must follow the column order in the INSERT text: 1 is id, 2 is Time,
        // 3 is EndDeviceMAC, and so on up to 12 for AttributeValue_STDDEV_POP; moving one without
        // the other stores values in the wrong columns. id is a primitive and is always bound,
        // while each String field that is null is bound as SQL NULL.
        stmt.bindLong(1, value.id);
        if (value.time == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.time);
        }
        if (value.endDeviceMAC == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.endDeviceMAC);
        }
        if (value.gatewayID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.gatewayID);
        }
        if (value.clusterID == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.clusterID);
        }
        if (value.attributeID == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.attributeID);
        }
        if (value.attributeValue_MAX == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.attributeValue_MAX);
        }
        if (value.attributeValue_MIN == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.attributeValue_MIN);
        }
        if (value.attributeValue_AVG == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.attributeValue_AVG);
        }
        if (value.attributeValue_HOUR_SUM == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.attributeValue_HOUR_SUM);
        }
        if (value.attributeValue_COUNT == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.attributeValue_COUNT);
        }
        if (value.attributeValue_STDDEV_POP == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.attributeValue_STDDEV_POP);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from ElectroHour";
        return _query;
      }
    };
  }

  @Override
  public void insert(ElectroHourEntity device) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back; the exception still reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfElectroHourEntity.insert(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<ElectroHourEntity> devices) {
    // The whole list goes through one transaction, so a failure on any element also rolls back the
    // elements of the same call that were already written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfElectroHourEntity.insert(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction opens and is released in the finally block
    // after endTransaction, so it is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ElectroHourEntity> getConsumption(String Time) {
    // The SQL says time while the column is Time; SQLite column names are case-insensitive, so
    // they match. A null Time binds NULL, and time = NULL is never true, so a null argument yields
    // an empty list.
    final String _sql = "SELECT * from ElectroHour where time = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (Time == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, Time);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the result set lacks one of these columns, so every listed column must exist in the
      // table.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
      final int _cursorIndexOfEndDeviceMAC = _cursor.getColumnIndexOrThrow("EndDeviceMAC");
      final int _cursorIndexOfGatewayID = _cursor.getColumnIndexOrThrow("GatewayID");
      final int _cursorIndexOfClusterID = _cursor.getColumnIndexOrThrow("ClusterID");
      final int _cursorIndexOfAttributeID = _cursor.getColumnIndexOrThrow("AttributeID");
      final int _cursorIndexOfAttributeValueMAX = _cursor.getColumnIndexOrThrow("AttributeValue_MAX");
      final int _cursorIndexOfAttributeValueMIN = _cursor.getColumnIndexOrThrow("AttributeValue_MIN");
      final int _cursorIndexOfAttributeValueAVG = _cursor.getColumnIndexOrThrow("AttributeValue_AVG");
      final int _cursorIndexOfAttributeValueHOURSUM = _cursor.getColumnIndexOrThrow("AttributeValue_HOUR_SUM");
      final int _cursorIndexOfAttributeValueCOUNT = _cursor.getColumnIndexOrThrow("AttributeValue_COUNT");
      final int _cursorIndexOfAttributeValueSTDDEVPOP = _cursor.getColumnIndexOrThrow("AttributeValue_STDDEV_POP");
      // Pre-sized to the cursor's row count, so the list does not grow while rows are added.
      final List<ElectroHourEntity> _result = new ArrayList<ElectroHourEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpEndDeviceMAC;
        _tmpEndDeviceMAC = _cursor.getString(_cursorIndexOfEndDeviceMAC);
        final String _tmpGatewayID;
        _tmpGatewayID = _cursor.getString(_cursorIndexOfGatewayID);
        final String _tmpClusterID;
        _tmpClusterID = _cursor.getString(_cursorIndexOfClusterID);
        final String _tmpAttributeID;
        _tmpAttributeID = _cursor.getString(_cursorIndexOfAttributeID);
        final String _tmpAttributeValue_MAX;
        _tmpAttributeValue_MAX = _cursor.getString(_cursorIndexOfAttributeValueMAX);
        final String _tmpAttributeValue_MIN;
        _tmpAttributeValue_MIN = _cursor.getString(_cursorIndexOfAttributeValueMIN);
        final String _tmpAttributeValue_AVG;
        _tmpAttributeValue_AVG = _cursor.getString(_cursorIndexOfAttributeValueAVG);
        final String _tmpAttributeValue_HOUR_SUM;
        _tmpAttributeValue_HOUR_SUM = _cursor.getString(_cursorIndexOfAttributeValueHOURSUM);
        final String _tmpAttributeValue_COUNT;
        _tmpAttributeValue_COUNT = _cursor.getString(_cursorIndexOfAttributeValueCOUNT);
        final String _tmpAttributeValue_STDDEV_POP;
        _tmpAttributeValue_STDDEV_POP = _cursor.getString(_cursorIndexOfAttributeValueSTDDEVPOP);
        // The constructor takes no id, so the id is copied from the id column right after
        // construction. Without it every returned entity would carry id 0, and inserting it again
        // would add a copy through nullif instead of replacing the stored row.
        final ElectroHourEntity _item = new ElectroHourEntity(_tmpTime,_tmpEndDeviceMAC,_tmpGatewayID,_tmpClusterID,_tmpAttributeID,_tmpAttributeValue_MAX,_tmpAttributeValue_MIN,_tmpAttributeValue_AVG,_tmpAttributeValue_HOUR_SUM,_tmpAttributeValue_COUNT,_tmpAttributeValue_STDDEV_POP);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally frees both even if a read
      // throws partway through the loop.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ElectroHourEntity> getBetweenConsumption(String strat_time, String stop_time) {
    // BETWEEN includes both bounds and compares the values as text, so the range is only correct
    // when the stored Time format sorts lexically. GROUP BY Time returns one row per distinct
    // Time: three rows that share a Time but differ in EndDeviceMAC come back as a single entity,
    // whose other columns SQLite takes from one of those rows. A null bound matches nothing and
    // yields an empty list.
    final String _sql = "SELECT * from ElectroHour where time BETWEEN ? and ? group by Time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (strat_time == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, strat_time);
    }
    _argIndex = 2;
    if (stop_time == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stop_time);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
      final int _cursorIndexOfEndDeviceMAC = _cursor.getColumnIndexOrThrow("EndDeviceMAC");
      final int _cursorIndexOfGatewayID = _cursor.getColumnIndexOrThrow("GatewayID");
      final int _cursorIndexOfClusterID = _cursor.getColumnIndexOrThrow("ClusterID");
      final int _cursorIndexOfAttributeID = _cursor.getColumnIndexOrThrow("AttributeID");
      final int _cursorIndexOfAttributeValueMAX = _cursor.getColumnIndexOrThrow("AttributeValue_MAX");
      final int _cursorIndexOfAttributeValueMIN = _cursor.getColumnIndexOrThrow("AttributeValue_MIN");
      final int _cursorIndexOfAttributeValueAVG = _cursor.getColumnIndexOrThrow("AttributeValue_AVG");
      final int _cursorIndexOfAttributeValueHOURSUM = _cursor.getColumnIndexOrThrow("AttributeValue_HOUR_SUM");
      final int _cursorIndexOfAttributeValueCOUNT = _cursor.getColumnIndexOrThrow("AttributeValue_COUNT");
      final int _cursorIndexOfAttributeValueSTDDEVPOP = _cursor.getColumnIndexOrThrow("AttributeValue_STDDEV_POP");
      final List<ElectroHourEntity> _result = new ArrayList<ElectroHourEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpEndDeviceMAC;
        _tmpEndDeviceMAC = _cursor.getString(_cursorIndexOfEndDeviceMAC);
        final String _tmpGatewayID;
        _tmpGatewayID = _cursor.getString(_cursorIndexOfGatewayID);
        final String _tmpClusterID;
        _tmpClusterID = _cursor.getString(_cursorIndexOfClusterID);
        final String _tmpAttributeID;
        _tmpAttributeID = _cursor.getString(_cursorIndexOfAttributeID);
        final String _tmpAttributeValue_MAX;
        _tmpAttributeValue_MAX = _cursor.getString(_cursorIndexOfAttributeValueMAX);
        final String _tmpAttributeValue_MIN;
        _tmpAttributeValue_MIN = _cursor.getString(_cursorIndexOfAttributeValueMIN);
        final String _tmpAttributeValue_AVG;
        _tmpAttributeValue_AVG = _cursor.getString(_cursorIndexOfAttributeValueAVG);
        final String _tmpAttributeValue_HOUR_SUM;
        _tmpAttributeValue_HOUR_SUM = _cursor.getString(_cursorIndexOfAttributeValueHOURSUM);
        final String _tmpAttributeValue_COUNT;
        _tmpAttributeValue_COUNT = _cursor.getString(_cursorIndexOfAttributeValueCOUNT);
        final String _tmpAttributeValue_STDDEV_POP;
        _tmpAttributeValue_STDDEV_POP = _cursor.getString(_cursorIndexOfAttributeValueSTDDEVPOP);
        final ElectroHourEntity _item = new ElectroHourEntity(_tmpTime,_tmpEndDeviceMAC,_tmpGatewayID,_tmpClusterID,_tmpAttributeID,_tmpAttributeValue_MAX,_tmpAttributeValue_MIN,_tmpAttributeValue_AVG,_tmpAttributeValue_HOUR_SUM,_tmpAttributeValue_COUNT,_tmpAttributeValue_STDDEV_POP);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ElectroHourEntity> getAllHourSmartMeterDao() {
    // The query has no WHERE and no ORDER BY, so it returns every row in whatever order SQLite
    // produces; an empty table gives an empty list. With zero arguments nothing is bound before
    // querying.
    final String _sql = "SELECT * from ElectroHour";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
      final int _cursorIndexOfEndDeviceMAC = _cursor.getColumnIndexOrThrow("EndDeviceMAC");
      final int _cursorIndexOfGatewayID = _cursor.getColumnIndexOrThrow("GatewayID");
      final int _cursorIndexOfClusterID = _cursor.getColumnIndexOrThrow("ClusterID");
      final int _cursorIndexOfAttributeID = _cursor.getColumnIndexOrThrow("AttributeID");
      final int _cursorIndexOfAttributeValueMAX = _cursor.getColumnIndexOrThrow("AttributeValue_MAX");
      final int _cursorIndexOfAttributeValueMIN = _cursor.getColumnIndexOrThrow("AttributeValue_MIN");
      final int _cursorIndexOfAttributeValueAVG = _cursor.getColumnIndexOrThrow("AttributeValue_AVG");
      final int _cursorIndexOfAttributeValueHOURSUM = _cursor.getColumnIndexOrThrow("AttributeValue_HOUR_SUM");
      final int _cursorIndexOfAttributeValueCOUNT = _cursor.getColumnIndexOrThrow("AttributeValue_COUNT");
      final int _cursorIndexOfAttributeValueSTDDEVPOP = _cursor.getColumnIndexOrThrow("AttributeValue_STDDEV_POP");
      final List<ElectroHourEntity> _result = new ArrayList<ElectroHourEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpEndDeviceMAC;
        _tmpEndDeviceMAC = _cursor.getString(_cursorIndexOfEndDeviceMAC);
        final String _tmpGatewayID;
        _tmpGatewayID = _cursor.getString(_cursorIndexOfGatewayID);
        final String _tmpClusterID;
        _tmpClusterID = _cursor.getString(_cursorIndexOfClusterID);
        final String _tmpAttributeID;
        _tmpAttributeID = _cursor.getString(_cursorIndexOfAttributeID);
        final String _tmpAttributeValue_MAX;
        _tmpAttributeValue_MAX = _cursor.getString(_cursorIndexOfAttributeValueMAX);
        final String _tmpAttributeValue_MIN;
        _tmpAttributeValue_MIN = _cursor.getString(_cursorIndexOfAttributeValueMIN);
        final String _tmpAttributeValue_AVG;
        _tmpAttributeValue_AVG = _cursor.getString(_cursorIndexOfAttributeValueAVG);
        final String _tmpAttributeValue_HOUR_SUM;
        _tmpAttributeValue_HOUR_SUM = _cursor.getString(_cursorIndexOfAttributeValueHOURSUM);
        final String _tmpAttributeValue_COUNT;
        _tmpAttributeValue_COUNT = _cursor.getString(_cursorIndexOfAttributeValueCOUNT);
        final String _tmpAttributeValue_STDDEV_POP;
        _tmpAttributeValue_STDDEV_POP = _cursor.getString(_cursorIndexOfAttributeValueSTDDEVPOP);
        final ElectroHourEntity _item = new ElectroHourEntity(_tmpTime,_tmpEndDeviceMAC,_tmpGatewayID,_tmpClusterID,_tmpAttributeID,_tmpAttributeValue_MAX,_tmpAttributeValue_MIN,_tmpAttributeValue_AVG,_tmpAttributeValue_HOUR_SUM,_tmpAttributeValue_COUNT,_tmpAttributeValue_STDDEV_POP);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
