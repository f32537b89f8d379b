/*
 * Stand-in for the mPaaS scan service (not served): camera and service events.
 */
package com.alipay.mobile.bqcscanservice;

public interface BQCScanCallback {
    void onSurfaceAvaliable();

    void onCameraOpened();

    void onPreviewFrameShow();

    void onParametersSetted(long pcode);

    void onCameraAutoFocus(boolean success);

    void onError(BQCScanError error);

    void onCameraClose();

    void onCameraReady();

    void onCameraFrameRecognized(boolean recognized, long frameTime);

    void onOuterEnvDetected(boolean outer);
}
