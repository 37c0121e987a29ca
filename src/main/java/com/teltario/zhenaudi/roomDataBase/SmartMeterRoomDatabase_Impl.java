/*
 * Defines the SQLite schema for four tables, Electro, ElectroHour, ElectroDay and ElectroMonth,
 * and gives Room an open helper that creates, drops and checks them. createOpenHelper wraps a
 * RoomOpenHelper delegate whose callbacks run when the file is created, opened or migrated. onOpen
 * stores the database handle and starts the invalidation tracker, which watches the same four
 * table names. clearAllTables empties every table in one transaction and then compacts the file.
 * Four accessors each create one DAO on first use, and every DAO is bound to this database
 * instance.
 */
package com.teltario.zhenaudi.roomDataBase;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class SmartMeterRoomDatabase_Impl extends SmartMeterRoomDatabase {
  /**
   * The DAO fields are volatile so the double-checked locking in the accessors below publishes
   * fully built objects; each stays null until its accessor is first called.
   */
  private volatile ElectroDao _electroDao;

  private volatile ElectroHourDao _electroHourDao;

  private volatile ElectroDayDao _electroDayDao;

  private volatile ElectroMonthDao _electroMonthDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 3. The first hash string passed after it is the
    // same one createAllTables writes into room_master_table, so change both together or neither.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column except id is nullable TEXT, and id is an autoincrementing primary key. IF
        // NOT EXISTS lets this run against a file that already holds the table without failing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Electro` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `StartTime` TEXT, `EndDeviceMAC` TEXT, `GatewayID` TEXT, `UserID` TEXT, `ClusterID` TEXT, `AttributeID` TEXT, `EndTime` TEXT, `EndDeviceType` TEXT, `AttributeValue` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ElectroHour` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Time` TEXT, `EndDeviceMAC` TEXT, `GatewayID` TEXT, `ClusterID` TEXT, `AttributeID` TEXT, `AttributeValue_MAX` TEXT, `AttributeValue_MIN` TEXT, `AttributeValue_AVG` TEXT, `AttributeValue_HOUR_SUM` TEXT, `AttributeValue_COUNT` TEXT, `AttributeValue_STDDEV_POP` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ElectroDay` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Time` TEXT, `EndDeviceMAC` TEXT, `GatewayID` TEXT, `ClusterID` TEXT, `AttributeID` TEXT, `AttributeValue_MAX` TEXT, `AttributeValue_MIN` TEXT, `AttributeValue_AVG` TEXT, `AttributeValue_DAY_SUM` TEXT, `AttributeValue_COUNT` TEXT, `AttributeValue_STDDEV_POP` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ElectroMonth` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Time` TEXT, `EndDeviceMAC` TEXT, `GatewayID` TEXT, `ClusterID` TEXT, `AttributeID` TEXT, `AttributeValue_MAX` TEXT, `AttributeValue_MIN` TEXT, `AttributeValue_AVG` TEXT, `AttributeValue_MONTH_SUM` TEXT, `AttributeValue_COUNT` TEXT, `AttributeValue_STDDEV_POP` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row in room_master_table, so
        // re-running creation overwrites the stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ede390e4dccf5761e1d70f5ac5b45d1d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four data tables are dropped; room_master_table stays, and its row is replaced
        // the next time createAllTables runs.
        _db.execSQL("DROP TABLE IF EXISTS `Electro`");
        _db.execSQL("DROP TABLE IF EXISTS `ElectroHour`");
        _db.execSQL("DROP TABLE IF EXISTS `ElectroDay`");
        _db.execSQL("DROP TABLE IF EXISTS `ElectroMonth`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so it is checked before the index
        // loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker is set up and before user callbacks run, so both
        // already see an open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Rebuilds the expected shape of each table and compares it with TableInfo.read on the
        // real file, one table at a time, throwing on the first mismatch. Each Column takes a
        // name, a type, a not-null flag and a primary-key position; id is (INTEGER, true, 1), and
        // every other column is (TEXT, false, 0), where 0 means it is not part of the key. The map
        // capacity of 10 equals the ten Electro columns.
        final HashMap<String, TableInfo.Column> _columnsElectro = new HashMap<String, TableInfo.Column>(10);
        _columnsElectro.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsElectro.put("StartTime", new TableInfo.Column("StartTime", "TEXT", false, 0));
        _columnsElectro.put("EndDeviceMAC", new TableInfo.Column("EndDeviceMAC", "TEXT", false, 0));
        _columnsElectro.put("GatewayID", new TableInfo.Column("GatewayID", "TEXT", false, 0));
        _columnsElectro.put("UserID", new TableInfo.Column("UserID", "TEXT", false, 0));
        _columnsElectro.put("ClusterID", new TableInfo.Column("ClusterID", "TEXT", false, 0));
        _columnsElectro.put("AttributeID", new TableInfo.Column("AttributeID", "TEXT", false, 0));
        _columnsElectro.put("EndTime", new TableInfo.Column("EndTime", "TEXT", false, 0));
        _columnsElectro.put("EndDeviceType", new TableInfo.Column("EndDeviceType", "TEXT", false, 0));
        _columnsElectro.put("AttributeValue", new TableInfo.Column("AttributeValue", "TEXT", false, 0));
        // These sets are empty because none of the tables declares a foreign key or an index.
        // Adding one to a table means adding it here as well as in createAllTables, or validation
        // fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysElectro = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesElectro = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoElectro = new TableInfo("Electro", _columnsElectro, _foreignKeysElectro, _indicesElectro);
        final TableInfo _existingElectro = TableInfo.read(_db, "Electro");
        // Equality covers name, columns, foreign keys and indices. For example, if a migration
        // leaves AttributeValue as INTEGER instead of TEXT, the check throws and both descriptions
        // appear in the message.
        if (! _infoElectro.equals(_existingElectro)) {
          throw new IllegalStateException("Migration didn't properly handle Electro(com.teltario.zhenaudi.roomDataBase.ElectroEntity).\n"
                  + " Expected:\n" + _infoElectro + "\n"
                  + " Found:\n" + _existingElectro);
        }
        // ElectroHour has twelve columns. It differs from ElectroDay and ElectroMonth only in its
        // sum column, AttributeValue_HOUR_SUM.
        final HashMap<String, TableInfo.Column> _columnsElectroHour = new HashMap<String, TableInfo.Column>(12);
        _columnsElectroHour.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsElectroHour.put("Time", new TableInfo.Column("Time", "TEXT", false, 0));
        _columnsElectroHour.put("EndDeviceMAC", new TableInfo.Column("EndDeviceMAC", "TEXT", false, 0));
        _columnsElectroHour.put("GatewayID", new TableInfo.Column("GatewayID", "TEXT", false, 0));
        _columnsElectroHour.put("ClusterID", new TableInfo.Column("ClusterID", "TEXT", false, 0));
        _columnsElectroHour.put("AttributeID", new TableInfo.Column("AttributeID", "TEXT", false, 0));
        _columnsElectroHour.put("AttributeValue_MAX", new TableInfo.Column("AttributeValue_MAX", "TEXT", false, 0));
        _columnsElectroHour.put("AttributeValue_MIN", new TableInfo.Column("AttributeValue_MIN", "TEXT", false, 0));
        _columnsElectroHour.put("AttributeValue_AVG", new TableInfo.Column("AttributeValue_AVG", "TEXT", false, 0));
        _columnsElectroHour.put("AttributeValue_HOUR_SUM", new TableInfo.Column("AttributeValue_HOUR_SUM", "TEXT", false, 0));
        _columnsElectroHour.put("AttributeValue_COUNT", new TableInfo.Column("AttributeValue_COUNT", "TEXT", false, 0));
        _columnsElectroHour.put("AttributeValue_STDDEV_POP", new TableInfo.Column("AttributeValue_STDDEV_POP", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysElectroHour = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesElectroHour = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoElectroHour = new TableInfo("ElectroHour", _columnsElectroHour, _foreignKeysElectroHour, _indicesElectroHour);
        final TableInfo _existingElectroHour = TableInfo.read(_db, "ElectroHour");
        if (! _infoElectroHour.equals(_existingElectroHour)) {
          throw new IllegalStateException("Migration didn't properly handle ElectroHour(com.teltario.zhenaudi.roomDataBase.ElectroHourEntity).\n"
                  + " Expected:\n" + _infoElectroHour + "\n"
                  + " Found:\n" + _existingElectroHour);
        }
        // ElectroDay has the same layout as ElectroHour, except that the sum column is
        // AttributeValue_DAY_SUM.
        final HashMap<String, TableInfo.Column> _columnsElectroDay = new HashMap<String, TableInfo.Column>(12);
        _columnsElectroDay.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsElectroDay.put("Time", new TableInfo.Column("Time", "TEXT", false, 0));
        _columnsElectroDay.put("EndDeviceMAC", new TableInfo.Column("EndDeviceMAC", "TEXT", false, 0));
        _columnsElectroDay.put("GatewayID", new TableInfo.Column("GatewayID", "TEXT", false, 0));
        _columnsElectroDay.put("ClusterID", new TableInfo.Column("ClusterID", "TEXT", false, 0));
        _columnsElectroDay.put("AttributeID", new TableInfo.Column("AttributeID", "TEXT", false, 0));
        _columnsElectroDay.put("AttributeValue_MAX", new TableInfo.Column("AttributeValue_MAX", "TEXT", false, 0));
        _columnsElectroDay.put("AttributeValue_MIN", new TableInfo.Column("AttributeValue_MIN", "TEXT", false, 0));
        _columnsElectroDay.put("AttributeValue_AVG", new TableInfo.Column("AttributeValue_AVG", "TEXT", false, 0));
        _columnsElectroDay.put("AttributeValue_DAY_SUM", new TableInfo.Column("AttributeValue_DAY_SUM", "TEXT", false, 0));
        _columnsElectroDay.put("AttributeValue_COUNT", new TableInfo.Column("AttributeValue_COUNT", "TEXT", false, 0));
        _columnsElectroDay.put("AttributeValue_STDDEV_POP", new TableInfo.Column("AttributeValue_STDDEV_POP", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysElectroDay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesElectroDay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoElectroDay = new TableInfo("ElectroDay", _columnsElectroDay, _foreignKeysElectroDay, _indicesElectroDay);
        final TableInfo _existingElectroDay = TableInfo.read(_db, "ElectroDay");
        if (! _infoElectroDay.equals(_existingElectroDay)) {
          throw new IllegalStateException("Migration didn't properly handle ElectroDay(com.teltario.zhenaudi.roomDataBase.ElectroDayEntity).\n"
                  + " Expected:\n" + _infoElectroDay + "\n"
                  + " Found:\n" + _existingElectroDay);
        }
        // ElectroMonth repeats the layout again, with AttributeValue_MONTH_SUM as its sum column.
        final HashMap<String, TableInfo.Column> _columnsElectroMonth = new HashMap<String, TableInfo.Column>(12);
        _columnsElectroMonth.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsElectroMonth.put("Time", new TableInfo.Column("Time", "TEXT", false, 0));
        _columnsElectroMonth.put("EndDeviceMAC", new TableInfo.Column("EndDeviceMAC", "TEXT", false, 0));
        _columnsElectroMonth.put("GatewayID", new TableInfo.Column("GatewayID", "TEXT", false, 0));
        _columnsElectroMonth.put("ClusterID", new TableInfo.Column("ClusterID", "TEXT", false, 0));
        _columnsElectroMonth.put("AttributeID", new TableInfo.Column("AttributeID", "TEXT", false, 0));
        _columnsElectroMonth.put("AttributeValue_MAX", new TableInfo.Column("AttributeValue_MAX", "TEXT", false, 0));
        _columnsElectroMonth.put("AttributeValue_MIN", new TableInfo.Column("AttributeValue_MIN", "TEXT", false, 0));
        _columnsElectroMonth.put("AttributeValue_AVG", new TableInfo.Column("AttributeValue_AVG", "TEXT", false, 0));
        _columnsElectroMonth.put("AttributeValue_MONTH_SUM", new TableInfo.Column("AttributeValue_MONTH_SUM", "TEXT", false, 0));
        _columnsElectroMonth.put("AttributeValue_COUNT", new TableInfo.Column("AttributeValue_COUNT", "TEXT", false, 0));
        _columnsElectroMonth.put("AttributeValue_STDDEV_POP", new TableInfo.Column("AttributeValue_STDDEV_POP", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysElectroMonth = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesElectroMonth = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoElectroMonth = new TableInfo("ElectroMonth", _columnsElectroMonth, _foreignKeysElectroMonth, _indicesElectroMonth);
        final TableInfo _existingElectroMonth = TableInfo.read(_db, "ElectroMonth");
        if (! _infoElectroMonth.equals(_existingElectroMonth)) {
          throw new IllegalStateException("Migration didn't properly handle ElectroMonth(com.teltario.zhenaudi.roomDataBase.ElectroMonthEntity).\n"
                  + " Expected:\n" + _infoElectroMonth + "\n"
                  + " Found:\n" + _existingElectroMonth);
        }
      }
    }, "ede390e4dccf5761e1d70f5ac5b45d1d", "242bffec5345b7d585d4c75b700d327c");
    // The file name and context come from the configuration Room was built with, and the
    // RoomOpenHelper callback above is attached so it runs on create and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the configured factory, so the class that opens the file is chosen by
    // whoever builds the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables created above. Otherwise writes to an unlisted table would
    // not reach observers of that table.
    return new InvalidationTracker(this, "Electro","ElectroHour","ElectroDay","ElectroMonth");
  }

  @Override
  public void clearAllTables() {
    // Blocks calls from the main thread, because the deletes and VACUUM below can take time on a
    // large file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table ends up empty or, on
      // failure, none is changed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Electro`");
      _db.execSQL("DELETE FROM `ElectroHour`");
      _db.execSQL("DELETE FROM `ElectroDay`");
      _db.execSQL("DELETE FROM `ElectroMonth`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This block runs in finally, so the checkpoint and VACUUM happen even when a delete throws.
      // The full WAL checkpoint writes the log back into the main file before VACUUM rebuilds it.
      // VACUUM cannot run inside a transaction, so if the caller holds an outer transaction that
      // endTransaction left open, compaction is skipped.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ElectroDao mElectroDao() {
    // Double-checked lazy creation. The first read avoids locking once the DAO exists. If two
    // threads both see null, only the one that takes the lock first builds the DAO; the second
    // finds it set inside the lock and returns the same instance.
    if (_electroDao != null) {
      return _electroDao;
    } else {
      synchronized(this) {
        if(_electroDao == null) {
          _electroDao = new ElectroDao_Impl(this);
        }
        return _electroDao;
      }
    }
  }

  /**
   * Same lazy, lock-guarded creation as mElectroDao, here for the ElectroHour DAO.
   */
  @Override
  public ElectroHourDao mElectroHourDao() {
    if (_electroHourDao != null) {
      return _electroHourDao;
    } else {
      synchronized(this) {
        if(_electroHourDao == null) {
          _electroHourDao = new ElectroHourDao_Impl(this);
        }
        return _electroHourDao;
      }
    }
  }

  /**
   * Same lazy, lock-guarded creation, here for the ElectroDay DAO.
   */
  @Override
  public ElectroDayDao mElectroDayDao() {
    if (_electroDayDao != null) {
      return _electroDayDao;
    } else {
      synchronized(this) {
        if(_electroDayDao == null) {
          _electroDayDao = new ElectroDayDao_Impl(this);
        }
        return _electroDayDao;
      }
    }
  }

  /**
   * Same lazy, lock-guarded creation, here for the ElectroMonth DAO. All four accessors lock on
   * this database object, so they never create DAOs concurrently.
   */
  @Override
  public ElectroMonthDao mElectroMonthDao() {
    if (_electroMonthDao != null) {
      return _electroMonthDao;
    } else {
      synchronized(this) {
        if(_electroMonthDao == null) {
          _electroMonthDao = new ElectroMonthDao_Impl(this);
        }
        return _electroMonthDao;
      }
    }
  }
}
