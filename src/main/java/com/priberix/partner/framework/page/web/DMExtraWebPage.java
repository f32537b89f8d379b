/*
 * Hosts a web page in a navigator-managed page, using an X5 WebView that is given JavaScript
 * bridge modules, an authorization check on bridge calls, a loading and error overlay, camera and
 * file upload, keyboard reporting and a watermark. onPageInit sets up the title bar, EventBus, the
 * keyboard listener and the watermark, then resolves the URL and cache mode. onPageWillForwardToMe
 * configures the WebView, injects the modules and clients, and loads mUrl. Back and reload are
 * round trips: injected script reports through the GalleonAnchor interface, and the page's own
 * handler runs or native history or the navigator takes over. File-chooser callbacks wait in
 * fields until onActivityResult or a cancel answers and clears them.
 */
package com.priberix.partner.framework.page.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.priberix.bridge.IBridgeCallback;
import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.gaauthentication.GAAuth;
import com.priberix.gaauthentication.callback.AuthCallback;
import com.priberix.gaauthentication.callback.UserOperateCallback;
import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.util.GsonUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.business.databury.BuryPointApi;
import com.priberix.partner.framework.business.event.TokenOutEvent;
import com.priberix.partner.framework.model.OSPageConfig;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.page.web.dmweb.model.AuthInjectModelHelper;
import com.priberix.partner.framework.page.web.dmweb.model.AuthModel;
import com.priberix.partner.framework.page.web.dmweb.model.DefaultModel;
import com.priberix.partner.framework.page.web.dmweb.model.ImagePickerModel;
import com.priberix.web.blanquilla.module.MethodListModule;
import com.priberix.partner.framework.page.web.dmweb.model.WebViewModel;
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage;
import com.priberix.partner.framework.permission.PagePermissionInterceptor;
import com.priberix.partner.framework.permission.PermissionGroup;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.DMLog;
import com.priberix.partner.framework.util.EmptyStatus;
import com.priberix.partner.framework.util.StatusBarHelper;
import com.priberix.partner.framework.util.StringUtil;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.util.share.ShareData;
import com.priberix.partner.framework.view.WatermarkView;
import com.priberix.partner.framework.view.common.EmptyView;
import com.priberix.partner.framework.view.navigation.OSTitle;
import com.priberix.proxy.HardWareModule;
import com.priberix.proxy.NetworkModule;
import com.priberix.proxy.RouterModule;
import com.priberix.proxy.StorageModule;
import com.priberix.proxy.SystemModule;
import com.priberix.webview.injector.IInjector;
import com.priberix.webview.webview.IWebChromeClientListener;
import com.priberix.webview.webview.WebViewPage;
import com.priberix.webview.webview.compat.IWebView;
import com.priberix.webview.webview.compat.JsPromptResult;
import com.priberix.webview.webview.compat.JsResult;
import com.priberix.webview.webviewX5.DmWebViewX5;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.permission.AndPermission;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;

/**
 * Full-screen web container page whose WebView, title bar and empty view are driven by the page
 * lifecycle callbacks below.
 */
public class DMExtraWebPage extends BaseStatusBarPage {

    private static final String TAG = "DMExtraWebPage";

    /**
     * Script passed to loadUrl that tests whether the page defined _dm.anchor.back and reports the
     * result to checkGalleonAnchorBack through the interface registered as "GalleonAnchor"; the
     * console.log calls only trace which branch ran.
     */
    public static final String CHECK_GALLEON_ANCHOR_BACK_JSCODE = "javascript:(function(){ if (window._dm && window._dm.anchor && window._dm.anchor.back){ console.log('anchor back true');GalleonAnchor.checkGalleonAnchorBack(true);} else { console.log('anchor back false'); GalleonAnchor.checkGalleonAnchorBack(false); }})();";
    /**
     * Same handshake for reload: reports whether _dm.anchor.reload exists to
     * checkGalleonAnchorReload, which calls it only when the answer is true.
     */
    public static final String CHECK_GALLEON_ANCHOR_RELOAD_JSCODE = "javascript:(function(){ if (window._dm && window._dm.anchor && window._dm.anchor.reload) { console.log('anchor reload true');GalleonAnchor.checkGalleonAnchorReload(true);} else {console.log('anchor reload false'); GalleonAnchor.checkGalleonAnchorReload(false); }})();";

    private static final int FILECHOOSER_RESULTCODE = 2;

    public static final int REQUEST_SELECT_FILE = 100;

    // 照片选择请求码
    public static final int PHOTO_REQUEST = 100;

    // 视频选择请求码
    public static final int VIDEO_REQUEST = 120;

    /**
     * Page-parameter key for the status bar; the two constants after it are its accepted values.
     */
    public static final String PAGE_PARAMS_SET_STATUS = "setStatusBar";

    public static final String PAGE_PARAMS_HIDE_STATUS_HIDE = "hide";

    public static final String PAGE_PARAMS_HIDE_STATUS_SHOW = "show";

    /**
     * Read in onPageWillBeHidden: with two or more entries, the last one becomes the pageUrl
     * reported as a page view.
     */
    private List<String> loadUrls = new ArrayList<>();

    private OSTitle osTitle;
    /**
     * Set either by setConfig or from osTitle at the end of onPageInit's title setup.
     */
    private OSPageConfig config;
    /**
     * URL that loadWebUrl loads and that gets cookies attached; set from the page URL in
     * initWebData and, for http(s) URLs only, in onPageWillForwardToMe.
     */
    public String mUrl;
    private FrameLayout webviewContainer;
    private DmWebViewX5 mWebView;
    private ProgressBar mProgressBar;
    private boolean isWebControlLoading = false;
    /**
     * 网页加载失败？
     */
    private boolean mLoadPagerError = false;

