package com.google.zxing.client.androidlegacy.s.b;

import android.os.AsyncTask;

/**
 * Runs an AsyncTask with the given arguments; each implementation chooses how.
 */
public interface a {

  <T> void a(AsyncTask<T, ?,?> callback, T... args);

}
