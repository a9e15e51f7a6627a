/*
 * Room database holding one DAO, reached through a lazily built process-wide instance stored in a
 * file named tambola_db.
 */
package com.evberix.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class MyDatabase extends RoomDatabase {
  private static volatile MyDatabase INSTANCE;
  public abstract GameOfflineDao gameOfflineDao();

  public static MyDatabase getInstance(Context context) {
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // check stops two threads from both building.
    if (INSTANCE == null) {
      synchronized (MyDatabase.class) {
        if (INSTANCE == null) {
          INSTANCE = Room.databaseBuilder(context.getApplicationContext(), MyDatabase.class,
              "tambola_db").build()
              ;
        }
      }
    }
    return INSTANCE;
  }

}
