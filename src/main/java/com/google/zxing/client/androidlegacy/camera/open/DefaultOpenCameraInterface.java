package com.google.zxing.client.androidlegacy.r.f;

import android.hardware.Camera;

final class a implements b {

  @Override
  public Camera a() {
    // Opens the first back-facing camera, or returns null when the device has none.
    return Camera.open();
  }
}
