/*
 * Room database for a single table, ReporterEventEntity, at schema version 1, with
 * ReporterEventDao as its only DAO. createOpenHelper wires a RoomOpenHelper delegate that creates,
 * drops and validates that table and passes each lifecycle event on to registered callbacks.
 * createInvalidationTracker names the table Room watches for changes. Each SQL statement goes
 * through SQLiteInstrumentation when the handle is a framework SQLiteDatabase, and otherwise
 * straight to execSQL. No auto-migrations are declared.
 */
package com.landeto.gdm.telephony.core.room;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import dao.ReporterEventDao;
import dao.ReporterEventDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Instrumented
public final class SmartLineRoomDataBase_Impl extends SmartLineRoomDataBase {
  /**
   * Volatile so that the double-checked locking in reporterEventDao publishes a fully built DAO to
   * other threads.
   */
  private volatile ReporterEventDao _reporterEventDao;

  @Override
  public ReporterEventDao reporterEventDao() {
    // Fast path without locking. The second null check inside synchronized stops two threads that
    // both saw null from each building a DAO.
    if (_reporterEventDao != null) {
      return _reporterEventDao;
    } else {
      synchronized(this) {
        if(_reporterEventDao == null) {
          _reporterEventDao = new ReporterEventDao_Impl(this);
        }
        return _reporterEventDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views are mapped, so only ReporterEventEntity is tracked for
    // invalidation.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "ReporterEventEntity");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(1) gives the schema version. When the stored version differs, RoomOpenHelper looks
    // for migrations, and if destructive migration is allowed it may call dropAllTables and then
    // createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Raw SQLiteDatabase calls go through New Relic's instrumentation
        final boolean isSqliteDatabase = (Object) _db instanceof SQLiteDatabase;
        if (isSqliteDatabase) {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS `ReporterEventEntity` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventName` TEXT NOT NULL, `eventAttributes` TEXT NOT NULL, `destination` TEXT NOT NULL)");
        } else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `ReporterEventEntity` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventName` TEXT NOT NULL, `eventAttributes` TEXT NOT NULL, `destination` TEXT NOT NULL)");
        }
        if (isSqliteDatabase) {
          // room_master_table holds the schema identity that RoomOpenHelper checks each time the
          // database opens.
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if (isSqliteDatabase) {
          // The hash written here must equal the identity hash passed to RoomOpenHelper below. On
          // later opens Room compares the two and refuses a changed schema that kept the same
          // version.
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'aa088e39895b4c0c7f86c7bd8e2a7284')");
        } else {
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'aa088e39895b4c0c7f86c7bd8e2a7284')");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        final boolean isSqliteDatabase = (Object) _db instanceof SQLiteDatabase;
        if (isSqliteDatabase) {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"DROP TABLE IF EXISTS `ReporterEventEntity`");
        } else {
          _db.execSQL("DROP TABLE IF EXISTS `ReporterEventEntity`");
        }
        // Registered RoomDatabase callbacks are told about the destructive migration only after
        // the table has been dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts and before the callbacks run, so
        // both see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any FTS sync triggers so that migrations start without them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema: uid is the only primary-key column (position 1), and all four columns
        // are NOT NULL with no default value.
        final HashMap<String, TableInfo.Column> _columnsReporterEventEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsReporterEventEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReporterEventEntity.put("eventName", new TableInfo.Column("eventName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReporterEventEntity.put("eventAttributes", new TableInfo.Column("eventAttributes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReporterEventEntity.put("destination", new TableInfo.Column("destination", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReporterEventEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReporterEventEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReporterEventEntity = new TableInfo("ReporterEventEntity", _columnsReporterEventEntity, _foreignKeysReporterEventEntity, _indicesReporterEventEntity);
        final TableInfo _existingReporterEventEntity = TableInfo.read(_db, "ReporterEventEntity");
        // TableInfo.read reads the table as it exists on the device. Any difference in columns,
        // foreign keys or indices returns a failed result whose message shows both versions, and
        // Room then refuses to open the database.
        if (! _infoReporterEventEntity.equals(_existingReporterEventEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ReporterEventEntity(com.landeto.gdm.telephony.core.room.entity.ReporterEventEntity).\n"
                  + " Expected:\n" + _infoReporterEventEntity + "\n"
                  + " Found:\n" + _existingReporterEventEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "aa088e39895b4c0c7f86c7bd8e2a7284", "54b64990fdf90341bb51bbe4ce158d9d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build();
    // The factory from the configuration chooses the concrete SQLite implementation. The helper is
    // returned without being opened.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations, so getRequiredAutoMigrationSpecs below is empty as well.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers the converter classes the DAO declares, so Room can check that they were supplied
    // to its builder.
    _typeConvertersMap.put(ReporterEventDao.class, ReporterEventDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
