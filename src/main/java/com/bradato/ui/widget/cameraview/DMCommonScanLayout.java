/*
 * Hosts a camera scan screen: it inflates a layout holding a texture view, a top overlay view and
 * a spare SurfaceView, then shows one of three modes. The first is the scan engine, through
 * ScanManager. The second is the same engine with the overlay hidden. The third is the spare
 * surface driven by CameraHelper and RecordHelper. ScanManager is created lazily and only once,
 * and reports back to this class, which passes scan results to the listener from
 * setHandleScanResult only while mIsSwitchIn is true. setVisibility, switchIn and switchOut pause
 * or resume the manager and flip that flag, and most setters run their work on the activity's UI
 * thread.
 */
package com.bradato.ui.widget.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.bradato.ui.R;
import com.bradato.ui.as.tool.HandleCameraResult;
import com.bradato.ui.as.tool.ScanManager;
import com.bradato.ui.as.tool.bitmaputils.BitmapUtil;
import com.bradato.ui.camera.extra.CameraHelper;
import com.bradato.ui.camera.extra.RecordHelper;
import com.bradato.ui.widget.APTextureView;
import com.bradato.ui.widget.ma.ToolScanTopView;

public class DMCommonScanLayout extends BaseScanView implements HandleCameraResult {

    /**
     * Null until initScan or initOldCamera creates it; most delegating methods do nothing while it
     * is null.
     */
    public ScanManager mScanManager;
    private APTextureView mAPTextureView;
    public ToolScanTopView mToolScanTopView;
    private AppCompatActivity mActivity;
    private HandleCameraResult mHandleCameraResult;
    /**
     * Set by startRecord and stopVideo; when non-null, video callbacks go here instead of to
     * mHandleCameraResult.
     */
    private HandleCameraResult mVideoResult;

    /**
     * Gates handleResult and handleResultError; set by switchIn or by becoming VISIBLE with a
     * manager present, cleared by switchOut or any non-VISIBLE state.
     */
    private boolean mIsSwitchIn;

    //临时界面Surface 可兼容老相机，录制等
    private SurfaceView extraSurface;
    //老相机拍照
    private CameraHelper cameraHelper;
    //老相机录制
    private RecordHelper recordHelper;

    public DMCommonScanLayout(Context context) {
        super(context);
        initViews(context);
    }

