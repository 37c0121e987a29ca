/*
 * Stores and reads monthly electricity statistics rows in the ElectroMonth table through Room.
 * Writes use one prepared insert adapter that binds every entity field by position, and one shared
 * delete statement that is reused across calls; both run inside a transaction on the same
 * database. The three read methods bind their arguments into a pooled query, map each cursor row
 * to an entity by column name, and close the cursor and return the query to the pool even when
 * mapping throws. Every column except id is written and read as text.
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

public class ElectroMonthDao_Impl implements ElectroMonthDao {
  /**
   * Database that every insert, delete and query here runs against; the transactions opened by the
   * write methods are begun and ended on it.
   */
  private final RoomDatabase __db;

  /**
   * Holds the prepared INSERT OR REPLACE statement and its binding logic; both insert methods use
   * it, so a single insert and a list insert bind rows the same way.
   */
  private final EntityInsertionAdapter __insertionAdapterOfElectroMonthEntity;

  /**
   * Shared DELETE statement that each deleteAll call acquires and releases instead of compiling
   * the SQL again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ElectroMonthDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfElectroMonthEntity = new EntityInsertionAdapter<ElectroMonthEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh key: an entity with
        // id 0 becomes a new row, while one with id 5 replaces the existing row 5 because of OR
        // REPLACE.
        return "INSERT OR REPLACE INTO `ElectroMonth`(`id`,`Time`,`EndDeviceMAC`,`GatewayID`,`ClusterID`,`AttributeID`,`AttributeValue_MAX`,`AttributeValue_MIN`,`AttributeValue_AVG`,`AttributeValue_MONTH_SUM`,`AttributeValue_COUNT`,`AttributeValue_STDDEV_POP`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ElectroMonthEntity value) {
        // Placeholder 1 is the id and positions 2 to 12 follow the column order in the query, so
        // changing the order on either side alone would store values in the wrong columns.
        stmt.bindLong(1, value.id);
        // Each String field is checked first and bound as SQL NULL when it is null, so a missing
        // value is stored as NULL rather than being passed to bindString.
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
        if (value.attributeValue_MONTH_SUM == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.attributeValue_MONTH_SUM);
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
        // No WHERE clause, so every row in the table is removed.
        final String _query = "DELETE from ElectroMonth";
        return _query;
      }
    };
  }

  @Override
  public void insert(ElectroMonthEntity em) {
    // The transaction makes the write atomic: setTransactionSuccessful is reached only if insert
    // returns normally, and endTransaction in finally then commits, or rolls back if insert threw.
    __db.beginTransaction();
    try {
      __insertionAdapterOfElectroMonthEntity.insert(em);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<ElectroMonthEntity> em) {
    __db.beginTransaction();
    try {
      // All elements go in under one transaction, so if any element throws, none of the list is
      // kept; an empty list writes nothing.
      __insertionAdapterOfElectroMonthEntity.insert(em);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts and released in finally after it
    // ends, so it goes back to the shared slot even when the delete throws.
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

  /**
   * 取得指定時間的用電量統計資料
   */
  @Override
  public List<ElectroMonthEntity> getConsumption(String timeStart) {
    // Matches the Time column exactly; SQLite treats column names case-insensitively, so time
    // refers to Time.
    final String _sql = "SELECT * from ElectroMonth where time = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null timeStart binds NULL, and time = NULL is never true in SQL, so the method then
    // returns an empty list rather than failing.
    if (timeStart == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, timeStart);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; getColumnIndexOrThrow throws
      // if a column is missing, so the table and the entity must keep the same column names.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
      final int _cursorIndexOfEndDeviceMAC = _cursor.getColumnIndexOrThrow("EndDeviceMAC");
      final int _cursorIndexOfGatewayID = _cursor.getColumnIndexOrThrow("GatewayID");
      final int _cursorIndexOfClusterID = _cursor.getColumnIndexOrThrow("ClusterID");
      final int _cursorIndexOfAttributeID = _cursor.getColumnIndexOrThrow("AttributeID");
      final int _cursorIndexOfAttributeValueMAX = _cursor.getColumnIndexOrThrow("AttributeValue_MAX");
      final int _cursorIndexOfAttributeValueMIN = _cursor.getColumnIndexOrThrow("AttributeValue_MIN");
      final int _cursorIndexOfAttributeValueAVG = _cursor.getColumnIndexOrThrow("AttributeValue_AVG");
      final int _cursorIndexOfAttributeValueMONTHSUM = _cursor.getColumnIndexOrThrow("AttributeValue_MONTH_SUM");
      final int _cursorIndexOfAttributeValueCOUNT = _cursor.getColumnIndexOrThrow("AttributeValue_COUNT");
      final int _cursorIndexOfAttributeValueSTDDEVPOP = _cursor.getColumnIndexOrThrow("AttributeValue_STDDEV_POP");
      // The list is sized to the row count up front and stays empty when no row matches.
      final List<ElectroMonthEntity> _result = new ArrayList<ElectroMonthEntity>(_cursor.getCount());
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
        final String _tmpAttributeValue_MONTH_SUM;
        _tmpAttributeValue_MONTH_SUM = _cursor.getString(_cursorIndexOfAttributeValueMONTHSUM);
        final String _tmpAttributeValue_COUNT;
        _tmpAttributeValue_COUNT = _cursor.getString(_cursorIndexOfAttributeValueCOUNT);
        final String _tmpAttributeValue_STDDEV_POP;
        _tmpAttributeValue_STDDEV_POP = _cursor.getString(_cursorIndexOfAttributeValueSTDDEVPOP);
        final ElectroMonthEntity _item = new ElectroMonthEntity(_tmpTime,_tmpEndDeviceMAC,_tmpGatewayID,_tmpClusterID,_tmpAttributeID,_tmpAttributeValue_MAX,_tmpAttributeValue_MIN,_tmpAttributeValue_AVG,_tmpAttributeValue_MONTH_SUM,_tmpAttributeValue_COUNT,_tmpAttributeValue_STDDEV_POP);
        // id is not a constructor argument, so it is copied onto the entity after construction;
        // without it every returned entity would carry 0, and inserting it again would add a new
        // row instead of replacing this one.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws, so the query
      // object can be reused.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * 取得區間用電量統計資料
   */
  @Override
  public List<ElectroMonthEntity> getBetweenConsumption(String timeStart, String timeEnd) {
    // BETWEEN includes both ends and compares the text values character by character: bounds "B"
    // and "D" match "B", "Ca" and "D" but not "Da". group by Time keeps one row per distinct Time,
    // so other rows sharing that Time are not returned.
    final String _sql = "SELECT * from ElectroMonth where time BETWEEN ? and ? group by Time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // If either bound is null, or timeStart sorts after timeEnd, the BETWEEN test is never true
    // and the result is an empty list.
    if (timeStart == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, timeStart);
    }
    _argIndex = 2;
    if (timeEnd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, timeEnd);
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
      final int _cursorIndexOfAttributeValueMONTHSUM = _cursor.getColumnIndexOrThrow("AttributeValue_MONTH_SUM");
      final int _cursorIndexOfAttributeValueCOUNT = _cursor.getColumnIndexOrThrow("AttributeValue_COUNT");
      final int _cursorIndexOfAttributeValueSTDDEVPOP = _cursor.getColumnIndexOrThrow("AttributeValue_STDDEV_POP");
      final List<ElectroMonthEntity> _result = new ArrayList<ElectroMonthEntity>(_cursor.getCount());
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
        final String _tmpAttributeValue_MONTH_SUM;
        _tmpAttributeValue_MONTH_SUM = _cursor.getString(_cursorIndexOfAttributeValueMONTHSUM);
        final String _tmpAttributeValue_COUNT;
        _tmpAttributeValue_COUNT = _cursor.getString(_cursorIndexOfAttributeValueCOUNT);
        final String _tmpAttributeValue_STDDEV_POP;
        _tmpAttributeValue_STDDEV_POP = _cursor.getString(_cursorIndexOfAttributeValueSTDDEVPOP);
        final ElectroMonthEntity _item = new ElectroMonthEntity(_tmpTime,_tmpEndDeviceMAC,_tmpGatewayID,_tmpClusterID,_tmpAttributeID,_tmpAttributeValue_MAX,_tmpAttributeValue_MIN,_tmpAttributeValue_AVG,_tmpAttributeValue_MONTH_SUM,_tmpAttributeValue_COUNT,_tmpAttributeValue_STDDEV_POP);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * 查詢所有月統計資料
   */
  @Override
  public List<ElectroMonthEntity> getAllMonthSmartMeterDao() {
    // No WHERE and no ORDER BY, so every row is returned in whatever order SQLite produces; the 0
    // passed to acquire is the number of placeholders.
    final String _sql = "SELECT * from ElectroMonth";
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
      final int _cursorIndexOfAttributeValueMONTHSUM = _cursor.getColumnIndexOrThrow("AttributeValue_MONTH_SUM");
      final int _cursorIndexOfAttributeValueCOUNT = _cursor.getColumnIndexOrThrow("AttributeValue_COUNT");
      final int _cursorIndexOfAttributeValueSTDDEVPOP = _cursor.getColumnIndexOrThrow("AttributeValue_STDDEV_POP");
      final List<ElectroMonthEntity> _result = new ArrayList<ElectroMonthEntity>(_cursor.getCount());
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
        final String _tmpAttributeValue_MONTH_SUM;
        _tmpAttributeValue_MONTH_SUM = _cursor.getString(_cursorIndexOfAttributeValueMONTHSUM);
        final String _tmpAttributeValue_COUNT;
        _tmpAttributeValue_COUNT = _cursor.getString(_cursorIndexOfAttributeValueCOUNT);
        final String _tmpAttributeValue_STDDEV_POP;
        _tmpAttributeValue_STDDEV_POP = _cursor.getString(_cursorIndexOfAttributeValueSTDDEVPOP);
        final ElectroMonthEntity _item = new ElectroMonthEntity(_tmpTime,_tmpEndDeviceMAC,_tmpGatewayID,_tmpClusterID,_tmpAttributeID,_tmpAttributeValue_MAX,_tmpAttributeValue_MIN,_tmpAttributeValue_AVG,_tmpAttributeValue_MONTH_SUM,_tmpAttributeValue_COUNT,_tmpAttributeValue_STDDEV_POP);
        // As in the other reads, id is set after construction so a caller can pass the entity back
        // to insert and replace this row.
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
