package com.google.zxing.client.androidlegacy.r.f;

public final class c extends com.google.zxing.client.androidlegacy.s.a<b> {

  public c() {
    // The default implementation is the one that calls Camera.open() directly.
    super(
        b.class,
        new a());

    a(
        9,
        "com.google.zxing.client.android.camera.open.GingerbreadOpenCameraInterface");
  }
}
