package com.priberix.partner.framework.scan.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 相机扫码视图：后置相机预览，逐帧解码（ZXing），解出一个码后交给 ResultHandler 并停止解码，
 * 调 startCameraPreview 继续下一次扫描。
 */
public class ZBarScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final SurfaceView mPreview;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private ResultHandler mResultHandler;
    private Camera mCamera;
    private boolean mSurfaceReady;
    private boolean mFlashOn;

    public ZBarScannerView(Context context) {
        super(context);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /**
     * 打开后置相机并开始预览和解码；已打开时什么也不做
     */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
            return;
        }
        mFlashOn = false;
        startPreview();
    }

    public void stopCamera() {
        if (mCamera == null) {
            return;
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mFlashOn = false;
    }

    /**
     * 继续扫描：解码下一帧，结果交给 resultHandler
     */
    public void startCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    public boolean isFlashOn() {
        return mFlashOn;
    }

    public void toggleFlash() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        mFlashOn = !mFlashOn;
        parameters.setFlashMode(mFlashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
        } catch (IOException e) {
            return;
        }
        mCamera.startPreview();
        mCamera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mResultHandler == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = decode(data, size.width, size.height);
        if (result != null) {
            mResultHandler.handleResult(result);
        } else {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * 解码一帧 NV21 预览数据，解不出时为 null
     */
    Result decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            com.google.zxing.Result decoded = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Result result = new Result();
            result.setContents(decoded.getText());
            result.setBarcodeFormat(BarcodeFormat.of(decoded.getBarcodeFormat()));
            return result;
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
