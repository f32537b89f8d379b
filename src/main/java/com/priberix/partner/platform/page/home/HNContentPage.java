/*
 * Hosts a web page inside a native navigator page and binds a JS logic engine and bridge modules
 * to its web view. onPageInit builds that binding in blanPageInit, registers for events, sets up
 * keyboard reporting and the watermark, and then webViewSetting lets envConfigInit pick preview,
 * release or debug loading. In release mode envConfigInit does not load the URL itself:
 * onDownloadSuccessAndUnzipSuccess loads it once the project bundle and then every SDK bundle in
 * sdkUrl have been reported ready one after another, and onShow also loads it; meanwhile a
 * blocking overlay shows progress, or an error that retries on tap. Navigator lifecycle calls are
 * recorded and forwarded to the binding's lifecycle, notifications are relayed both ways between
 * native code and the page, and login, logout or token-out events set needReload so a later reload
 * request actually reloads.
 */
package com.priberix.partner.platform.page.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;
import com.priberix.gawatchtower.event.RnpageUpdatedEvent;
import com.priberix.gawatchtower.model.SourceModel;
import com.priberix.image.main.GAImageView;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.business.event.TokenOutEvent;
import com.priberix.partner.framework.business.user.UserListener;
import com.priberix.partner.framework.model.OSPageConfig;
import com.priberix.partner.framework.model.Stores;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.page.BaseRNPage;
import com.priberix.partner.framework.page.HNParseUrlTmp;
import com.priberix.partner.framework.page.rn.GlobalMessageUtils;
import com.priberix.partner.framework.page.web.KeyboardRelativeLayout;
import com.priberix.partner.framework.page.web.WebCookieUtil;
import com.priberix.partner.framework.page.web.dmweb.model.DefaultModel;
import com.priberix.partner.framework.page.web.dmweb.model.ImagePickerModel;
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.DMLog;
import com.priberix.partner.framework.util.StatusBarHelper;
import com.priberix.partner.framework.util.StringUtil;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.util.biz.BizUtils;
import com.priberix.partner.framework.util.biz.HomeModule;
import com.priberix.partner.framework.view.WatermarkView;
import com.priberix.partner.framework.view.common.CircleProgress;
import com.priberix.partner.framework.view.common.LoadingView;
import com.priberix.partner.framework.view.navigation.MultiNvUtilKt;
import com.priberix.proxy.AnchorNotificationModule;
import com.priberix.proxy.NetworkModule;
import com.priberix.proxy.RouterModule;
import com.priberix.v8.logic.LogicEngine;
import com.priberix.web.blanquilla.Blanquilla;
import com.priberix.web.blanquilla.IBlanquillaReq;
import com.priberix.web.blanquilla.common.PageImpl;
import com.priberix.web.blanquilla.loader.BlanLoader;
import com.priberix.web.blanquilla.loader.PreviewLoader;
import com.priberix.web.blanquilla.loader.utils.HNUtil;
import com.priberix.web.blanquilla.loader.utils.IBlaner;
import com.priberix.web.blanquilla.loader.utils.IPreviewer;
import com.priberix.web.blanquilla.loader.utils.LoadHelper;
import com.priberix.web.blanquilla.module.ModuleManagerExtKt;
import com.priberix.webview.ext.InjectJsModule;
import com.priberix.webview.ext.NotificationCenter;
import com.priberix.webview.injector.Injector;
import com.priberix.webview.webview.IWebViewBaseClientListener;
import com.priberix.webview.webview.IWebViewPage;
import com.priberix.webview.webview.WebViewPage;
import com.priberix.webview.webview.compat.WebResourceRequest;
import com.priberix.webview.webview.compat.WebResourceResponse;
import com.priberix.webview.webviewX5.DmWebViewX5;
import com.priberix.wm.os.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js engine 实例化 绑定 webView;
 * 在@link{onPageInit} 初始化 blanquilla 及engine，
 * 根据需要 添加module 到engine
 */
public class HNContentPage extends BaseStatusBarPage implements UserListener {
    private static final String TAG = "DmComWebPage";
    public static final int REQUEST_SELECT_FILE = 100;
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Copy of the page URL taken in initWebData; when non-empty, loadWebUrl and pageReload add
     * cookies for it, while the web view itself always loads pageUrl.
     */
    public String mUrl;
    public SourceModel model;
    public LoadingView loadingView;
    private DmWebViewX5 mWebView;
    private FrameLayout webviewContainer;
    private StatusBarHelper mStatusBarHelper;
    private View waterMarkView;
    private View mProgressBar;
    private CircleProgress roundProgress;
    private TextView update_tv;
    /**
     * Name shown on the blocking overlay; set from the home module in release mode, from the
     * pageUrl authority when a preview download starts, or to a fixed placeholder when no module
     * matches.
     */
    String moduleName;
    /**
     * Built once in initUserAgent and reused as the User-Agent header on every request made
     * through the bridge network module.
     */
    private String userAgent;
    /**
     * Icon URL for the overlay; when empty the default app icon drawable is used instead.
     */
    String moduleIcon;
    private String dmTitle;
    /**
     * Set to true in onPageInit just before setWaterMark; setWaterMark draws nothing while it is
     * false.
     */
    private boolean isShowWatermark;
    private String statusBarColor;
    private String setStatusBar;
    private String watermarkText;
    private String watermarkAlpha;
    private String watermarkFontOfSize;
    private String watermarkFontOfColor;
    private OSPageConfig config;
    private String dmOSPageConfig;
    private String dmShowTitleBar;
    private String dmShowShare;
    /**
     * Read by onPageWillBeHidden: with two or more entries the last one becomes pageUrl for the
     * page-view report.
     */
    private List<String> loadUrls = new ArrayList<>();
    /**
     * Names of the SDK bundles checked one by one after the project bundle is ready; filled in
     * onDownloadSuccessAndUnzipSuccess and stays null until then.
     */
    private List<String> sdkUrl = null;
    /**
     * Position in sdkUrl of the SDK bundle currently being checked; advanced by one for each SDK
     * bundle reported ready.
     */
    private int sdkIndex = 0;
    private boolean isWebControlLoading = false;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private boolean mLoadPagerError = false;
    public boolean _isSecondPage = false;

