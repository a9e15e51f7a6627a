package com.google.zxing.client.androidlegacy.s.b;

import android.os.AsyncTask;

public final class c implements a {
  @Override
  public <T> void a(AsyncTask<T, ?, ?> task, T... args) {
    // execute() must run on the main thread and only once per task instance.
    task.execute(args);
  }
}
