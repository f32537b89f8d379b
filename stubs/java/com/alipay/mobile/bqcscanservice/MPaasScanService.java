/*
 * Stand-in for the mPaaS scan service (not served): camera preview, torch, zoom, focus and the
 * recognition engines. The vendor's native recognition engine is not rebuilt.
 */
package com.alipay.mobile.bqcscanservice;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;

public interface MPaasScanService {
    void serviceInit(Bundle bundle);

    void serviceOut(Bundle bundle);

    void setTraceLogger(MPaasLogger.BqcLogger logger);

    CameraHandler getCameraHandler();

    Camera getCamera();

    void setDisplay(TextureView view);

    void setScanRegion(Rect rect);

    void setScanEnable(boolean enable);

    boolean isTorchOn();

    void setTorch(boolean on);

    void setZoom(int zoom);

    void refocus();

    void stopAutoFocus();

    /**
     * Registers the engine that handles one scan type.
     */
    void regScanEngine(String type, BQCScanEngine.EngineCallback callback);

    /**
     * Chooses the registered engine that recognizes frames from now on.
     */
    void setScanType(String type, BQCScanEngine.EngineCallback callback);
}