    /**
     * Built in blanPageInit; most lifecycle and message methods dereference it, so they depend on
     * onPageInit having run first.
     */
    private PageImpl blanPage;
    /**
     * Kept so onPageDestroy can remove the same observer instance it registered.
     */
    private NotificationCenter.NotificationCenterDelegate anchorObserver;
    /**
     * Last keyboard state sent to the page, so appKeyboardShow is only called when the state
     * flips.
     */
    private boolean isKeyboardShown = false;
    /**
     * Set by onUserLogin, onUserLogout and TokenOutEvent; cleared only after a native reload in
     * requestReload or checkGalleonAnchorReload.
     */
    private boolean needReload = false;  //是否需要刷新页面（如登录态变化）
    HomeModule module;
    RouterModule routerModule;

    public HNContentPage(Context context) {
        super(context);
        mWebView.setWebChromeClient(new WebChromeClient());//这里直接设置了chromeclient
        this.setBackgroundColor(getResources().getColor(R.color.white));
        // Only when hosted by MainActivity is the status bar helper fetched and switched to dark
        // style; otherwise mStatusBarHelper stays null.
        if (context instanceof MainActivity) {//给statusbar helper赋值
            mStatusBarHelper = ((MainActivity) context).getStatusBarHelper();
            mStatusBarHelper.setBarDarkStyle();
        }

        //Bundle 下载回调
        rbcCallback = new BaseRNPage.RnBundleCheckCallback() {
            // The variant without a source model only logs; nothing advances the bundle sequence
            // from here.
            @Override
            public void callLoadJsBundle(String jsName) {
                Log.d(TAG, "previewCallLoadJsBundle: "+ jsName);
            }

            // Wraps the source model's URL in an event whose message is "callLoadJsBundle", which
            // makes onDownloadSuccessAndUnzipSuccess hide the overlay at once and move on to the
            // next bundle.
            @Override
            public void callLoadJsBundle(String jsName, SourceModel sourceModel) {
                onDownloadSuccessAndUnzipSuccess(new RnpageUpdatedEvent(sourceModel.getUrl(),
                        "callLoadJsBundle", true));
            }

            // Any bundle check error switches the overlay to its error state; the code and message
            // are only logged.
            @Override
            public void callShowError(int code, String message) {
                Log.d(TAG, "callShowError: "+ message);
                blockLoadingError();
            }

            // Shows the loading overlay through the UI thread, since this callback may arrive on
            // another thread.
            @Override
            public void callShowLoading(SourceModel sourceModel, String moduleIdentifier) {
                showBlockLoading(false);
            }
        };
    }

    public static boolean accept(String pageUrl ) {
        boolean need = false;
        if(pageUrl.startsWith("hn") ){
            need = true ;
        }
        return need ;
    }

