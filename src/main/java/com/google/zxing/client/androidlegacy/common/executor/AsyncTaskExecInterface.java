/*
 * Contract for running an AsyncTask with its arguments, so the way the task is executed can vary.
 */
package com.google.zxing.client.androidlegacy.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T, ?,?> callback, T... args);

}
