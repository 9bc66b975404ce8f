/*
 * Implements AppDatabase on top of Room's open helper for a single table, MediaModelDB.
 * createOpenHelper wires a schema delegate, version 1, into the SQLite helper factory from the
 * configuration. On first open that delegate creates the table, and on every open it checks the
 * live table against the expected columns. It also hands the database to the invalidation tracker
 * and forwards create, open and destructive-migration events to any registered callbacks.
 * clearAllTables empties the table, and getMediaDao creates one MediaDaoImpl lazily and shares it.
 */
package com.elbelio.smartremote.rokuremote.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.MediaDao;
import dao.MediaDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  private volatile MediaDao _mediaDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate's version, 1, is compared with the stored schema version to decide between
    // onCreate, a migration or a destructive reset.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Creates the single entity table plus Room's bookkeeping table; column names and
        // nullability here must agree with the check in onValidateSchema().
        db.execSQL("CREATE TABLE IF NOT EXISTS `MediaModelDB` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `media_name` TEXT, `media_path` TEXT, `media_mime_type` TEXT, `Media_type` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash must equal the first hash passed to RoomOpenHelper below; Room
        // compares them on open to detect a changed schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '67d275548bc2dd5b906e1a2bbd15e0f3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops the entity table, then notifies each registered callback in order; mCallbacks may be null
        // when no callbacks were added.
        db.execSQL("DROP TABLE IF EXISTS `MediaModelDB`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // Runs after createAllTables, on first creation only.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker and callbacks run, so both see the opened database.
        AppDatabase_Impl.this.mDatabase = db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration; with no FTS tables declared, there are no triggers to drop.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Column arguments are name, affinity, not-null, primary-key position (0 means not part of
        // the key), default value and creation source; only uid is in the key, at position 1.
        final HashMap<String, TableInfo.Column> _columnsMediaModelDB = new HashMap<String, TableInfo.Column>(6);
        _columnsMediaModelDB.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsMediaModelDB.put("media_name", new TableInfo.Column("media_name", "TEXT", false, 0, null, 1));
        _columnsMediaModelDB.put("media_path", new TableInfo.Column("media_path", "TEXT", false, 0, null, 1));
        _columnsMediaModelDB.put("media_mime_type", new TableInfo.Column("media_mime_type", "TEXT", false, 0, null, 1));
        _columnsMediaModelDB.put("Media_type", new TableInfo.Column("Media_type", "INTEGER", true, 0, null, 1));
        _columnsMediaModelDB.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaModelDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaModelDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaModelDB = new TableInfo("MediaModelDB", _columnsMediaModelDB, _foreignKeysMediaModelDB, _indicesMediaModelDB);
        final TableInfo _existingMediaModelDB = TableInfo.read(db, "MediaModelDB");
        // Any difference in columns, types, nullability or keys fails validation, and Room refuses
        // to open the database, reporting both table descriptions.
        if (! _infoMediaModelDB.equals(_existingMediaModelDB)) {
          return new RoomOpenHelper.ValidationResult(false, "MediaModelDB(models.DocumentEntity).\n"
                  + " Expected:\n" + _infoMediaModelDB + "\n"
                  + " Found:\n" + _existingMediaModelDB);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "67d275548bc2dd5b906e1a2bbd15e0f3", "5185b12d1b9ede315b1aa4c734a213e2");
    // The helper is built from the configured factory, so the database name and factory chosen in
    // AppDatabase.getInstance apply here.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only MediaModelDB is observed; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MediaModelDB");
  }

  @Override
  public void clearAllTables() {
    // Clearing must not run on the main thread; the assert throws there.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MediaModelDB`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM run after the transaction ends; VACUUM runs only if no outer
      // transaction is still open, because SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // MediaDao's converter list comes from MediaDaoImpl, so Room can check that each one was
    // supplied.
    _typeConvertersMap.put(MediaDao.class, MediaDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // No auto-migration specs or auto-migrations exist, so both sets are empty.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public MediaDao getMediaDao() {
    // Double-checked locking: the volatile field lets the fast path skip the lock once the DAO
    // exists, and the second check inside the lock stops two threads from each creating one.
    if (_mediaDao != null) {
      return _mediaDao;
    } else {
      synchronized(this) {
        if(_mediaDao == null) {
          _mediaDao = new MediaDaoImpl(this);
        }
        return _mediaDao;
      }
    }
  }
}