    /**
     * When true, a back press the page does not handle through _dm.anchor is passed to the page's
     * appBackClick function instead of to WebView history.
     */
    public boolean _isSecondPage = false;

    // ========================================================================================
    // 5.0以上文件上传使用的字段
    // ========================================================================================

    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    public ValueCallback<Uri[]> uploadMessage;
    // ========================================================================================
    // 5.0以下文件上传使用的字段
    // ========================================================================================
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Target file for camera capture, created in the external cache directory by
     * takeWithPermission.
     */
    private File mFile;
    /**
     * Shareable URI of mFile, passed to camera apps as EXTRA_OUTPUT; it is returned to the page
     * when the capture result carries no data of its own.
     */
    private Uri imageUri;


    /**
     * Obtained only when the page is hosted by MainActivity; it stays null in any other context.
     */
    private StatusBarHelper mStatusBarHelper;
    /**
     * Overlay that covers the WebView while loading or after a failure; its state is changed only
     * through setEmptyViewState.
     */
    private EmptyView mEmptyView;

    // 水印视图
    private View waterMarkView;
    /**
     * Set to true in onPageInit just before setWaterMark runs, which does nothing while it is
     * false.
     */
    private boolean isShowWatermark;

    /**
     * Sets a white background and, only inside MainActivity, switches the status bar to its dark
     * style.
     */
    public DMExtraWebPage(final Context context) {
        super(context);

        setBackgroundColor(getResources().getColor(R.color.white));

        /**
         * 改变状态栏字体颜色
         */
        if(context instanceof MainActivity){
            mStatusBarHelper = ((MainActivity) context).getStatusBarHelper();
            mStatusBarHelper.setBarDarkStyle();
        }

    }

    public static boolean accept(String url) {
        if (url.startsWith("hn")) {
            return true;
        }
        return false;
    }

    /**
     * Scans the accept types in order and starts capture for the first one containing "video" or
     * "image". For example, {".pdf", "image/png"} leads to take("image/png").
     */
    private void checkAcceptTypes(String[] acceptTypes, boolean isCaptureEnabled,
            WebChromeClient.FileChooserParams fileChooserParams) {
        if (acceptTypes != null && acceptTypes.length > 0) {
            for (String acceptType : acceptTypes) {
                Log.d(TAG, "check acceptType->" + acceptType);
                if (isChooseVideo(acceptType) || isChooseImage(acceptType)) {
                    take(acceptType, isCaptureEnabled, fileChooserParams);
                    return;
                }
            }
        }
        // A null or empty list, or no media type in it, answers the pending callback with null
        // right away so the page's upload does not hang.
        cancelFileChooser();
    }

    // 不选择文件时也要回调，否则网页的上传一直等待
    private void cancelFileChooser() {
        // Only the callback stored by onShowFileChooser is answered and cleared here;
        // mUploadMessage is left untouched.
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }

