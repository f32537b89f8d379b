/*
 * Hosts a web page inside the app's page container and connects that page's JavaScript to native
 * navigation, reload, file upload, scanner, keyboard and share handling. Back and reload first run
 * a JavaScript probe for window.galleon.anchor handlers; the page answers through the
 * GalleonAnchor interface, and the native side then either hands the action to the page or falls
 * back to history or navigator calls. File uploads store the WebView's callback in a field, ask
 * for camera and microphone permission, launch a picker or capture activity, and answer the stored
 * callback in onActivityResult. Login, logout and token events only set needReload, which
 * pageReload uses on the next reload. Each distinct page load adds its URL to loadUrls, which
 * drives page-view reports.
 */
package com.priberix.partner.framework.page.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.business.databury.BuryPointApi;
import com.priberix.partner.framework.business.event.TokenOutEvent;
import com.priberix.partner.framework.business.user.UserListener;
import com.priberix.partner.framework.model.OSPageConfig;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.page.web.js.DMWebBridge;
import com.priberix.partner.framework.permission.PagePermissionInterceptor;
import com.priberix.partner.framework.permission.PermissionGroup;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.DMLog;
import com.priberix.partner.framework.util.EmptyStatus;
import com.priberix.partner.framework.util.GsonUtil;
import com.priberix.partner.framework.util.StatusBarHelper;
import com.priberix.partner.framework.util.StringUtil;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.util.share.ShareData;
import com.priberix.partner.framework.view.WatermarkView;
import com.priberix.partner.framework.view.common.EmptyView;
import com.priberix.partner.framework.view.common.LoadingView;
import com.priberix.partner.framework.view.navigation.OSTitle;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.AndPermission;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * 普通web 页面
 */
public class CommonWebViewPage extends BaseCommonWebViewPage implements UserListener {
    private static final String TAG = "CommonWebViewPage";
    public static final String PAGE_PARAMS_SET_STATUS = "setStatusBar";
    public static final String PAGE_PARAMS_HIDE_STATUS_HIDE = "hide";
    public static final String PAGE_PARAMS_HIDE_STATUS_SHOW = "show";
    private ProgressBar mProgressBar;
    private WebView mWebView;
    /**
     * Single-URI upload callback from the older openFileChooser path; cleared once it has been
     * answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-URI upload callback from onShowFileChooser; set to null after each answer so a later
     * result cannot reach a callback that was already answered.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Output URI handed to the camera through EXTRA_OUTPUT; it becomes the upload result when the
     * capture activity returns OK without data.
     */
    private Uri imageUri;
    /**
     * File behind imageUri, in the external cache dir, ending in .mp4 for video or .jpg for
     * images.
     */
    private File mFile;
    /**
     * Equals REQUEST_SELECT_FILE (both 100), so photo capture results are handled by the
     * REQUEST_SELECT_FILE branch of onActivityResult.
     */
    public static final int PHOTO_REQUEST = 100;
    public static final int VIDEO_REQUEST = 120;
    public static final int OTHER_MINI_TYPE_REQUEST = 140;
    private LoadingView loadingView;
    private View mActionBarView;
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Shares the value 100 with PHOTO_REQUEST; onActivityResult can only tell them apart by which
     * upload callback is pending.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 2;
    private OSTitle osTitle;
    private String dmShowTitleBar;
    private String dmTitle;
    private String setStatusBar;
    // 状态栏颜色
    private String statusBarColor;
    // 是否显示水印
    private boolean isShowWatermark;
    // 水印内容
    private String watermarkText;
    // 水印透明度
    private String watermarkAlpha;
    // 水印字体大小
    private String watermarkFontOfSize;
    // 水印字体颜色
    private String watermarkFontOfColor;
    private OSPageConfig pageConfig;
    private StatusBarHelper mStatusBarHelper;
    private FrameLayout webviewContainer;
    /**
     * Fragment-free URLs finished in this page, in load order and without duplicates; the last two
     * entries feed page-view reporting.
     */
    private List<String> loadUrls = new ArrayList<>();
    private View mStatusBarView;
    private EmptyView mEmptyView;
    /**
     * While true, webViewOnPageFinished leaves the loading view on screen.
     */
    private boolean isWebControlLoading = false;
    private View waterMarkView;
    /**
     * Read by webViewOnPageFinished to choose between the failed and success states; reset by the
     * retry button.
     */
    private boolean mLoadPagerError = false;
    /**
     * When true, back is handed to the page's appBackClick() instead of WebView history.
     */
    public boolean _isSecondPage = false;
    /**
     * Last keyboard state sent to JavaScript, so appKeyboardShow runs only when the state changes.
     */
    private boolean isKeyboardShown = false;
    /**
     * Set by login, logout and TokenOutEvent; pageReload then re-adds cookies, and the reload
     * fallback reloads the WebView twice and clears it.
     */
    private boolean needReload = false;
    private String dmOSPageConfig = null;

