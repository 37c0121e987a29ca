/*
 * Stores and reads rows of the ElectroDay table through a RoomDatabase, mapping each row to an
 * ElectroDayEntity with an integer id and eleven nullable text columns. The constructor prepares
 * two reusable objects held for the life of this DAO: an insertion adapter whose bind step fills
 * the twelve placeholders of an INSERT OR REPLACE, and a shared DELETE statement. Writes wrap
 * their work in a transaction that commits only if no exception escapes. Reads acquire a pooled
 * query, bind their arguments, copy the cursor into a new list, and close the cursor and release
 * the query in a finally block.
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

@SuppressWarnings("unchecked")
public class ElectroDayDao_Impl implements ElectroDayDao {
    /**
     * Database that every statement here runs against; the transactions begun in the write methods
     * are on this same instance.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused by both insert and insertList; it holds the SQL
     * text and the mapping from ElectroDayEntity fields to placeholders.
     */
    private final EntityInsertionAdapter __insertionAdapterOfElectroDayEntity;

    /**
     * One compiled DELETE shared across calls; deleteAll must acquire it before use and release it
     * afterward so the next caller can take it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ElectroDayDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfElectroDayEntity = new EntityInsertionAdapter<ElectroDayEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh key for a new
                // entity; any other id targets that exact row, and OR REPLACE overwrites an
                // existing row with the same id instead of failing. Example: an entity made with
                // the constructor has id 0 and becomes a new row, while one read back with id 7
                // and inserted again replaces row 7.
                return "INSERT OR REPLACE INTO `ElectroDay`(`id`,`Time`,`EndDeviceMAC`,`GatewayID`,`ClusterID`,`AttributeID`,`AttributeValue_MAX`,`AttributeValue_MIN`,`AttributeValue_AVG`,`AttributeValue_DAY_SUM`,`AttributeValue_COUNT`,`AttributeValue_STDDEV_POP`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ElectroDayEntity value) {
                // Placeholder positions follow the column list in createQuery: 1 is id, 2 is Time,
                // and so on up to 12 for AttributeValue_STDDEV_POP; changing the order on one side
                // without the other writes values into the wrong columns.
                stmt.bindLong(1, value.id);
                // Each String field is tested first so that a null field goes through bindNull and
                // is stored as SQL NULL, rather than passing null to bindString.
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
                if (value.attributeValue_DAY_SUM == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.attributeValue_DAY_SUM);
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
                // Has no WHERE clause, so it removes every row of ElectroDay.
                String _query = "DELETE from ElectroDay";
                return _query;
            }
        };
    }

    @Override
    public void insert(ElectroDayEntity electroDayEntity) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
        // block rolls the insert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfElectroDayEntity.insert(electroDayEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertList(List<ElectroDayEntity> ElectroDayEntitys) {
        __db.beginTransaction();
        try {
            // Every entity of the list is written inside one transaction, so a failure part way
            // through leaves none of them stored, and a list of N rows commits once rather than N
            // times.
            __insertionAdapterOfElectroDayEntity.insert(ElectroDayEntitys);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction begins and released in the finally
        // block after endTransaction, so it is handed back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The number of deleted rows that this call returns is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<ElectroDayEntity> getConsumption(String time) {
        // The column is declared as Time; SQLite matches identifiers regardless of case, so time
        // names the same column. A row is selected only when its text equals the argument exactly.
        final String _sql = "SELECT * from ElectroDay where time = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument is bound as NULL, and time = NULL is never true in SQL, so a null time
        // yields an empty list, not the rows whose Time is NULL.
        if (time == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, time);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException when a column is absent, so a schema mismatch fails
            // loudly instead of reading the wrong data.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
            final int _cursorIndexOfEndDeviceMAC = _cursor.getColumnIndexOrThrow("EndDeviceMAC");
            final int _cursorIndexOfGatewayID = _cursor.getColumnIndexOrThrow("GatewayID");
            final int _cursorIndexOfClusterID = _cursor.getColumnIndexOrThrow("ClusterID");
            final int _cursorIndexOfAttributeID = _cursor.getColumnIndexOrThrow("AttributeID");
            final int _cursorIndexOfAttributeValueMAX = _cursor.getColumnIndexOrThrow("AttributeValue_MAX");
            final int _cursorIndexOfAttributeValueMIN = _cursor.getColumnIndexOrThrow("AttributeValue_MIN");
            final int _cursorIndexOfAttributeValueAVG = _cursor.getColumnIndexOrThrow("AttributeValue_AVG");
            final int _cursorIndexOfAttributeValueDAYSUM = _cursor.getColumnIndexOrThrow("AttributeValue_DAY_SUM");
            final int _cursorIndexOfAttributeValueCOUNT = _cursor.getColumnIndexOrThrow("AttributeValue_COUNT");
            final int _cursorIndexOfAttributeValueSTDDEVPOP = _cursor.getColumnIndexOrThrow("AttributeValue_STDDEV_POP");
            // Sized from the row count so the list does not grow while rows are added; no matching
            // rows gives an empty list, never null.
            final List<ElectroDayEntity> _result = new ArrayList<ElectroDayEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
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
                final String _tmpAttributeValue_DAY_SUM;
                _tmpAttributeValue_DAY_SUM = _cursor.getString(_cursorIndexOfAttributeValueDAYSUM);
                final String _tmpAttributeValue_COUNT;
                _tmpAttributeValue_COUNT = _cursor.getString(_cursorIndexOfAttributeValueCOUNT);
                final String _tmpAttributeValue_STDDEV_POP;
                _tmpAttributeValue_STDDEV_POP = _cursor.getString(_cursorIndexOfAttributeValueSTDDEVPOP);
                // The entity constructor takes only the eleven text columns, so id is copied in
                // afterward from the cursor. Without that step each returned entity would carry id
                // 0, and inserting it again would add a new row instead of replacing the old one.
                final ElectroDayEntity _item = new ElectroDayEntity(_tmpTime,_tmpEndDeviceMAC,_tmpGatewayID,_tmpClusterID,_tmpAttributeID,_tmpAttributeValue_MAX,_tmpAttributeValue_MIN,_tmpAttributeValue_AVG,_tmpAttributeValue_DAY_SUM,_tmpAttributeValue_COUNT,_tmpAttributeValue_STDDEV_POP);
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query run whether the loop finishes or throws.
            // The released RoomSQLiteQuery goes back to a shared pool and must not be touched
            // after this point.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ElectroDayEntity> getBetweenConsumption(String start, String end) {
        // BETWEEN includes both ends and, with text bound on both sides, compares as strings
        // character by character. With start "10" and end "20", a Time of "15" matches but "9"
        // does not, since "9" sorts after "20". group by Time keeps one row per distinct Time, and
        // SQLite fills the other columns from one of the grouped rows, so several rows sharing a
        // Time come back as a single entity.
        final String _sql = "SELECT * from ElectroDay where time BETWEEN ? and ? group by Time";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // If either bound is null, the BETWEEN test is NULL for every row and the list comes back
        // empty.
        if (start == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, start);
        }
        _argIndex = 2;
        if (end == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, end);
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
            final int _cursorIndexOfAttributeValueDAYSUM = _cursor.getColumnIndexOrThrow("AttributeValue_DAY_SUM");
            final int _cursorIndexOfAttributeValueCOUNT = _cursor.getColumnIndexOrThrow("AttributeValue_COUNT");
            final int _cursorIndexOfAttributeValueSTDDEVPOP = _cursor.getColumnIndexOrThrow("AttributeValue_STDDEV_POP");
            final List<ElectroDayEntity> _result = new ArrayList<ElectroDayEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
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
                final String _tmpAttributeValue_DAY_SUM;
                _tmpAttributeValue_DAY_SUM = _cursor.getString(_cursorIndexOfAttributeValueDAYSUM);
                final String _tmpAttributeValue_COUNT;
                _tmpAttributeValue_COUNT = _cursor.getString(_cursorIndexOfAttributeValueCOUNT);
                final String _tmpAttributeValue_STDDEV_POP;
                _tmpAttributeValue_STDDEV_POP = _cursor.getString(_cursorIndexOfAttributeValueSTDDEVPOP);
                final ElectroDayEntity _item = new ElectroDayEntity(_tmpTime,_tmpEndDeviceMAC,_tmpGatewayID,_tmpClusterID,_tmpAttributeID,_tmpAttributeValue_MAX,_tmpAttributeValue_MIN,_tmpAttributeValue_AVG,_tmpAttributeValue_DAY_SUM,_tmpAttributeValue_COUNT,_tmpAttributeValue_STDDEV_POP);
                // As in getConsumption, id is restored from the cursor because the constructor
                // does not take it.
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
    public List<ElectroDayEntity> getAllDaySmartMeterDao() {
        // No WHERE, ORDER BY or limit, so the list holds one entity per stored row, in whatever
        // order SQLite returns them.
        final String _sql = "SELECT * from ElectroDay";
        // The count is 0 because this SQL has no placeholders to bind.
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
            final int _cursorIndexOfAttributeValueDAYSUM = _cursor.getColumnIndexOrThrow("AttributeValue_DAY_SUM");
            final int _cursorIndexOfAttributeValueCOUNT = _cursor.getColumnIndexOrThrow("AttributeValue_COUNT");
            final int _cursorIndexOfAttributeValueSTDDEVPOP = _cursor.getColumnIndexOrThrow("AttributeValue_STDDEV_POP");
            final List<ElectroDayEntity> _result = new ArrayList<ElectroDayEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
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
                final String _tmpAttributeValue_DAY_SUM;
                _tmpAttributeValue_DAY_SUM = _cursor.getString(_cursorIndexOfAttributeValueDAYSUM);
                final String _tmpAttributeValue_COUNT;
                _tmpAttributeValue_COUNT = _cursor.getString(_cursorIndexOfAttributeValueCOUNT);
                final String _tmpAttributeValue_STDDEV_POP;
                _tmpAttributeValue_STDDEV_POP = _cursor.getString(_cursorIndexOfAttributeValueSTDDEVPOP);
                final ElectroDayEntity _item = new ElectroDayEntity(_tmpTime,_tmpEndDeviceMAC,_tmpGatewayID,_tmpClusterID,_tmpAttributeID,_tmpAttributeValue_MAX,_tmpAttributeValue_MIN,_tmpAttributeValue_AVG,_tmpAttributeValue_DAY_SUM,_tmpAttributeValue_COUNT,_tmpAttributeValue_STDDEV_POP);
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
