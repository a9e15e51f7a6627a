package com.google.zxing.client.androidlegacy.r.f;

import android.hardware.Camera;

/**
 * Supplies an opened android.hardware.Camera.
 */
public interface b {

  /**
   * The implementation in this package simply calls Camera.open().
   */
  public Camera a();

}