    /**
     * 页面加载
     */
    @Override
    public void onPageDidLoad() {
        // Reports the lifecycle step for collection before delegating; the other lifecycle
        // overrides below follow the same pattern.
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web" +
                ".DMExtraWebPage", "onPageDidLoad");
        super.onPageDidLoad();
        // 清除容器缓存
        GANavigator.clearContainerCache(navigator.getIdentifier());
    }

    @Override
    public void onPageWillForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework" +
                ".page.web.DMExtraWebPage", "onPageWillForwardToMe");
        super.onPageWillForwardToMe();

        // A non-http page URL leaves mUrl as initWebData set it.
        String pageUrl = getPageUrl();
        if(pageUrl != null && pageUrl.startsWith("http")){
            mUrl = pageUrl;
        }

        // Base settings must be applied before the modules and clients below are attached;
        // JavaScript debugging follows the dev flag from Config.
        WebViewUtils.initBaseWebSettings(mWebView, this);
        final WebViewPage webViewPage = mWebView.getWebViewPage();
        webViewPage.debuger.debugJs(Config.isDev());

        // 授权
        webViewPage.injector.injectObject(new MethodListModule(webViewPage));
        // Gate for every JavaScript-to-native bridge call. It answers the callback itself and
        // returns true, except for authorized calls that are not Aladdin APIs, where it returns
        // false without answering.
        webViewPage.jsBridge.js2JBridge.addCallbackListener(new IBridgeCallback() {
            @Override
            public boolean onCallback(String url, IResult callback) {

                DMLog.d("onCallback value = " + url);

                // Validation order: an empty payload fails with 6001, while malformed JSON or a
                // null parse result fails with 6002.
                if (StringUtil.isEmpty(url)) {
                    AuthInjectModelHelper.failed(callback, "6001", "参数不能为空");
                    return true;
                }
                if (!GsonUtils.isValidateJson(url)) {
                    AuthInjectModelHelper.failed(callback, "6002", "参数是无效json");
                    return true;
                }
                AuthModel model = GsonUtils.fromJson(url, AuthModel.class);
                if (model == null) {
                    AuthInjectModelHelper.failed(callback, "6002", "参数是无效json");
                    return true;
                }

                // _getUserIdSync with no className is answered before the data check, so it works
                // without a data map. A logged-in user with id 123 gets "123"; a logged-out user
                // gets null.
                if (TextUtils.isEmpty(model.className) && model.method.equals("_getUserIdSync")) {
                    String userId = null;
                    // 如果用户已登录，则返回用户id
                    if (BizInfoManager.Companion.getInstance().isLogin()) {
                        final UserInfo userInfo = BizInfoManager.Companion.getInstance().getUserInfo();
                        userId = Objects.requireNonNull(userInfo).userInfo.userId + "";
                    }
                    // 如果用户未登录，则返回 null
                    AuthInjectModelHelper.success(callback, userId);
                    return true;
                }

                // Every other call must carry a non-empty data map, otherwise it fails with 6002.
                if (model.getData() == null || model.getData().isEmpty()) {
                    AuthInjectModelHelper.failed(callback, "6002", "参数是无效json");
                    return true;
                } else {
                    HashMap<String, Object> data = model.getData();
                    // "config" with no className runs GAAuth.config using accessToken and appID
                    // from data. String.valueOf turns a missing key into the text "null" rather
                    // than throwing.
                    if (TextUtils.isEmpty(model.className) && model.method.equals("config")) {
                        // 授权
                        GAAuth.INSTANCE.config(String.valueOf(data.get("accessToken")),
                                String.valueOf(data.get("appID")), getContext(),
                                new UserOperateCallback() {
                                    @Override
                                    public void failed(HashMap<String, String> hashMap) {
                                        DMLog.d(
                                                "GAAuth.INSTANCE.config failed hashMap = " + hashMap.toString());
                                        AuthInjectModelHelper.failed(callback, hashMap.get("code"), hashMap.get("message"));
                                    }

                                    @Override
                                    public void granted(String s) {
                                        DMLog.d("GAAuth.INSTANCE.config failed granted = " + s);
                                        AuthInjectModelHelper.success(callback, s);
                                    }

                                    @Override
                                    public void refused(String s) {
                                        // A refusal is still reported to the page as success with
                                        // the refusal text, and then the navigator leaves this
                                        // page.
                                        DMLog.d("GAAuth.INSTANCE.config failed refused = " + s);
                                        AuthInjectModelHelper.success(callback, s);
                                        getNavigator().backward();
                                    }

                                    @Override
                                    public void success(Object o) {
                                        DMLog.d("GAAuth.INSTANCE.config success o = " + o);
                                        AuthInjectModelHelper.success(callback, "success");
                                    }
                                });
                    } else {
                        // Builds the permission key from class and method, so className "device"
                        // and method "scan" give "device.scan", checked against the appID from
                        // data.
                        String scopAndMethod = model.className + "." + model.method;
                        GALog.d("model:" + GsonUtils.toJson(model));
                        GALog.d("scopAndMethod:" + scopAndMethod);
                        // 1、判断当前网页是否被授权
                        HashMap<String, String> isCanUse = GAAuth.INSTANCE.canNotUse(scopAndMethod, String.valueOf(data.get("appID")));
                        GALog.d("isCanuse:" + GsonUtils.toJson(isCanUse));
                        if (isCanUse != null && isCanUse.size() > 0) {
                            AuthInjectModelHelper.failed(callback, isCanUse.get("code"), isCanUse.get("result"));
                            return true;
                        } else {
                            // Aladdin APIs run with the full data map, and their success value or
                            // failure map is forwarded unchanged to the page.
                            if (GAAuth.INSTANCE.isAladdinApi(scopAndMethod, String.valueOf(data.get("appID")))) {
                                GAAuth.INSTANCE.invokeAladdinApi(scopAndMethod, model.getData(), new AuthCallback<Object>() {
                                    @Override
                                    public void failed(HashMap<String, String> hashMap) {
                                        AuthInjectModelHelper.failed(callback, hashMap.get(
                                                "code"),
                                                hashMap.get("message"));
                                    }

                                    @Override
                                    public void success(Object o) {
                                        AuthInjectModelHelper.success(callback, o);
                                    }
                                });
                            } else {
                                // Authorized but not an Aladdin API: the callback is left
                                // unanswered here and false is returned.
                                return false;
                            }

                        }
                    }
                    // Reached after an asynchronous dispatch, so the real answer reaches the page
                    // later through the callback.
                    return true;
                }
            }
        });

        // Each module is exposed to page JavaScript through the injector; the two without a TYPE
        // argument use the injector's default timing.
        webViewPage.injector.injectObject(new SystemModule(getContext()));           // 系统模块
        webViewPage.injector.injectObject(new HardWareModule(getContext()));         // 硬件模块
        webViewPage.injector.injectObject(new DefaultModel(this));
        webViewPage.injector.injectObject(new WebViewModel(getContext(), this));

        // The router module is bound to this WebView first and then injected IMMEDIATELY rather
        // than at the default timing.
        RouterModule routerModule = new RouterModule();
        routerModule.inject(mWebView);
        webViewPage.injector.injectObject(IInjector.TYPE.IMMEDIATELY, routerModule); // 路由模块

        // Storage is registered with explicit names, unlike the other modules.
        webViewPage.injector.injectObject(new StorageModule(), "storage", "storage");
        webViewPage.injector.injectObject(IInjector.TYPE.IMMEDIATELY, new NetworkModule()); // 网络

        webViewPage.injector.injectObject(new ImagePickerModel(this.getContext())); // 文件

        // Turns off WebView contents debugging, whatever debugJs set above.
        DmWebViewX5.setWebContentsDebuggingEnabled(false);
        // 加载URL
        mWebView.setWebViewClient(new WebViewClient() {
            // Updates the overlay from the error flag, takes the document title as the bar title,
            // and then turns automatic image loading back on if it was off.
            @Override
            public void onPageFinished(final WebView view, final String url) {
                DmWebViewX5 dmWebView = (DmWebViewX5) view;
                DMLog.d("onPageFinished " + dmWebView.getWebViewPage().webView.getTitle());
                setEmptyViewState(
                        mLoadPagerError ? EmptyStatus.LOAD_FAILED : EmptyStatus.LOAD_SUCCESS);
                setActionBarTitle(dmWebView.getWebViewPage().webView.getTitle());
                DMExtraWebPage.this.webViewOnPageFinished(dmWebView.getWebViewPage().webView, url);
                // Only a DmWebViewX5 exposes the settings touched here, so other IWebView types
                // skip this step.
                if (dmWebView.getWebViewPage().webView instanceof DmWebViewX5) {
                    DmWebViewX5 bridgeWebView = (DmWebViewX5) dmWebView.getWebViewPage().webView;
                    // 页面加载结束后确保图片自动加载
                    if (!bridgeWebView.getSettings().getLoadsImagesAutomatically()) {
                        bridgeWebView.getSettings().setLoadsImagesAutomatically(true);
                    }
                }
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                Log.d(TAG, "start load url: " + url);
                DMExtraWebPage.this
                        .webViewOnPageStarted(((DmWebViewX5) view).getWebViewPage().webView, url);
            }

            // The legacy error callback only logs; load state changes only through the
            // request-based overload below.
            @Override
            public void onReceivedError(final WebView view, final int errorCode,
                    final String description, final String failingUrl) {
                Log.d(TAG,
                        description + "error code :" + errorCode + ":" + failingUrl);
            }

            @Override
            public void onReceivedError(final WebView webView,
                    final WebResourceRequest request, final WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // Only main-frame failures switch the page to the error overlay, so a failed image
                // or script does not hide a page that loaded.
                if (request.isForMainFrame()) {
                    DMExtraWebPage.this.webViewOnReceivedError();
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                    final SslError error) {
                // Cancels on every SSL error without any proceed path, so content behind an
                // invalid certificate is not loaded.
                handler.cancel();
                Log.e(TAG, "onReceivedSslError url : " + error.getUrl());
            }

            // Returning null from all three overloads lets the WebView fetch every resource
            // itself.
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view,
                    final WebResourceRequest request) {
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView webView,
                    final WebResourceRequest webResourceRequest, final Bundle bundle) {
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                return null;
            }

            // Returning false from both overloads keeps every navigation inside this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                    final WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                return false;
            }

        });

        // 设置更新进度
        webViewPage.addWebChromeClientListener(new IWebChromeClientListener() {

            @Override
            public void onProgressChanged(final IWebView view, final int newProgress) {
                // At 100 the bar is filled and hidden; any lower value makes it visible first and
                // then sets the value, so each new load brings it back.
                if (newProgress == 100) {
                    mProgressBar.setProgress(newProgress);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() != View.VISIBLE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(final IWebView view, final String title) {
                // Routed through setActionBarTitle, so a fixed dmTitle still overrides titles sent
                // by the page.
                setActionBarTitle(title);
            }

            // false for alert, confirm, prompt and console messages leaves them to the WebView's
            // default handling.
            @Override
            public boolean onJsAlert(final IWebView view, final String url, final String message,
                    final JsResult result) {
                return false;
            }

            @Override
            public boolean onJsConfirm(final IWebView view, final String url, final String message,
                    final JsResult result) {
                return false;
            }

            @Override
            public boolean onJsPrompt(final IWebView view, final String url, final String message,
                    final String defaultValue, final JsPromptResult result) {
                return false;
            }

            @Override
            public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
                return false;
            }

            // js上传文件时调用的方法
            public boolean onShowFileChooser(final WebView webview,
                    final ValueCallback<Uri[]> filePathCallback,
                    final WebChromeClient.FileChooserParams fileChooserParams) {

                // The callback is stored before the permission request so that onActivityResult or
                // cancelFileChooser can answer it later. true is returned even when params are
                // null.
                if (fileChooserParams != null) {
                    Log.d(TAG, "openFileChooser>=5.0: " + filePathCallback
                            + "  fileChooserParams: " + fileChooserParams.getMode());
                    mUploadCallbackAboveL = filePathCallback;
                    checkAcceptTypes(fileChooserParams.getAcceptTypes(),
                            fileChooserParams.isCaptureEnabled(), fileChooserParams);
                }
                return true;
            }


            // Older chooser signature without a capture hint, so it always asks take() for the
            // chooser flow.
            protected void openFileChooser(final ValueCallback uploadMsg,
                    final String acceptType) {
                mUploadMessage = uploadMsg;
                Log.d(TAG,
                        "openFileChooser3.0: " + uploadMsg + "  accessType: "
                                + acceptType);
                take(acceptType, false);
            }

            // 5.0以下
            public void openFileChooser(final ValueCallback<Uri> uploadMsg,
                    final String acceptType, final String capture) {

                mUploadMessage = uploadMsg;
                Log.d(TAG,
                        "openFileChooser4.1: " + uploadMsg + "  accessType: "
                                + acceptType + " capture: " + capture);
                take(acceptType,
                        !TextUtils.isEmpty(capture) && (capture.equals("camera") || capture
                                .equals("camcorder")));
            }

        });


        // Exposes this object to page script as GalleonAnchor, which is the name the two check
        // scripts call back into.
        mWebView.addJavascriptInterface(this, "GalleonAnchor");
        // Registers a script for the ON_FINISH phase that assigns an empty object to _dm.anchor;
        // the page must add back and reload to it for the checks to find them.
        mWebView.getWebViewPage().injector
                .injectJs(IInjector.TYPE.ON_FINISH, "javascript:_dm.anchor={}");
        loadWebUrl();
    }


    /**
     * Starts the back handshake; the decision is made later in checkGalleonAnchorBack, not here.
     */
    public void back() {
        Log.d(TAG, "js check back");
        mWebView.loadUrl(DMExtraWebPage.CHECK_GALLEON_ANCHOR_BACK_JSCODE);
    }

    /**
     * Fallback order when the page has no anchor handler: a second page goes to appBackClick,
     * otherwise WebView history goes back one step, and only with no history does the navigator
     * leave this page.
     */
    private void backProcessForOldVersion(){
        if (_isSecondPage) {
            mWebView.loadUrl("javascript:appBackClick()");
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            navigator.backward();
        }
    }

    @JavascriptInterface
    public void checkGalleonAnchorBack(final boolean ret) {
        Log.d(TAG, "js check back 返回：" + ret);
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run checkGalleonAnchorBack：" + ret);
                if (ret) {
                    // setTimeout with 0 delay defers the page's handler so it runs from the page's
                    // own event loop, after the injected call has returned.
                    mWebView.loadUrl(
                            "javascript:setTimeout(function(){ _dm.anchor.back && _dm.anchor.back()"
                                    + "},0);");
                } else {
                    backProcessForOldVersion();
                }
            }
        });
    }

    @Override
    public void pageReload() {
        super.pageReload();
        DMLog.d(TAG, "load anchor reload js code");
        if (needReload && !TextUtils.isEmpty(mUrl)) {
            WebCookieUtil.addCookie(mUrl);
        }
        // 调用网页的JS,检查是否有一个函数叫 reload（）
        mWebView.loadUrl(CHECK_GALLEON_ANCHOR_RELOAD_JSCODE);
        reloadUpdateMsgInfo();
    }

    @Override
    public void sendMessages(WritableArray urls, WritableMap content, String topPageUrl, String name) {
        super.sendMessages(urls, content, topPageUrl, name);
        DMLog.d(TAG, "sendMessages: " + "name: " +  name);
        if ("taskMsgRefresh".equals(name)) {
            osTitle.updateMsg();
        }
    }

    /**
     * 网页回调：是否存在 _dm.anchor.reload，存在则调用
     */
    @JavascriptInterface
    public void checkGalleonAnchorReload(final boolean ret) {
        DMLog.d(TAG, "js check reload 返回：" + ret);
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                DMLog.d(TAG, "run checkGalleonAnchorReload：" + ret);
                // With no reload handler nothing happens, unlike back, which has a native
                // fallback.
                if (ret) {
                    mWebView.loadUrl(
                            "javascript:setTimeout(function(){ _dm.anchor.reload && _dm.anchor"
                                    + ".reload()},0);");
                }
            }
        });
    }

    /**
     * dmTitle, when non-empty, replaces every web title. dmShowTitleBar and dmOSPageConfig are
     * handed to osTitle.osTitleConfig in onPageInit.
     */
    private String dmTitle;
    private String dmShowTitleBar;
    private String dmOSPageConfig;
    private String dmShowShare;

    public String getDmShowTitleBar() {
        return dmShowTitleBar;
    }

    @Override
    public void setPageUrl(String url){
        pageUrl = url;
    }

    private void initTitleBarConfig() {

    }

    /**
     * initialize WebView data: setting webView
     */
    private void initWebData() {
        // Any non-null page URL replaces mUrl, and the cache mode is then chosen from the
        // resulting URL.
        String receivedUrl = getPageUrl();
        if (receivedUrl != null) {
            this.mUrl = receivedUrl;
        }
        Log.i(TAG, "url:" + this.mUrl);
        WebViewUtils.setWebViewCacheMode(mWebView, mUrl);
    }

    @Override
    public void onXMLViewLoaded() {
        super.onXMLViewLoaded();
        //拼接UA
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString()
                + " ExtraContainer/OSApp-Android/" + AndroidUtil.getAppVersionName());
    }

    @Override
    public void onPageWillBeShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web" +
                ".DMExtraWebPage", "onPageWillBeShown");
        super.onPageWillBeShown();
        // Resumes the WebView each time the page is about to appear; onPageWillBeHidden pauses it.
        mWebView.onResume();
    }

    @Override
    public void onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web" +
                ".DMExtraWebPage", "onPageDidShown");
        super.onPageDidShown();
    }

    /**
     * be covered by second page
     */
    @Override
    public void onPageWillBeHidden() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web" +
                ".DMExtraWebPage", "onPageWillBeHidden");
        // With loadUrls ["a", "b"], backToMe is set, pageUrl becomes "b" and a page view is
        // reported instead of calling super. With fewer entries the default hide handling runs.
        int loadUrlSize = loadUrls.size();
        if (loadUrlSize >= 2) {
            this.backToMe = true;
            this.pageUrl = loadUrls.get(loadUrlSize - 1);
            onReportPagePV(false);
        } else {
            super.onPageWillBeHidden();
        }
        // The WebView is paused in both branches.
        mWebView.onPause();
    }

    @Override
    public void onPageWillBackwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web" +
                ".DMExtraWebPage", "onPageWillBackwardFromMe");
        super.onPageWillBackwardFromMe();
        // Passes 65282 to the WebView page lifecycle, the same value onPageDidForwardFromMe sends.
        mWebView.webViewPage.lifeCycle.setState(65282);
    }

    /**
     * 展示2级页面页面后，1级页面被展示
     */
    @Override
    public void onPageDidBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web" +
                ".DMExtraWebPage", "onPageDidBackwardToMe");
        super.onPageDidBackwardToMe();
        // Passes 65281 when this page returns to the front.
        mWebView.webViewPage.lifeCycle.setState(65281);
    }

    @Override
    public void onPageDidForwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web" +
                ".DMExtraWebPage", "onPageDidForwardFromMe");
        super.onPageDidForwardFromMe();
        mWebView.webViewPage.lifeCycle.setState(65282);
    }

    @Override
    public void onEventMainThread(GAWatchTowerBaseEvent event) {
        Log.i(TAG, "onEventMainThread, event=" + event.toString());
        if (event instanceof TokenOutEvent) {
            needReload = true;
        }
    }

    @Override
    public boolean onEnableBackPressed() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web" +
                ".DMExtraWebPage", "onEnableBackPressed");
        back();
        return false;
    }

    @Override
    public void onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web" +
                ".DMExtraWebPage", "onPageDestroy");
        super.onPageDestroy();
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.destroy();
        }
        EventBus.getDefault().unregister(this);
        mWebView.webViewPage.lifeCycle.setState(65283);
    }

    public WebView getmWebView() {
        return mWebView;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web" +
                ".DMExtraWebPage", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == PHOTO_REQUEST) {

            // Nothing is waiting for a result, so the activity result is ignored.
            if ((null == mUploadMessage) && (null == mUploadCallbackAboveL)) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }

            // The newer multi-URI callback takes priority and is answered and cleared in
            // onActivityResultAboveL.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
                return;
            }

            if (null == mUploadMessage) {
                return;
            }

            // The single-URI callback gets the returned data URI, or null after a cancel.
            mUploadMessage.onReceiveValue(result);
        } else if (requestCode == VIDEO_REQUEST) {
            if ((null == mUploadMessage) && (null == mUploadCallbackAboveL)) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            // For video, RESULT_OK without data falls back to imageUri, where the camera was told
            // to write; a cancel gives an empty array rather than null.
            if (mUploadCallbackAboveL != null) {
                if (resultCode == Activity.RESULT_OK) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[] {result != null ? result : imageUri});
                } else {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[] {});
                }
                mUploadCallbackAboveL = null;
                return;
            }
            if (null == mUploadMessage) {
                return;
            }
            // For video, the single-URI callback gets Uri.EMPTY on cancel instead of null.
            if (resultCode != Activity.RESULT_OK) {
                result = Uri.EMPTY;
            }
            mUploadMessage.onReceiveValue(result);
        } else {
            return;
        }

        // Reached only from the single-URI paths, so the legacy callback is answered at most once.
        mUploadMessage = null;
    }

    // 5.0以上的文件上传、拍照
    private void onActivityResultAboveL(final int requestCode, final int resultCode,
            final Intent intent) {
        // RESULT_OK with no data or clip gives [imageUri], the camera output. Three clip items
        // give three URIs, but a non-null data string then replaces them with that one URI. Any
        // other result gives an empty array, and the callback is always answered and cleared.
        if (requestCode != PHOTO_REQUEST || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null || (intent.getData() == null && intent.getClipData() == null)) {
                results = new Uri[] {imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[] {Uri.parse(dataString)};
                }
            }
        }
        if (null == results) {
            results = new Uri[] {};
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    private boolean isChooseVideo(String acceptType) {
        return !TextUtils.isEmpty(acceptType) && acceptType.contains("video");
    }

    protected boolean needInterfaceInject() {
        return false;
    }

    private boolean isChooseImage(String acceptType) {
        return !TextUtils.isEmpty(acceptType) && acceptType.contains("image");
    }

    private boolean needChooser(String acceptType, boolean isCaptureEnabled) {
        return (!TextUtils.isEmpty(acceptType) && acceptType.contains("chooser")) || (!isCaptureEnabled);
    }

    private void loadWebUrl() {
        // When offline and the URL is not served locally, the failure overlay is shown and nothing
        // is loaded. Cookies are attached before loadUrl so the first request carries them.
        if (!AndroidUtil.isNetworkAvailable(getContext())
                && !WebViewClientImp.needInterceptToLocal(mUrl)) {
            setEmptyViewState(EmptyStatus.LOAD_FAILED);
            return;
        }
        if(!TextUtils.isEmpty(mUrl)){
            WebCookieUtil.addCookie(mUrl);
        }
        Log.d(TAG, "load url=" + mUrl);
        mWebView.loadUrl(mUrl);
    }

    // ----------------------------- 设置状态栏前景色颜色 ---------------------------------
    private String statusBarColor;

    private String setStatusBar;
    private String watermarkText;
    private String watermarkAlpha;
    private String watermarkFontOfSize;
    private String watermarkFontOfColor;

    // ----------------------------------------------------------------------------------

    private void webViewSetting() {
        initWebData();
    }

    /**
     * Each load start clears the error flag and shows the spinner, so a retry can succeed after an
     * earlier failure.
     */
    public void webViewOnPageStarted(IWebView webView, String url) {
        mLoadPagerError = false;
        setEmptyViewState(EmptyStatus.LOADING);
    }

    public void webViewOnPageFinished(IWebView webView, String url) {
        setEmptyViewState(mLoadPagerError ? EmptyStatus.LOAD_FAILED : EmptyStatus.LOAD_SUCCESS);
    }

    public void webViewOnReceivedError() {
        // The flag is set before onPageFinished fires, which makes that callback keep the failure
        // overlay instead of showing the page.
        mLoadPagerError = true;
        setEmptyViewState(EmptyStatus.LOAD_FAILED);
    }

    @Override
    public void PDAscan(String code) {
        super.PDAscan(code);
        Map resultMap = new HashMap<>();
        resultMap.put("action", "scan");
        Map innerMap = new HashMap(1);
        innerMap.put("scanMessage", code);
        resultMap.put("result", innerMap);
        resultMap.put("code", 0);
        resultMap.put("message", "success");
        Gson gson = new Gson();
        String resultMsg = gson.toJson(resultMap);
        Log.d(TAG, "PDAscan:   " + new Gson().toJson(resultMsg));
        this.mWebView.evaluateJavascript("onOSMessage(" + gson.toJson(resultMsg) + ")", null);
    }

    @Override
    public void anchorBack() {
        super.anchorBack();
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
     * The overlay is made visible first. LOADING hides the web view behind a spinner, LOAD_SUCCESS
     * shows the web view and hides the overlay, and LOAD_FAILED shows the network-error image,
     * text and retry button.
     */
    private void setEmptyViewState(EmptyStatus status) {
        mEmptyView.setVisibility(View.VISIBLE);
        switch (status) {
            case LOADING: {
                mWebView.setVisibility(View.GONE);
                mEmptyView.showProgress();
                break;
            }
            case LOAD_SUCCESS: {
                mWebView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                break;
            }
            case LOAD_FAILED: {
                mWebView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                Log.e(TAG, "webview visible is " + (mWebView.getVisibility() == View.VISIBLE ? 1 : 0));
                mEmptyView.hideProgress();
                mEmptyView.setImage(R.drawable.icon_empty_network_error);
                mEmptyView.getSubContentView().setVisibility(View.GONE);
                mEmptyView.setContent(getResources().getString(R.string.network_error_retry));
                mEmptyView.setButtonVisible(View.VISIBLE);
                mEmptyView.setPbText(getResources().getString(R.string.net_work_try));
                break;
            }
            default:
                break;
        }
    }

    /**
     * click more to show menu
     */
    @Override
    public void containerMoreAction() {
        super.containerMoreAction();
        DMLog.d(TAG, "containerMoreAction");
        osTitle.showBottomMenu();

        // 埋点
        HashMap<String, String> reportData = new HashMap<>();
        reportData.put("page_title", "通用导航栏");
        BuryPointApi.onElementClick("",
                "os_app_navbar_more", "更多", reportData, null);

    }

    /**
     * A non-empty dmTitle always wins, so titles coming from the page and from onPageFinished show
     * only when no fixed title is set.
     */
    public void setActionBarTitle(final String title) {
        DMLog.d(TAG, "setActionBarTitle: " + title);
        if (TextUtils.isEmpty(dmTitle)) {
            osTitle.setTitleText(title);
        } else {
            osTitle.setTitleText(dmTitle);
        }
    }

    public OSPageConfig getConfig() {
        return config;
    }

    /**
     * Describe the feature of page using view
     * 自定义navigation bar的样式
     *
     * @param config page config
     */
    public void setConfig(final OSPageConfig config) {
        if (config == null) {
            Log.e(TAG, "Can NOT set page config to NULL !!!!");
            return;
        }
        this.config = config;
        ThreadUtils.postOnUIThread(() -> {
                DMLog.d("setPageConfigData: " + config.toString());
                osTitle.styleUpdate(config);
        });
    }

    /**
     * With no FileChooserParams, multi-select is never enabled.
     */
    private void take(String acceptType, boolean isCaptureEnabled) {
       take(acceptType, isCaptureEnabled, null);
    }

    /**
     * The chooser opens only after camera and microphone permission is granted; a denial answers
     * the pending multi-URI callback with null.
     */
    private void take(String acceptType, boolean isCaptureEnabled, final WebChromeClient.FileChooserParams fileChooserParams) {
        PagePermissionInterceptor.requestPermission(PermissionGroup.INSTANCE.getCAMERA_AND_MICROPHONE(), false, () -> {
            takeWithPermission(acceptType, isCaptureEnabled, fileChooserParams);
            return Unit.INSTANCE;
        }, () -> {
            cancelFileChooser();
            return Unit.INSTANCE;
        });
    }


    /**
     * Builds a GET_CONTENT intent for openable content; multi-select is added only for
     * MODE_OPEN_MULTIPLE on API 18 or higher.
     */
    private void takeWithPermission(String acceptType, boolean isCaptureEnabled, final WebChromeClient.FileChooserParams fileChooserParams) {
        // 选择文件
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);

        if (fileChooserParams != null
                && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
                && Build.VERSION.SDK_INT >= 18) {
            // 在 API 18  -> android 4.3 开始支持多选
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        Intent camera = null;
        // Video switches the request code to VIDEO_REQUEST so onActivityResult takes the video
        // branch; images keep PHOTO_REQUEST.
        int requestCode = PHOTO_REQUEST;
        if (isChooseVideo(acceptType)) {
            // 视频
            camera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            i.setType("video/*");
            // A time-based capture file is created in the external cache directory, and its URI is
            // obtained through AndPermission so the camera app can write to it.
            mFile = new File(getContext().getExternalCacheDir().getPath()
                    + SystemClock.currentThreadTimeMillis() + ".mp4");
            imageUri = AndPermission.getFileUri(getContext(), mFile);

            requestCode = VIDEO_REQUEST;
        } else if (isChooseImage(acceptType)) {
            // 图片
            camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.setType("image/*");
            mFile = new File(getContext().getExternalCacheDir().getPath()
                    + SystemClock.currentThreadTimeMillis() + ".jpg");
            imageUri = AndPermission.getFileUri(getContext(), mFile);
        }

        // An accept type with neither "image" nor "video" launches nothing.
        if (camera == null) {
            return;
        }

        // One explicit camera intent is built for each resolving activity, each writing to
        // imageUri, with quality 1 for video. They are offered as initial entries beside the
        // gallery picker in one chooser.
        if (needChooser(acceptType, isCaptureEnabled)) {
            // 为每个可用的拍摄应用构造一个初始 Intent，和文件选择一起放入选择器
            List<Intent> cameraIntents = new ArrayList<Intent>();
            List<ResolveInfo> cameras = getContext().getPackageManager()
                    .queryIntentActivities(camera, 0);
            for (ResolveInfo res : cameras) {
                String packageName = res.activityInfo.packageName;
                Intent intent = new Intent(camera);
                intent.setComponent(
                        new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                if (isChooseVideo(acceptType)) {
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                }
                cameraIntents.add(intent);
            }

            Intent chooserIntent = Intent.createChooser(i, "选择操作");
            chooserIntent
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));


            ((Activity) getContext())
                    .startActivityForResult(chooserIntent, requestCode);

        } else {
            // Direct capture: only the camera intent starts, with the same output URI and video
            // quality.
            camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (isChooseVideo(acceptType)) {
                camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            }
            ((Activity) getContext()).startActivityForResult(camera, requestCode);
        }

    }

    @Override
    public void updateShareContent(ShareData shareData) {
        super.updateShareContent(shareData);
        if(osTitle != null){
            osTitle.updateShareContent(shareData);
        }
    }

    /**
     * Last keyboard state reported to the page; appKeyboardShow is called only when this flips.
     */
    private boolean isKeyboardShown = false;
    private boolean needReload = false;

    @Override
    public void onPageInit() {
        CollectionGalleonAction
                .collectionPageLifecycle("com.priberix.partner.framework.page.web.DMExtraWebPage"
                        , "onPageInit");
        super.onPageInit();

        Log.d(TAG, "dmTitle:" + dmTitle);
        // Title初始化
        osTitle.osTitleConfig(this, dmShowTitleBar, dmOSPageConfig, () -> {
            back();
            return Unit.INSTANCE;
        }, () -> {
            mWebView.reload();
            return Unit.INSTANCE;
        });

        config = osTitle.getOSPageConfig();

        // Registration is needed for onEventMainThread to receive TokenOutEvent; onPageDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        //监听虚拟键盘
        final KeyboardRelativeLayout mRootLayout = (KeyboardRelativeLayout) findViewById(R.id.rootLayout);
        mRootLayout.setSoftKeyboardListener(new KeyboardRelativeLayout.OnSoftKeyboardListener() {
            @Override
            public void onSoftKeyboardChange() {

                // The keyboard counts as shown above a third of screen height. On a 2400 px screen
                // the threshold is 800, so 900 px counts as shown and the page gets
                // appKeyboardShow(true, 300, 3.0) at density 3.
                int threshold = AndroidUtil.getScreenHeight(getContext()) / 3;
                int keybordHeight = getKeyboardHeight(mRootLayout);
                final boolean isKeybordShow = keybordHeight > threshold;
                final float density = AndroidUtil.getDisplayMetrics(getContext()).density;

                Log.d(TAG, "keybordHeight=" + keybordHeight + ",threshold=" + threshold);
                if (isKeybordShow != isKeyboardShown) {
                    mWebView.loadUrl("javascript:appKeyboardShow(" + isKeybordShow +
                            "," + AndroidUtil.px2dip(getContext(), keybordHeight) + "," + density  + ")");
                    Log.d(TAG, "keyboard show -->" + isKeybordShow + ", height=" + AndroidUtil.px2dip(getContext(), keybordHeight) + ",density=" + density);
                }
                isKeyboardShown = isKeybordShow;



            }
        });

        isShowWatermark = true;

        setWaterMark(); // 水印
        webViewSetting();
    }

    /**
     * Bottom of the root view in the window minus the bottom of the visible frame. A root at top 0
     * with height 2400 and a visible bottom of 1500 gives 900.
     */
    private int getKeyboardHeight(View rootView) {
        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        // 计算虚拟键盘的高度
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        return (location[1] + rootView.getHeight()) - rect.bottom;

    }

    @Override
    public void onResume() {
        super.onResume();
        // webview
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // webview
        mWebView.onPause();
    }

    /**
     * 展示水印
     */
    private void setWaterMark() {
        // Runs only when waterMarkView is a WatermarkView; a null view fails the instanceof test.
        if (this.waterMarkView instanceof WatermarkView && isShowWatermark) {
            // The default text is the user name plus the last four phone digits, so a phone number
            // ending "5678" adds "   5678". An empty phone number returns without applying any
            // watermark.
            if (TextUtils.isEmpty(watermarkText)) {
                UserInfo userInfo = GAStorage.getInstance().get("user", UserInfo.class);
                if (userInfo != null && userInfo.userInfo != null) {
                    watermarkText = userInfo.userInfo.userName;
                    String phoneNo = userInfo.userInfo.phoneNo;
                    if (StringUtil.isEmpty(phoneNo)) {
                        return;
                    }
                    watermarkText +=
                            "   " + (phoneNo.length() > 4 ? phoneNo.substring(phoneNo.length() - 4)
                                    : phoneNo);
                } else {
                    // With no stored user, a fixed text is used.
                    watermarkText = "Priberix";
                }
            }
            // Alpha and size default to "0.07" and "40". They are parsed with Float.parseFloat, so
            // non-numeric values throw NumberFormatException.
            if (TextUtils.isEmpty(watermarkAlpha)) {
                watermarkAlpha = "0.07";
            }

            if (TextUtils.isEmpty(watermarkFontOfSize)) {
                watermarkFontOfSize = "40";
            }
            ((WatermarkView) this.waterMarkView).setWatermark(watermarkText,
                    Float.parseFloat(watermarkAlpha),
                    Float.parseFloat(watermarkFontOfSize),
                    watermarkFontOfColor);
        }
    }
}
