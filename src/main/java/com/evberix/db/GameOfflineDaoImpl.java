/*
 * Implements GameOfflineDao against a Room database with hand-written SQL. Writes go through
 * adapters that bind a GameOffline's fields to statement placeholders, each call inside its own
 * transaction. Reads return LiveData that runs its query on the database's query executor and maps
 * cursor rows back to GameOffline, converting dates through DateConverter. Read LiveData re-runs
 * its query whenever the invalidation tracker reports a change to game_offline, so an insert or
 * delete here refreshes observers of getAll and getById.
 */
package com.evberix.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GameOfflineDaoImpl implements GameOfflineDao {
  // Shared by every method: it supplies transactions, the query executor and the invalidation
  // tracker.
  private final RoomDatabase database;

  // Built once in the constructor and reused for every insertAll call; its statement replaces any
  // existing row with the same game_id.
  private final androidx.room.EntityInsertionAdapter insertionAdapter;

  // Deletes by primary key only, so delete needs just gameId set on the passed object.
  private final androidx.room.EntityDeletionOrUpdateAdapter deletionAdapter;

  public GameOfflineDaoImpl(RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE means inserting a gameId that already exists overwrites that whole row
    // instead of failing; inserting id 3 twice leaves one row holding the second object's values.
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<GameOffline>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `game_offline`(`game_id`,`name`,`desc`,`create_date`,`last_visit_date`,`data`,`num_player`,`num_ticket`,`ticket_type`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, GameOffline value) {
        // Placeholders 1 to 9 follow the column order in createQuery(), so reorder both together. String and
        // date fields bind NULL when null; the int fields can never be null.
        stmt.bindLong(1, value.gameId);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.desc == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.desc);
        }
        final Long _tmp;
        _tmp = DateConverter.toLong(value.createDate);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toLong(value.lastVisitDate);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        if (value.data == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.data);
        }
        stmt.bindLong(7, value.numPlayer);
        stmt.bindLong(8, value.numTicket);
        stmt.bindLong(9, value.ticketType);
      }
    };
    // Only gameId is bound, so a GameOffline whose other fields differ from the stored row still
    // deletes that row.
    this.deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<GameOffline>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `game_offline` WHERE `game_id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, GameOffline value) {
        stmt.bindLong(1, value.gameId);
      }
    };
    // Update adapter is built but never kept or used.
    new androidx.room.EntityDeletionOrUpdateAdapter<GameOffline>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `game_offline` SET `game_id` = ?,`name` = ?,`desc` = ?,`create_date` = ?,`last_visit_date` = ?,`data` = ?,`num_player` = ?,`num_ticket` = ?,`ticket_type` = ? WHERE `game_id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, GameOffline value) {
        stmt.bindLong(1, value.gameId);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.desc == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.desc);
        }
        final Long _tmp;
        _tmp = DateConverter.toLong(value.createDate);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toLong(value.lastVisitDate);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        if (value.data == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.data);
        }
        stmt.bindLong(7, value.numPlayer);
        stmt.bindLong(8, value.numTicket);
        stmt.bindLong(9, value.ticketType);
        stmt.bindLong(10, value.gameId);
      }
    };
  }

  // Rows come back oldest create_date first; in SQLite's ascending order a NULL create_date sorts
  // before every value.
  @Override
  public LiveData<List<GameOffline>> getAll() {
    final String _sql = "SELECT *  FROM game_offline ORDER BY create_date asc";
    // release() on this statement runs only from finalize, so every re-run of compute() reuses the same
    // statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute() runs on the query executor rather than the calling thread, on first activation and
    // again after each invalidate().
    return new androidx.lifecycle.ComputableLiveData<List<GameOffline>>(database.getQueryExecutor()) {
      private androidx.room.InvalidationTracker.Observer _observer;

      @Override
      protected List<GameOffline> compute() {
        // The observer is created and registered only once per LiveData, on the first run. Its
        // callback calls invalidate() for any change reported on game_offline.
        if (_observer == null) {
          _observer = new androidx.room.InvalidationTracker.Observer("game_offline") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // The tracker holds this observer weakly, so it can be dropped once this LiveData is no
          // longer reachable; the _observer field keeps it alive until then.
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          // Indices are looked up by name, so column order in the table does not matter; a missing
          // column makes getColumnIndexOrThrow throw IllegalArgumentException.
          final int _cursorIndexOfGameId = _cursor.getColumnIndexOrThrow("game_id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
          final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("create_date");
          final int _cursorIndexOfLastVisitDate = _cursor.getColumnIndexOrThrow("last_visit_date");
          final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
          final int _cursorIndexOfNumPlayer = _cursor.getColumnIndexOrThrow("num_player");
          final int _cursorIndexOfNumTicket = _cursor.getColumnIndexOrThrow("num_ticket");
          final int _cursorIndexOfTicketType = _cursor.getColumnIndexOrThrow("ticket_type");
          // Sized to the row count up front; an empty table yields an empty list, never null.
          final List<GameOffline> _result = new ArrayList<GameOffline>(_cursor.getCount());
          // A fresh cursor sits before the first row, so moveToNext visits every row starting with
          // the first.
          while(_cursor.moveToNext()) {
            final GameOffline _item;
            _item = new GameOffline();
            _item.gameId = _cursor.getInt(_cursorIndexOfGameId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.desc = _cursor.getString(_cursorIndexOfDesc);
            final Long _tmp;
            // A NULL column is checked with isNull first because getLong cannot itself return
            // null; the null then becomes a null Date, while a stored 1000 becomes a Date one
            // second after the epoch.
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _item.createDate = DateConverter.toDate(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastVisitDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisitDate);
            }
            _item.lastVisitDate = DateConverter.toDate(_tmp_1);
            // data keeps the raw JSON text; it is not parsed back into a DTO here.
            _item.data = _cursor.getString(_cursorIndexOfData);
            _item.numPlayer = _cursor.getInt(_cursorIndexOfNumPlayer);
            _item.numTicket = _cursor.getInt(_cursorIndexOfNumTicket);
            _item.ticketType = _cursor.getInt(_cursorIndexOfTicketType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the statement to RoomSQLiteQuery's pool once this computable is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  // Same compute, observer and invalidation pattern as getAll, but the query is bound to one id
  // and yields a single object.
  @Override
  public LiveData<GameOffline> getById(int id) {
    // IS compares like = but also matches NULL to NULL; since an int is always bound, it behaves
    // as equality on game_id.
    final String _sql = "SELECT * FROM game_offline WHERE game_id is (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once here, so every recompute reruns the query for that same id.
    _statement.bindLong(_argIndex, id);
    return new androidx.lifecycle.ComputableLiveData<GameOffline>(database.getQueryExecutor()) {
      private androidx.room.InvalidationTracker.Observer _observer;

      @Override
      protected GameOffline compute() {
        if (_observer == null) {
          _observer = new androidx.room.InvalidationTracker.Observer("game_offline") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfGameId = _cursor.getColumnIndexOrThrow("game_id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
          final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("create_date");
          final int _cursorIndexOfLastVisitDate = _cursor.getColumnIndexOrThrow("last_visit_date");
          final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
          final int _cursorIndexOfNumPlayer = _cursor.getColumnIndexOrThrow("num_player");
          final int _cursorIndexOfNumTicket = _cursor.getColumnIndexOrThrow("num_ticket");
          final int _cursorIndexOfTicketType = _cursor.getColumnIndexOrThrow("ticket_type");
          final GameOffline _result;
          // Only the first row is read; game_id is the primary key, so at most one row matches.
          // With no match the LiveData receives null, which also happens after that row is
          // deleted.
          if(_cursor.moveToFirst()) {
            _result = new GameOffline();
            _result.gameId = _cursor.getInt(_cursorIndexOfGameId);
            _result.name = _cursor.getString(_cursorIndexOfName);
            _result.desc = _cursor.getString(_cursorIndexOfDesc);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _result.createDate = DateConverter.toDate(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastVisitDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisitDate);
            }
            _result.lastVisitDate = DateConverter.toDate(_tmp_1);
            _result.data = _cursor.getString(_cursorIndexOfData);
            _result.numPlayer = _cursor.getInt(_cursorIndexOfNumPlayer);
            _result.numTicket = _cursor.getInt(_cursorIndexOfNumTicket);
            _result.ticketType = _cursor.getInt(_cursorIndexOfTicketType);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // The affected-row count from handle() is discarded, so deleting an id that has no row does
  // nothing and raises no error.
  @Override
  public void delete(GameOffline dto) {
    // setTransactionSuccessful() runs only after the adapter returns without throwing, while endTransaction() runs on every path. Keep
    // beginTransaction(), then the work, then setTransactionSuccessful(), with endTransaction() in finally.
    database.beginTransaction();
    try {
      deletionAdapter.handle(dto);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Each element is bound and run through the one cached insert statement; an empty array inserts
  // nothing yet still commits.
  @Override
  public void insertAll(GameOffline... dtos) {
    // This uses the same bracket as delete. The whole batch shares one beginTransaction()/endTransaction() pair, so a throw on
    // any row skips setTransactionSuccessful() for all of them.
    database.beginTransaction();
    try {
      insertionAdapter.insert(dtos);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
