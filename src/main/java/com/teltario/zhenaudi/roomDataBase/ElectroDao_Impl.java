/*
 * Implements ElectroDao on top of a RoomDatabase. Writes use either a prepared INSERT OR REPLACE
 * adapter or a shared DELETE statement. Each write runs in a transaction that commits only if the
 * statement completes without throwing. Each read takes a pooled query, binds its string arguments
 * (a null becomes SQL NULL) and runs it. It then maps every cursor row to an ElectroEntity by
 * column name and returns a list, which is empty rather than null when nothing matches. Cursors
 * and pooled queries are closed or released in finally blocks, so a read that throws still hands
 * them back.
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

@SuppressWarnings({"unchecked", "deprecation"})
public class ElectroDao_Impl implements ElectroDao {
  // Database that owns the connection; every statement and transaction in this class runs through
  // it.
  private final RoomDatabase __db;

  // Created once in the constructor and shared by insert and insertList; it compiles the statement
  // from createQuery and binds one entity per execution with bind.
  private final EntityInsertionAdapter __insertionAdapterOfElectroEntity;

  // Reusable compiled DELETE; deleteAll must acquire it before use and release it afterwards so
  // that later calls can take it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ElectroDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Both helpers are bound to the same database passed in here, so their statements join
    // whatever transaction the calling method opens on it.
    this.__insertionAdapterOfElectroEntity = new EntityInsertionAdapter<ElectroEntity>(__db) {
      @Override
      public String createQuery() {
        // The id placeholder is wrapped in nullif(?, 0). An entity with id 0 binds NULL, so SQLite
        // assigns a fresh row id. A nonzero id such as 7 is kept and, under OR REPLACE, overwrites
        // any existing row 7.
        return "INSERT OR REPLACE INTO `Electro`(`id`,`StartTime`,`EndDeviceMAC`,`GatewayID`,`UserID`,`ClusterID`,`AttributeID`,`EndTime`,`EndDeviceType`,`AttributeValue`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ElectroEntity value) {
        // Placeholder positions 1 to 10 must follow the column order listed in createQuery; each
        // null string field is bound as SQL NULL, since bindString is not given nulls here.
        stmt.bindLong(1, value.id);
        if (value.startTime == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.startTime);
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
        if (value.userID == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userID);
        }
        if (value.clusterID == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.clusterID);
        }
        if (value.attributeID == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.attributeID);
        }
        if (value.endTime == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.endTime);
        }
        if (value.endDeviceType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.endDeviceType);
        }
        if (value.attributeValue == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.attributeValue);
        }
      }
    };
    // The DELETE takes no arguments, so one compiled statement can be handed out repeatedly
    // without rebinding.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from Electro";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ElectroEntity electroEntity) {
    // If the insert throws, setTransactionSuccessful is skipped, and endTransaction in the finally
    // block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfElectroEntity.insert(electroEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(final List<ElectroEntity> electroEntity) {
    // One transaction covers the whole list, so either every entity is written or, if any insert
    // throws, none of them are.
    __db.beginTransaction();
    try {
      __insertionAdapterOfElectroEntity.insert(electroEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released only after endTransaction in
    // finally, so it is returned for reuse even when the delete throws.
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
  public List<ElectroEntity> getConsumption(String time) {
    // SQLite matches column names regardless of case, so startTime refers to the StartTime column.
    // Equality with NULL is never true, so a null time gives an empty list.
    final String _sql = "SELECT * from Electro where startTime = ?";
    // Pooled query sized for one argument; the finally block releases it after the cursor closes,
    // and it must not be touched after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (time == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, time);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column position is looked up by name once, before the loop; a missing column makes
      // getColumnIndexOrThrow throw IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("StartTime");
      final int _cursorIndexOfEndDeviceMAC = _cursor.getColumnIndexOrThrow("EndDeviceMAC");
      final int _cursorIndexOfGatewayID = _cursor.getColumnIndexOrThrow("GatewayID");
      final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("UserID");
      final int _cursorIndexOfClusterID = _cursor.getColumnIndexOrThrow("ClusterID");
      final int _cursorIndexOfAttributeID = _cursor.getColumnIndexOrThrow("AttributeID");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("EndTime");
      final int _cursorIndexOfEndDeviceType = _cursor.getColumnIndexOrThrow("EndDeviceType");
      final int _cursorIndexOfAttributeValue = _cursor.getColumnIndexOrThrow("AttributeValue");
      // Sized to the cursor's row count; with no matching rows the loop never runs and this empty
      // list is returned.
      final List<ElectroEntity> _result = new ArrayList<ElectroEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ElectroEntity _item;
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        final String _tmpEndDeviceMAC;
        _tmpEndDeviceMAC = _cursor.getString(_cursorIndexOfEndDeviceMAC);
        final String _tmpGatewayID;
        _tmpGatewayID = _cursor.getString(_cursorIndexOfGatewayID);
        final String _tmpUserID;
        _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        final String _tmpClusterID;
        _tmpClusterID = _cursor.getString(_cursorIndexOfClusterID);
        final String _tmpAttributeID;
        _tmpAttributeID = _cursor.getString(_cursorIndexOfAttributeID);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        final String _tmpEndDeviceType;
        _tmpEndDeviceType = _cursor.getString(_cursorIndexOfEndDeviceType);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        // The constructor takes only the nine string columns, so the id is read separately and
        // assigned to the field afterwards.
        _item = new ElectroEntity(_tmpStartTime,_tmpEndDeviceMAC,_tmpGatewayID,_tmpUserID,_tmpClusterID,_tmpAttributeID,_tmpEndTime,_tmpEndDeviceType,_tmpAttributeValue);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ElectroEntity> getBetweenConsumption(String startTime, String endTime) {
    // BETWEEN includes both bounds and compares the values as text. The range therefore follows
    // time order only when the stored times sort that way as strings. A start that sorts after the
    // end, or a null bound, gives an empty list. GROUP BY StartTime returns one row per distinct
    // start time: if two devices both have a row at the same start, only one row comes back for
    // it.
    final String _sql = "SELECT * from Electro where startTime BETWEEN ? and ? group by StartTime";
    // Two arguments: index 1 holds the lower bound and index 2 the upper bound, matching the order
    // of the placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startTime);
    }
    _argIndex = 2;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endTime);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("StartTime");
      final int _cursorIndexOfEndDeviceMAC = _cursor.getColumnIndexOrThrow("EndDeviceMAC");
      final int _cursorIndexOfGatewayID = _cursor.getColumnIndexOrThrow("GatewayID");
      final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("UserID");
      final int _cursorIndexOfClusterID = _cursor.getColumnIndexOrThrow("ClusterID");
      final int _cursorIndexOfAttributeID = _cursor.getColumnIndexOrThrow("AttributeID");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("EndTime");
      final int _cursorIndexOfEndDeviceType = _cursor.getColumnIndexOrThrow("EndDeviceType");
      final int _cursorIndexOfAttributeValue = _cursor.getColumnIndexOrThrow("AttributeValue");
      final List<ElectroEntity> _result = new ArrayList<ElectroEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ElectroEntity _item;
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        final String _tmpEndDeviceMAC;
        _tmpEndDeviceMAC = _cursor.getString(_cursorIndexOfEndDeviceMAC);
        final String _tmpGatewayID;
        _tmpGatewayID = _cursor.getString(_cursorIndexOfGatewayID);
        final String _tmpUserID;
        _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        final String _tmpClusterID;
        _tmpClusterID = _cursor.getString(_cursorIndexOfClusterID);
        final String _tmpAttributeID;
        _tmpAttributeID = _cursor.getString(_cursorIndexOfAttributeID);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        final String _tmpEndDeviceType;
        _tmpEndDeviceType = _cursor.getString(_cursorIndexOfEndDeviceType);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        // Each row is mapped exactly as in getConsumption, so a change to the entity's columns
        // must be made in all three read methods.
        _item = new ElectroEntity(_tmpStartTime,_tmpEndDeviceMAC,_tmpGatewayID,_tmpUserID,_tmpClusterID,_tmpAttributeID,_tmpEndTime,_tmpEndDeviceType,_tmpAttributeValue);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ElectroEntity> getAllMinuteSmartMeterDao() {
    // Without WHERE or ORDER BY, every row in the table is returned in whatever order SQLite
    // yields them.
    final String _sql = "SELECT * from Electro";
    // Zero arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("StartTime");
      final int _cursorIndexOfEndDeviceMAC = _cursor.getColumnIndexOrThrow("EndDeviceMAC");
      final int _cursorIndexOfGatewayID = _cursor.getColumnIndexOrThrow("GatewayID");
      final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("UserID");
      final int _cursorIndexOfClusterID = _cursor.getColumnIndexOrThrow("ClusterID");
      final int _cursorIndexOfAttributeID = _cursor.getColumnIndexOrThrow("AttributeID");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("EndTime");
      final int _cursorIndexOfEndDeviceType = _cursor.getColumnIndexOrThrow("EndDeviceType");
      final int _cursorIndexOfAttributeValue = _cursor.getColumnIndexOrThrow("AttributeValue");
      final List<ElectroEntity> _result = new ArrayList<ElectroEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ElectroEntity _item;
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        final String _tmpEndDeviceMAC;
        _tmpEndDeviceMAC = _cursor.getString(_cursorIndexOfEndDeviceMAC);
        final String _tmpGatewayID;
        _tmpGatewayID = _cursor.getString(_cursorIndexOfGatewayID);
        final String _tmpUserID;
        _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        final String _tmpClusterID;
        _tmpClusterID = _cursor.getString(_cursorIndexOfClusterID);
        final String _tmpAttributeID;
        _tmpAttributeID = _cursor.getString(_cursorIndexOfAttributeID);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        final String _tmpEndDeviceType;
        _tmpEndDeviceType = _cursor.getString(_cursorIndexOfEndDeviceType);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _item = new ElectroEntity(_tmpStartTime,_tmpEndDeviceMAC,_tmpGatewayID,_tmpUserID,_tmpClusterID,_tmpAttributeID,_tmpEndTime,_tmpEndDeviceType,_tmpAttributeValue);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query in finally returns the pooled query even
      // if reading a row fails.
      _cursor.close();
      _statement.release();
    }
  }
}
