package com.evberix.db;

import e.p.f_2;
import e.p.h_2;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MyDatabase_Impl extends MyDatabase {
  private volatile GameOfflineDao gameOfflineDao;

  @Override
  protected e.q.a.c a(e.p.a configuration) {
    final h_2 _openCallback = new h_2(configuration, new h_2.a(1) {
      @Override
      public void a(e.q.a.b _db) {
        // The nullability and primary key here must match what e() expects, or e() throws when the
        // database is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `game_offline` (`game_id` INTEGER NOT NULL, `name` TEXT, `desc` TEXT, `create_date` INTEGER, `last_visit_date` INTEGER, `data` TEXT, `num_player` INTEGER NOT NULL, `num_ticket` INTEGER NOT NULL, `ticket_type` INTEGER NOT NULL, PRIMARY KEY(`game_id`))");
        
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This is the same literal as the first hash passed to the callback constructor below, so
        // change both together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0aa7f813576648213d554311df6176ae\")");
      }

      @Override
      public void b(e.q.a.b _db) {
        // This drops every stored offline game, and nothing is copied elsewhere first.
        _db.execSQL("DROP TABLE IF EXISTS `game_offline`");
      }

      @Override
      protected void c(e.q.a.b _db) {
        // A null g is skipped; otherwise each entry's a runs in list order.
        if (g != null) {
          for (int _i = 0, _size = g.size(); _i < _size; _i++) {
            g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(e.q.a.b _db) {
        // The handle is stored before the calls below, so it is already assigned when they run.
        MyDatabase_Impl.this.a_4 = _db;
        MyDatabase_Impl.this.a(_db);
        if (g != null) {
          for (int _i = 0, _size = g.size(); _i < _size; _i++) {
            g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void e(e.q.a.b _db) {
        // Capacity 9 matches the nine columns. The boolean is true exactly for the NOT NULL
        // columns in the CREATE statement, and the final 1 appears only on game_id, the primary
        // key.
        final HashMap<String, e.p.m.a.a_2> _columnsGameOffline = new HashMap<String, e.p.m.a.a_2>(9);
        _columnsGameOffline.put("game_id", new e.p.m.a.a_2("game_id", "INTEGER", true, 1));
        _columnsGameOffline.put("name", new e.p.m.a.a_2("name", "TEXT", false, 0));
        _columnsGameOffline.put("desc", new e.p.m.a.a_2("desc", "TEXT", false, 0));
        _columnsGameOffline.put("create_date", new e.p.m.a.a_2("create_date", "INTEGER", false, 0));
        _columnsGameOffline.put("last_visit_date", new e.p.m.a.a_2("last_visit_date", "INTEGER", false, 0));
        _columnsGameOffline.put("data", new e.p.m.a.a_2("data", "TEXT", false, 0));
        _columnsGameOffline.put("num_player", new e.p.m.a.a_2("num_player", "INTEGER", true, 0));
        _columnsGameOffline.put("num_ticket", new e.p.m.a.a_2("num_ticket", "INTEGER", true, 0));
        _columnsGameOffline.put("ticket_type", new e.p.m.a.a_2("ticket_type", "INTEGER", true, 0));
        final HashSet<e.p.m.a.b> _foreignKeysGameOffline = new HashSet<e.p.m.a.b>(0);
        final HashSet<e.p.m.a.d_2> _indicesGameOffline = new HashSet<e.p.m.a.d_2>(0);
        final e.p.m.a _infoGameOffline = new e.p.m.a("game_offline", _columnsGameOffline, _foreignKeysGameOffline, _indicesGameOffline);
        final e.p.m.a _existingGameOffline = e.p.m.a.a(_db, "game_offline");
        // Any difference between expected and found, such as an extra column or changed
        // nullability, throws with both descriptions in the message.
        if (! _infoGameOffline.equals(_existingGameOffline)) {
          throw new IllegalStateException("Migration didn't properly handle game_offline(com.evberix.db.GameOffline).\n"
                  + " Expected:\n" + _infoGameOffline + "\n"
                  + " Found:\n" + _existingGameOffline);
        }
      }
    }, "0aa7f813576648213d554311df6176ae", "2a1ec2d4281988acd6d043e35b20f36b");
    final e.q.a.c.b.a _sqliteConfigBuilder = e.q.a.c.b.a(configuration.b);
    _sqliteConfigBuilder.a(configuration.c);
    _sqliteConfigBuilder.a(_openCallback);
    final e.q.a.c.b _sqliteConfig = _sqliteConfigBuilder.a();
    final e.q.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected e.p.d_2 c() {
    // game_offline is the only table created above.
    return new e.p.d_2(this ,"game_offline");
  }

  @Override
  public GameOfflineDao gameOfflineDao() {
    // This uses the same double-checked pattern as getInstance, so each database object gets
    // exactly one DAO.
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
