/*
 * Concrete Room database for a single game_offline table at schema version 1. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, validates and opens the schema, then hands
 * it to the configured SQLite helper factory. The invalidation tracker built here watches
 * game_offline, which is what lets DAO LiveData refresh after writes. gameOfflineDao lazily
 * creates one GameOfflineDaoImpl and returns that same instance afterwards.
 */
package com.evberix.db;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MyDatabase_Impl extends MyDatabase {
  // Volatile so a DAO published inside the synchronized block is seen fully built by threads that
  // read it without locking.
  private volatile GameOfflineDao gameOfflineDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The nullability and primary key here must match what validateMigration() expects, or it throws when the
        // database is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `game_offline` (`game_id` INTEGER NOT NULL, `name` TEXT, `desc` TEXT, `create_date` INTEGER, `last_visit_date` INTEGER, `data` TEXT, `num_player` INTEGER NOT NULL, `num_ticket` INTEGER NOT NULL, `ticket_type` INTEGER NOT NULL, PRIMARY KEY(`game_id`))");
        
        // room_master_table holds one row, id 42, whose hash equals the first hash string passed
        // to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0aa7f813576648213d554311df6176ae\")");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Drops only game_offline; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `game_offline`");
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // A null mCallbacks is skipped; otherwise each entry's onCreate runs in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker is initialised and before the registered
        // callbacks run, so both see the open database.
        MyDatabase_Impl.this.mDatabase = _db;
        MyDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, not-null flag and primary key position; game_id is
        // position 1 and the only key column.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsGameOffline = new HashMap<String, androidx.room.util.TableInfo.Column>(9);
        _columnsGameOffline.put("game_id", new androidx.room.util.TableInfo.Column("game_id", "INTEGER", true, 1));
        _columnsGameOffline.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0));
        _columnsGameOffline.put("desc", new androidx.room.util.TableInfo.Column("desc", "TEXT", false, 0));
        _columnsGameOffline.put("create_date", new androidx.room.util.TableInfo.Column("create_date", "INTEGER", false, 0));
        _columnsGameOffline.put("last_visit_date", new androidx.room.util.TableInfo.Column("last_visit_date", "INTEGER", false, 0));
        _columnsGameOffline.put("data", new androidx.room.util.TableInfo.Column("data", "TEXT", false, 0));
        _columnsGameOffline.put("num_player", new androidx.room.util.TableInfo.Column("num_player", "INTEGER", true, 0));
        _columnsGameOffline.put("num_ticket", new androidx.room.util.TableInfo.Column("num_ticket", "INTEGER", true, 0));
        _columnsGameOffline.put("ticket_type", new androidx.room.util.TableInfo.Column("ticket_type", "INTEGER", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysGameOffline = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesGameOffline = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoGameOffline = new androidx.room.util.TableInfo("game_offline", _columnsGameOffline, _foreignKeysGameOffline, _indicesGameOffline);
        // Reads the schema actually present on disk so it can be compared with the expected one
        // above.
        final androidx.room.util.TableInfo _existingGameOffline = androidx.room.util.TableInfo.read(_db, "game_offline");
        if (! _infoGameOffline.equals(_existingGameOffline)) {
          throw new IllegalStateException("Migration didn't properly handle game_offline(com.evberix.db.GameOffline).\n"
                  + " Expected:\n" + _infoGameOffline + "\n"
                  + " Found:\n" + _existingGameOffline);
        }
      }
    }, "0aa7f813576648213d554311df6176ae", "2a1ec2d4281988acd6d043e35b20f36b");
    // The helper gets the configured file name and the callback above; the factory from the
    // configuration decides which SQLite helper is used.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // Only game_offline is tracked, which matches the table every DAO observer registers for.
    return new androidx.room.InvalidationTracker(this ,"game_offline");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the builder in MyDatabase does not allow main-thread
    // queries.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Removes every row but keeps the table and the master row.
      _db.execSQL("DELETE FROM `game_offline`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public GameOfflineDao gameOfflineDao() {
    // Fast path without locking once the DAO exists; the check is repeated inside the lock so only
    // one GameOfflineDaoImpl is ever made.
    if (gameOfflineDao != null) {
      return gameOfflineDao;
    } else {
      synchronized(this) {
        if(gameOfflineDao == null) {
          gameOfflineDao = new GameOfflineDaoImpl(this);
        }
        return gameOfflineDao;
      }
    }
  }
}