    /**
     * 初始化立即映射engine 至当前 webView
     */
    private void blanPageInit() {
        // Builds the web binding on mWebView; requestReload reloads only while needReload is set,
        // always passing true whatever isClearCache holds, then clears the flag so one login
        // change triggers one reload.
        blanPage = new Blanquilla.Builder(this, this.mWebView).setWebNativeReq(
                new IBlanquillaReq() {
                    @Override
                    public void requestReload(boolean isClearCache) {
                        if (HNContentPage.this.needReload) {
                            HNContentPage.this.reloadWebView(true);
                            HNContentPage.this.needReload = false;
                        }
                    }

                    @Override
                    public void onModuleLoadStart(Injector injector) { }
                    @Override
                    public void onModuleLoaded(Injector injector) { }
                }

        ).obtainCommonMoudule(new DefaultModel(this)
        ).setOnBlaner(new IBlaner(){
            @Override
            public void onDownloadStart(BlanLoader blanLoader) { }
            @Override
            public void onDownloading(BlanLoader blanLoader, int progress) { }
            @Override
            public void onDownloadFinish(BlanLoader blanLoader) { }
            @Override
            public void onDownloadFailure(BlanLoader blanLoader) { }
            // A failed project URL load shows the error overlay; the method then returns true.
            @Override
            public boolean onLoadHNUrlFail(String key, BlanLoader blanLoader) {
                blockLoadingError();
                return true;
            }
        }).setOnPreviewer( new IPreviewer() {
                @Override
                public void onDownloadStart(PreviewLoader previewLoader) {
                    moduleName = Uri.parse(HNContentPage.this.pageUrl).getAuthority();
                    showBlockLoading(false);
                }
                @Override
                public void onDownloading(PreviewLoader previewLoader, int progress) { }
                @Override
                public void onDownloadFinish(PreviewLoader previewLoader) {
                    hideBlockLoading(false);
                }
        }).setOuterDownload(true).build();
        // Restricts the web injector to the "/bridge/bridge_load" pattern, but only when the
        // binding created an injector.
        if( blanPage.getWebInjector() != null) {
            blanPage.getWebInjector().setMatchPattern(new InjectJsModule.MatchPattern.Mild("/bridge/bridge_load"));
        }

        // Base callbacks, a DefaultModel and a NetworkModule tagged "hn" are all registered on the
        // same jsCompatBridge; onPageDestroy removes the listeners for that bridge in one call.
        ModuleManagerExtKt.injectAllBaseJsEngineCallbacksListener(LogicEngine.INSTANCE , this ,
                                                                  blanPage.getLifecycle().jsCompatBridge);

        //JsEngineCallbacksListener 添加至指定engine
        LogicEngine.INSTANCE.addJsEngineCallbacksListener(blanPage.getLifecycle().jsCompatBridge,
                new DefaultModel(this));
        LogicEngine.INSTANCE.addJsEngineCallbacksListener(blanPage.getLifecycle().jsCompatBridge,
                new NetworkModule(this ,"hn" ));

        // The user agent and the network listener are set up before the binding lifecycle's
        // onPageInit runs.
        initUserAgent();
        netModuleAddPlatModule();
        blanPage.getLifecycle().onPageInit();

        // Converts the first notification argument, a map, into React Native types: an "urls"
        // ArrayList becomes a WritableArray and a "content" HashMap a WritableMap, while a missing
        // key leaves an empty array, an empty map or an empty name; a non-map argument throws
        // ClassCastException.
        NotificationCenter.INSTANCE.addObserver(anchorObserver = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int notifyId, Object... objects) {
                if(objects.length > 0){
                    Map<String, Object > map = ((Map<String, Object> ) objects[0]);
                    WritableArray array =  Arguments.createArray();
                    WritableMap content = Arguments.createMap();
                    String name = "";

                    if (map.containsKey("urls") && (map.get("urls") instanceof ArrayList<?>)) {
                        array = GlobalMessageUtils.switchListToWritableArray(
                                (ArrayList<?>)map.get("urls"));
                        Log.d(TAG, "receive urls : " + map.get("urls"));
                    }

                    if (map.containsKey("content") && (map.get("content") instanceof HashMap<?, ?>)) {
                        Log.d(TAG, "receive content : " + map.get("content"));
                        content = GlobalMessageUtils.switchMapToWriteable((Map<String, Object>) map.get("content"));
                    }
                    if(map.containsKey("name")){
                        name =(String) map.get("name");
                        Log.d(TAG, "receive name : " + map.get("name"));
                    }

                    GlobalMessageUtils.globalSendMessage(array ,content , name );
                }
            }
        }, AnchorNotificationModule.Companion.getANCHOR_NOTIFICATION() );
    }

    /**
     * Chooses one of three loading modes; preview and debug fall through to loadWebUrl at the end,
     * while release returns early and waits for bundle checks.
     */
    private void envConfigInit() {
        if (blanPage.getPreviewLoader().isPreview()) {
            Log.d(TAG, "preview 模式");
            blanPage.getPreviewLoader().init();
        } else if (!blanPage.getDebugLoader().isDebug()) {
            Log.d(TAG, "release 模式");
            // The project name from pageUrl is marked as Release in LoadHelper only when one can
            // be extracted.
            String projectName = HNUtil.getHttpUrlHnResName(pageUrl);
            if( !TextUtils.isEmpty(projectName) ) {
                LoadHelper.INSTANCE.putModeByProjectName(projectName, LoadHelper.Mode.Release);
            }
            blanPage.getLoader().init();

            // Module name and icon for the overlay come from the navigator's identifier; without a
            // match the icon is cleared and a placeholder name is used.
            HomeModule module = MultiNvUtilKt.findModuleWithIdentifierId(navigator.identifier);
            Log.d(TAG, "homeModule: " + module);
            if (module != null) {
                moduleIcon = module.getModuleIcon();
                moduleName = module.getModuleName();
            }else {
               moduleIcon = null;
               moduleName = "应用更新中";
            }
            checkJsBundleLoad(moduleName);
            return;
        }else {
            blanPage.getDebugLoader().init();
            Log.d(TAG, "debug 模式");
            // Rebuilding with the multi-argument URI constructor quotes characters not legal in
            // each part, e.g. a decoded path "/a b" becomes "/a%20b"; on URISyntaxException
            // pageUrl is left as it was and the exception is recorded.
            Uri uri = Uri.parse(pageUrl);
            try {
                URI source = new URI(uri.getScheme(),
                        uri.getAuthority(),
                        uri.getPath(),
                        uri.getQuery(),
                        uri.getFragment());
                pageUrl = source.toString();
            } catch (URISyntaxException e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
            Log.d(TAG, "loadWebUrl  ->debug");
        }
        loadWebUrl();
    }

    /**
     * Runs on the UI thread and needs an Activity context; INVISIBLE keeps the web view's layout
     * while the overlay shows the error icon and text, and a tap on the overlay returns to loading
     * and calls checkJsBundleLoad(null) again.
     */
    public void blockLoadingError() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.setVisibility(View.INVISIBLE);
                findViewById(R.id.blockLoading).setVisibility(View.VISIBLE);
                roundProgress.setVisibility(View.GONE);
                roundProgress.reset();
                findViewById(R.id.load_error).setVisibility(View.VISIBLE);
                findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(moduleName)) {
                    ((TextView) findViewById(R.id.appText)).setText(moduleName);
                }
                GAImageView imageView = findViewById(R.id.appIcon);
                if (!TextUtils.isEmpty(moduleIcon)) {
                    imageView.setCircleImageUrl(moduleIcon, 0, 0, R.drawable.os_inner_default_app_icon);
                } else {
                    imageView.setBackgroundResource(R.drawable.os_inner_default_app_icon);
                }
                findViewById(R.id.blockLoading).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBlockLoading(false);
                        checkJsBundleLoad(null);
                    }
                });
            }
        });
    }

    /**
     * Loading state of the overlay: progress ring shown and error views hidden; it touches views
     * directly, so callers must be on the UI thread.
     */
    public void blockViewVisible() {
        mWebView.setVisibility(View.INVISIBLE);
        findViewById(R.id.blockLoading).setVisibility(View.VISIBLE);
        roundProgress.setVisibility(View.VISIBLE);
        findViewById(R.id.error_text).setVisibility(View.GONE);
        findViewById(R.id.load_error).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(moduleName)) {
            ((TextView) findViewById(R.id.appText)).setText(moduleName);
        }
        GAImageView imageView = findViewById(R.id.appIcon);
        if (!TextUtils.isEmpty(moduleIcon)) {
            imageView.setCircleImageUrl(moduleIcon, 0, 0, R.drawable.os_inner_default_app_icon);
        } else {
            imageView.setBackgroundResource(R.drawable.os_inner_default_app_icon);
        }
    }

    /**
     * Back handling is left to the page's anchor module; anchorBack is the path that actually
     * navigates.
     */
    public void back() {
        Log.d(TAG, "js check back");
        blanPage.getGalleonAnchorModule().back();
    }

    /**
     * Height of the window area hidden below the visible frame; e.g. root top 0 and height 2000
     * with a visible bottom of 1200 gives 800 px.
     */
    private int getKeyboardHeight(View rootView) {
        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        int top = location[1];
        int screenHeight = top + rootView.getHeight();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        return screenHeight - rect.bottom;
    }

    /**
     * Appends "/OSApp-Android/" and the app version name to the web view's default agent and
     * writes it back, so page loads and bridge requests send the same string.
     */
    private void initUserAgent() {
        if (blanPage != null) {
            userAgent = blanPage.getWebViewX5().getSettings().getUserAgentString()+ "/OSApp-Android/" + AndroidUtil.getAppVersionName();
            Log.d(TAG, "HN userAgent: " + userAgent);
            blanPage.getWebViewX5().getSettings().setUserAgentString(userAgent);
        }
    }

    /**
     * mUrl is only overwritten when getPageUrl returns non-null, so an earlier value survives a
     * null.
     */
    private void initWebData() {
        String currentUrl = this.getPageUrl();
        if (currentUrl != null)
            this.mUrl = currentUrl;
        Log.i(TAG, "url:" + this.mUrl);
    }

    private void keyboardConfig() {
        final KeyboardRelativeLayout mRootLayout = (KeyboardRelativeLayout) findViewById(R.id.rootLayout);
        mRootLayout.setSoftKeyboardListener(new KeyboardRelativeLayout.OnSoftKeyboardListener() {
            @Override
            public void onSoftKeyboardChange() {
                // The keyboard counts as shown when it hides more than a third of the screen, e.g.
                // with a 2400 px screen the threshold is 800 and a 900 px gap is shown.
                int threshold = AndroidUtil.getScreenHeight(getContext()) / 3;
                int keybordHeight = getKeyboardHeight(mRootLayout);
                boolean keyboardShown = keybordHeight > threshold;
                float density = AndroidUtil.getDisplayMetrics(getContext()).density;
                Log.d(TAG, "keybordHeight=" + keybordHeight + ",threshold=" + threshold);
                //回调给h5 参考
                if (keyboardShown != isKeyboardShown) {
                    // The page gets the shown flag, the height in dp and the screen density, only
                    // on a state change.
                    mWebView.dLoadUrl("javascript:appKeyboardShow(" + keyboardShown + "," + AndroidUtil.px2dip(getContext(), keybordHeight) + "," + density + ")");
                    Log.d(TAG, "keyboard show -->" + keyboardShown + ", height=" +AndroidUtil.px2dip(getContext(), keybordHeight) +",density="+ density);
                }
                isKeyboardShown = keyboardShown;
            }
        });
    }

    private void loadWebUrl() {
        // The cookie is added for mUrl before the load, but the URL loaded is pageUrl, which may
        // differ after the debug rewrite or findModel.
        if (!TextUtils.isEmpty(mUrl)) {
            WebCookieUtil.addCookie(mUrl);
        }
        Log.d(TAG, "WebView.loadUrl: " + pageUrl);
        mWebView.loadUrl(pageUrl);
    }

    private void netModuleAddPlatModule() {
        if(blanPage.getNetworkModule() == null){
            return ;
        }
        // Per request: common headers are merged with the JS headers putAll'd last so JS values
        // win on equal keys, e.g. common {A:1,B:2} and JS {B:3} give {A:1,B:3}; withCredentials
        // adds the web cookie, and User-Agent is always set, replacing any JS value.
        blanPage.getNetworkModule().setDataListener(requestParam -> {
            if (requestParam.getUseCommonHeaders()) {
                HashMap<String, String> headers = BizUtils.INSTANCE.getHeader();
                HashMap<String, String> jsHeaders = requestParam.getHeaders();
                if (jsHeaders != null) {
                    headers.putAll(jsHeaders);
                }
                requestParam.setHeaders(headers);
            }
            if (requestParam.getWithCredentials()) {
                if (requestParam.getHeaders() == null) {
                    requestParam.setHeaders(new HashMap<>());
                }
                requestParam.getHeaders().put("Cookie", WebCookieUtil.getCookieValue());
            }
            if (requestParam.getHeaders() == null) {
                requestParam.setHeaders(new HashMap<>());
            }
            requestParam.getHeaders().put("User-Agent", userAgent);

            // Gray-release header settings are applied to the final header map after all other
            // headers.
            BizUtils.releaseGrayHeaderKeyConfig(requestParam.getHeaders()); //灰度开关继承
            return requestParam;
        });
    }

    /**
     * With isClearCache true, loadWebUrl simply runs a second time right after the first.
     */
    private void reloadWebView(boolean isClearCache) {
        loadWebUrl();
        if (isClearCache) {
            loadWebUrl();
        }
    }

    private void setWaterMark() {
        // Draws nothing unless waterMarkView is a WatermarkView and isShowWatermark is set; an
        // existing watermarkText is kept as is.
        if (waterMarkView instanceof WatermarkView) {
            if (isShowWatermark) {
                if (TextUtils.isEmpty(watermarkText)) {//这里进行水印赋值
                    UserInfo user = GAStorage.getInstance().get("user", UserInfo.class);
                    // Without a stored user a fixed default text is used; with a user but no phone
                    // number the method returns and no watermark is drawn.
                    if (user == null || user.userInfo == null) {
                        watermarkText = "Priberix";
                    } else {
                        this.watermarkText = user.userInfo.userName;
                        String mobile = user.userInfo.phoneNo;
                        if (StringUtil.isEmpty(mobile)) {//手机号不存在则不需要展示水印
                            return;
                        }
                        //手机号位数大于4位，取后四位
                        watermarkText += "   " + (mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : mobile);
                    }
                }
                // Alpha and font size default to 0.07 and 40 when unset; both go through
                // Float.parseFloat, so a non-numeric value throws NumberFormatException.
                if (TextUtils.isEmpty(watermarkAlpha)) {
                    this.watermarkAlpha = "0.07";//默认为0.07
                }
                if (TextUtils.isEmpty(watermarkFontOfSize)) {
                    this.watermarkFontOfSize = "40";//默认为40sp
                }
                ((WatermarkView) waterMarkView).setWatermark(watermarkText, Float.parseFloat(watermarkAlpha), Float.parseFloat(watermarkFontOfSize), watermarkFontOfColor);
            }
        }
    }

    private void webViewSetting() {
        // Every callback is a no-op: returning false keeps navigation inside the web view and
        // returning null leaves requests to normal loading.
        mWebView.addWebViewClientListener(new IWebViewBaseClientListener() {
            @Override
            public boolean shouldOverrideUrlLoading(IWebViewPage view, String url, WebResourceRequest request) {
                return false;
            }

            @Override
            public void onLoadResource(IWebViewPage view, String url) {

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(IWebViewPage view, String url, WebResourceRequest request) {
                return null;
            }

            @Override
            public void onPageStarted(IWebViewPage view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(IWebViewPage view, String url) {
            }

            @Override
            public void onReceivedError(IWebViewPage view, int errorCode, String description, String failingUrl, Map<String, String> extras) {
            }

        });

        mWebView.getSettings().setAppCacheEnabled(true);
        // initWebData must run before envConfigInit, because the immediate loadWebUrl in preview
        // and debug mode reads mUrl for the cookie.
        initWebData();
        envConfigInit();
    }


    @Override
    public void PDAscan(String qrResult) {//扫码回调
        super.PDAscan(qrResult);

        // Produces JSON such as
        // {"action":"scan","result":{"scanMessage":"..."},"code":0,"message":"success"} for the
        // page's onOSMessage handler.
        Map<String,Object> mapRequest = new HashMap<>() ;
        mapRequest.put("action","scan");
        Map<String,Object> result = new HashMap<>(1) ;
        result.put("scanMessage",qrResult) ;
        mapRequest.put("result",result) ;
        mapRequest.put("code",0) ;
        mapRequest.put("message","success") ;

        String bodyParams = new Gson().toJson(mapRequest) ;
        Log.d(TAG, "PDAscan:   " + new Gson().toJson(bodyParams));
        // Percent signs become %25 because a javascript: URL is percent-decoded before it runs, so
        // a literal % in the scan text stays literal.
        mWebView.dLoadUrl("javascript:onOSMessage('"+bodyParams.replace("%", "%25")+"')");

    }

    @Override
    public void anchorBack() {
        super.anchorBack();
        // Posted to the UI thread; web history is used first, and only when the web view cannot go
        // back does the navigator pop this page.
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"run anchorBack");
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    navigator.backward();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        // Results reach the binding lifecycle after the base class has handled them, so injected
        // modules can see picker and similar results.
        blanPage.getLifecycle().onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 设置当前pageUrl 即当前的key
     */
    @Override
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * Back presses are passed to the JS anchor module; false is returned after calling back().
     */
    @Override
    public boolean onEnableBackPressed() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onEnableBackPressed");
        back();
        return false;
    }

    @Override
    public void onEventMainThread(GAWatchTowerBaseEvent event) {
        Log.i(TAG, "onEventMainThread, event=" + event.toString());
        super.onEventMainThread(event);
        // Only TokenOutEvent marks the page for reload; the reload itself waits for requestReload
        // or checkGalleonAnchorReload.
        if (event instanceof TokenOutEvent) {
            needReload = true;
        }
    }

    @Override
    protected void onDownloadSuccessAndUnzipFailed(RnpageUpdatedEvent event, int code, Object msg) {
        // An unzip failure shows the error overlay; code and message are not used.
        blockLoadingError();
    }

    /**
     * Drives the bundle sequence: the project bundle, named by the pageUrl authority, starts the
     * SDK list, each SDK event moves to the next, and the last one loads the page; e.g. with SDKs
     * [a,b], project gives check a, a gives check b, b loads the URL.
     */
    @Override
    protected void onDownloadSuccessAndUnzipSuccess(RnpageUpdatedEvent event) {
        // A null event or the "callLoadJsBundle" message hides the overlay at once; other events
        // use the 300 ms animated hide.
        if(event == null || ( event.message != null && event.message.equals("callLoadJsBundle") )){
            hideBlockLoading(true);
        }else {
            hideBlockLoading(false);
        }

        String errorMsg = null;
        if ( event != null && !TextUtils.isEmpty(event.url) ){
            if ( event.url.equals(Uri.parse(pageUrl).getAuthority() )) {
                sdkUrl = HNUtil.INSTANCE.findSdkName( getContext(), pageUrl);
                // An empty SDK list gets the single placeholder name "SDK", so the sequence still
                // runs one check before loading.
                if(sdkUrl.size() == 0 ){
                    sdkUrl.add("SDK");
                }
                // The "SourceModelUrl:" prefix makes findModel look the bundle up by the name
                // after the prefix.
                checkJsBundleLoad("SourceModelUrl:" + sdkUrl.get(sdkIndex));
                return;
            }

            if ( event.url.equals(sdkUrl.get(sdkIndex))){
                if( sdkIndex == sdkUrl.size() - 1 ){
                    loadWebUrl();
                    return;
                }
                checkJsBundleLoad("SourceModelUrl:" + sdkUrl.get(++sdkIndex));
                return;
            }

            // Events for any other bundle only produce a warning log; no state changes.
            errorMsg = pageUrl + ": 不需要 " + event.url ;
        }else {
            errorMsg = pageUrl + ": 未收到正确的 RnpageUpdatedEvent" ;
        }
        DMLog.w(TAG, errorMsg);
    }

    @Override
    public void onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageDestroy");
        super.onPageDestroy();

        // The binding is told first, then the web view's cache is cleared and the view destroyed,
        // and finally EventBus, the JS engine listeners and the notification observer are all
        // detached.
        blanPage.getLifecycle().onPageDestroy();
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.destroy();
        }
        EventBus.getDefault().unregister(this);
        mWebView.webViewPage.lifeCycle.setState(WebViewPage.STATE_DESTROY);
        LogicEngine.INSTANCE.removeJsEngineCallbacksListener(blanPage.getLifecycle().jsCompatBridge );
        NotificationCenter.INSTANCE.removeObserver(anchorObserver, AnchorNotificationModule.Companion.getANCHOR_NOTIFICATION());
    }

    @Override
    public void onPageDidBackwardFromMe() {
        // Like every navigator lifecycle hook here, the event name is recorded, the base handler
        // runs, and the same event is forwarded to the binding lifecycle.
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageDidBackwardFromMe");
        super.onPageDidBackwardFromMe();
        blanPage.getLifecycle().onPageDidBackwardFromMe();
    }

    @Override
    public void onPageDidBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageDidBackwardToMe");
        super.onPageDidBackwardToMe();
        blanPage.getLifecycle().onPageDidBackwardToMe();
    }

    @Override
    public void onPageDidForwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageDidForwardFromMe");
        super.onPageDidForwardFromMe();
        blanPage.getLifecycle().onPageDidForwardFromMe();
    }

    @Override
    public void onPageDidForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageDidForwardToMe");
        super.onPageDidForwardToMe();
        blanPage.getLifecycle().onPageDidForwardToMe();
    }

    @Override
    public void onPageDidHidden() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageDidHidden");
        super.onPageDidHidden();
        blanPage.getLifecycle().onPageDidHidden();
    }

    @Override
    public void onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageDidLoad");
        super.onPageDidLoad();
        blanPage.getLifecycle().onPageDidLoad();
    }

    @Override
    public void onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageDidShown");
        super.onPageDidShown();
        blanPage.getLifecycle().onPageDidShown();
    }

    /**
     * page 初始化完成
     */
    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageInit");
        super.onPageInit();
        // blanPageInit must come before webViewSetting, because envConfigInit reads the binding's
        // preview, debug and release loaders.
        blanPageInit();

        // Registration lets onEventMainThread receive TokenOutEvent; onPageDestroy unregisters.
        EventBus.getDefault().register(this);
        this.addView(loadingView = new LoadingView(getContext()));
        keyboardConfig();
        this.isShowWatermark = true;
        this.setWaterMark();
        webViewSetting();
    }

    @Override
    public void onPageWillBackwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageWillBackwardFromMe");
        super.onPageWillBackwardFromMe();
        blanPage.getLifecycle().onPageWillBackwardFromMe();
    }

    @Override
    public void onPageWillBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageWillBackwardToMe");
        super.onPageWillBackwardToMe();
        blanPage.getLifecycle().onPageWillBackwardToMe();
    }

    @Override
    public void onPageWillBeHidden() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageWillBeHidden");
        // The binding is told before the base class; with two or more loadUrls entries the page
        // reports its last URL itself and skips the base handler, otherwise the base handler runs;
        // the web view is paused in both cases.
        blanPage.getLifecycle().onPageWillBeHidden();
        int size = loadUrls.size();
        if (size >= 2) {
            this.backToMe = true;
            this.pageUrl = loadUrls.get(size - 1);
            onReportPagePV(false);
        }else {
            super.onPageWillBeHidden();
        }
        mWebView.onPause();
    }

    @Override
    public void onPageWillBeShown() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageWillBeShown");
        super.onPageWillBeShown();
        blanPage.getLifecycle().onPageWillBeShown();
        // The web view resumes after the base class and the binding have handled the show.
        mWebView.onResume();
    }

    @Override
    public void onPageWillForwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageWillForwardFromMe");
        super.onPageWillForwardFromMe();
        blanPage.getLifecycle().onPageWillForwardFromMe();
    }

    @Override
    public void onPageWillForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle( "com.priberix.partner.platform.page.home.HNContentPage" ,  "onPageWillForwardToMe");
        super.onPageWillForwardToMe();
        blanPage.getLifecycle().onPageWillForwardToMe();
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
    protected void onShow(RnpageUpdatedEvent event) { //Bundle下载完成后回调
        hideBlockLoading(false);
        loadWebUrl();
    }

    @Override
    public void onUserLogin(Object user) {
        needReload = true;
    }

    @Override
    public void onUserLoginFailed(int loginStatus, String msg) {

    }

    @Override
    public void onUserLoginInProgress() {

    }

    @Override
    public void onUserLogout() {
        needReload = true;
    }

    @Override
    public void onXMLViewLoaded() {
        super.onXMLViewLoaded();
        // Adds an image picker to the web view's injector; web contents debugging follows the
        // app's debuggable flag and is set on both the X5 web view class and the platform WebView,
        // and file scheme access is enabled.
        mWebView.webViewPage.injector.injectObject(new ImagePickerModel(getContext()));
        mWebView.webViewPage.debuger.debugJs(false);
        boolean debuggable = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        DmWebViewX5.setWebContentsDebuggingEnabled(debuggable);
        mWebView.setFileSchemaEnable(true);
        android.webkit.WebView.setWebContentsDebuggingEnabled(debuggable);
    }

    @Override
    public void pageReload() {
        super.pageReload();
        Log.d(TAG,"pageReload");
        // The binding reloads first; while needReload is set the cookie for mUrl is added again,
        // though the flag is not cleared here.
        blanPage.getLifecycle().pageReload();
        if (needReload) {
            if (!TextUtils.isEmpty(mUrl))
                WebCookieUtil.addCookie(mUrl);
        }
        reloadUpdateMsgInfo();
    }

    @Override
    protected void resInfoUpdate(String info) {
        super.resInfoUpdate(info);
    }

    @Override
    protected void resProgressUpdate(long progress) {
        super.resProgressUpdate(progress);
        // Progress is applied only while the ring is visible and is cast from long to int.
        if (roundProgress != null && roundProgress.getVisibility() == View.VISIBLE) {
            roundProgress.setValue((int) progress);
        }
    }

    @Override
    public void sendMessages(WritableArray urls, WritableMap content , String pageKey  , String name) {
        super.sendMessages(urls, content,pageKey,  name);
        DMLog.d(TAG, "sendMessages: name: " + name);
        // Only in debug mode does "messageStoreChange" refresh the stored store and user info,
        // updating vendor storage both before and after, and skipping any value that is null.
        if( "messageStoreChange".equals(name) && blanPage.getDebugLoader().isDebug() ){    //测试环境下 relolad 后的localStore
            DMLog.d(TAG, "updateStores>>>HN MODE");
            Stores stores = BizUtils.INSTANCE.getStoreInfo();
            BizInfoManager.Companion.getInstance().updateVenderStorage();
            if(stores != null ){
                BizInfoManager.Companion.getInstance().setStoreInfo(stores);
            }

            UserInfo userInfo = BizUtils.INSTANCE.getUserInfo("user");
            if(userInfo != null ){
                BizInfoManager.Companion.getInstance().setUserInfo(userInfo);
            }

            BizInfoManager.Companion.getInstance().updateVenderStorage();
        }

        try {
            // The payload carries optional urls and content, the sender's page key as topPageUrl,
            // the name, and this page's hash code as pageClassStack to identify the page instance.
            JSONObject args = new JSONObject();
            if (urls != null) {
                Log.d(TAG, "send urls : " + urls.toString());
                args.put("urls", urls.toArrayList());
            }
            if (content != null) {
                Log.d(TAG, "send content : " + content.toString());
                args.put("content", content.toHashMap());
            }
            if (name != null) {
                Log.d(TAG, "send name : " + name);
            }
            args.put("topPageUrl" ,pageKey );
            args.put("name", name);
            args.put("pageClassStack" ,  String.valueOf(hashCode())   ); // 当前页 pageClassStack
            blanPage.getAnchorNotificationModule().callNotificationFunction(args);
            Log.d(TAG, "原生发送HN事件callNotificationFunction : " + args.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            Log.e(TAG, "callNotificationFunction error: " , e);
        }
    }


    /**
     * With isImmediate true the views change on the caller's thread, so callers must already be on
     * the UI thread; false posts the change.
     */
    public void showBlockLoading(boolean isImmediate) {
        if (isImmediate) {
            blockViewVisible();
        } else {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blockViewVisible();
                }
            });
        }
    }

    /**
     * Always posted to the UI thread; the non-immediate path fills the ring to 100 and hides the
     * overlay 300 ms later, so the full ring shows before the page appears.
     */
    public void hideBlockLoading(boolean isImmediate) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isImmediate) {
                    mWebView.setVisibility(View.VISIBLE);
                    findViewById(R.id.blockLoading).setVisibility(View.GONE);
                    roundProgress.reset();
                } else {
                    roundProgress.setValue(100);
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.setVisibility(View.VISIBLE);
                            findViewById(R.id.blockLoading).setVisibility(View.GONE);
                            roundProgress.reset();
                        }
                    }, 300);
                }
            }
        });
    }

    public WebView getmWebView() {
        return this.mWebView;
    }

    public OSPageConfig getConfig() {
        return config;
    }

    /**
     * Called from JavaScript off the UI thread, so the work is posted; true asks the page's anchor
     * to reload itself on the next tick, false reloads natively only when needReload is set and
     * then clears it.
     */
    @JavascriptInterface
    public void checkGalleonAnchorReload(boolean canReload) {
        Log.d(TAG, "js check reload 返回：" + canReload);
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run js check reload 返回：" + canReload);
                if (canReload) {
                    mWebView.dLoadUrl("javascript:setTimeout(function(){ _dm.anchor&&_dm.anchor.reload && _dm.anchor.reload()},0);");
                } else {
                    if (needReload) {
                        reloadWebView(true);
                        needReload = false;
                    }
                }
            }
        });
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    /**
     * 带 "SourceModelUrl:" 前缀时按其后的名称查找 sourceModel，
     * 否则将输入转换为 hn url 后按其工程名查找
     */
    @Override
    protected SourceModel findModel(String pageUrl)
    {
        // "SourceModelUrl:" is 15 characters, so "SourceModelUrl:abc" looks up "abc"; any other
        // input, including the bare prefix, rewrites this.pageUrl to an hn URL and looks up its
        // authority.
        String url = null  ;
        if ( !TextUtils.isEmpty(pageUrl) ){
            int position = pageUrl.indexOf("SourceModelUrl:");
            if (pageUrl.startsWith("SourceModelUrl:") &&  position >=0 ) {
                url = pageUrl.substring(15)  ;
            }
        }
        if(!TextUtils.isEmpty(url)  ){
            return super.findModel( url ) ; //按工程名返回
        }else {
            this.pageUrl = HNParseUrlTmp.convert2HNurl(pageUrl) ;
            return super.findModel( Uri.parse(this.pageUrl).getAuthority() ) ; //按工程名返回
        }
    }

    public String getDmShowTitleBar(){
        return dmShowTitleBar ;
    }
}
