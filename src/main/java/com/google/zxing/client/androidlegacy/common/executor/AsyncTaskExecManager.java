package com.google.zxing.client.androidlegacy.s.b;

public final class b extends com.google.zxing.client.androidlegacy.s.a<a> {

    public b() {
    // The default implementation calls AsyncTask.execute with the arguments unchanged.
    super(
        a.class,
        new c());

    a(
        11,
        "com.google.zxing.client.android.common.executor.HoneycombAsyncTaskExecInterface");
  }
}
