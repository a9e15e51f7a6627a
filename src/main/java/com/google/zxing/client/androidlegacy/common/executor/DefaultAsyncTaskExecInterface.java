/*
 * Runs the task with plain AsyncTask.execute, which runs tasks one after another on one background
 * thread from API 11 onward.
 */
package com.google.zxing.client.androidlegacy.common.executor;

import android.os.AsyncTask;

public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {
  @Override
  public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
    task.execute(args);
  }
}
