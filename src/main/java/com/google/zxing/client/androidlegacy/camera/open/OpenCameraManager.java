/*
 * Builds a PlatformSupportManager for camera openers from the interface type and
 * DefaultOpenCameraInterface, and adds one implementation class by name tied to API level 9.
 */
package com.google.zxing.client.androidlegacy.camera.open;

public final class OpenCameraManager extends com.google.zxing.client.androidlegacy.common.PlatformSupportManager<OpenCameraInterface> {

  public OpenCameraManager() {
    super(
        OpenCameraInterface.class,
        new DefaultOpenCameraInterface());

    addImplementationClass(
        9,
        "com.google.zxing.client.android.camera.open.GingerbreadOpenCameraInterface");
  }
}
