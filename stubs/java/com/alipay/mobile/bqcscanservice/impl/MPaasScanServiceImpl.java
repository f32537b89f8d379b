/*
 * Stand-in for the mPaaS scan service implementation (not served). The camera is the platform's
 * android.hardware.Camera; the native recognition engine is not rebuilt, so registered engines
 * receive no results from frames.
 */
package com.alipay.mobile.bqcscanservice.impl;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;

import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasLogger;
import com.alipay.mobile.bqcscanservice.MPaasScanService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MPaasScanServiceImpl implements MPaasScanService {
    private static final String TAG = "MPaasScanService";

    private final Map<String, BQCScanEngine.EngineCallback> engines = new HashMap<>();
    private CameraHandler cameraHandler;
    private Camera camera;
    private TextureView display;
    private Rect scanRegion;
    private boolean scanEnable;
    private boolean previewing;
    private String scanType;

    @Override
    public void serviceInit(Bundle bundle) {
        cameraHandler = new CameraHandler(this);
    }

    @Override
    public void serviceOut(Bundle bundle) {
        closeCamera();
        engines.clear();
        scanType = null;
    }

    @Override
    public void setTraceLogger(MPaasLogger.BqcLogger logger) {
        MPaasLogger.setLogger(logger);
    }

    @Override
    public CameraHandler getCameraHandler() {
        return cameraHandler;
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public void setDisplay(TextureView view) {
        display = view;
    }

    @Override
    public void setScanRegion(Rect rect) {
        scanRegion = rect;
    }

    @Override
    public void setScanEnable(boolean enable) {
        scanEnable = enable;
    }

    @Override
    public boolean isTorchOn() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    @Override
    public void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void setZoom(int zoom) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
            camera.setParameters(parameters);
        }
    }

    @Override
    public void refocus() {
        if (camera != null && previewing) {
            camera.autoFocus(null);
        }
    }

    @Override
    public void stopAutoFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    @Override
    public void regScanEngine(String type, BQCScanEngine.EngineCallback callback) {
        engines.put(type, callback);
    }

    @Override
    public void setScanType(String type, BQCScanEngine.EngineCallback callback) {
        if (callback != null) {
            engines.put(type, callback);
        }
        scanType = engines.containsKey(type) ? type : null;
    }

    /**
     * @return whether a camera is open after the call
     */
    public boolean openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                MPaasLogger.d(TAG, "open camera failed: " + e.getMessage());
                camera = null;
            }
        }
        return camera != null;
    }

    /**
     * @return whether the preview is running after the call
     */
    public boolean startPreview() {
        if (camera == null || display == null || previewing) {
            return previewing;
        }
        try {
            if (display.getSurfaceTexture() != null) {
                camera.setPreviewTexture(display.getSurfaceTexture());
            }
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            MPaasLogger.d(TAG, "start preview failed: " + e.getMessage());
        }
        return previewing;
    }

    /**
     * @return whether a camera was open
     */
    public boolean closeCamera() {
        if (camera == null) {
            return false;
        }
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }
        camera.release();
        camera = null;
        return true;
    }
}
