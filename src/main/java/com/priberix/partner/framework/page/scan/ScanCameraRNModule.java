/*
 * Bridges JavaScript calls to the native camera, scanner, video recorder, permission checks, album
 * saving and image compression, and hands results back through callbacks or promises. The camera,
 * scan and video methods ask GANavigator for the current top page and act only when it is a
 * CommonRNScanPage; getCameraType is the one that rejects in that case, the others simply return.
 * Results use a fixed shape: a Callback gets (error, value), and promises resolve with a string
 * array whose slot 0 holds an error text or null. The only state kept is the React context and a
 * logger, so calls may arrive in any order.
 */
package com.priberix.partner.framework.page.scan;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.compress.image.config.impl.SimpleCompressConfig;
import com.priberix.compress.image.config.impl.SimpleCompressOption;
import com.priberix.compress.image.extend.MultiTypeCompressExtendKt;
import com.priberix.compress.image.model.impl.CompressResult;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.partner.framework.permission.PagePermissionInterceptor;
import com.priberix.partner.framework.permission.PermissionGroup;
import com.priberix.partner.framework.util.DMLog;
import com.priberix.partner.framework.util.DownLoadImgToAlbum;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.bradato.ui.as.tool.HandleCameraResult;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ScanCameraRNModule extends ReactContextBaseJavaModule {

    /**
     * Kept so saveImageByURL can pass a Context to the Glide-based album download.
     */
    private final ReactApplicationContext reactContext;

    /**
     * Logger tagged with this class and shared by all bridge methods.
     */
    GALog log = new GALog(ScanCameraRNModule.class);

    public ScanCameraRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * The returned string is the key under which JavaScript finds this module among the native
     * modules, so renaming it breaks every JS caller.
     */
    @Override
    public String getName() {
        return "ScanCameraRNModule";
    }

    /**
     * 修改摄像头类型(扫码摄像头/拍照摄像头)
     */
    @ReactMethod
    public void scanChangeCameraType(int type) {
        // Only type 1 is logged as picture mode; every other value is logged as scan, while the
        // raw value is passed through unchanged to the page.
        log.debug("change type to " + ((type == 1) ? "take picture " : "scan"));
        // The camera lives on whatever page is on top of the navigator stack, so each call
        // re-reads it rather than caching a reference that could go stale.
        View topPage = GANavigator.getInstance().getTopPage();
        if (topPage != null && topPage instanceof CommonRNScanPage) {
            ((CommonRNScanPage) topPage).changeCameraToType(type);
        }
    }

    /**
     * 摄像头闪光等开关(后置摄像头)
     *
     * @param totalOpenFlash 0:close, 1: open
     */
    @ReactMethod
    public void scanUseBackDevice(int totalOpenFlash) {
        // Any positive value turns the light on, so 1 or 2 means on, and 0 or -1 means off.
        View topPage = GANavigator.getInstance().getTopPage();
        if (topPage != null && topPage instanceof CommonRNScanPage) {
            ((CommonRNScanPage) topPage).lightOn(totalOpenFlash > 0);
        }
    }

    /**
     * 录像
     *
     * @param width 录像时长
     * @param path  保存目录
     */
    @ReactMethod
    public void takeVideo(String width, String path, final Callback callback) {
        // The duration and directory arrive as strings from JS and are forwarded as-is to the
        // page.
        log.debug("take video time: " + width + ",dir : " + path);
        View topPage = GANavigator.getInstance().getTopPage();
        // Only the two video handlers below are filled in; the picture and scan callbacks of
        // HandleCameraResult are not expected from a video recording.
        if (topPage != null && topPage instanceof CommonRNScanPage) {
            ((CommonRNScanPage) topPage).takeVideo(width, path, new HandleCameraResult() {
                @Override
                public void handleResultPictureUrl(String url) {

                }

                @Override
                public void handleResult(String code) {

                }

                @Override
                public void handleResultBase64(String base64) {

                }

                @Override
                public void handleResultPictureUrlAndCode(String url, String code) {

                }

                @Override
                public void handleResultError() {

                }

                @Override
                public void handleResultPictureError(String errorCode) {

                }

                @Override
                public void handleCameraError() {

                }

                @Override
                public void takeVideoSuccess(String videoUrl) {
                    // Success follows the (error, value) convention: a null error followed by the
                    // saved video location.
                    callback.invoke(null, videoUrl);
                }

                @Override
                public void takeVideoError(String errorMessage) {
                    callback.invoke(errorMessage, null);
                }
            });
        }
    }

    /**
     * 停止录像
     */
    @ReactMethod
    public void stopVideo(final Callback callback) {
        // Built but never filled; the result goes through the callback instead.
        WritableArray resultWrite = Arguments.createArray();
        log.debug("stop video ");
        View topPage = GANavigator.getInstance().getTopPage();
        // instanceof is false for null, so this one test also covers an empty navigator stack.
        if (topPage instanceof CommonRNScanPage) {
            ((CommonRNScanPage) topPage).stopVideo(new HandleCameraResult() {

                @Override
                public void handleResultPictureUrl(String url) {

                }

                @Override
                public void handleResult(String code) {

                }

                @Override
                public void handleResultBase64(String base64) {

                }

                @Override
                public void handleResultPictureUrlAndCode(String url, String code) {

                }

                @Override
                public void handleResultError() {

                }

                @Override
                public void handleResultPictureError(String errorCode) {

                }

                @Override
                public void handleCameraError() {

                }

                @Override
                public void takeVideoSuccess(String videoUrl) {
                    // Stopping delivers its outcome through the same success and error handlers
                    // used by takeVideo.
                    callback.invoke(null, videoUrl);
                }

                @Override
                public void takeVideoError(String errorMessage) {
                    callback.invoke(errorMessage, null);
                }
            });
        }
    }

    /**
     * 扫码灯开关
     */
    @ReactMethod
    public void scanLightOn(int totalOpenFlash) {
        // Behaves the same as scanUseBackDevice: values above zero switch the light on.
        View topPage = GANavigator.getInstance().getTopPage();
        if (topPage != null && topPage instanceof CommonRNScanPage) {
            ((CommonRNScanPage) topPage).lightOn(totalOpenFlash > 0);
        }
    }


    /**
     * 开始扫码
     */
    @ReactMethod
    public void scanStart() {
        // Starts decoding on the page's camera; scanStop undoes it, and the two can be called
        // repeatedly.
        log.debug("扫描开始");
        View topPage = GANavigator.getInstance().getTopPage();
        if (topPage != null && topPage instanceof CommonRNScanPage) {
            ((CommonRNScanPage) topPage).startScan();
        }
    }


    /**
     * 关闭扫码
     */
    @ReactMethod
    public void scanStop() {
        log.debug("扫描停止");
        View topPage = GANavigator.getInstance().getTopPage();
        if (topPage != null && topPage instanceof CommonRNScanPage) {
            ((CommonRNScanPage) topPage).stopScan();
        }
    }

    /**
     * 判断文件是否存在
     */
    @ReactMethod
    public void checkPhotoExist(String imagePath, Promise Promise) {
        log.debug("检测图片是否存在,path:" + imagePath);

        // Empty or null input resolves false at once, without touching the file system.
        if (TextUtils.isEmpty(imagePath)) {
            Promise.resolve(false);
            return;
        }
        String path;
        if (imagePath.startsWith("file:///")) {
            path = imagePath.substring(7);
        } else {
            path = imagePath;
        }
        log.debug("path:" + path);
        File file = new File(path);
        // The promise settles with a boolean either way; a missing file is not an error.
        if (file.exists()) {
            log.debug("图片存在");
            Promise.resolve(true);
        } else {
            log.debug("图片不存在");
            Promise.resolve(false);
        }
    }


    /**
     * 拿到当前的照相类型
     */
    @ReactMethod
    public void getCameraType(Promise Promise) {
        log.debug("get camera type ");
        View topPage = GANavigator.getInstance().getTopPage();
        // Whatever value the page reports is passed straight to JS.
        if (topPage != null && topPage instanceof CommonRNScanPage) {
            Promise.resolve(((CommonRNScanPage) topPage).getCameraType());
        } else {
            // Unlike the other camera calls, this rejects when no scan page is on top, so JS must
            // catch it.
            Promise.reject("get getCameraType error");
        }
    }

    /**
     * 拍照
     *
     * @param openFlash  是否开启闪光
     * @param resultType 返回类型
     * @param path       保存路径
     * @param width      有限拍摄宽度
     */
    @ReactMethod
    public synchronized void scanPicture(int openFlash, int resultType, String path, String width, final Promise promise) {
        // The method is synchronized on the module, so two picture requests cannot enter
        // takePicture at the same moment; the callback itself can still fire later on another
        // thread.
        log.debug("take picture，dir: " + path);
        View topPage = GANavigator.getInstance().getTopPage();
        if (topPage != null && topPage instanceof CommonRNScanPage) {
            // A fresh array per call is needed because each handler appends to it and then
            // resolves; sharing it would mix slots from separate shots.
            final WritableArray result = Arguments.createArray();
            ((CommonRNScanPage) topPage).takePicture(openFlash, 0, 0, resultType, path, width, new HandleCameraResult() {
                @Override
                public void handleResultPictureUrl(String url) {
                    // Slot 0 null means success; slot 1 carries the saved file location.
                    result.pushString(null);
                    result.pushString(url);
                    promise.resolve(result);
                }

                @Override
                public void handleResult(String s) {

                }

                @Override
                public void handleResultBase64(String base64) {
                    result.pushString(null);
                    result.pushString(base64);
                    promise.resolve(result);
                }

                @Override
                public void handleResultPictureUrlAndCode(String url, String code) {
                    // This handler adds a third slot, so a successful result is either [null, url]
                    // or [null, url, code] depending on which handler the page calls.
                    result.pushString(null);
                    result.pushString(url);
                    result.pushString(code);
                    promise.resolve(result);
                }

                // handleResultError and handleCameraError put an error message in slot 0 and
                // resolve the promise, so the JS await always returns.
                @Override
                public void handleResultError() {
                    result.pushString("take picture error");
                    result.pushString(null);
                    promise.resolve(result);
                }

                @Override
                public void handleResultPictureError(String url) {
                    // The page's error text becomes slot 0 and slot 1 stays null, matching the
                    // other error handlers.
                    result.pushString(url);
                    result.pushString(null);
                    promise.resolve(result);
                }

                @Override
                public void handleCameraError() {
                    result.pushString("camera error");
                    result.pushString(null);
                    promise.resolve(result);
                }

                @Override
                public void takeVideoSuccess(String s) {

                }

                @Override
                public void takeVideoError(String s) {

                }
            });
        }
    }

    /**
     * 拍照分辨率调整
     *
     * @param openFlash  是否开闪光灯
     * @param minRes     最小分辨率
     * @param maxRes     最大分辨率
     * @param cameraType 摄像头方向
     * @param path       保存路径
     * @param width      拍摄宽度
     */
    @ReactMethod
    public synchronized void scanPictureForResRange(int openFlash, int minRes, int maxRes, int cameraType, String path, String width, final Promise promise) {
        log.debug("scanPictureForResRange " + path);
        View topPage = GANavigator.getInstance().getTopPage();
        if (topPage instanceof CommonRNScanPage) {
            // The first takePicture argument is the larger of openFlash and cameraType, for
            // example max(0, 1) = 1; the result type is fixed at 1, unlike scanPicture, which
            // passes resultType from JS and zeros for the resolution range.
            final WritableArray result = Arguments.createArray();
            ((CommonRNScanPage) topPage).takePicture(Math.max(openFlash, cameraType), minRes, maxRes, 1, path, width, new HandleCameraResult() {
                @Override
                public void handleResultPictureUrl(String url) {
                    result.pushString(null);
                    result.pushString(url);
                    promise.resolve(result);
                }

                @Override
                public void handleResult(String s) {

                }

                @Override
                public void handleResultBase64(String base64) {
                    result.pushString(null);
                    result.pushString(base64);
                    promise.resolve(result);
                }

                @Override
                public void handleResultPictureUrlAndCode(String url, String code) {
                    result.pushString(null);
                    result.pushString(url);
                    result.pushString(code);
                    promise.resolve(result);
                }

                @Override
                public void handleResultError() {
                    result.pushString("take picture error");
                    result.pushString(null);
                    promise.resolve(result);
                }

                @Override
                public void handleResultPictureError(String url) {
                    result.pushString(url);
                    result.pushString(null);
                    promise.resolve(result);
                }

                @Override
                public void handleCameraError() {
                    result.pushString("camera error");
                    result.pushString(null);
                    promise.resolve(result);
                }

                @Override
                public void takeVideoSuccess(String s) {

                }

                @Override
                public void takeVideoError(String s) {

                }
            });
        }
    }

    /**
     * 判断是否有相机权限
     */
    @ReactMethod
    public void getUseCameraDetermined(int mode, final Callback callback) {
        // Mode 1 asks the user for camera and microphone access; any other mode only checks the
        // current state without a prompt.
        if (mode == 1) {
            PermissionGroup authGroup = PermissionGroup.INSTANCE;
            // The first function runs when access is granted and reports "1", the second when it
            // is denied and reports "0"; the error slot stays null either way.
            PagePermissionInterceptor.requestPermission(authGroup.getCAMERA_AND_MICROPHONE(),
                    false, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            callback.invoke(null, "1");
                            return null;
                        }
                    }, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            callback.invoke(null, "0");
                            return null;
                        }
                    });
        } else {
            // Answers synchronously with "1" only if every permission in the camera-and-microphone
            // group is already held.
            callback.invoke(null, PagePermissionInterceptor.
                    hasAllPermission(PermissionGroup.INSTANCE.getCAMERA_AND_MICROPHONE()) ? "1" : "0");
        }
    }

    /**
     * 判断是否有相册权限
     */
    @ReactMethod
    public void getPhotoAlbumDetermined(final Callback callback) {
        // Only checks the storage group; no prompt is shown, so the answer reflects the current
        // grant.
        callback.invoke(null, PagePermissionInterceptor
                .hasAllPermission(PermissionGroup.INSTANCE.getSTORAGE()) ? "1" : "0");
    }

    /**
     * 判断是否有摄像头权限
     */
    @ReactMethod
    public void getCanUseCamera(int mode, final Callback callback) {
        // Mode 1 requests the camera-only group, with grant and deny reported as "1" and "0".
        if (mode == 1) {
            PermissionGroup authGroup = PermissionGroup.INSTANCE;
            PagePermissionInterceptor.
                    requestPermission(authGroup.getCAMERA(), false, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            callback.invoke(null, "1");
                            return null;
                        }
                    }, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            callback.invoke(null, "0");
                            return null;
                        }
                    });
        } else {
            // Without a prompt this checks the camera-and-microphone group, not the camera-only
            // group requested above.
            boolean grantCameraPermission = PagePermissionInterceptor.
                    hasAllPermission(PermissionGroup.INSTANCE.getCAMERA_AND_MICROPHONE());
            callback.invoke(null, grantCameraPermission ? "1" : "0");
        }
    }

    /**
     * url保存到相册
     */
    @ReactMethod
    public void saveImageByURL(final String url, final Callback callback) {
        // The download runs only after storage access is granted; the second function handles a
        // refusal.
        PagePermissionInterceptor.requestPermission(PermissionGroup.INSTANCE.getSTORAGE(), false, () -> {
            // An empty URL still reaches the granted branch and reports "1", the same as a failed
            // download.
            if (!TextUtils.isEmpty(url)) {
                DownLoadImgToAlbum.downLoadAlbumByGlide(reactContext, url, new DownLoadImgToAlbum.DownLoadCallBack() {
                    @Override
                    public void success(String msg) {
                        // Result codes for JS: "2" saved, "1" empty URL or download failure, "0"
                        // storage permission refused.
                        callback.invoke(null, "2");
                    }

                    @Override
                    public void failed() {
                        callback.invoke(null, "1");
                    }

                    @Override
                    public void toBitmap(Bitmap bitmap) {

                    }
                });
            } else {
                callback.invoke(null, "1");
            }
            return null;
        }, () -> {
            // Refused storage permission reports "0" without trying the download.
            callback.invoke(null, "0");
            return null;
        });
    }


    /**
     * 原生图片压缩
     *
     * @param maxNum     压缩后的目标大小
     * @param filePath   压缩前的图片地址
     * @param destPath   压缩后的图片地址
     * @param returnType 压缩图片返回类型(2:path,3:base64)
     */
    @ReactMethod
    public void scanImageCompression(int maxNum, final String filePath, final String destPath, final int returnType, final Promise promise) {
        DMLog.d("scanImageCompression getfilePath = " + filePath);

        Uri originUri = Uri.parse(filePath);
        String sourcePath = originUri.getPath();//原path

        Log.d("xxxx", "F0EXISTS: " + sourcePath);
        // Both the parsed path and the raw string are wrapped only for the existence logs below;
        // neither file object feeds the compression.
        File file1 = new File(sourcePath);
        File file2 = new File(filePath);

        Log.d("xxxx", "F1EXISTS: " + file1.exists());
        Log.d("xxxx", "F2EXISTS: " + file2.exists());

        // -1 is the value used when JS passes 0; any other maxNum, negatives included, is used as
        // the size target.
        long targetSize = -1L;

        if (maxNum != 0) {
            targetSize = maxNum;
        }

        SimpleCompressConfig.Builder simpleCompressConfigBuilder = new SimpleCompressConfig.Builder();

        // The chosen target size goes in as the last option argument; the other three values are
        // fixed for every call.
        SimpleCompressOption option = new SimpleCompressOption(100,
                Bitmap.Config.RGB_565, -1L, targetSize);
        simpleCompressConfigBuilder.setCompressOption(option);

        // Only exceptions thrown while setting up or starting compressImage are caught here; the
        // promise is then resolved from the result function.
        try {

            MultiTypeCompressExtendKt.compressImage(originUri, SuperApplication.getContext().getContentResolver(),
                    simpleCompressConfigBuilder.build(), new Function1<CompressResult, Unit>() {
                        @Override
                        public Unit invoke(CompressResult compressResult) {
                            DMLog.d("compressResult " + compressResult.toString());
                            WritableArray writableArray = Arguments.createArray();
                            // The array shape is [error, value, extra], with both the error and
                            // the extra slot left null on success.
                            writableArray.pushString(null);

                            // returnType 2 returns the output path and 3 returns base64; any other
                            // value adds nothing here, so JS receives [null, null].
                            if (returnType == 2) { //type 2:path
                                String resultPath = compressResult.getPath();
                                writableArray.pushString(resultPath);
                            } else if (returnType == 3) {//type 3:base64
                                String base64 = compressResult.getBase64();
                                writableArray.pushString(base64);
                            }
                            // Padding so the array has three slots, like the picture results that
                            // carry a code.
                            writableArray.pushString(null);
                            promise.resolve(writableArray);
                            return null;

                        }
                    });

        } catch (Exception e) {
            // The exception is recorded through the app's catch collector and printed before JS is
            // told.
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            WritableArray writableArray = Arguments.createArray();
            // On failure the array has a single slot holding the error message, with no value
            // slots after it.
            writableArray.pushString("图片压缩失败");
            promise.resolve(writableArray);
        }
    }


}
