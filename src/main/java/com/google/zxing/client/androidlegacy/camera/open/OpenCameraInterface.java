/*
 * Contract for getting an opened Camera, so the way a camera is chosen can be swapped.
 */
package com.google.zxing.client.androidlegacy.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {

  public Camera open();

}
