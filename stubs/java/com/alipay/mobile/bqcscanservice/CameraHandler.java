/*
 * Stand-in for the mPaaS scan service (not served): opens and closes the camera for the service
 * and reports the camera events to the BQCScanCallback given to init.
 */
package com.alipay.mobile.bqcscanservice;

import android.content.Context;

import com.alipay.mobile.bqcscanservice.impl.MPaasScanServiceImpl;

public class CameraHandler {
    private final MPaasScanServiceImpl service;
    private BQCScanCallback callback;
    private long pcode;

    public CameraHandler(MPaasScanServiceImpl service) {
        this.service = service;
    }

    public void init(Context context, BQCScanCallback callback) {
        this.callback = callback;
    }

    public void openCamera() {
        if (service.openCamera()) {
            if (callback != null) {
                callback.onCameraOpened();
                callback.onParametersSetted(++pcode);
                callback.onCameraReady();
            }
        } else if (callback != null) {
            callback.onError(new BQCScanError("camera not available"));
        }
    }

    /**
     * The display view is ready: the preview starts on it once the camera is open.
     */
    public void onSurfaceViewAvailable() {
        if (service.startPreview() && callback != null) {
            callback.onPreviewFrameShow();
        }
    }

    public void closeCamera() {
        if (service.closeCamera() && callback != null) {
            callback.onCameraClose();
        }
    }

    public void release(long pcode) {
        closeCamera();
        callback = null;
    }
}
