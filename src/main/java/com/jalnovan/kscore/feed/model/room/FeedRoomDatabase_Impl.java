/*
 * Room database over a single table, feed_table, at schema version 12. createOpenHelper wires a
 * delegate into the SQLite open helper. The delegate creates the schema on a new file, drops it
 * for destructive migration, validates the on-disk table against the expected columns, and
 * forwards lifecycle events to registered callbacks. getAutoMigrations supplies steps from version
 * 2 up to 12. The invalidation tracker watches feed_table, and the single DAO is created lazily
 * and shared.
 */
package com.jalnovan.kscore.feed.model.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FeedRoomDatabase_Impl extends FeedRoomDatabase {
  // Written only under the lock in getDao. It is volatile so a thread reading it outside the lock
  // sees a fully built instance.
  private volatile FeedDao _feedDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 12 is the schema version this delegate creates and validates, and it is where the last auto
    // migration below ends. The two strings passed after the delegate are the identity hashes the
    // helper checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Creates the version 12 layout directly, so a new file needs no migrations. The expected
        // column set in onValidateSchema describes this same table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feed_table` (`vcmId` TEXT NOT NULL, `type` TEXT NOT NULL DEFAULT 'none', `firstFrameImage` TEXT NOT NULL, `publishDate` INTEGER NOT NULL, `updateDate` INTEGER NOT NULL, `title` TEXT NOT NULL DEFAULT '', `description` TEXT NOT NULL, `shareUrl` TEXT NOT NULL, `feedUrl` TEXT NOT NULL DEFAULT '', `savedDate` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `importance` INTEGER NOT NULL DEFAULT 0, `promoTag` TEXT NOT NULL DEFAULT '', `flach` TEXT NOT NULL DEFAULT '', `authors` TEXT NOT NULL DEFAULT '', `externalLink_url` TEXT NOT NULL, `externalLink_text` TEXT NOT NULL, `externalLink_place` TEXT NOT NULL, `externalLink_domoClick` TEXT NOT NULL, `video_domoPlay` TEXT NOT NULL, `video_videoUrl` TEXT NOT NULL, PRIMARY KEY(`vcmId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash is kept in one row with the fixed id 42. INSERT OR REPLACE overwrites
        // that row instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1dfba33dd47a28b0affe345c05f8cff4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets this run even when the table is already gone. Callbacks are told only
        // after the drop.
        _db.execSQL("DROP TABLE IF EXISTS `feed_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection and the invalidation tracker are set up before user callbacks run, so a
        // callback can already query through this database.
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
        // Removes Room's FTS sync triggers before any migration step alters tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape column by column. Each entry gives the name, the type, the NOT
        // NULL flag, the primary key position (1 for vcmId, 0 for the rest) and the default as SQL
        // text, for example "''" for an empty string. The capacity of 21 matches the 21 columns
        // put below.
        final HashMap<String, TableInfo.Column> _columnsFeedTable = new HashMap<String, TableInfo.Column>(21);
        _columnsFeedTable.put("vcmId", new TableInfo.Column("vcmId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("type", new TableInfo.Column("type", "TEXT", true, 0, "'none'", TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("firstFrameImage", new TableInfo.Column("firstFrameImage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("publishDate", new TableInfo.Column("publishDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("updateDate", new TableInfo.Column("updateDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("title", new TableInfo.Column("title", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("shareUrl", new TableInfo.Column("shareUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("feedUrl", new TableInfo.Column("feedUrl", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("savedDate", new TableInfo.Column("savedDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("importance", new TableInfo.Column("importance", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("promoTag", new TableInfo.Column("promoTag", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("flach", new TableInfo.Column("flach", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("authors", new TableInfo.Column("authors", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("externalLink_url", new TableInfo.Column("externalLink_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("externalLink_text", new TableInfo.Column("externalLink_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("externalLink_place", new TableInfo.Column("externalLink_place", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("externalLink_domoClick", new TableInfo.Column("externalLink_domoClick", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("video_domoPlay", new TableInfo.Column("video_domoPlay", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("video_videoUrl", new TableInfo.Column("video_videoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and no indices are expected on this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedTable = new TableInfo("feed_table", _columnsFeedTable, _foreignKeysFeedTable, _indicesFeedTable);
        final TableInfo _existingFeedTable = TableInfo.read(_db, "feed_table");
        // A difference in any column's type, nullability, key position or default makes the two
        // unequal. The message prints both shapes so the drifted column can be found.
        if (!_infoFeedTable.equals(_existingFeedTable)) {
          return new RoomOpenHelper.ValidationResult(false, "feed_table(com.jalnovan.kscore.feed.model.FeedItem).\n"
                  + " Expected:\n" + _infoFeedTable + "\n"
                  + " Found:\n" + _existingFeedTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1dfba33dd47a28b0affe345c05f8cff4", "a9c8638b049e9a6ade7b172d457d9796");
    // Opens the file named in the configuration and routes create, upgrade and open events through
    // the RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views, so feed_table is
    // the only table tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "feed_table");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless main-thread queries were allowed, since the delete,
    // checkpoint and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the delete throws, endTransaction in the finally block ends the transaction without it
      // being marked successful, so it is rolled back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `feed_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the deleted pages back to the main file before VACUUM. The
      // cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. When an outer transaction is still open, the
      // vacuum is skipped and the file is not shrunk.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps the DAO class to the converter classes its implementation declares, so Room can check
    // that each one was supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FeedDao.class, FeedDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, so Room requires no spec instances to be registered on the builder.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // The list begins at 2→3, so no auto migration here covers a database at version 1. Room picks
    // steps by their start and end versions.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new FeedRoomDatabase_AutoMigration_2_3_Impl());
    _autoMigrations.add(new FeedRoomDatabase_AutoMigration_3_4_Impl());
    _autoMigrations.add(new FeedRoomDatabase_AutoMigration_4_5_Impl());
    _autoMigrations.add(new FeedRoomDatabase_AutoMigration_5_6_Impl());
    _autoMigrations.add(new FeedRoomDatabase_AutoMigration_6_7_Impl());
    _autoMigrations.add(new FeedRoomDatabase_AutoMigration_7_8_Impl());
    _autoMigrations.add(new FeedRoomDatabase_AutoMigration_8_9_Impl());
    _autoMigrations.add(new FeedRoomDatabase_AutoMigration_9_10_Impl());
    _autoMigrations.add(new FeedRoomDatabase_AutoMigration_10_11_Impl());
    _autoMigrations.add(new FeedRoomDatabase_AutoMigration_11_12_Impl());
    return _autoMigrations;
  }

  @Override
  public FeedDao getDao() {
    // Once the DAO exists it is returned without locking. The second null check inside the lock
    // stops two racing threads from each building one.
    if (_feedDao != null) {
      return _feedDao;
    } else {
      synchronized(this) {
        if(_feedDao == null) {
          _feedDao = new FeedDao_Impl(this);
        }
        return _feedDao;
      }
    }
  }
}
