/*
 * Drives the legacy android.hardware.Camera with id 0 behind a SurfaceView. The constructor opens
 * the camera, picks a picture size within the caller's pixel range and a preview size with a close
 * aspect ratio, then stretches the view to full screen width at that ratio. Preview starts when
 * the surface is created, and the camera is released when the surface is destroyed and reopened on
 * the next creation. takePicture restarts preview and hands the captured JPEG bytes to BitmapUtil
 * or to the HandleCameraResult callback, depending on the return type. The camera field is shared
 * by all these paths and is null after a failed open or a destroyed surface.
 */
package com.bradato.ui.camera.extra;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bradato.ui.as.tool.HandleCameraResult;
import com.bradato.ui.as.tool.bitmaputils.BitmapUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper implements Camera.PreviewCallback{
    private static final String TAG = "CameraHelper";
    /**
     * Returns null after surfaceDestroyed has released the camera or when Camera.open failed, so
     * callers must check before use.
     */
    public Camera getCamera() {
        return camera;
    }

    private SurfaceView surfaceView;
    private Camera camera;
    private Activity activity;
    private SurfaceHolder surfaceHolder;
    /**
     * Inclusive bounds on width*height for the picture size; if either is 0, initCameraParameters
     * leaves every camera parameter at its default.
     */
    private int minPixel, maxPixel;
    private HandleCameraResult handleCameraResult;//暂时未使用

    /**
     * Opens the camera, sizes the view and registers the surface callbacks right away; preview
     * itself waits for surfaceCreated.
     */
    public CameraHelper(Activity activity, SurfaceView surfaceView, int min, int max) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.minPixel = min;
        this.maxPixel = max;
        initSurfaceHolder();
    }

    /**
     * 初始化SurfaceHolder
     */
    private void initSurfaceHolder() {
        // The camera has to be open here, because resetSurfaceParams reads its preview size; a
        // failed open leaves camera null and the resize is then skipped.
        if (camera == null) { // 第一次进来的时候执行
            openCamera();
        }
        resetSurfaceParams();
        surfaceHolder = surfaceView.getHolder();
        //Surface是一块原始的图形缓存区（位图），用于存放当前窗口或者视图的像素点数据，
        //而surfaceView则是用于控制这块图形缓存的对象，而SurfaceHolder就是该对象的控制器
        //设置SurfaceHolder的回调
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {// 创建SurfaceHolder的时候
                Log.d(TAG, "surfaceCreated!!!!!");
                // The camera is null here after an earlier surfaceDestroyed released it, so
                // showing the view again reopens it with the same size rules.
                if (camera == null) {
                    openCamera();
                }
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {// 当SurfaceHolder的尺寸和格式发生变化的时候执行，比如横竖屏切换的时候

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {// 当SurfaceHolder被销毁的时候执行
                Log.d(TAG, "releaseCamera");
                // Releasing nulls the field, which is what makes surfaceCreated reopen the camera
                // later.
                releaseCamera();
            }
        });
    }

    /**
     * 打开相机（id为0的摄像头）并初始化参数
     */
    private void openCamera() {
        // Failures are only logged; if Camera.open succeeded but parameter setup threw, camera
        // stays non-null without a preview callback.
        try {
            camera = Camera.open(0);
            initCameraParameters();
            camera.setPreviewCallback(this); // 设置预览回调
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始预览
     */
    private void startPreview() {
        try {
            if (camera != null) {
                // The holder is attached and the display orientation set before preview starts; an
                // IOException from an unusable surface is only logged and preview does not start.
                camera.setPreviewDisplay(surfaceHolder);
                setOrientation();
                camera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理屏幕旋转之后预览影像跟着旋转
     */
    private void setOrientation() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(0, info);
        // getOrientation yields one of the Surface.ROTATION_* constants, so the switch maps each
        // to its degrees and anything else stays 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();//从起始方向旋转屏幕的角度
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Counter-rotates the sensor by the screen rotation: a sensor orientation of 90 with the
        // screen at ROTATION_90 gives (90 - 90 + 360) % 360 = 0, and at ROTATION_0 gives 90;
        // adding 360 keeps the value non-negative before the modulo.
        int result = (info.orientation - degrees + 360) % 360; //orientation:取向，定位
        Log.d(TAG, "屏幕的旋转角度 :" + rotation);
        //调用setDisplayOrientation方法设置预览的角度
        Log.d(TAG, "setDisplayOrientation(result): " + result);
        // Reached only through startPreview, after its null check on camera.
        camera.setDisplayOrientation(result);//旋转预览影像
    }

    /**
     * 拍照。
     * @param maxSize 传给图片处理方法的尺寸参数
     * @param returnType 1、2：保存图片文件并回调 3：回调base64 其他：回调错误
     * @param dir 子目录
     * @param pictureName 文件名
     * @param handleCameraResult 外部回调方法
     */
    public void takePicture(final int maxSize,final int returnType,final String dir,final String pictureName, final HandleCameraResult handleCameraResult) {
        // Receives the JPEG bytes after capture; the camera stops preview when it takes a picture,
        // so preview is restarted before the slower save or encode work.
        Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                camera.startPreview();
                try {
                    switch (returnType) {
                        case 1:
                        case 2:
                            Log.d(TAG, "captureCallback_result");
                            // Types 1 and 2 share this path with returnType passed on unchanged,
                            // and the saved result reaches the caller through handleCameraResult.
                            BitmapUtil.saveAndCompressImg(activity, data,maxSize,dir,returnType,pictureName,null, handleCameraResult);
                            break;
                        case 3:
                            handleCameraResult.handleResultBase64(BitmapUtil.toBase64(data,maxSize));
                            break;
                        default:
                            handleCameraResult.handleResultPictureError("return type error");
                            break;
                    }
                } catch (Exception e) {
                    // Any exception from saving or encoding becomes an error callback, whose
                    // message may be null.
                    handleCameraResult.handleResultPictureError(e.getMessage());
                }
            }
        };
        // With no open camera the request is dropped and no callback fires.
        if (camera != null) {
            Log.d(TAG, "takePicture>>>>>>>>>>>>>>>");
            camera.takePicture(null, null, pictureCallback);
        }
    }

    /**
     * Calling this twice does nothing the second time, because camera is null after the first.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview(); // 停掉原来摄像头的预览
            camera.setPreviewCallback(null);// 这个要写在release前面，否则release后再设置就会有异常
            camera.release();
            camera = null;
        }
    }


    /**
     * Called for every preview frame, because openCamera registers this object as the preview
     * callback.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 暂不处理预览帧
    }

    /**
     * 根据预览宽高比例调整预览视图的尺寸
     */
    private void resetSurfaceParams() {
        if (surfaceView != null && camera != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels; // 屏幕宽度
            int height = displayMetrics.heightPixels; // 屏幕高度
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            int previewWidth = previewSize.width;
            int previewHeight = previewSize.height;
            // Example: a 1920x1080 preview gives divide of about 1.78, so on a 1080-pixel-wide
            // screen the view becomes 1080 wide and 1920 tall, mapping the preview's long side
            // onto the view's height.
            double divide = (double) previewWidth / previewHeight; // 预览宽高比例
            // The cast requires the SurfaceView's parent to be a RelativeLayout; any other layout
            // parameters throw ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams(); // surface布局参数
            params.width = width; // 宽度固定为最大
            params.height = (int) (width * divide); // 高度根据比例设置
            // When the view is taller than the screen the margin is negative and the overflow is
            // split evenly above and below; a 1920-tall view on a 1920-tall screen gets 0.
            params.topMargin = (height - params.height) / 2; // 垂直居中
            surfaceView.setLayoutParams(params);
        }
    }

    /**
     * 初始化Camera的参数，需要在openCamera后调用
     */
    private void initCameraParameters() {
        // With a zero bound nothing is changed, so the camera keeps its default picture and
        // preview sizes.
        if (camera != null && minPixel != 0 && maxPixel != 0) {// 第一步先判断相机不为空
            Camera.Parameters parameters = camera.getParameters();// 然后获取相机current绑定的Parameters对象
            // 设置预览格式
            parameters.setPreviewFormat(ImageFormat.NV21);
            // 设置拍照的尺寸
            Camera.Size PictureSize = getPictureSize(parameters.getSupportedPictureSizes());
            // Returning before setParameters discards every change made to this Parameters object
            // so far.
            if (PictureSize == null) {
                return;
            }
            Log.d(TAG, "setPicSize: " + PictureSize.width + "*" + PictureSize.height +
                    "  ratio: " + (double) PictureSize.width / PictureSize.height);
            parameters.setPictureSize(PictureSize.width, PictureSize.height);
            // 设置预览尺寸
            Camera.Size PreSize = getPreviewSize(PictureSize, parameters.getSupportedPreviewSizes());
            // Returning here also drops the picture size set above, because setParameters is never
            // reached.
            if (PreSize == null) {
                return;
            }
            Log.d(TAG, "setPreSize: " + PreSize.width + "*" + PreSize.height +
                    "  ratio: " + (double) PreSize.width / PreSize.height);
            parameters.setPreviewSize(PreSize.width, PreSize.height);
            // 设置自动聚焦
            if (isSupportAutoFocus(parameters)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);// 提交参数
        }
    }

    /**
     * @param parameters 相机的参数
     * @return boolean 返回是否支持自动聚焦，只有在支持的时候才能进行设置
     */
    private boolean isSupportAutoFocus(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.size() > 0) {
            for (String focusMode : focusModes) {
                if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param PicSize 已经从列表中遍历出来的图片尺寸，将以此为基础计算预览尺寸
     * @param allSize 所有的
     * @return Camera.Size 返回的预览尺寸
     */
    private Camera.Size getPreviewSize(Camera.Size PicSize, List<Camera.Size> allSize) {
        // Sizes are scanned widest first: an exact match with the picture size wins at once,
        // otherwise the first size whose ratio is within 0.1 of the picture ratio wins, and
        // failing that the closest ratio seen. Example: for a 4000x3000 picture (1.333), 1920x1080
        // (1.778, diff 0.444) is kept as closest, then 1440x1080 (diff 0) falls within 0.1 and
        // ends the scan.
        double minDiffIn = 0.1; // 这个是根据两个比例的差值的最大阀值
        Camera.Size PreSize = null;
        if (allSize != null && allSize.size() != 0) {
            // 图片比例
            int PicW = PicSize.width, PicH = PicSize.height;
            double PicRatio = (double) PicW / PicH;
            Log.d(TAG, "picRatio: " + PicRatio);
            // 从大到小排列
            Collections.sort(allSize, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size o1, Camera.Size o2) {
                    if (o1.width > o2.width) return -1;
                    else if (o1.width == o2.width) return 0;
                    else return 1;
                }
            });
            // 遍历列表
            double minCommon = PicRatio; // 外部值
            for (Camera.Size allsize : allSize) {
                Log.d(TAG, "PreSize: " + allsize.width + "*" + allsize.height);
                if (allsize.width == PicW && allsize.height == PicH) {
                    return allsize;
                }
                double preRatio = (double) allsize.width / allsize.height;
                Log.d(TAG, "preRatio: " + preRatio);
                double commonDiff = Math.abs(preRatio - PicRatio);
                // 符合外部值的最小差值
                if (commonDiff < minCommon) {
                    if (commonDiff <= minDiffIn) {// 只要比例差值小于一定的范围就可以了
                        //符合差值范围内最大的宽度
                        Log.d(TAG, "allowDiffIn: " + allsize.width + "*" + allsize.height);
                        PreSize = allsize;
                        break;
                    }
                    minCommon = commonDiff;
                    PreSize = allsize;
                }
            }
        }
        return PreSize;
    }

    /**
     * 优先选取设定范围内的图片尺寸
     * @param allSizes 从相机获取到的可支持的图片尺寸
     * @return size 图片尺寸对象
     */
    private Camera.Size getPictureSize(List<Camera.Size> allSizes) {
        // Returns the widest size whose pixel count lies in [minPixel, maxPixel]. Failing that, it
        // returns the widest size at or below minPixel met before any in-range size. If the list
        // is null or nothing qualifies, it returns null. Example: with bounds 2,000,000 and
        // 8,000,000, 3264x2448 (7,990,272) is chosen over 4000x3000 (12,000,000, too large) and
        // 1280x720 (921,600, the fallback).
        Camera.Size recSize = null;// 设定范围内宽度最大的尺寸
        Camera.Size outRecSize = null;// 不大于最小像素数的尺寸中宽度最大的尺寸
        // Any exception is logged and yields null, which makes initCameraParameters skip all
        // parameters.
        try {
            if (allSizes != null) {
                for (Camera.Size size : allSizes) {
                    long sumSize = size.width * size.height;
                    Log.d(TAG, "Resolution: " + sumSize);
                    //最小限制范围
                    if (sumSize <= minPixel && recSize == null) {
                        if (outRecSize != null && outRecSize.width < size.width) {
                            outRecSize = size;
                        }
                        if (outRecSize == null) {
                            outRecSize = size;
                        }
                    }
                    //最大限制范围
                    if (sumSize <= maxPixel && sumSize >= minPixel) {
                        if (recSize != null && recSize.width < size.width) {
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
            } else if (outRecSize != null) {
                Log.d(TAG, "outRecSize: " + outRecSize.width + "*" + outRecSize.height);
                return outRecSize;
            }
            Log.d(TAG, "defSize");
            // Reached only when both candidates are null, so this returns null.
            return recSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