    public DMCommonScanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DMCommonScanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initViews(context);
    }

    public DMCommonScanLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The cast requires the context to be an AppCompatActivity, otherwise it throws
     * ClassCastException; inflating with this as root adds the children to this layout, so
     * findViewById finds them.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.dm_common_scan_ali_layout, this);
        mActivity = (AppCompatActivity) context;
        mAPTextureView = findViewById(R.id.surfaceView);
        mToolScanTopView = findViewById(R.id.top_view);
        extraSurface = findViewById(R.id.extra_surfaceView);
    }

    /**
     * 初始化扫描UI
     */
    public void initScan() {
        extraSurface.setVisibility(GONE);
        mAPTextureView.setVisibility(VISIBLE);
        mToolScanTopView.setVisibility(VISIBLE);
        // Built only once, so repeated calls just re-show the views and the manager keeps the
        // views it first received.
        if (mScanManager == null) {
            mScanManager = new ScanManager();
            mScanManager.setHandleCameraResult(this);
            mScanManager.onCreat(mAPTextureView, mToolScanTopView, mActivity);
        }
    }

    /**
     * 初始化老相机界面
     */
    public void initOldCamera() {
        extraSurface.setVisibility(GONE);
        mAPTextureView.setVisibility(VISIBLE);
        // Same engine as initScan, but the overlay is hidden even though the manager is still
        // handed the top view.
        mToolScanTopView.setVisibility(GONE);
        if (mScanManager == null) {
            mScanManager = new ScanManager();
            mScanManager.setHandleCameraResult(this);
            mScanManager.onCreat(mAPTextureView, mToolScanTopView, mActivity);
        }
    }

    /**
     * 初始化临时Surface
     */
    public void initBaseExtra() {
        mAPTextureView.setVisibility(GONE);
        mToolScanTopView.setVisibility(GONE);
        extraSurface.setVisibility(VISIBLE);
    }

    /**
     * 初始化老相机拍照
     */
    public void initExtraCamera(int width, final int height) {
        initBaseExtra();
        // The helper is built once, so width and height from later calls are ignored.
        if (cameraHelper == null) {
            cameraHelper = new CameraHelper(mActivity, extraSurface, width, height);
        }
    }

    /**
     * 初始化老相机录制视频
     */
    public void initExtraRecord() {
        initBaseExtra();
        if (recordHelper == null) {
            // Reads the camera from cameraHelper, so initExtraCamera must have run first; the
            // orientation comes from the static BitmapUtil field at the moment the recorder is
            // first built.
            recordHelper = new RecordHelper(mActivity, cameraHelper.getCamera(), BitmapUtil.mphoneOritation, extraSurface);
        }
    }

    public void setHandleScanResult(HandleCameraResult handleCameraResult) {
        mHandleCameraResult = handleCameraResult;
    }

    /**
     * Also drives the scan lifecycle: INVISIBLE or GONE pauses the manager and clears the flag,
     * while VISIBLE resumes it and sets the flag only when a manager exists, so before initScan a
     * visible layout stays switched out.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            //隐藏界面不做处理
            mIsSwitchIn = false;
            if (mScanManager != null)
                mScanManager.onPause();
        } else {
            if (mScanManager != null) {
                mScanManager.onResume();
                mIsSwitchIn = true;
            }
        }
    }

    /**
     * Null or empty text is not passed on, yet a restart is still scheduled 3500 ms later in
     * either case.
     */
    @Override
    public void handleResult(String text) {
        if (!mIsSwitchIn) return;//隐藏界面不回调数据
        if (!TextUtils.isEmpty(text) && mHandleCameraResult != null) {
            mHandleCameraResult.handleResult(text);
        }
        restartScan(false);
    }

    @Override
    public void handleCameraError() {

    }

    @Override
    public void handleResultError() {
        if (!mIsSwitchIn) return;//隐藏界面不回调数据
        // Errors restart scanning at once, with no delay.
        restartScan(true);
    }

    /**
     * Unlike the scan callbacks, the picture, base64 and video callbacks are forwarded regardless
     * of mIsSwitchIn.
     */
    @Override
    public void handleResultPictureUrl(String text) {
        mHandleCameraResult.handleResultPictureUrl(text);
    }

    @Override
    public void handleResultPictureError(String callback) {
        // The error text is forwarded through the picture error callback.
        mHandleCameraResult.handleResultPictureError(callback);
    }

    @Override
    public void handleResultBase64(String text) {
        mHandleCameraResult.handleResultBase64(text);
    }

    @Override
    public void handleResultPictureUrlAndCode(String url, String code) {
        mHandleCameraResult.handleResultPictureUrlAndCode(url, code);
    }

    @Override
    public void takeVideoSuccess(String path) {
        (mVideoResult != null ? mVideoResult : mHandleCameraResult).takeVideoSuccess(path);
    }

    @Override
    public void takeVideoError(String error) {
        (mVideoResult != null ? mVideoResult : mHandleCameraResult).takeVideoError(error);
    }

    @Override
    public void switchIn() {
        mIsSwitchIn = true;
        if (mScanManager != null) mScanManager.onResume();
    }

    @Override
    public void switchOut() {
        mIsSwitchIn = false;
        if (mScanManager != null) mScanManager.onPause();
    }

    /**
     * true restarts immediately; false posts the restart on this view's handler 3500 ms later;
     * with no manager nothing happens.
     */
    private void restartScan(boolean isErrorImmediate) {
        if (mScanManager != null) {
            if (isErrorImmediate) {
                mScanManager.restartScan();
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScanManager.restartScan();
                    }
                }, 3500);
            }
        }
    }

    /**
     * Returns the same flag that gates result delivery.
     */
    public boolean isSwithIn() {
        return mIsSwitchIn;
    }

    /**
     * mScanManager stays assigned afterwards, so a later initScan will not build a new manager.
     */
    public void onDestroy() {
        if (mScanManager != null) mScanManager.onDestroy();
    }

    /**
     * Runs through the activity's UI thread, so it can be called from any thread; unlike the
     * private overload it never delays.
     */
    public void restartScan() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mScanManager != null)
                    mScanManager.restartScan();
            }
        });
    }

    public void setTorchOn(final boolean isOn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mScanManager != null)
                    mScanManager.setTorchOn(isOn);
            }
        });
    }

    /**
     * Frees the camera and scan engine of this layout.
     */
    public void release() {
        // Like onDestroy, this leaves mScanManager assigned.
        if (mScanManager != null) {
            mScanManager.release();
        }
    }

    /**
     * Takes a picture whose longest side is at most the larger of maxWidth and maxHeight, saved as
     * name in path; the result goes to handleCameraResult.
     */
    public void takePicture(int maxWidth, int maxHeight, String path, String name, HandleCameraResult handleCameraResult) {
        if (mScanManager != null) {
            // The two bounds collapse into one; for example, 1080 and 1920 pass 1920.
            mScanManager.takePicture(Math.max(maxWidth, maxHeight), 1, path, name, handleCameraResult);
        }
    }

    /**
     * Records a video of at most timeout seconds (0: no limit) to filePath; the result goes to
     * handleCameraResult.
     */
    public void startRecord(int timeout, String filePath, HandleCameraResult handleCameraResult) {
        if (mScanManager != null) {
            // The listener is stored before recording starts, so video callbacks raised by
            // takeRecordVideo reach it.
            mVideoResult = handleCameraResult;
            mScanManager.takeRecordVideo(filePath, timeout);
        }
    }

    /**
     * Stops the recording; the video result goes to handleCameraResult.
     */
    public void stopVideo(HandleCameraResult handleCameraResult) {
        if (mScanManager != null) {
            // Replaces any listener given to startRecord, so the stop result goes to this one.
            mVideoResult = handleCameraResult;
            mScanManager.stopRecordVideo();
        }
    }

    public void stopAutoFocus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mScanManager != null)
                    mScanManager.stopAutoFocus();
            }
        });
    }

    public void setIsContinueScan(final boolean isContinue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mScanManager != null)
                    mScanManager.setIsContinueScan(isContinue);
            }
        });
    }

    public void setIsVibrator(final boolean isVibrator) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mScanManager != null)
                    mScanManager.setIsVibrator(isVibrator);
            }
        });
    }

    public void setIsHandleScanResult(final boolean isHandleScanResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mScanManager != null)
                    mScanManager.setIsHandleScanResult(isHandleScanResult);
            }
        });
    }

    /**
     * Applied 2000 ms later and only if the scan service has an open camera then; rate goes to
     * Camera.Parameters.setZoom, which takes an index from 0 to the camera's maximum zoom.
     */
    public void setZoom(final int rate) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The zoom is applied only while the camera is open.
                if (mScanManager.bqcScanService.getCamera() != null) {
                    Camera.Parameters parameters = mScanManager.bqcScanService.getCamera().getParameters();
                    parameters.setZoom(rate);
                    mScanManager.bqcScanService.getCamera().setParameters(parameters);
                }
            }
        }, 2000);

    }

    /**
     * Every UI-thread wrapper posts through the activity captured in initViews.
     */
    private void runOnUiThread(Runnable runnable) {
        mActivity.runOnUiThread(runnable);
    }
}