    public CommonWebViewPage(Context context) {
        // White background so nothing behind the page shows through before the web content draws.
        super(context);
        setBackgroundColor(getResources().getColor(R.color.white));
        // Only a MainActivity host supplies the shared status-bar helper; with any other context
        // mStatusBarHelper stays null.
        if (context instanceof MainActivity) {
            mStatusBarHelper = ((MainActivity)context).getStatusBarHelper();
            //默认使用深色状态栏样式
            mStatusBarHelper.setBarDarkStyle();
        }
    }

    /**
     * 页面不支持 anchor back 时的返回处理
     */
    private void backProcessForOldVersion() {
        // Used when the page has no galleon.anchor.back. A second page lets its own appBackClick()
        // decide; otherwise WebView history is used first, and the navigator closes the page once
        // history is empty.
        if (_isSecondPage) {
            mWebView.loadUrl("javascript:appBackClick()");
        }else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                navigator.backward();
            }
        }
    }

    @Override
    public void PDAscan(String result) {
        // Sends a scan result to the page as {action:"scan", result:{scanMessage}, code:0,
        // message:"success"}.
        super.PDAscan(result);
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("action", "scan");
        Map<String, String> resultScanMessage = new HashMap<>(1);
        resultScanMessage.put("scanMessage", result);
        resultMap.put("result", resultScanMessage);
        resultMap.put("code", 0);
        resultMap.put("message", "success");
        // The map is serialised once to JSON, and that JSON text is then serialised again as a
        // quoted, escaped JS string literal. For a scan of ABC, onOSMessage therefore receives a
        // string holding the JSON, which the page must parse itself.
        String resultJson = new Gson().toJson(resultMap);
        Log.d(TAG, "PDAscan:   " + new Gson().toJson(resultJson));
        mWebView.evaluateJavascript("onOSMessage(" + new Gson().toJson(resultJson) + ")", value -> {});
    }

    private void checkAcceptTypes(String[] acceptTypes, boolean captureEnabled, WebChromeClient.FileChooserParams fileChooserParams) {
        if (acceptTypes!=null && acceptTypes.length > 0) {
            for (String acceptType : acceptTypes) {
                Log.d(TAG, "check acceptType->" + acceptType);
                if (isChooseVideo(acceptType) || isChooseImage(acceptType)) {
                    //如果是捕获视频文件或者图片文件,则通过相应的Intent查询相关的app
                    take(acceptType, captureEnabled, fileChooserParams);
                    // Only the first media type is used, even if later entries differ.
                    break;
                } else {
                    //如果不是多媒体文件，则检查是否有可选的activity
                    Intent contentIntent = fileChooserParams.createIntent();
                    if (TextUtils.isEmpty(acceptType)) {
                        acceptType = "*/*";
                    }
                    contentIntent.setType(acceptType);
                    // The result comes back in onActivityResult under OTHER_MINI_TYPE_REQUEST,
                    // which falls into that method's final else branch.
                    try {
                        ((Activity) getContext()).startActivityForResult(contentIntent, OTHER_MINI_TYPE_REQUEST);
                    } catch (ActivityNotFoundException ex) {
                        // No activity can open this type, so the stored callbacks are dropped
                        // without being called.
                        CollectionTryCatchInfo.collectCatchException(ex);
                        uploadMessage = null;
                        mUploadCallbackAboveL = null;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void anchorBack() {
        super.anchorBack();
        // Posted to the UI thread because WebView navigation must run there. Goes back in WebView
        // history, or closes the page once no history is left.
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run anchorBack");
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    navigator.backward();
                }
            }
        });
    }

    /**
     * js 判断页面back返回值
     */
    public void back() {
        Log.d(TAG, "js check back");
        // Step one of the back flow: onEnableBackPressed and the title's left button call this.
        // The injected script reports through the GalleonAnchor interface whether the page defines
        // galleon.anchor.back, and checkGalleonAnchorBack receives the answer.
        mWebView.evaluateJavascript("javascript:(function(){ if (window.galleon && window.galleon.anchor && window.galleon.anchor.back){ console.log('anchor back true');GalleonAnchor.checkGalleonAnchorBack(true);} else { console.log('anchor back false'); GalleonAnchor.checkGalleonAnchorBack(false); }})();", value -> {});
    }

    /**
     * js判断页面回调后，调用原生返回。
     */
    @JavascriptInterface
    public void checkGalleonAnchorBack(final boolean value) {
        // Called from JavaScript on a WebView background thread, so the work is posted to the UI
        // thread before touching mWebView.
        Log.d(TAG, "js check back 返回：" + value);
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run checkGalleonAnchorBack：" + value);
                if (value) {
                    // 交给页面的 galleon.anchor.back 处理返回
                    mWebView.loadUrl("javascript:setTimeout(function(){ galleon.anchor.back && galleon.anchor.back()},0);");
                } else {
                    backProcessForOldVersion();
                }
            }
        });

    }

    /**
     * 确认页面可以web调用c端的reload时，调用。
     */
    @JavascriptInterface
    public void checkGalleonAnchorReload(final boolean value) {
        // Answer to the probe that pageReload injects. true means the page reloads itself; false
        // means the native side reloads the WebView, but only when needReload is set.
        Log.d(TAG, "js check reload 返回：" + value);
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run js check reload 返回：" + value);
                if (value) {
                    // Copies the page's navigation fields into locals before they are embedded in
                    // the script.
                    String currentUrl = pageUrl;
                    String prevUrl = prePageUrl;
                    int currentPos = pagePos;
                    int prevPos = prepos;
                    Gson gson = new Gson();
                    // Before calling the page's reload, the current and previous URL and position
                    // are written into galleon.Navigator. String.valueOf plus Gson makes each URL
                    // a quoted, escaped JS string literal; a null URL becomes the literal "null".
                    mWebView.evaluateJavascript("galleon.Navigator.currentUrl=" + gson.toJson(String.valueOf(currentUrl)) + ";galleon.Navigator.prevUrl=" + gson.toJson(String.valueOf(prevUrl)) + ";galleon.Navigator.currentPos=" + currentPos + ";galleon.Navigator.prevPos=" + prevPos + ";setTimeout(function(){ galleon.anchor.reload && galleon.anchor.reload()},0);", result -> {});

                } else {
                    // 确认 该 h5页面不支持  c 端调用 reload 方法， 执行 实时reload web页面的方法。
                    if (needReload) {
                        // The true argument makes reloadWebView call loadWebUrl twice. The flag is
                        // cleared so later reloads skip this until another login, logout or token
                        // event.
                        reloadWebView(true);
                        needReload = false;
                    }
                }
            }
        });
    }

    @Override
    public void containerMoreAction() {
        super.containerMoreAction();
        DMLog.d(TAG, "containerMoreAction");
        // Shows the title bar's bottom menu. The click is reported to analytics only when
        // BizInfoManager.isAgree() holds.
        osTitle.showBottomMenu();
        {
            BizInfoManager bizInfoManager = BizInfoManager.Companion.getInstance();
            if (bizInfoManager.isAgree()) {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("page_title", "通用导航栏");
                BuryPointApi.onElementClick("", "os_app_navbar_more", "更多", paramMap, null);
            }
        }
    }

    public OSPageConfig getConfig() {
     return pageConfig;
    }

    public void setConfig(OSPageConfig osPageConfig) {
        DMLog.d(TAG, "setConfig");
        // A null config is logged and ignored, so the previous pageConfig and title style stay in
        // place.
        if (osPageConfig == null) {
            DMLog.e(TAG, "Can NOT set page config to NULL !!!!");
            return;
        }
        DMLog.d(TAG, "setConfig: " + osPageConfig.toString());
        this.pageConfig = osPageConfig;
        // The style update is posted to the UI thread, so setConfig can be called from a non-UI
        // thread such as a JavaScript bridge.
        ThreadUtils.postOnUIThread(() -> osTitle.styleUpdate(osPageConfig));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.CommonWebViewPage", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
    // Handles code 100, which covers both file selection and photo capture. A pending multi-URI
    // callback is handed to onActivityResultAboveL. A legacy callback gets the returned data URI,
    // or null on cancel or missing data.
    if (requestCode == REQUEST_SELECT_FILE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                return;
            }
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (null != mUploadCallbackAboveL) {
                onActivityResultAboveL(requestCode, resultCode, intent);
                return;
            }

            if (null == mUploadMessage) {
                return;
            }
            mUploadMessage.onReceiveValue(result);
        }else if (requestCode == VIDEO_REQUEST) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                return;
            }
            // Video results fall back to imageUri when the camera returned OK without data,
            // because the recording was written to EXTRA_OUTPUT.
            Uri result = resultCode != Activity.RESULT_OK ? null : (intent == null || intent.getData() == null ? imageUri : intent.getData());
            if (null != mUploadCallbackAboveL) {
                if (resultCode == Activity.RESULT_OK) {
                    // The multi-URI callback gets a one-element array on success and an empty
                    // array on cancel.
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                }
                mUploadCallbackAboveL = null;
                return;
            }
            if (null == mUploadMessage) {
                return;
            }
            // resultCode等于-1，说明返回成功，有视频返回
            if (resultCode != Activity.RESULT_OK) {
                // The legacy callback gets Uri.EMPTY instead of null on cancel.
                result = Uri.EMPTY;
            }
            mUploadMessage.onReceiveValue(result);
        }else {
            // Covers OTHER_MINI_TYPE_REQUEST and any other request code while an upload callback
            // is pending. Unlike the video branch, it has no imageUri fallback.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                return;
            }
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (null != mUploadCallbackAboveL) {
                if (resultCode == Activity.RESULT_OK) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                }
                mUploadCallbackAboveL = null;
                return;
            }
            if (null == mUploadMessage) {
                return;
            }
            // 将选择结果返回给H5，resultCode等于-1说明返回成功
            if (resultCode != Activity.RESULT_OK) {
                result = Uri.EMPTY;
            }
            mUploadMessage.onReceiveValue(result);
        }
        // Reached only by the legacy path or when no callback applied; the early returns for the
        // multi-URI callback skip it.
        mUploadMessage = null;
    }

    /**
     * Builds the multi-URI answer for code 100. If the result is OK but carries neither data nor
     * clip data, it answers [imageUri], which is the capture case. Otherwise it uses the URIs from
     * the clip items, and a non-null data string replaces them with that single URI. A cancel
     * yields an empty array.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SELECT_FILE || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data == null || (data.getData() == null && data.getClipData() == null)) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback always gets an array, never null, so the page is answered even on cancel.
        if (results == null) {
            results = new Uri[]{};
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * 处理H5页面打开的文件管理，如拍照，视频录制，本地资源获取
     *
     * @param acceptType     "image/*"、"video/*"或者其他
     * @param useMediaCapture 是否使用摄像头捕获
     */
    private void take(String acceptType, boolean useMediaCapture) {
        // Entry for the older openFileChooser overloads, which have no FileChooserParams, so
        // multi-select is not offered.
        take(acceptType, useMediaCapture, null);
    }

    /**
     * 处理H5页面打开的文件管理，如拍照，视频录制，本地资源获取
     *
     * @param acceptType     "image/*"、"video/*"或者其他
     * @param useMediaCapture 是否使用摄像头捕获
     */
    private void take(String acceptType, boolean useMediaCapture, WebChromeClient.FileChooserParams fileChooserParams) {
        // Asks for camera and microphone permission first. If granted, the picker or capture flow
        // runs; if denied, the pending callbacks are answered with null so the page does not wait.
        // Both lambdas return Unit.INSTANCE because the interceptor takes Kotlin function types.
        PagePermissionInterceptor.requestPermission(PermissionGroup.INSTANCE.getCAMERA_AND_MICROPHONE(), false, () -> {
            takeWithPermission(acceptType, useMediaCapture, fileChooserParams);
            return Unit.INSTANCE;
        }, () -> {
            cancelFileChooser();
            return Unit.INSTANCE;
        });
    }

    /**
     * 未选择文件时也回调H5，否则页面的上传一直等待
     */
    private void cancelFileChooser() {
        // Each callback is answered once and then cleared, whichever of the two paths started the
        // upload.
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    private void takeWithPermission(String acceptType, boolean useMediaCapture, WebChromeClient.FileChooserParams fileChooserParams) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        //是否支持多选,多选时需要用到FileUtils或者自己处理Intent返回的数据
        if (fileChooserParams != null && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent mediaIntent = null;
        int requestCode = PHOTO_REQUEST;
        if (isChooseVideo(acceptType)) {
            //如果捕获视频文件
            mediaIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            //无论怎样，先设置其为所有video文件
            i.setType("video/*");
            //需要设置其保存地址
            mFile = new File(getContext().getExternalCacheDir().getPath() + SystemClock.currentThreadTimeMillis() + ".mp4");
            // Video captures return under VIDEO_REQUEST. Images keep PHOTO_REQUEST, which is the
            // value 100 and so is handled by the REQUEST_SELECT_FILE branch.
            imageUri = AndPermission.getFileUri(getContext(), mFile);
            requestCode = VIDEO_REQUEST;
        } else if (isChooseImage(acceptType)) {
            //捕获图片文件
            mediaIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //无论怎样，先设置其为所有image文件
            i.setType("image/*");
            //需要设置其保存地址
            mFile = new File(getContext().getExternalCacheDir().getPath() + SystemClock.currentThreadTimeMillis() + ".jpg");
            imageUri = AndPermission.getFileUri(getContext(), mFile);
        }

        // An accept type that is neither image nor video ends here without starting any activity.
        if (mediaIntent == null) {
            return;
        }
        // The chooser offers the generic picker and lists each camera app that resolves the
        // capture intent as an extra initial choice.
        if (needChooser(acceptType, useMediaCapture)) {
            //需要选择
            List<Intent> cameraIntents = new ArrayList<>();
            PackageManager packageManager = getContext().getPackageManager();
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(mediaIntent, 0);
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent cameraIntent = new Intent(mediaIntent);
                // Each camera entry is an explicit component with EXTRA_OUTPUT set, so whichever
                // app the user picks writes to imageUri.
                cameraIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                cameraIntent.setPackage(packageName);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                if (isChooseVideo(acceptType)) {
                    // EXTRA_VIDEO_QUALITY 1 asks the recorder for high quality.
                    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                }
                cameraIntents.add(cameraIntent);
            }

            Intent chooserIntent = Intent.createChooser(i, "选择操作");

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

            ((Activity) getContext()).startActivityForResult(chooserIntent, requestCode);
        } else {
            mediaIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (isChooseVideo(acceptType)) {
                mediaIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            }

            ((Activity) getContext()).startActivityForResult(mediaIntent, requestCode);
        }

    }

    /**
     * 检查acceptType是否匹配image/*
     *
     * @param acceptType
     * @return
     */
    private boolean isChooseImage(String acceptType) {
        return !TextUtils.isEmpty(acceptType) && acceptType.contains("image");
    }

    /**
     * 检查acceptType是否匹配video/*
     *
     * @param acceptType
     * @return
     */
    private boolean isChooseVideo(String acceptType) {
        return !TextUtils.isEmpty(acceptType) && acceptType.contains("video");
    }

    /**
     * 检查是否需要激活文件选择器，而不是直接跳转到捕获界面
     *
     * @param acceptType
     * @param useMediaCapture
     * @return
     */
    private boolean needChooser(String acceptType, boolean useMediaCapture) {
        return (!TextUtils.isEmpty(acceptType) && acceptType.contains("chooser")) || !useMediaCapture;
    }

    @Override
    public boolean onEnableBackPressed() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.CommonWebViewPage", "onEnableBackPressed");
        // Back is always routed through the JavaScript probe, and returning false leaves the base
        // page's own back handling out.
        back();
        return false;
    }

    @Override
    public void onEventMainThread(GAWatchTowerBaseEvent gaWatchTowerBaseEvent) {
        Log.i(TAG, "onEventMainThread, event=" + gaWatchTowerBaseEvent.toString());
        // Received through EventBus after the register call in onPageInit; only TokenOutEvent
        // matters here.
        if (gaWatchTowerBaseEvent instanceof TokenOutEvent) {
            // token 失效，需要重新加载 webview.
            needReload = true;
        }
    }

    @Override
    public void onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.CommonWebViewPage", "onPageDestroy");
        super.onPageDestroy();
        if (mWebView != null) {
            // clearCache(true) also removes disk cache files before the WebView is destroyed. The
            // EventBus unregister pairs with the register in onPageInit.
            mWebView.clearCache(true);
            mWebView.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void sendMessages(WritableArray urls, WritableMap content, String topPageUrl, String name) {
        super.sendMessages(urls, content, topPageUrl, name);
        DMLog.d(TAG, "sendMessages: name: " + name);
        // Only the "taskMsgRefresh" message updates the title bar's message indicator; other names
        // are left to the base class.
        if ("taskMsgRefresh".equals(name)) {
            if (osTitle != null) {
                osTitle.updateMsg();
            }
        }
    }

    @Override
    public void onPageDidForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.CommonWebViewPage", "onPageDidForwardToMe");
        super.onPageDidForwardToMe();
        DMLog.d("onPageDidForwardToMe");
    }

    @Override
    public void onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.CommonWebViewPage", "onPageDidLoad");
        super.onPageDidLoad();
        if (osTitle != null) {
            osTitle.showTitleAboutGuide();

        }
    }

    @Override
    public void onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.CommonWebViewPage", "onPageDidShown");
        super.onPageDidShown();
   }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.CommonWebViewPage", "onPageInit");
        super.onPageInit();
        Log.d(TAG, "dmTitle:" + dmOSPageConfig + "   osTitle: " + osTitle);

        OSPageConfig config = new OSPageConfig();
        DMLog.w("configValue: " + GsonUtil.gson()
                .toJson(config));
        // Configures the title bar from the page parameters. The left button runs the JavaScript
        // back probe and the right button reloads the WebView directly; pageConfig is then read
        // back from the configured title.
        osTitle.osTitleConfig(this,
                dmShowTitleBar,
                dmOSPageConfig,
                () -> {
                    //左上角点击事件
                    back();
                    return Unit.INSTANCE;
                },
                () -> {
                    //右上角点击事件
                    mWebView.reload();
                    return Unit.INSTANCE;
                });
        pageConfig = osTitle.getOSPageConfig();

        // Registered here so TokenOutEvent reaches onEventMainThread; unregistered in
        // onPageDestroy.
        EventBus.getDefault().register(this);
        loadingView = new LoadingView(getContext());
        addView(loadingView);
        // Shown until the first page finishes loading or fails, unless isWebControlLoading is set.
        loadingView.showLoading(true);
        KeyboardRelativeLayout rootLayout = (KeyboardRelativeLayout) findViewById(R.id.rootLayout);
        // The keyboard counts as shown when it covers more than a third of the screen. With a 2400
        // px screen the threshold is 800; a covered height of 900 reports true. The height is sent
        // to appKeyboardShow in dp, together with the density.
        rootLayout.setSoftKeyboardListener(() -> {
            Context context = getContext();
            final int threshold = AndroidUtil.getScreenHeight(context) / 3;
            final int keybordHeight = getKeyboardHeight(rootLayout);
            boolean isShow = false;
            if (keybordHeight > threshold) {
                isShow = true;
            }
            float density = AndroidUtil.getDisplayMetrics(getContext()).density;
            Log.d(TAG,"keybordHeight="+keybordHeight +",threshold="+threshold);
            if (isShow != isKeyboardShown) {
                mWebView.loadUrl("javascript:appKeyboardShow(" + isShow + "," + AndroidUtil.px2dip(getContext(), keybordHeight) + "," + density + ")");
                Log.d(TAG, "keyboard show -->" + isShow+ ", height="+AndroidUtil.px2dip(getContext(), keybordHeight)+",density="+density);
            }
            // Updated after the comparison, so repeated layout callbacks with the same state send
            // nothing to the page.
            isKeyboardShown=isShow;
        });
        // 接口无法进行水印控制
        isShowWatermark = true;
        // The watermark is forced on before it is built.
        setWaterMark();

        // Runs last because it ends by loading the URL, after the title, loading view and keyboard
        // listener are ready.
        webViewSetting();
    }

    /**
     * 获取键盘高度
     *
     * @param contentLayout
     * @return
     */
    private int getKeyboardHeight(View contentLayout) {
        // The keyboard height is the content layout's bottom edge in window coordinates minus the
        // visible frame's bottom. For example, a layout at y 0 with height 2400 and a visible
        // bottom of 1500 gives 900. With no keyboard the result is zero or less.
        int params[] = new int[2];
        contentLayout.getLocationInWindow(params);
        int y = params[1];
        int contentLayoutHeight = contentLayout.getHeight();

        // 内容布局的底部在屏幕的坐标
        int y2 = y + contentLayoutHeight;

        Rect rect = new Rect();
        contentLayout.getWindowVisibleDisplayFrame(rect);

        int keyboardHeight = y2 - rect.bottom;
        return keyboardHeight;
    }

    /**
     * 初始化url并设置缓存模式
     */
    private void initWebData() {
        String url = getPageUrl();
        // Only http(s) or file URLs replace mUrl; any other page URL leaves the mUrl value
        // inherited from the base class.
        if (url != null && (url.startsWith("http") || url.startsWith("file"))) {
            mUrl = url;
        }
        Log.i(TAG, "url:" + mUrl);
        WebViewUtils.setWebViewCacheMode(mWebView, mUrl);
    }

    /**
     * 设置水印
     */
    private void setWaterMark() {
        // Acts only when waterMarkView is a WatermarkView and the watermark is enabled. Text set
        // earlier is kept. Otherwise the text comes from the cached user: name, three spaces, then
        // the last four phone digits, so 13812345678 becomes "name   5678".
        if (waterMarkView instanceof WatermarkView && isShowWatermark) {
            if (TextUtils.isEmpty(watermarkText)) {
                UserInfo cache = GAStorage.getInstance().get("user", UserInfo.class);
                if (cache != null && cache.userInfo != null) {
                    watermarkText = cache.userInfo.userName;
                    String pNumber = cache.userInfo.phoneNo;
                    if (StringUtil.isEmpty(pNumber)) {
                        // A cached user with no phone number ends here, so no watermark is applied
                        // at all.
                        return;
                    }
                    // Numbers of four characters or fewer are used whole.
                    watermarkText += "   " + (pNumber.length() > 4 ? pNumber.substring(pNumber.length() - 4) : pNumber);
                } else {
                    watermarkText = "Priberix";
                }
            }
            // Missing alpha and font size fall back to 0.07 and 40, which are then parsed as
            // floats; any other non-numeric value throws NumberFormatException.
            if (TextUtils.isEmpty(watermarkAlpha)) {
                watermarkAlpha = "0.07";
            }
            if (TextUtils.isEmpty(watermarkFontOfSize)) {
                watermarkFontOfSize = "40";
            }
            ((WatermarkView) waterMarkView).setWatermark(watermarkText, Float.parseFloat(watermarkAlpha), Float.parseFloat(watermarkFontOfSize), watermarkFontOfColor);
        }
    }

    @Override
    public void onPageWillBeHidden() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.CommonWebViewPage", "onPageWillBeHidden");
        int len = loadUrls.size();
        BizInfoManager bizInfoManager = BizInfoManager.Companion.getInstance();
        // When at least two URLs were loaded in this page and consent holds, the page view is
        // reported as leaving the last loaded URL, in place of the base class's hide handling.
        if (len >= 2 && bizInfoManager.isAgree()) {
            backToMe = true; // 是否是返回到我页面
            pageUrl = loadUrls.get(len - 1); //返回到那个页面
            onReportPagePV(false);
        } else {
            super.onPageWillBeHidden();
        }
        // Pausing the WebView here pairs with onResume in onPageWillBeShown.
        mWebView.onPause();
    }

    @Override
    public void onPageWillBeShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.CommonWebViewPage", "onPageWillBeShown");
        super.onPageWillBeShown();
        mWebView.onResume();
    }

    @Override
    public void onPageWillForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.CommonWebViewPage", "onPageWillForwardToMe");
        super.onPageWillForwardToMe();
        Log.e(TAG, "onPageWillForwardToMe>>>>>");
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onUserLogin(final Object user) {
        // 登录状态变化，需要重新加载 webview.
        needReload = true;
    }

    @Override
    public void onUserLoginFailed(int errCode, final String msg) {
    }

    @Override
    public void onUserLoginInProgress() {

    }

    @Override
    public void onUserLogout() {
        // 登录状态变化，需要重新加载 webview.
        needReload = true;
    }

    @Override
    public void pageReload() {
        super.pageReload();
        // When login state changed, the cookie for mUrl is re-added before the page is probed. The
        // probe answer arrives in checkGalleonAnchorReload.
        if (needReload) {
            if (!TextUtils.isEmpty(mUrl)) {
                WebCookieUtil.addCookie(mUrl);
            }
        }
            mWebView.loadUrl("javascript:(function(){ if (window.galleon && window.galleon.anchor && window.galleon.anchor.reload) { console.log('anchor reload true');GalleonAnchor.checkGalleonAnchorReload(true);} else {console.log('anchor reload false'); GalleonAnchor.checkGalleonAnchorReload(false); }})();");
        reloadUpdateMsgInfo();
    }

    @Override
    public void setActionBarTitle(String title) {
        DMLog.d("CommonWebViewPage", "setActionBarTitle: " + title);
        // A fixed dmTitle wins over titles reported by the web page through onReceivedTitle.
        if (TextUtils.isEmpty(dmTitle)) {
            osTitle.setTitleText(title);
        } else {
            osTitle.setTitleText(dmTitle);
        }
    }

    @Override
    public void setPageUrl(String bundleParams) {
        // Stores the raw parameter; initWebData accepts it as mUrl only if it starts with http or
        // file.
        this.pageUrl = bundleParams;
    }

    @Override
    public void showBackView(boolean show) {
        DMLog.d("CommonWebViewPage", "showBackView: " + show);
    }

    @Override
    public void showShareView(boolean show) {
        DMLog.d("CommonWebViewPage", "showShareView: " + show);
    }

    @Override
    public void updateShareContent(ShareData shareData) {
        super.updateShareContent(shareData);
        if (osTitle != null) {
            osTitle.updateShareContent(shareData);
        }
    }

    private void webViewSetting() {
        //初始化webview
        initWebSettings(mWebView);
        // Three JavaScript interfaces are exposed: "webBridge", "HTMLOUT" for share metadata, and
        // "GalleonAnchor", which is this page and receives the back and reload probe answers.
        mWebView.addJavascriptInterface(new DMWebBridge(getContext(), this), "webBridge");

        //处理webview中的文件下载事件
        mWebView.setDownloadListener(new BaseCommonWebViewDownloadListener(getContext()));
        mWebView.addJavascriptInterface(new ShareJavaScriptInterface(), "HTMLOUT");
        // Remote debugging of web content is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("js console-->", " [" + consoleMessage.lineNumber() + "] " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and made visible again at the next lower progress
                // value, which happens when a new load starts.
                if (newProgress == 100) {
                    mProgressBar.setProgress(newProgress);
                    mProgressBar.setVisibility(GONE);
                } else {
                    if (mProgressBar.getVisibility() != View.VISIBLE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setActionBarTitle(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (fileChooserParams != null) {
                    Log.d(TAG, "openFileChooser>=5.0: " + filePathCallback + "  fileChooserParams: " + fileChooserParams.getMode());
                    // Stores the callback before anything is launched, so onActivityResult or
                    // cancelFileChooser can answer it; returning true tells the WebView the app
                    // handles the chooser.
                    mUploadCallbackAboveL = filePathCallback;
                    checkAcceptTypes(fileChooserParams.getAcceptTypes(), fileChooserParams.isCaptureEnabled(), fileChooserParams);
                }
                return true;
            }

            // For Android 3.0+
            protected void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                Log.d(TAG, "openFileChooser3.0: " + valueCallback + "  accessType: " + acceptType);
                // This path never requests direct capture, so needChooser always shows the chooser
                // here.
                take(acceptType, false);
            }

            // For Android 4.1+
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Log.d(TAG, "openFileChooser4.1: " + uploadMsg + "  accessType: " + acceptType + " capture: " + capture);
                // Only a capture value of "camera" or "camcorder" requests direct capture;
                // anything else, including null, gets the chooser.
                take(acceptType, !TextUtils.isEmpty(capture) && (capture.equals("camera") || capture.equals("camcorder")));
            }
        };
        mWebView.setWebChromeClient(webChromeClient);
        //处理webview的一些错误和跳转提示
        mWebView.setWebViewClient(new CommonWebClient(this, getContext(), navigator, mWebView));
        mWebView.addJavascriptInterface(this, "GalleonAnchor");
        // Retry clears the error flag before reloading, so a successful finish shows the page
        // again.
        mEmptyView.setRefreshButtonClickLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadPagerError = false;
                reloadWebView(false);
            }
        });
        initWebData();
        showBackView(true);
        //加载url
        loadWebUrl();
    }

    /**
     * With isSecond true the URL is loaded twice in a row; the reload fallback in
     * checkGalleonAnchorReload uses this.
     */
    private void reloadWebView(boolean isSecond) {
        loadWebUrl();
        if (isSecond) {
            loadWebUrl();
        }
    }

    /**
     * 加载url
     */
    private void loadWebUrl() {
        // When offline, loading goes on only if WebViewClientImp can serve mUrl from a local copy;
        // otherwise the title is blanked and the network error state is shown.
        if (!AndroidUtil.isNetworkAvailable(getContext())) {
            // 网络不可用，检查是否有本地页面可以打开
            if (!WebViewClientImp.needInterceptToLocal(mUrl)) {
                setActionBarTitle("");
                setEmptyViewState(EmptyStatus.LOAD_FAILED);
                return;
            }
        }
        if (!TextUtils.isEmpty(mUrl)) {
            // Cookies for mUrl are set before each load, so the request carries the current login
            // state.
            WebCookieUtil.addCookie(mUrl);
        }
        Log.d(TAG, "load url=" + mUrl);
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void webViewOnPageStarted(WebView view, String url) {
    }

    @Override
    public void webViewOnPageFinished(WebView view, String url) {
        // Called for every finished load, including in-page navigations.
        setEmptyViewState(mLoadPagerError ? EmptyStatus.LOAD_FAILED : EmptyStatus.LOAD_SUCCESS);
        mSharePageUrl = url;
        Log.i(TAG, "mpageUrl:" + mSharePageUrl);
        // Each share field is read from a named meta tag and passed to the HTMLOUT interface. They
        // are separate scripts because a missing tag makes that one script throw while the others
        // still run.
        mWebView.loadUrl("javascript:window.HTMLOUT.processTitle(document.getElementsByName('share_title')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processDesc(document.getElementsByName('share_description')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processImageUri(document.getElementsByName('share_image')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processUrL(document.getElementsByName('share_url')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processId(document.getElementsByName('share_id')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processType(document.getElementsByName('share_type')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processMpId(document.getElementsByName('mp_id')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processMpPath(document.getElementsByName('mp_path')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processOnlyMp(document.getElementsByName('only_mp')[0].content);");
        mWebView.loadUrl("javascript:window.HTMLOUT.processMpImgUrl(document.getElementsByName('mp_hd_image')[0].content);");
        String newUrl = url.split("#")[0];
        if (!loadUrls.contains(newUrl)) {
            loadUrls.add(newUrl);
            int len = loadUrls.size();
            BizInfoManager bizInfoManager = BizInfoManager.Companion.getInstance();
            // For a new URL, with consent, the previous URL is reported as the page being left and
            // becomes the referer. For example, loadUrls [A] plus B gives [A, B], and both pageUrl
            // and pageReferer become A.
            if (len >= 2 && bizInfoManager.isAgree()) {
                backToMe = false; // 是否是返回到我页面
                //返回到那个页面
                pageUrl = loadUrls.get(len - 2);
                onReportPagePV(false);
                pageReferer = loadUrls.get(len - 2);
            }
        }
        if (loadingView != null && !isWebControlLoading) {
            loadingView.dismissLoading();
        }
    }

    @Override
    public void webViewOnReceivedError() {
        // On a load error the error flag is reset and the WebView stays visible, and the loading
        // view is dismissed.
        mLoadPagerError = false;
        setEmptyViewState(EmptyStatus.LOAD_SUCCESS);
        if (loadingView != null ) {
            loadingView.dismissLoading();
        }
    }

    @Override
    public void webViewShouldOverrideUrlLoading() {
    }

    public WebView getmWebView() {
        return mWebView;
    }

    public LoadingView getLoadingView() {
        return loadingView;
}

    private void setEmptyViewState(EmptyStatus state) {
        // The empty view is shown first, then each state sets the final visibility of both views.
        mEmptyView.setVisibility(VISIBLE);
        switch (state) {
            // LOADING hides the WebView behind the empty view's progress indicator.
            case LOADING:
                mWebView.setVisibility(GONE);
                mEmptyView.showProgress();
                break;
            case LOAD_SUCCESS:
                mWebView.setVisibility(VISIBLE);
                mEmptyView.setVisibility(GONE);
                break;
            // LOAD_FAILED swaps the WebView for a network error message with a retry button, and
            // dismisses the full-page loading view so the retry button can be reached.
            case LOAD_FAILED:
                mWebView.setVisibility(GONE);
                mEmptyView.setVisibility(VISIBLE);
                Log.e(TAG,"webview visible is "+(mWebView.getVisibility() == View.VISIBLE ? 1 : 0));
                mEmptyView.hideProgress();
                mEmptyView.setImage(R.drawable.icon_empty_network_error);
                mEmptyView.getSubContentView().setVisibility(GONE);
                mEmptyView.setContent(getResources().getString(R.string.network_error_retry));
                mEmptyView.setButtonVisible(VISIBLE);
                mEmptyView.setPbText(getResources().getString(R.string.net_work_try));
                /**
                 * 销毁 加载视图
                 */
                if (loadingView != null) {
                    loadingView.dismissLoading();
                }
                break;

        }
    }

}
