/*
 * Default opener that returns Camera.open(), the first back-facing camera, or null if the device
 * has none.
 */
package com.google.zxing.client.androidlegacy.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }
}
