/*
 * Pairs AsyncTaskExecInterface with DefaultAsyncTaskExecInterface as the default, and records one
 * implementation class name for SDK level 11 and above in the manager's sorted map.
 */
package com.google.zxing.client.androidlegacy.common.executor;

public final class AsyncTaskExecManager extends com.google.zxing.client.androidlegacy.common.PlatformSupportManager<AsyncTaskExecInterface> {

    public AsyncTaskExecManager() {
    // The default implementation calls AsyncTask.execute with the arguments unchanged.
    super(
        AsyncTaskExecInterface.class,
        new DefaultAsyncTaskExecInterface());

    addImplementationClass(
        11,
        "com.google.zxing.client.android.common.executor.HoneycombAsyncTaskExecInterface");
  }
}
