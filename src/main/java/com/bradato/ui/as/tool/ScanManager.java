/*
 * Drives a barcode-scanning camera screen on top of the mPaaS BQC scan service, and adds still
 * capture, video recording, zoom and flash control on the same camera. The host activity calls
 * onCreat once, then onResume, onPause and onDestroy. onResume opens the camera through the
 * service's CameraHandler, and bqcCallback finishes setup once parameters are set, attaching the
 * texture view and enabling the MA engine through ScanHandler. ScanHandler asks this object for
 * result callbacks via makeScanResultCallback; decoded text is posted to the UI thread and handed
 * to HandleCameraResult, which also receives picture, video and camera-error outcomes. The
 * pauseOrResume flag, set by the lifecycle methods, makes several service callbacks return early
 * after onPause.
 */
package com.bradato.ui.as.tool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.BQCScanError;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasLogger;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.bqcscanservice.impl.MPaasScanServiceImpl;
import com.alipay.mobile.mascanengine.IOnMaSDKDecodeInfo;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.bradato.ui.R;
import com.bradato.ui.as.tool.bitmaputils.BitmapUtil;
import com.bradato.ui.camera.ScanHandler;
import com.bradato.ui.widget.APTextureView;
import com.bradato.ui.widget.ScanType;
import com.bradato.ui.widget.ma.ToolScanTopView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ScanManager implements ScanHandler.ScanResultCallbackProducer {
    private static final String TAG = "ScanManager";
    private ScanHandler scanHandler;

    private ScaleGestureDetector gestureDetector;

    /**
     * Pixel-count ceiling for video recording: 1920*1080 = 2,073,600. settingVideoResolution skips
     * any supported size whose width times height exceeds it.
     */
    private static final int VIDEO_REC_SIZE = 1920 * 1080;
    private APTextureView mSurfaceView;
    private ToolScanTopView mScanTopView;

    private AppCompatActivity mActivity;

    private Rect scanRect;
    private CameraHandler cameraScanHandler;
    public MPaasScanService bqcScanService;
    /**
     * Stays false until the service reports onParametersSetted. While it is false,
     * configPreviewAndRecognitionEngine does nothing, so the real setup happens in that callback.
     */
    private boolean bqcServiceSetup;

    private Camera camera;

    /**
     * True while a zoom ramp from startAutoZoom is running. It is volatile because the caller's
     * thread sets it and a main-thread handler post clears it.
     */
    private volatile boolean disableConitueZoom;
    /**
     * Main-looper handler shared by all instances. The zoom ramp posts its steps here, so setZoom
     * runs on the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private HandleCameraResult mHandleCameraResult;

    // 1 前台（onResume） -1 已暂停（onPause）
    private int pauseOrResume = 0;

    private MediaRecorder mMediaRecorder;

    /**
     * Orientation hint in degrees for the next recording. It is static so setOritation can be
     * called without an instance; takeRecordVideo reads it.
     */
    static int mphoneOritation = 0;
    private boolean scanSuccess = false;
    /**
     * Value received in onParametersSetted and passed back to cameraScanHandler.release in
     * onPause. It is -1 until the first parameters callback.
     */
    private long postcode = -1L;
    private boolean isRecording = false;
    /**
     * Number of steps in the auto-zoom ramp, and the exclusive upper bound for curIndex in
     * startAutoZoom.
     */
    private final int MaxIndex = 10;
    /**
     * When true, each decoded result re-enables scanning at once through restartScan. When false,
     * scanning stays disabled after a result until something else enables it.
     */
    private boolean isContinueScan = true;
    private boolean isVibrator = false;
    /**
     * Read on the UI thread when a result arrives. When false, decoded text is dropped without
     * calling the listener, but scanning still pauses and restarts as usual.
     */
    private boolean isHandleScanResult = true;
    File mRecAudioFile = null;

    public ScanManager() {
    }

    /**
     * Must run before onResume. It builds the scan service, its camera handler and the
     * ScanHandler, wires the top view to this manager and creates the pinch detector. The activity
     * passed here is used for every UI-thread post and is cleared only in onDestroy.
     */
    public void onCreat(APTextureView surfaceView, ToolScanTopView scanTopView, AppCompatActivity activity) {
        mActivity = activity;
        bqcScanService = new MPaasScanServiceImpl();
        // Routes the service's trace logging to android.util.Log at the matching level, passing
        // tag and message through unchanged.
        bqcScanService.setTraceLogger(new MPaasLogger.BqcLogger() {
            @Override
            public void i(String s, String s1) {
                Log.i(s, s1);
            }

            @Override
            public void d(String s, String s1) {
                Log.d(s, s1);
            }

            @Override
            public void v(String s, String s1) {
                Log.v(s, s1);
            }

            @Override
            public void w(String s, String s1) {
                Log.w(s, s1);
            }

            @Override
            public void e(String s, String s1) {
                Log.e(s, s1);
            }

            @Override
            public void e(String s, String s1, Throwable throwable) {
                Log.e(s, s1);
            }
        });
        // The service is initialised before getCameraHandler is read. That handler is then reused
        // for every open, close and release.
        bqcScanService.serviceInit(null);
        cameraScanHandler = bqcScanService.getCameraHandler();

        scanHandler = new ScanHandler();
        scanHandler.setBqcScanService(bqcScanService);

        mSurfaceView = surfaceView;
        mScanTopView = scanTopView;
        // bqcServiceSetup is still false here, so this call does nothing. The same method runs
        // again from onParametersSetted.
        configPreviewAndRecognitionEngine();
        mScanTopView.setTopViewCallback(topViewCallback);
        mScanTopView.setScanManager(this);
        mScanTopView.attachActivity(mActivity);
        gestureDetector = new ScaleGestureDetector(mActivity,
                new ScanManager.ScaleGestureListener());
        // May be null at this point, because the camera is opened only in onResume.
        // ScaleGestureListener reloads this field before each zoom step.
        camera = bqcScanService.getCamera();
    }

    /**
     * Attaches the texture view as the preview display and switches ScanHandler to the MA engine.
     * It runs only once a view exists and the service has reported its parameters. The disable,
     * set type, enable order changes the engine type while decoding is off.
     */
    private void configPreviewAndRecognitionEngine() {
        if (null != mSurfaceView && bqcServiceSetup) {
            bqcScanService.setDisplay(mSurfaceView);
            cameraScanHandler.onSurfaceViewAvailable();

            if (scanHandler == null) {
                scanHandler = new ScanHandler();
                scanHandler.setBqcScanService(bqcScanService);
            }
            scanHandler.registerAllEngine(false);
            if (bqcScanService != null) {
                scanHandler.disableScan();
                scanHandler.setScanType(ScanType.SCAN_MA);
                scanHandler.enableScan();
            }
        }
    }

    /**
     * Order matters. The camera handler gets bqcCallback before openCamera runs in startPreview,
     * and ScanHandler gets this producer so it can ask makeScanResultCallback for the MA callback.
     */
    private void autoStartScan() {
        cameraScanHandler.init(mActivity, bqcCallback);
        scanHandler.setContext(mActivity, this);
        startPreview();
    }

    /**
     * Supplies ScanHandler with the engine callback for a scan type; only ScanType.SCAN_MA gets
     * one, and every other type gets null. The returned object also forwards the engine's
     * code-proportion and average-gray readings to the top view.
     */
    @Override
    public BQCScanEngine.EngineCallback makeScanResultCallback(ScanType type) {
        if (type == ScanType.SCAN_MA) {
            return new ScanManager.MaScanCallbackWithDecodeInfoSupport() {

                @Override
                public void onResultMa(MultiMaScanResult scanResult) {
                    // Scanning is disabled before the result is handled, so the engine stops
                    // decoding while the listener runs. The shoot sound gives feedback for each
                    // decode.
                    scanSuccess = true;
                    if (null != scanHandler) {
                        scanHandler.disableScan();
                        scanHandler.shootSound();
                    }

                    if ((null != scanResult) && (scanResult.maScanResults != null)
                            && (scanResult.maScanResults.length > 0) && (mHandleCameraResult != null)) {
                        // Only the first of possibly several decoded codes is delivered.
                        final String result = scanResult.maScanResults[0].text;

                        // The listener is called on the UI thread, and empty text is dropped
                        // there.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(result) && isHandleScanResult) {
                                    mHandleCameraResult.handleResult(result);
                                }
                            }
                        });
                        // restartScan runs right away on the callback thread, without waiting for
                        // the posted listener call. With continuous scanning, decoding can
                        // therefore resume before the listener has seen the result.
                        if(isContinueScan){
                            restartScan();
                        }

                    }
                }

                @Override
                public void onGetMaProportion(float v) {
                    if ((null != mScanTopView)) {
                        mScanTopView.onGetMaProportion(v);
                    }
                }

                @Override
                public void onGetAvgGray(int i) {
                    if ((null != mScanTopView)) {
                        mScanTopView.onGetAvgGray(i);
                    }
                }
            };
        } else {
            return null;
        }
    }

    /**
     * May return null before autoStartScan has opened the camera.
     */
    public Camera getCamera() {
        return bqcScanService.getCamera();
    }

    /**
     * Steps the zoom index down one unit at a time until it reaches zero, writing the parameters
     * after each step. For a current zoom of 3 it sets 2, then 1, then 0. Does nothing when no
     * camera is open.
     */
    public void initZoom(int zoomIndex) {
        Camera camera = bqcScanService.getCamera();
        if (camera != null) {
            int maxZoomMA = camera.getParameters().getMaxZoom();
            int currentZoom = camera.getParameters().getZoom();
            Log.d(TAG, "MAX: " + maxZoomMA + "  CUR: " + currentZoom);
            while (currentZoom > 0) {
                currentZoom--;
                Camera.Parameters camerParater = camera.getParameters();
                camerParater.setZoom(currentZoom);
                camera.setParameters(camerParater);
            }
        }
    }

    /**
     * Receives camera lifecycle events from the service's camera handler and is registered in
     * autoStartScan. Handlers that test pauseOrResume == -1 ignore events that arrive after
     * onPause.
     */
    private BQCScanCallback bqcCallback = new BQCScanCallback() {

        public void onSurfaceAvaliable() {
            if (pauseOrResume == -1) {
                return;
            }
            if ((null != bqcScanService)) {
                cameraScanHandler.onSurfaceViewAvailable();
            }
        }

        public void onCameraOpened() {
            if (pauseOrResume == -1) {
                return;
            }
        }

        // On each shown preview frame the scan region is applied on the UI thread. initScanRect
        // computes the region only on the first such frame.
        public void onPreviewFrameShow() {
            if (pauseOrResume == -1) {
                return;
            }
            if (null != mActivity && !mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initScanRect();
                    }
                });
            }
        }

        // Marks the service as set up, keeps the postcode for release, and attaches the preview
        // and MA engine on the UI thread. Unlike the frame and error handlers, it does not check
        // pauseOrResume.
        public void onParametersSetted(final long pcode) {
            if ((null == mActivity) || (mActivity.isFinishing())) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postcode = pcode;
                    bqcServiceSetup = true;
                    configPreviewAndRecognitionEngine();
                }
            });
        }

        public void onCameraAutoFocus(boolean b) {
        }

        // Camera errors reach handleCameraError on the calling thread, not posted to the UI
        // thread. This happens only while not paused and while the activity is still running.
        public void onError(BQCScanError bqcScanError) {
            Log.d(TAG, "onError()");
            if (pauseOrResume == -1) {
                return;
            }
            if ((null != mActivity) && (!mActivity.isFinishing())) {
                if (mHandleCameraResult != null)
                    mHandleCameraResult.handleCameraError();
            }
        }

        // Tells the top view to stop its scan indication on the UI thread. It has no pauseOrResume
        // check, so it also runs during onPause.
        public void onCameraClose() {
            if ((null != mActivity)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mScanTopView) {
                            mScanTopView.onStopScan();
                        }
                    }
                });
            }
        }

        // Each time the camera becomes ready, the zoom is stepped back to zero through initZoom.
        public void onCameraReady() {
            initZoom(0);
        }

        public void onCameraFrameRecognized(boolean b, long l) {
        }

        public void onOuterEnvDetected(boolean b) {
        }
    };

    private ToolScanTopView.TopViewCallback topViewCallback = new ToolScanTopView.TopViewCallback() {
        @Override
        public boolean turnTorch() {
            if (null != bqcScanService) {
                // The torch state is read back after setTorch, so the returned value is what the
                // service reports rather than the requested value.
                boolean isOn = bqcScanService.isTorchOn();
                bqcScanService.setTorch(!isOn);
                return bqcScanService.isTorchOn();
            } else {
                return false;
            }
        }

        @Override
        public void startPreview() {
            if (scanHandler == null) {
                scanHandler = new ScanHandler();
                scanHandler.setBqcScanService(bqcScanService);
            }
            // Opens the camera only when none is open, so a repeated request while the preview
            // runs does nothing.
            if (null != bqcScanService && bqcScanService.getCamera() == null) {
                autoStartScan();
            }
        }

        @Override
        public void stopPreview(boolean isUserRelease) {
            realStopPreview();
        }

        @Override
        public void scanSuccess() {
            scanSuccess = true;
        }

        @Override
        public void clearSurface() {
        }

        @Override
        public void turnEnvDetection(boolean isOn) {
        }
    };

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    /**
     * Opens the camera, reports the surface as available and turns on scanning in the service. The
     * MA engine itself is attached later, from onParametersSetted.
     */
    private void startPreview() {
        cameraScanHandler.openCamera();
        cameraScanHandler.onSurfaceViewAvailable();

        bqcScanService.setScanEnable(true);
    }

    /**
     * Closes the camera and disables decoding; it is called from onPause and by the top view.
     * scanHandler must already exist.
     */
    public void realStopPreview() {
        cameraScanHandler.closeCamera();
        scanHandler.disableScan();

    }

    /**
     * Re-enables decoding after a result and clears scanSuccess. First it runs a full
     * onPause/onResume, which closes, releases and reopens the camera, on devices whose model
     * starts with "Redmi", starts with "vivo" in any case, or equals "Mi Note 3".
     */
    public void restartScan() {
        if (scanHandler != null) {
            Log.d(TAG, Build.MODEL);
            if (Build.MODEL.startsWith("Redmi") || Build.MODEL.toLowerCase().startsWith("vivo") || Build.MODEL.equals("Mi Note 3")) {
                onPause();
                onResume();
            }
            scanHandler.enableScan();
            scanSuccess = false;
        }
    }

    /**
     * Tells the top view that scanning started, then sets the scan region. The first call computes
     * the region from the view size and may scale the preview; later calls reuse the cached
     * scanRect.
     */
    private void initScanRect() {
        mScanTopView.onStartScan();
        if (null == scanRect) {
            scanRect = mScanTopView.getScanRect(bqcScanService.getCamera(), mSurfaceView.getWidth(), mSurfaceView.getHeight());
            bqcScanService.setScanRegion(scanRect);
            float cropWidth = mScanTopView.getCropWidth();
            Log.d(TAG, "cropWidth: " + cropWidth);
            if (cropWidth > 0) {
                WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                float width = wm.getDefaultDisplay().getWidth();
                float height = wm.getDefaultDisplay().getHeight();
                // This scale makes the crop area fill the display width and is clamped to [1.0,
                // 1.5]. On a 1080-wide display, crop 900 gives 1.2, crop 600 gives 1.8 clamped to
                // 1.5, and crop 1200 gives 0.9 raised to 1.0.
                float previewScale = width / cropWidth;
                if (previewScale < 1.0f) {
                    previewScale = 1.0f;
                }
                if (previewScale > 1.5f) {
                    previewScale = 1.5f;
                }
                Log.d(TAG, "previewScale: " + previewScale);
                Matrix m = new Matrix();
                // Scaling about the display centre keeps the middle of the preview fixed while the
                // edges grow.
                m.setScale(previewScale, previewScale, width / 2F, height / 2f);
                mSurfaceView.setTransform(m);
                bqcScanService.setScanRegion(scanRect);
            }
        } else {
            bqcScanService.setScanRegion(scanRect);
        }
    }

    /**
     * 拍照，不重设分辨率
     */
    public synchronized void takePicture(final int maxSize, final int returnType, final String dir, final String pictureName,
                                         final HandleCameraResult handlePictureResult) {
        // Passing zero for both pixel bounds leaves the camera's picture size unchanged.
        takePicture(maxSize, 0, 0, returnType, dir, pictureName, handlePictureResult);
    }

    /**
     * @param maxSize           长宽中最长边的值
     * @param minPixels         最小分辨率，为0时不重设分辨率
     * @param maxPixels         最大分辨率，为0时不重设分辨率
     * @param returnType        1、2：交给BitmapUtil处理 3：base64格式
     * @param dir               保存的文件的目录
     * @param pictureName       文件名称
     * @param handlePictureResult 回调
     */
    public synchronized void takePicture(final int maxSize, int minPixels, int maxPixels, final int returnType, final String dir,
                                         final String pictureName, final HandleCameraResult handlePictureResult) {
        // Captures a JPEG with the scan camera and hands the bytes to BitmapUtil or to a base64
        // encoder. The method is synchronized, so concurrent requests set the resolution and call
        // Camera.takePicture one at a time.
        Camera.PictureCallback jpeg = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] bytes, Camera camera) {
                // Android stops the preview after a picture is taken, so it is restarted here to
                // keep the scan preview live.
                camera.stopPreview();
                camera.startPreview();
                // Image processing runs on AsyncTask's shared background executor so the camera
                // callback thread is not blocked. The base64 result and every error therefore
                // reach the listener on that background thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Types 1 and 2 both go to BitmapUtil.processImage, which receives
                            // returnType to tell them apart. Type 3 returns base64 text, and any
                            // other value is reported as an error.
                            switch (returnType) {
                                case 1:
                                    BitmapUtil.processImage(mActivity, bytes, maxSize, dir, returnType, pictureName, handlePictureResult);
                                    break;
                                case 3:
                                    handlePictureResult.handleResultBase64(BitmapUtil.toBase64(bytes, maxSize));
                                    break;
                                case 2:
                                    BitmapUtil.processImage(mActivity, bytes, maxSize, dir, returnType, pictureName, handlePictureResult);
                                    break;
                                default:
                                    handlePictureResult.handleResultPictureError("return type error");
                            }
                        } catch (Exception e) {
                            // Any exception from processing is reported through the listener with
                            // its message; nothing is rethrown.
                            handlePictureResult.handleResultPictureError(e.getMessage());
                        }

                    }
                });
            }
        };
        if (bqcScanService != null) {
            // The resolution is changed only when both bounds are non-zero. A single zero bound
            // keeps the current picture size.
            if (minPixels != 0 && maxPixels != 0) {
                Log.d(TAG, "reset-resolution: [" + minPixels + "  " + maxPixels + "]");
                settingPicResolution(bqcScanService.getCamera(), minPixels, maxPixels);
            }
            // Requires an open camera; getCamera may be null before onResume has opened one.
            bqcScanService.getCamera().takePicture(null, null, jpeg);
        } else {
            Log.d(TAG, "take picture fail , bqcScanService = null");
            handlePictureResult.handleResultPictureError("take picture fail , bqcScanService = null");
        }
    }

    /**
     * Picks the widest supported video size whose pixel count is at most VIDEO_REC_SIZE. For
     * 3840x2160, 1920x1080 and 1280x720, the first is skipped and 1920x1080 is chosen. With a null
     * or empty list it sets 1920x1080, and any exception is only logged.
     */
    private void settingVideoResolution(List<Camera.Size> vsList, MediaRecorder mediaRecorder) {
        try {
            Camera.Size pvSize;
            if (vsList == null || vsList.size() == 0) {
                Log.w(TAG, "default-video-resolution");
                mediaRecorder.setVideoSize(1920, 1080);
            } else {
                // Sorts the caller's list in place by descending width, so the first size that
                // fits is the widest.
                Collections.sort(vsList, new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Camera.Size o1, Camera.Size o2) {
                        if (o1.width > o2.width) {
                            return -1;
                        } else if (o1.width == o2.width) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
                // 默认从最大的开始
                for (Iterator<Camera.Size> it = vsList.iterator(); it.hasNext(); ) {
                    // If every size exceeds the limit, the loop ends without setting any video
                    // size.
                    pvSize = it.next();
                    // 1920X1080
                    if ((pvSize.width) * (pvSize.height) > VIDEO_REC_SIZE) {
                        continue;
                    }
                    Log.d(TAG, "actual-video-resolution: " + pvSize.width + "*" + pvSize.height);
                    mediaRecorder.setVideoSize(pvSize.width, pvSize.height);
                    break;
                }
            }
            // 30 frames per second is requested whichever size branch ran.
            mediaRecorder.setVideoFrameRate(30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses a picture size by pixel count: the widest size inside [minVPix, maxVPix], else the
     * widest size at or below minVPix, else null. With bounds 2,000,000 and 5,000,000, 4000x3000
     * (12,000,000) and 2592x1944 (5,038,848) are too large, and 2048x1536 (3,145,728) is returned.
     * Exceptions are logged and give null.
     */
    private Camera.Size resetResolution(List<Camera.Size> psList, int minVPix, int maxVPix) {
        try {
            Camera.Size recSize = null;
            Camera.Size outRecSize = null;
            if (psList != null) {
                for (Camera.Size size : psList) {
                    long curSize = size.width * size.height;
                    Log.d(TAG, "Resolution: " + curSize);
                    // The fallback is tracked only while no in-range size has been seen, so sizes
                    // listed after the first in-range match never change it.
                    if ((curSize <= minVPix) && (recSize == null)) {
                        if ((outRecSize != null) && (outRecSize.width < size.width)) {
                            outRecSize = size;
                        }
                        if (outRecSize == null) {
                            outRecSize = size;
                        }
                    }
                    // Among in-range sizes the widest wins, and on equal widths the earlier one is
                    // kept.
                    if ((curSize <= maxVPix) && (curSize >= minVPix)) {
                        if ((recSize != null) && (recSize.width < size.width)) {
                            recSize = size;
                        }
                        if (recSize == null) {
                            recSize = size;
                        }
                    }
                }
            }
            if (recSize != null) {
                Log.d(TAG, "recSize: " + recSize.width + "*" + recSize.height);
                return recSize;
            } else {
                if (outRecSize != null) {
                    Log.d(TAG, "outRecSize: " + outRecSize.width + "*" + outRecSize.height);
                    return outRecSize;
                } else {
                    Log.d(TAG, "defSize");
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 关闭扫码
     */
    public void colosedScan() {
        // Stops decoding without closing the camera, so the preview keeps running; scanSuccess is
        // cleared for the next scan.
        if (null != scanHandler) {
            Log.d(TAG, "关闭扫码");
            scanHandler.disableScan();
            scanSuccess = false;
        }

    }

    /**
     * Adds a quarter turn and wraps at 360, so 0 becomes 90 and 270 becomes 0.
     */
    public static void setOritation(int orientation) {
        mphoneOritation = (orientation + 90) % 360;
    }

    /**
     * 开始录制视频
     * <p/>
     *
     * @param dir         视频存储目录，相对Environment.DIRECTORY_PICTURES
     * @param maxDuration 最大录制时间 小于1000：不限时间
     */
    public void takeRecordVideo(String dir, int maxDuration) {

        // Records video and audio from the scan camera into a new mp4 file under the public
        // Pictures directory. The recorder is reused across calls, and reset returns it to its
        // initial state before it is configured again. When the service is null, nothing happens
        // beyond creating or resetting the recorder.
        Camera camera;
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        } else {
            mMediaRecorder.reset();
        }
        if (bqcScanService != null) {

            camera = bqcScanService.getCamera();

            // The camera is locked while its parameters change, then unlocked so MediaRecorder can
            // take it over. Android requires the unlock before setCamera.
            camera.lock();
            Camera.Parameters camerParater = camera.getParameters();
            //支持录像的分辨率
            List<Camera.Size> vsList = camerParater.getSupportedVideoSizes();

            camerParater.setPreviewFrameRate(25);//每秒25帧
            camera.enableShutterSound(true);
            camera.setParameters(camerParater);//把参数值设置回摄像机

            camera.unlock();

            mMediaRecorder.setCamera(camera);
            mMediaRecorder.setOrientationHint(mphoneOritation);
            //设置视频源和音频源
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //依次设置输出格式，编码格式
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);

            // MediaRecorder's state machine needs the sources set before the output format and the
            // encoders set after it. Reordering these calls makes the recorder throw an
            // IllegalStateException.
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Values below 1000 ms leave the recording length unlimited.
            if (maxDuration >= 1000) {
                mMediaRecorder.setMaxDuration(maxDuration);
            }
            //设置视频分辨率和质量
            settingVideoResolution(vsList, mMediaRecorder);
            // 8 * 1024 * 1024 = 8,388,608 bits per second.
            mMediaRecorder.setVideoEncodingBitRate(8 * 1024 * 1024);
            // When the time limit is reported, this shows a toast and calls stopRecordVideo, which
            // releases the recorder and reports the saved file.
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        Log.d(TAG, "已经达到最长录制时间");
                        Toast.makeText(mActivity, "已经达到最长录制时间", Toast.LENGTH_LONG).show();
                        stopRecordVideo();
                    }
                }
            });

            // On a recorder error it stops and releases the recorder, clears isRecording, and
            // passes the error code and extra to the listener.
            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    try {
                        mMediaRecorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                    isRecording = false;
                    Toast.makeText(mActivity, "录制出错", Toast.LENGTH_LONG).show();
                    if (mHandleCameraResult != null) {
                        mHandleCameraResult.takeVideoError("code : " + what + ",extra : " + extra);
                    }
                }
            });
            Log.d(TAG, "mediaRecorder set sucess");
            try {
                // createTempFile inserts generated characters between the "video"+timestamp prefix
                // and ".mp4", so two recordings started in the same second still get different
                // names. A non-empty dir names a subdirectory of Pictures, which is created first
                // if missing.
                if (TextUtils.isEmpty(dir)) {
                    mRecAudioFile = File.createTempFile("video" + (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()),
                            ".mp4", new File(Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                    .getAbsolutePath()));
                } else {
                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            .getAbsolutePath() + File.separator + dir;
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    mRecAudioFile = File.createTempFile("video" + (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()),
                            ".mp4", new File(Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                    .getAbsolutePath() + File.separator + dir));
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                // On failure the recorder is reset and the camera relocked so the scan service can
                // use it again, and the listener gets the exception message.
                mMediaRecorder.reset();
                camera.lock();
                if (mHandleCameraResult != null) {
                    mHandleCameraResult.takeVideoError(e1.getMessage());
                }
                return;
            }
            Log.d(TAG, "..." + mRecAudioFile.getAbsolutePath());
            mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
            try {
                // prepare must follow setOutputFile. If prepare or start throws, the same reset,
                // relock and error report happen.
                mMediaRecorder.prepare();
                mMediaRecorder.start();
                Toast.makeText(mActivity, "开始录像", Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                e1.printStackTrace();
                mMediaRecorder.reset();
                camera.lock();
                if (mHandleCameraResult != null) {
                    mHandleCameraResult.takeVideoError(e1.getMessage());
                }
                return;
            }
            // Reached only after a successful start. The flag is flipped, so a start from the idle
            // state sets it to true.
            isRecording = !isRecording;
            Log.i(TAG, "开始录制视频");
        }
    }

    /**
     * 停止录制视频
     */
    public void stopRecordVideo() {
        // Finishes the current recording and requires mMediaRecorder to be non-null, which release
        // checks before calling. Afterwards the recorder is released and set to null, so the next
        // takeRecordVideo builds a new one.
        Log.d(TAG, "XXXXXXXXXXXXXXXXX: " + mMediaRecorder);
        boolean stopped = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example when stopped right after starting. That case is treated as a failed
            // recording.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            stopped = false;
        }
        // The error listener is removed before release so it no longer fires for this recorder.
        mMediaRecorder.reset();
        mMediaRecorder.setOnErrorListener(null);
        mMediaRecorder.release();
        mMediaRecorder = null;
        // A failed stop deletes the partial file and reports "stop failed", and no URI is
        // delivered.
        if (!stopped) {
            isRecording = false;
            mRecAudioFile.delete();
            if (mHandleCameraResult != null) {
                mHandleCameraResult.takeVideoError("stop failed");
            }
            return;
        }
        Uri localUri = Uri.fromFile(
                new File(mRecAudioFile.getPath()));
        // The media scanner broadcast makes the new file visible to gallery apps. The listener
        // then receives the file URI as a string.
        mActivity.sendBroadcast(
                new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri));
        if (mHandleCameraResult!=null){
            mHandleCameraResult.takeVideoSuccess(localUri.toString());
        }
        Log.d(TAG, "录制完成，已保存: " + localUri.toString());
        // After a normal start and stop pair, flipping the flag returns it to false.
        isRecording = !isRecording;
    }

    /**
     * Marks the manager as resumed and starts the camera, recreating ScanHandler if it is missing.
     * An exception from starting is only logged, so a failed open leaves no preview and no
     * listener call from here.
     */
    public void onResume() {
        pauseOrResume = 1;
        if (null == scanHandler) {//初始化
            scanHandler = new ScanHandler();
            scanHandler.setBqcScanService(bqcScanService);
        }
        // The camera is started only once onCreat has provided the top view.
        if (mScanTopView != null) {
            try {
                autoStartScan();
            } catch (Exception e) {
                Log.e(TAG, "autoStartScan: Exception " + e.getMessage());
            }
        }

    }

    /**
     * Marks the manager as paused first, so callbacks that check the flag return early during
     * teardown. It then closes the camera, releases the handler with the postcode from
     * onParametersSetted, and resets ScanHandler.
     */
    public void onPause() {
        pauseOrResume = -1;
        realStopPreview();
        if (null != bqcScanService && null != cameraScanHandler) {
            cameraScanHandler.release(postcode);
        }
        if (null != scanHandler) {
            scanHandler.reset();
        }
    }

    /**
     * Shuts down the scan service and ScanHandler and detaches the top view. mActivity is cleared
     * last, so the callbacks that test it for null stop posting to the UI after this.
     */
    public void onDestroy() {

        if (null != bqcScanService) {
            bqcScanService.serviceOut(null);
        }
        if (null != scanHandler) {
            scanHandler.removeContext();
            scanHandler.destroy();
        }
        if (null != mScanTopView) {
            mScanTopView.detachActivity();
        }
        mActivity = null;
    }


    private void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(msg);
        builder.setPositiveButton(mActivity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        mActivity.finish();
                    }
                });
    }

    public boolean isTorchOn() {
        boolean isOn = false;
        if (null != bqcScanService) {
            isOn = bqcScanService.isTorchOn();
        }
        return isOn;
    }

    /**
     * Starts a ten-step zoom ramp toward zoom index rate. It is ignored when rate is negative,
     * curIndex is 10 or more, or a ramp is already running. Each ignored case also clears
     * disableConitueZoom, so a call made during a ramp lets the next call start a new one.
     */
    public void startAutoZoom(float rate, int curIndex) {
        Log.d(TAG, "startAutoZoom : rate is " + rate + ", curIndex is " + curIndex);
        if (rate < 0 || disableConitueZoom || curIndex >= MaxIndex) {
            disableConitueZoom = false;
            return;
        }
        disableConitueZoom = true;
        // The ramp always starts from step 0 whatever curIndex was, and rate is truncated to an
        // int.
        invalidate(0, (int) rate);
    }

    /**
     * Applies one zoom value through the service and schedules the next step.
     */
    private void setZoom(int zoom, int curIndex, int maxZoom) {

        if (null != bqcScanService) {
            bqcScanService.setZoom(zoom);
        }

        invalidate(curIndex + 1, maxZoom);
    }

    /**
     * Each step runs 20 ms later on the main handler, with a step size of (int)(maxZoom / 10). For
     * maxZoom 40 the ramp sets 4, 8 and so on up to 40, then clears the running flag. For maxZoom
     * 25 the step is 2 and the ramp stops at 20; below 10 the step is 0 and the zoom stays at 0.
     */
    private void invalidate(final int curIndex, final int maxZoom) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (curIndex < MaxIndex) {
                    setZoom((int) (1.0F * maxZoom / MaxIndex) * (curIndex + 1), curIndex, maxZoom);
                } else {
                    disableConitueZoom = false;
                }
            }
        }, 20);
    }

    /**
     * Turns pinch gestures into one zoom step per scale event, comparing each finger span with the
     * previous one it stored.
     */
    class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        float mScaleFactor;

        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Reloads the camera on each event, because the field set in onCreat may be null.
            camera = getCamera();
            float newFactor = scaleGestureDetector.getCurrentSpan();
            // A widening span calls zoomOut, which raises the zoom index. A narrowing or equal
            // span calls zoomIn, which lowers it.
            if (newFactor > mScaleFactor) {
                zoomOut();
            } else {
                zoomIn();
            }
            mScaleFactor = scaleGestureDetector.getCurrentSpan();
            // Returning false tells the detector the event was not handled, so it keeps
            // accumulating movement. The direction is decided by this listener's own mScaleFactor.
            return false;
        }

        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            mScaleFactor = scaleGestureDetector.getCurrentSpan();
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            mScaleFactor = scaleGestureDetector.getCurrentSpan();
        }
    }


    /**
     * @param current 目标高度
     * @param ratio   目标宽度
     */
    public static Camera.Size sameRatioSize(List<Camera.Size> pvList, int current, int ratio) {
        // Finds the size in pvList whose width-to-height ratio is closest to ratio/current. An
        // exact match on both dimensions returns at once; otherwise the smallest ratio difference
        // wins, but only if it is below the target ratio itself. For target 4000x3000 (1.333),
        // 1920x1080 differs by 0.444 and 1440x1080 by 0, so the latter is returned. A null or
        // empty list gives null.
        double curRatio = (double) ratio / (double) current;
        Camera.Size minSize = null;
        if (pvList == null || pvList.size() == 0) {
            return minSize;
        } else {
            // Sorts the caller's list in place by ascending width, so among sizes with equal ratio
            // difference the narrowest is kept.
            Collections.sort(pvList, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size o1, Camera.Size o2) {
                    if (o1.width > o2.width) {
                        return 1;
                    } else if (o1.width == o2.width) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            //最小比例差
            double minMerge = curRatio;
            for (Camera.Size size : pvList) {
                if (size.height == current && size.width == ratio) {
                    minSize = size;
                    break;
                } else {
                    double curMerge = Math.abs((double) size.width / (double) size.height - curRatio);
                    if (curMerge < minMerge) {
                        Log.d(TAG, "curMerge: " + curMerge + "----" + minMerge);
                        minSize = size;
                        minMerge = curMerge;
                    }
                }
            }
            return minSize;
        }

    }

    /**
     * The chosen picture size is set on the camera. The matching preview size is only logged.
     */
    private void settingPicResolution(Camera camera, int minPixels, int maxPixels) {
        // Exceptions are logged only. When resetResolution returns null, the parameters are not
        // touched at all.
        try {
            Camera.Parameters param = camera.getParameters();
            List<Camera.Size> psList = param.getSupportedPictureSizes();
            Camera.Size ptSize = resetResolution(psList, minPixels, maxPixels);
            Camera.Size pvSize;
            if (ptSize != null) {

                Log.d(TAG, "ptSize: " + ptSize.height + "*" + ptSize.width + " ratio: " + (double) ptSize.width / (double) ptSize.height);
                param.setPictureSize(ptSize.width, ptSize.height);
                camera.setParameters(param);
                List<Camera.Size> pvList = param.getSupportedPreviewSizes();

                // The arguments go in as height then width, to match sameRatioSize's current and
                // ratio order.
                pvSize = sameRatioSize(pvList, ptSize.height, ptSize.width);
                if (pvSize != null) {
                    Log.d(TAG, "pvSize: " + pvSize.height + "*" + pvSize.width + " ratio: " + (double) pvSize.width / (double) pvSize.height);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The preview's touch events must be passed here for pinch zoom to work; gestureDetector
     * exists only after onCreat.
     */
    public void setTouch(MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
    }

    /**
     * Raises the zoom index by one. The highest index it sets is getMaxZoom() - 1, because a step
     * that would reach the maximum is skipped. camera must be non-null.
     */
    public void zoomOut() {
        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) {
            return;
        }
        int zoom = params.getZoom() + 1;
        if (zoom >= params.getMaxZoom()) {
            return;
        }
        params.setZoom(zoom);
        camera.setParameters(params);
    }

    /**
     * Lowers the zoom index by one and stops at 0.
     */
    public void zoomIn() {
        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) {
            return;
        }
        int zoom = params.getZoom() - 1;
        if (zoom < 0) {
            return;
        }
        params.setZoom(zoom);
        camera.setParameters(params);
    }

    /**
     * Combines the MA result callback with the decode-info callback, so the one object made in
     * makeScanResultCallback receives results, proportion and gray readings.
     */
    interface MaScanCallbackWithDecodeInfoSupport extends MaScanCallback, IOnMaSDKDecodeInfo {
    }

    /**
     * Stops and saves an ongoing recording, and does nothing when no recording is running.
     */
    public void release() {
        if (isRecording) {
            if (mMediaRecorder != null) {
                stopRecordVideo();
            }
        }
    }

    /**
     * The listener set here receives scan results, camera errors, and picture and video outcomes.
     * Setting null turns those reports off except in takePicture, which calls its own argument.
     */
    public void setHandleCameraResult(HandleCameraResult handleCameraResult) {
        mHandleCameraResult = handleCameraResult;
    }


    public void setTorchOn(boolean isOn) {
        if (null != bqcScanService) {
            bqcScanService.setTorch(isOn);
        }
    }

    /**
     * 设置闪光灯模式
     *
     * @param iFlashMode 0：关闭 1：打开 其他：自动
     */
    public void setflashMode(int iFlashMode) {
        // Maps 0 to off, 1 to on and every other value to auto, then writes it to the open camera.
        // A camera must be open whenever the service exists.
        String isCurrentStr = "off";
        if (iFlashMode == 0) {
            isCurrentStr = Camera.Parameters.FLASH_MODE_OFF;
        } else if (iFlashMode == 1) {
            isCurrentStr = Camera.Parameters.FLASH_MODE_ON;
        } else {
            isCurrentStr = Camera.Parameters.FLASH_MODE_AUTO;
        }
        if (null != bqcScanService) {
            Camera.Parameters parameters = bqcScanService.getCamera().getParameters();
            parameters.setFlashMode(isCurrentStr);
            bqcScanService.getCamera().setParameters(parameters);
        }

    }


    private int currentCameraPosition = 1; // 1是后置， 0是前置

    /**
     * 切换记录的前后置摄像头位置
     */
    public void switchFrontOrBackCamera() {


        // Only updates currentCameraPosition and leaves the open camera unchanged. It flips to the
        // other facing if some camera has that facing; otherwise the value stays as it was.
        if (bqcScanService == null) {
            return;
        }
        int numberOfCameras = Camera.getNumberOfCameras();// 获取摄像头个数
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (currentCameraPosition == 1) {
                // 现在是后置，有前置摄像头时记为前置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    currentCameraPosition = 0;
                    break;
                }
            } else {
                // 现在是前置，有后置摄像头时记为后置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    currentCameraPosition = 1;
                    break;
                }
            }

        }

    }

    /**
     * 将闪光灯设为自动模式，参数不使用
     */
    public void setIsOpenFlashMode(String isCurrentStr) {
        // Requires an open camera; the flash mode is written the same way as in setflashMode.
        Camera.Parameters parameters = bqcScanService.getCamera().getParameters();
        isCurrentStr = Camera.Parameters.FLASH_MODE_AUTO;
        parameters.setFlashMode(isCurrentStr);
        bqcScanService.getCamera().setParameters(parameters);
    }

    public void autoFocus() {
        bqcScanService.refocus();
    }

    public void stopAutoFocus() {
        bqcScanService.stopAutoFocus();
    }

    /**
     * @param isContinueScan 是否连续扫码  默认为true
     */
    public void setIsContinueScan(boolean isContinueScan) {
        this.isContinueScan = isContinueScan;
    }

    /**
     * @param vibrator 是否震动 默认为false
     */
    public void setIsVibrator(boolean vibrator) {
        isVibrator = vibrator;
    }

    /**
     * @param isHandleScanResult 是否接受扫描结果回调 默认 true
     */
    public void setIsHandleScanResult(boolean isHandleScanResult) {
        this.isHandleScanResult = isHandleScanResult;
    }
}
