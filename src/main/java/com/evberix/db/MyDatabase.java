package com.evberix.db;

import android.content.Context;

import e.p.e_2;
import e.p.f_2;

public abstract class MyDatabase extends f_2 {
  private static volatile MyDatabase INSTANCE;
  public abstract GameOfflineDao gameOfflineDao();

  /**
   * Double-checked locking: the field is volatile, so a thread that sees it non-null also sees the
   * fully built instance.
   */
  public static MyDatabase getInstance(Context context) {
    if (INSTANCE == null) {
      synchronized (MyDatabase.class) {
        // The second check under the lock stops two threads that both saw null from building two
        // instances.
        if (INSTANCE == null) {
          INSTANCE = e_2.a(context.getApplicationContext(), MyDatabase.class,
              "tambola_db").a()
              ;
        }
      }
    }
    return INSTANCE;
  }

}
