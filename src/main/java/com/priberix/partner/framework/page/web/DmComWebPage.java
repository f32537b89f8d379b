/*
 * Hosts an H5 page in an X5 web view inside a native container that adds a title bar, a loading
 * and error overlay, a watermark and soft-keyboard reporting. onPageInit builds the Blanquilla
 * bridge (blanPage), the title bar, the overlay and the watermark, then picks preview, release or
 * debug mode. In release mode the URL is loaded only after the page bundle and then each SDK
 * bundle report success through onDownloadSuccessAndUnzipSuccess. Lifecycle hooks are forwarded to
 * blanPage, and messages pass both ways between native code and H5 through the anchor notification
 * channel. Token-out, login and logout only set needReload, which is consumed when the bridge or
 * JS later asks for a reload.
 */
package com.priberix.partner.framework.page.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.business.event.TokenOutEvent;
import com.priberix.partner.framework.business.user.UserListener;
import com.priberix.partner.framework.model.OSPageConfig;
import com.priberix.partner.framework.model.Stores;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.page.BaseRNPage;
import com.priberix.partner.framework.page.HNParseUrlTmp;
import com.priberix.partner.framework.page.rn.GlobalMessageUtils;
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
import com.priberix.partner.framework.util.share.ShareData;
import com.priberix.partner.framework.view.WatermarkView;
import com.priberix.partner.framework.view.common.CircleProgress;
import com.priberix.partner.framework.view.common.LoadingView;
import com.priberix.partner.framework.view.navigation.MultiNvUtilKt;
import com.priberix.partner.framework.view.navigation.OSTitle;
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
import com.priberix.webview.webviewX5.DmWebViewX5;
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

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UserListener only so that login and logout mark the page for a reload; the failure
 * and in-progress callbacks do nothing.
 */
public class DmComWebPage extends BaseStatusBarPage implements UserListener {
    private static final String TAG = "DmComWebPage";

    private FrameLayout webviewContainer;
    private DmWebViewX5 mWebView;
    private View mProgressBar;
    private View waterMarkView;
    private String statusBarColor;

    public static final int REQUEST_SELECT_FILE = 100;
    private boolean isWebControlLoading = false;
    private boolean mLoadPagerError = false;
    public SourceModel model;
    private TextView update_tv;
    String moduleName;
    String moduleIcon;
    HomeModule module;
    RouterModule routerModule;
    private OSTitle osTitle;
    private String userAgent;
    private String dmTitle;//h5 传过来的标题，处理app原生标题
    private String dmShowTitleBar;//隐藏/显示 原生 title
    private String dmOSPageConfig;//h5 传过来的标题配置，可生成原生标题
    private String dmShowShare;
    private String setStatusBar;
    public ValueCallback<Uri[]> uploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ValueCallback<Uri> mUploadMessage;
    private CircleProgress roundProgress;
    public LoadingView loadingView;
    private StatusBarHelper mStatusBarHelper;//状态栏工具类

    //水印相关
    private boolean isShowWatermark;
    private String watermarkText;
    private String watermarkAlpha; //水印透明度
    private String watermarkFontOfSize; //水印字体大小
    private String watermarkFontOfColor;//水印字体颜色

    public boolean _isSecondPage = false;

    /**
     * Built in blanPageInit during onPageInit; the back, notification and lifecycle methods below
     * dereference it, so they must not run before onPageInit.
     */
    private PageImpl blanPage;
    /**
     * Held so that onPageDestroy can remove the same observer instance that blanPageInit
     * registered with NotificationCenter.
     */
    private NotificationCenter.NotificationCenterDelegate anchorObserver;
    /**
     * First read from the title bar right after initTitleBar, then replaced whenever H5 pushes a
     * new OSPageConfig through setConfig.
     */
    private OSPageConfig config;
    /**
     * Copy of the page URL taken by initWebData and used only as the cookie key in loadWebUrl;
     * pageUrl, not this field, is what the web view loads.
     */
    public String mUrl;

    /**
     * Installs a plain WebChromeClient, a white background and a dark status bar style when hosted
     * by MainActivity, plus the bundle-check callback that drives the overlay and the bundle
     * chain.
     */
    public DmComWebPage(Context context) {
        super(context);
        mWebView.setWebChromeClient(new WebChromeClient());
        //白色背景
        setBackgroundColor(getResources().getColor(R.color.white));
        if (context instanceof MainActivity) {
            mStatusBarHelper = ((MainActivity) context).getStatusBarHelper();
            mStatusBarHelper.setBarDarkStyle();
        }
        // A bundle-ready report with a model becomes a synthetic RnpageUpdatedEvent with message
        // "callLoadJsBundle", so onDownloadSuccessAndUnzipSuccess hides the overlay at once and
        // continues the chain keyed by the model URL.
        rbcCallback = new BaseRNPage.RnBundleCheckCallback() {
            @Override
            public void callShowLoading(SourceModel sourceModel, String msg) {
                showBlockLoading(false);
            }

            @Override
            public void callLoadJsBundle(String msg) {
                Log.d(TAG, "previewCallLoadJsBundle: " + msg);
            }

            @Override
            public void callLoadJsBundle(String msg, SourceModel sourceModel) {
                onDownloadSuccessAndUnzipSuccess(new RnpageUpdatedEvent(sourceModel.getUrl(), "callLoadJsBundle", true));
            }

            @Override
            public void callShowError(int errorCode, String msg) {
                Log.d(TAG, "callShowError: " + msg);
                blockLoadingError();
            }
        };
    }

    /**
     * Read only by onPageWillBeHidden, where two or more entries switch hiding to a page-view
     * report for the last entry.
     */
    private List<String> loadUrls = new ArrayList<>();

    /**
     * A TokenOutEvent does not reload on its own; the reload runs later, when the bridge calls
     * requestReload or JS reports checkGalleonAnchorReload(false).
     */
    @Override
    public void onEventMainThread(GAWatchTowerBaseEvent event) {
        Log.i(TAG, "onEventMainThread, event=" + event.toString());
        super.onEventMainThread(event);
        if (event instanceof TokenOutEvent) {//token过期重新加载
            needReload = true;
        }
    }

    @Override
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    @Override
    protected SourceModel findModel(String pageUrl) {
        String sourceModelSign = null;
        if (!TextUtils.isEmpty(pageUrl) && pageUrl.startsWith("SourceModelUrl:")) {
            sourceModelSign = pageUrl.substring("SourceModelUrl:".length());
        }
        // A bare "SourceModelUrl:" prefix with nothing after it leaves the key empty, so it falls
        // through to the conversion branch.
        if (!TextUtils.isEmpty(sourceModelSign)) {
            return super.findModel(sourceModelSign);
        } else {
            String sourceModelUrl = HNParseUrlTmp.convert2HNurl(pageUrl);
            this.pageUrl = sourceModelUrl;
            Uri uri = Uri.parse(sourceModelUrl);
            return super.findModel(uri.getAuthority());
        }
    }


    public static boolean accept(String url) {
        if (url.startsWith("hn")) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onXMLViewLoaded() {
        super.onXMLViewLoaded();
        mWebView.webViewPage.injector.injectObject(new ImagePickerModel(getContext()));
        mWebView.webViewPage.debuger.debugJs(false);
        //打开debug调试
        boolean debuggable = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        DmWebViewX5.setWebContentsDebuggingEnabled(debuggable);
        mWebView.setFileSchemaEnable(true);
        android.webkit.WebView.setWebContentsDebuggingEnabled(debuggable);
    }

    /**
     * initWebData must run before envConfigInit, because envConfigInit can call loadWebUrl, which
     * needs mUrl for cookies. It is called last in onPageInit, so blanPage already exists here.
     */
    private void webViewSetting() {
        mWebView.addWebViewClientListener(new DmWebViewClient(this));
        mWebView.getSettings().setAppCacheEnabled(true);
        initWebData();
        envConfigInit();
    }

    private void envConfigInit() {
        // Preview mode initialises the preview loader and loads at once. Release mode marks the
        // project as Release, initialises the loader and sets the overlay name and icon from the
        // navigator's module. It then starts the bundle check and returns without loading; the
        // load happens in onShow or at the end of the SDK chain. Debug mode re-encodes the URL and
        // loads at once.
        if (blanPage.getPreviewLoader().isPreview()) {
            Log.d(TAG, "preview 模式");
            blanPage.getPreviewLoader().init();
        } else if (!blanPage.getDebugLoader().isDebug()) {
            Log.d(TAG, "release 模式");
            //发布版本，加载HN资源离线包
            String projectName = HNUtil.getHttpUrlHnResName(pageUrl);
            if (!TextUtils.isEmpty(projectName)) {
                LoadHelper.INSTANCE.putModeByProjectName(projectName, LoadHelper.Mode.Release);
            }
            blanPage.getLoader().init();
            HomeModule homeModule = MultiNvUtilKt.findModuleWithIdentifierId(navigator.identifier);
            Log.d(TAG, "homeModule: " + homeModule);
            if (homeModule != null) {
                moduleName = homeModule.getModuleName();
                moduleIcon = homeModule.getModuleIcon();
            } else {
                // Fallback label for the overlay when no home module matches the navigator
                // identifier.
                moduleName = "应用更新中";
                moduleIcon = null;
            }
            checkJsBundleLoad(moduleName);
            return;
        } else {
            blanPage.getDebugLoader().init();
            Log.d(TAG, "debug 模式");
            //按各组成部分重新编码预览地址
            Uri pgUri = Uri.parse(pageUrl);
            try {
                URI uri = new URI(pgUri.getScheme(),
                        pgUri.getAuthority(),
                        pgUri.getPath(),
                        pgUri.getQuery(),
                        pgUri.getFragment());
                this.pageUrl = uri.toString();
            } catch (URISyntaxException e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
            Log.d(TAG, "loadWebUrl  ->debug");
        }

        loadWebUrl();
    }

    public OSPageConfig getConfig() {
        return config;
    }

    public String getDmShowTitleBar() {
        return dmShowTitleBar;
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    /**
     * mUrl keeps any earlier value when getPageUrl() returns null.
     */
    private void initWebData() {
        String fromPageUrl = getPageUrl();
        if (fromPageUrl != null) {
            mUrl = fromPageUrl;
        }
        Log.i(TAG, "url:" + mUrl);
    }

    /**
     * Cookies are added for mUrl, but pageUrl is loaded; the two can differ because findModel and
     * the debug re-encoding rewrite pageUrl without touching mUrl.
     */
    private void loadWebUrl() {
        if (!TextUtils.isEmpty(mUrl)) {
            WebCookieUtil.addCookie(mUrl);
        }

        Log.d(TAG, "WebView.loadUrl: "+pageUrl);
        mWebView.loadUrl(pageUrl);
    }

    /**
     * Last keyboard state sent to JS, so that appKeyboardShow fires only on a change.
     */
    private boolean isKeyboardShown = false;

    /**
     * The keyboard counts as shown only when the covered part of the root exceeds a third of the
     * screen height. On a 1920 px screen the threshold is 640, so 800 px covered means shown and
     * 300 px means hidden. The cast requires R.id.rootLayout to be a KeyboardRelativeLayout.
     */
    private void keyboardConfig() {
        final KeyboardRelativeLayout mRootLayout = (KeyboardRelativeLayout) findViewById(R.id.rootLayout);
        mRootLayout.setSoftKeyboardListener(new KeyboardRelativeLayout.OnSoftKeyboardListener() {
            @Override
            public void onSoftKeyboardChange() {
                int screenHeight = AndroidUtil.getScreenHeight(getContext());
                int threshold = screenHeight / 3;

                int keybordHeight = getKeyboardHeight(mRootLayout);
                boolean isKeyboardShow = keybordHeight > threshold;
                DisplayMetrics dm = AndroidUtil.getDisplayMetrics(getContext());
                float density = dm.density;
                Log.d(TAG, "keybordHeight=" + keybordHeight + ",threshold=" + threshold);

                if (isKeyboardShow != isKeyboardShown) {
                    // Height goes to JS in dp through px2dip, with the density passed as well so
                    // the page can convert back to pixels.
                    mWebView.dLoadUrl("javascript:appKeyboardShow(" + isKeyboardShow + "," + AndroidUtil.px2dip(getContext(), keybordHeight) + "," + density + ")");
                    Log.d(TAG, "keyboard show -->" + isKeyboardShow + ", height=" + AndroidUtil.px2dip(getContext(), keybordHeight) + ",density=" + density);
                }
                isKeyboardShown = isKeyboardShow;
            }
        });
    }

    /**
     * Returns how far the root's bottom in window coordinates lies below the visible frame bottom.
     * A root at y=0 with height 1920 and a visible bottom of 1120 gives 800. A root ending above
     * the visible bottom gives a negative value, which reads as hidden.
     */
    private int getKeyboardHeight(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int locationY;
        //获取root在窗体的可视区域
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        //root底部在窗体中的纵坐标
        locationY = location[1] + view.getHeight();
        //root底部超出可视区域的高度
        int rootInvisibleHeight = locationY - rect.bottom;
        //若root不被遮挡,bottom相等,差值为0
        return rootInvisibleHeight;
    }


    public WebView getmWebView() {
        return mWebView;
    }

    /**
     * Set by token-out, login and logout, and cleared once requestReload or
     * checkGalleonAnchorReload(false) reloads.
     */
    private boolean needReload = false;

    private void initTitleBar() {
        if (!HNUtil.isHnRes(pageUrl)) {
            if (pageUrl.startsWith("http")) {
                if (pageUrl.contains("dmShowTitleBar=false")) {
                    DMLog.w(TAG, "titleBarState set True");
                    pageUrl = pageUrl.replace("dmShowTitleBar=false", "dmShowTitleBar=true");
                    dmShowTitleBar = "true";
                }
            }
        }
        // Back is routed to H5 through back(). Refresh reloads the web view unless in debug mode,
        // where the navigator rebuilds the whole page instead.
        osTitle.osTitleConfig(this, dmShowTitleBar, dmOSPageConfig, () -> {
            back();
            return Unit.INSTANCE;
        }, () -> {
            if (!blanPage.getDebugLoader().isDebug()) {
                mWebView.reload();
            } else {
                navigator.refreshPage();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Acts only when the view is a WatermarkView and isShowWatermark is set. The default text is
     * the stored user name plus the last four phone digits, e.g. phone 0123456789 gives "Name
     * 6789". With no stored user the text is "Priberix". If the user has no phone number, it
     * returns without drawing.
     */
    private void setWaterMark() {
        if (waterMarkView instanceof WatermarkView) {
            if (isShowWatermark) {
                if (TextUtils.isEmpty(watermarkText)) {
                    UserInfo userInfo = GAStorage.getInstance().get("user", UserInfo.class);
                    if (userInfo != null && userInfo.userInfo != null) {
                        watermarkText = userInfo.userInfo.userName;
                        String phoneNum = userInfo.userInfo.phoneNo;
                        if (StringUtil.isEmpty(phoneNum)) {
                            return;
                        }
                        if (phoneNum.length() > 4) {
                            phoneNum = phoneNum.substring(phoneNum.length() - 4);
                        }
                        watermarkText += "   " + phoneNum;
                    } else {
                        watermarkText = "Priberix";
                    }
                }
                if (TextUtils.isEmpty(watermarkAlpha)) {
                    watermarkAlpha = "0.07"; //默认是7%的透明度
                }
                if (TextUtils.isEmpty(watermarkFontOfSize)) {
                    watermarkFontOfSize = "40"; //默认字体为40px
                }
                ((WatermarkView) waterMarkView).setWatermark(watermarkText, Float.parseFloat(watermarkAlpha), Float.parseFloat(watermarkFontOfSize), watermarkFontOfColor);
            }
        }
    }

    /**
     * Order matters here. blanPageInit comes first because the title bar's refresh action and
     * webViewSetting use blanPage. initTitleBar must precede reading config. The loading view is
     * added before webViewSetting, which may start loading. The EventBus registration is undone in
     * onPageDestroy.
     */
    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageInit");
        super.onPageInit();
        blanPageInit();
        initTitleBar();
        config = osTitle.getOSPageConfig();
        EventBus.getDefault().register(this);
        this.addView(loadingView = new LoadingView(getContext()));
        keyboardConfig();

        // Forced on, so each page instance draws the watermark whenever the view type allows it.
        isShowWatermark = true;
        setWaterMark();
        webViewSetting();
    }

    @Override
    protected void onShow(RnpageUpdatedEvent event) {
        hideBlockLoading(false);
        loadWebUrl();
    }

    @Override
    protected void onDownloadSuccessAndUnzipFailed(RnpageUpdatedEvent event, int errorCode, Object errorData) {
        blockLoadingError();
    }

    private int sdkIndex = 0;
    private List<String> sdkUrl = null;

    @Override
    protected void onDownloadSuccessAndUnzipSuccess(RnpageUpdatedEvent event) {
        // A null event, or the synthetic "callLoadJsBundle" event, hides the overlay at once; real
        // download events first fill the ring to 100% and hide after 300 ms.
        if (event == null || (event.message != null && event.message.equals("callLoadJsBundle"))) {
            hideBlockLoading(true);
        } else {
            hideBlockLoading(false);
        }
        if (event != null && !TextUtils.isEmpty(event.url)) {
            Uri uri = Uri.parse(pageUrl);
            if (event.url.equals(uri.getAuthority())) {
                sdkUrl = HNUtil.INSTANCE.findSdkName(getContext(), pageUrl);
                // An empty SDK list gets the placeholder "SDK", so one SDK bundle is still checked
                // before loading; the returned list must be mutable.
                if (sdkUrl.size() == 0) {
                    sdkUrl.add("SDK");
                }
                checkJsBundleLoad("SourceModelUrl:" + sdkUrl.get(sdkIndex));
            } else if (sdkUrl != null && event.url.equals(sdkUrl.get(sdkIndex))) {
                if (sdkIndex == sdkUrl.size() - 1) {
                    loadWebUrl();
                } else {
                    checkJsBundleLoad("SourceModelUrl:" + sdkUrl.get(++sdkIndex));
                }
            } else {
                DMLog.w(TAG, pageUrl + ": 不需要 " + event.url);
            }

        } else {
            DMLog.w(TAG, pageUrl + ": 未收到正确的 RnpageUpdatedEvent");
        }
    }

    @Override
    public boolean onEnableBackPressed() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onEnableBackPressed");
        //调用h5返回事件
        back();
        return false;
    }

    @Override
    public void sendMessages(WritableArray urls, WritableMap content, String topPageUrl, String name) {
        super.sendMessages(urls, content, topPageUrl, name);
        DMLog.d(TAG, "sendMessages: name: " + name);
        if ("taskMsgRefresh".equals(name)) {
            //通知刷新任务消息
            if (osTitle != null) osTitle.updateMsg();
        } else if ("messageStoreChange".equals(name) && blanPage.getDebugLoader().isDebug()) {
            DMLog.d(TAG, "updateStores>>>HN MODE");
            Stores stores = BizUtils.INSTANCE.getStoreInfo();
            BizInfoManager.Companion.getInstance().updateVenderStorage();
            if (stores != null) {
                BizInfoManager.Companion.getInstance().setStoreInfo(stores);
            }
            UserInfo userInfo = BizUtils.INSTANCE.getUserInfo("user");
            if (userInfo != null) {
                BizInfoManager.Companion.getInstance().setUserInfo(userInfo);
            }
            BizInfoManager.Companion.getInstance().updateVenderStorage();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            if (urls != null) {
                Log.d(TAG, "send urls : " + urls.toString());
                jsonObject.put("urls", urls.toArrayList());
            }
            if (content != null) {
                Log.d(TAG, "send content : " + content.toString());
                jsonObject.put("content", content.toHashMap());
            }
            if (name != null) {
                Log.d(TAG, "send name : " + name);
            }
            jsonObject.put("topPageUrl", topPageUrl);
            jsonObject.put("name", name);
            //为原生页面发送HN事件
            jsonObject.put("pageClassStack" , String.valueOf(this.hashCode()));
            blanPage.getAnchorNotificationModule().callNotificationFunction(jsonObject);
            Log.d(TAG, "原生发送HN事件callNotificationFunction : " + jsonObject.toString());
        } catch (JSONException exception) {
            exception.printStackTrace();
        } catch (Exception exception) {
            CollectionTryCatchInfo.collectCatchException(exception);
            Log.e(TAG, "callNotificationFunction error: ", exception);
        }

    }


    /**
     * 设置标题
     */
    public void setActionBarTitle(String actionBarTitle) {
        DMLog.d(TAG, "setActionBarTitle: " + actionBarTitle);
        if(StringUtil.isEmpty(actionBarTitle)) return;
        if (actionBarTitle.contains("?") || actionBarTitle.contains("html") || actionBarTitle.contains(projectUrlFromPageUrl) || actionBarTitle.contains("dmOSPageConfig")) {
            Log.w(TAG, "HNTitle Exception,Use Def title: ");
            return;
        } else {
            osTitle.setTitleText(actionBarTitle);
        }
    }

    /**
     * native 获得配置信息，并update样式
     */
    public void setConfig(OSPageConfig osPageConfig) {
        // A null config is ignored. The field updates at once, while the title bar restyle is
        // posted to the UI thread so callers on any thread can use this method.
        if (osPageConfig == null) {
            Log.e(TAG, "setConfig is null!");
            return;
        }
        config = osPageConfig;
        ThreadUtils.postOnUIThread(() -> {
            DMLog.d("setPageConfigData: " + osPageConfig.toString());
            osTitle.styleUpdate(osPageConfig);
        });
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

    @JavascriptInterface
    public void checkGalleonAnchorReload(final boolean flag) {
        Log.d(TAG, "js check reload 返回：" + flag);
        ThreadUtils.postOnUIThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run js check reload 返回：" + flag);
                        if (flag) {
                            mWebView.dLoadUrl("javascript:setTimeout(function(){ _dm.anchor&&_dm.anchor.reload && _dm.anchor.reload()},0);");
                        } else {
                            if (needReload) {//token过期重新加载
                                reloadWebView(true);
                                needReload = false;
                            }
                        }
                    }
                }
        );
    }

    /**
     * Hands the back action to the H5 anchor module rather than popping the page natively.
     */
    public void back() {
        Log.d(TAG, "js check back");
        blanPage.getGalleonAnchorModule().back();
    }

    @Override
    public void containerMoreAction() {
        super.containerMoreAction();
        DMLog.d(TAG, "containerMoreAction");
        if (osTitle != null) osTitle.showBottomMenu();
    }

    /**
     * Builds the bridge. requestReload consumes needReload, an HN load failure shows the error
     * overlay and returns true, and a preview download shows and hides the overlay using the URL
     * authority as the label. Script injection is limited to URLs matching "/bridge/bridge_load".
     * The JS engine listeners added here are keyed by jsCompatBridge, which onPageDestroy uses to
     * remove them.
     */
    private void blanPageInit() {
        blanPage = new Blanquilla.Builder(this, mWebView)
                .setWebNativeReq(new IBlanquillaReq() {
                    @Override
                    public void onModuleLoadStart(Injector injector) {
                    }

                    @Override
                    public void onModuleLoaded(Injector injector) {
                    }

                    @Override
                    public void requestReload(boolean needJsBridge) {
                        if (needReload) {
                            reloadWebView(true);
                            needReload = false;
                        }
                    }
                })
                .obtainCommonMoudule(new DefaultModel(this))
                .setOnBlaner(new IBlaner() {
                    @Override
                    public void onDownloadStart(BlanLoader blanLoader) {
                    }

                    @Override
                    public void onDownloadFinish(BlanLoader blanLoader) {
                    }

                    @Override
                    public void onDownloadFailure(BlanLoader blanLoader) {

                    }

                    @Override
                    public void onDownloading(BlanLoader blanLoader, int i) {

                    }

                    @Override
                    public boolean onLoadHNUrlFail(String url, BlanLoader loader) {
                        blockLoadingError();
                        return true;
                    }
                })
                .setOnPreviewer(new IPreviewer() {

                    @Override
                    public void onDownloadStart(PreviewLoader loader) {
                        moduleName = Uri.parse(pageUrl).getAuthority();
                        showBlockLoading(false);
                    }

                    @Override
                    public void onDownloading(PreviewLoader loader, int progress) {

                    }

                    @Override
                    public void onDownloadFinish(PreviewLoader loader) {
                        hideBlockLoading(false);
                    }
                })
                .setOuterDownload(true)
                .build();
        if (blanPage.getWebInjector() != null) {
            blanPage.getWebInjector().setMatchPattern(new InjectJsModule.MatchPattern.Mild("/bridge/bridge_load"));
        }
        ModuleManagerExtKt.injectAllBaseJsEngineCallbacksListener(LogicEngine.INSTANCE, this, blanPage.getLifecycle().jsCompatBridge);
        LogicEngine.INSTANCE.addJsEngineCallbacksListener(blanPage.getLifecycle().jsCompatBridge, new DefaultModel(this));
        LogicEngine.INSTANCE.addJsEngineCallbacksListener(blanPage.getLifecycle().jsCompatBridge, new NetworkModule(this, "hn"));
        // The header hook reads the userAgent field on each request, so it must be set before
        // requests run.
        initUserAgent();
        netModuleAddPlatModule();
        blanPage.getLifecycle().onPageInit();
        // Converts each anchor notification payload into React Native types and rebroadcasts it.
        // "urls" is used only if it is an ArrayList and "content" only if it is a HashMap; missing
        // keys give an empty array, an empty map and an empty name. args[0] must be a Map.
        NotificationCenter.INSTANCE.addObserver(anchorObserver = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                if (args.length > 0) {
                    Map content = (Map) args[0];
                    WritableArray urls = Arguments.createArray();
                    WritableMap contentResult = Arguments.createMap();
                    String name = "";
                    if (content.containsKey("urls") && content.get("urls") instanceof ArrayList) {
                        urls = GlobalMessageUtils.switchListToWritableArray((ArrayList) content.get("urls"));
                        Log.d(TAG, "receive urls : " + content.get("urls"));
                    }
                    if (content.containsKey("content") && content.get("content") instanceof HashMap) {
                        Log.d(TAG, "receive content : " + content.get("content"));
                        contentResult = GlobalMessageUtils.switchMapToWriteable((HashMap) content.get("content"));
                    }
                    if (content.containsKey("name")) {
                        name = (String) content.get("name");
                        Log.d(TAG, "receive name : " + content.get("name"));
                    }
                    GlobalMessageUtils.globalSendMessage(urls, contentResult, name);
                }
            }
        }, AnchorNotificationModule.Companion.getANCHOR_NOTIFICATION());
    }

    private void reloadWebView(boolean needReload) {
        loadWebUrl();
        if (needReload) {
            loadWebUrl();
        }
    }

    @Override
    protected void resProgressUpdate(long progress) {
        super.resProgressUpdate(progress);
        if (roundProgress != null && roundProgress.getVisibility() == VISIBLE) {
            roundProgress.setValue((int) progress);
        }
    }

    @Override
    protected void resInfoUpdate(final String info) {
        super.resInfoUpdate(info);
    }

    @Override
    public void onUserLogin(Object o) {
        needReload = true;
    }

    @Override
    public void onUserLoginInProgress() {

    }

    @Override
    public void onUserLogout() {
        needReload = true;
    }

    @Override
    public void onUserLoginFailed(int i, String s) {

    }

    /**
     * Appends "/OSApp-Android/" and the app version name to the engine's default user agent, then
     * writes the result back into the X5 settings and keeps it for network headers.
     */
    private void initUserAgent() {
        if (blanPage != null) {
            userAgent = blanPage.getWebViewX5().getSettings().getUserAgentString()
                    + "/OSApp-Android/"
                    + AndroidUtil.getAppVersionName();
            Log.d(TAG, "HN userAgent: " + userAgent);

            blanPage.getWebViewX5().getSettings().setUserAgentString(userAgent);
        }
    }

    /**
     * Rewrites each bridge network request. Common headers are taken first and request headers
     * override them, so common {A:1,B:2} with request {B:9} gives {A:1,B:9}. Cookie is added only
     * when credentials are requested, and User-Agent always replaces any value from the page; the
     * gray-release header config is applied last.
     */
    private void netModuleAddPlatModule() {
        if (blanPage.getNetworkModule() == null) return;
        blanPage.getNetworkModule().setDataListener(data -> {
            if (data.getUseCommonHeaders()) {
                HashMap<String, String> hashMap = BizUtils.INSTANCE.getHeader();
                HashMap<String, String> head = data.getHeaders();
                if (head != null) {
                    hashMap.putAll(head);
                }
                data.setHeaders(hashMap);
            }
            if (data.getWithCredentials()) {
                if (data.getHeaders() == null) {
                    data.setHeaders(new HashMap<>());
                }
                data.getHeaders().put("Cookie", WebCookieUtil.getCookieValue());
            }

            if (data.getHeaders() == null) {
                data.setHeaders(new HashMap<>());
            }
            data.getHeaders().put("User-Agent", userAgent);
            BizUtils.releaseGrayHeaderKeyConfig(data.getHeaders());
            return data;
        });
    }

    /**
     * With immediately set, the overlay is shown on the caller's thread, which must be the UI
     * thread; otherwise it goes through Activity.runOnUiThread, which needs the context to be an
     * Activity.
     */
    public void showBlockLoading(boolean immediately) {
        if (immediately) {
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
     * Switches to the loading state: web view hidden, progress ring shown, error views hidden, and
     * the default drawable used when the module has no icon.
     */
    public void blockViewVisible() {
        mWebView.setVisibility(INVISIBLE);
        findViewById(R.id.blockLoading).setVisibility(VISIBLE);
        roundProgress.setVisibility(VISIBLE);
        findViewById(R.id.load_error).setVisibility(GONE);
        findViewById(R.id.error_text).setVisibility(GONE);
        if (!TextUtils.isEmpty(moduleName)) {
            ((TextView) findViewById(R.id.appText)).setText(moduleName);
        }
        GAImageView appIcon = (com.priberix.image.main.GAImageView) findViewById(R.id.appIcon);
        if (!TextUtils.isEmpty(moduleIcon)) {

            appIcon.setCircleImageUrl(moduleIcon, 0, 0, R.drawable.os_inner_default_app_icon);

        } else {
            appIcon.setBackgroundResource(R.drawable.os_inner_default_app_icon);
        }
    }

    /**
     * Switches to the error state, hiding and resetting the ring. Tapping the overlay returns to
     * the loading state and rechecks bundles with checkJsBundleLoad(null); each call replaces the
     * click listener.
     */
    public void blockLoadingError() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.setVisibility(INVISIBLE);
                findViewById(R.id.blockLoading).setVisibility(VISIBLE);
                roundProgress.setVisibility(GONE);
                roundProgress.reset();
                findViewById(R.id.load_error).setVisibility(VISIBLE);
                findViewById(R.id.error_text).setVisibility(VISIBLE);

                if (!TextUtils.isEmpty(moduleName)) {
                    ((TextView) findViewById(R.id.appText)).setText(moduleName);
                }
                GAImageView appIcon = (com.priberix.image.main.GAImageView) findViewById(R.id.appIcon);
                if (!TextUtils.isEmpty(moduleIcon)) {

                    appIcon.setCircleImageUrl(moduleIcon, 0, 0, R.drawable.os_inner_default_app_icon);

                } else {
                    appIcon.setBackgroundResource(R.drawable.os_inner_default_app_icon);
                }
                findViewById(R.id.blockLoading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBlockLoading(false);
                        //点击重试，重新检查资源包
                        checkJsBundleLoad(null);
                    }
                });
            }
        });

    }

    /**
     * Without immediately, the ring is set to 100 and the overlay is removed 300 ms later, so the
     * full ring is briefly visible.
     */
    public void hideBlockLoading(boolean immediately) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (immediately) {
                    mWebView.setVisibility(VISIBLE);
                    findViewById(R.id.blockLoading).setVisibility(GONE);
                    roundProgress.reset();
                } else {
                    roundProgress.setValue(100);
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.setVisibility(VISIBLE);
                            findViewById(R.id.blockLoading).setVisibility(GONE);
                            roundProgress.reset();
                        }
                    }, 300);
                }

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        blanPage.getLifecycle().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Like the other lifecycle hooks below, this records the event, runs the base class and then
     * forwards to blanPage's lifecycle so H5 sees the same transitions.
     */
    @Override
    public void onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageDidLoad");
        super.onPageDidLoad();
        blanPage.getLifecycle().onPageDidLoad();
    }

    @Override
    public void onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageDidShown");
        super.onPageDidShown();
        blanPage.getLifecycle().onPageDidShown();
    }

    @Override
    public void onPageDidHidden() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageDidHidden");
        super.onPageDidHidden();
        blanPage.getLifecycle().onPageDidHidden();
    }

    @Override
    public void onPageWillForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageWillForwardToMe");
        super.onPageWillForwardToMe();
        blanPage.getLifecycle().onPageWillForwardToMe();
    }

    @Override
    public void onPageWillForwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageWillForwardFromMe");
        super.onPageWillForwardFromMe();
        blanPage.getLifecycle().onPageWillForwardFromMe();
    }

    @Override
    public void onPageWillBeHidden() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageWillBeHidden");
        blanPage.getLifecycle().onPageWillBeHidden();
        int urlsSize = loadUrls.size();
        if (urlsSize >= 2) {
            backToMe = true;
            pageUrl = loadUrls.get(urlsSize - 1);
            this.onReportPagePV(false);
        } else {
            super.onPageWillBeHidden();
        }
        mWebView.onPause();

    }


    @Override
    public void onPageWillBeShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageWillBeShown");
        super.onPageWillBeShown();
        blanPage.getLifecycle().onPageWillBeShown();
        mWebView.onResume();
    }

    @Override
    public void onPageDidForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageDidForwardToMe");
        super.onPageDidForwardToMe();
        blanPage.getLifecycle().onPageDidForwardToMe();
    }

    @Override
    public void onPageDidForwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageDidForwardFromMe");
        super.onPageDidForwardFromMe();
        blanPage.getLifecycle().onPageDidForwardFromMe();
    }

    @Override
    public void onPageDidBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageDidBackwardToMe");
        super.onPageDidBackwardToMe();
        blanPage.getLifecycle().onPageDidBackwardToMe();
    }

    @Override
    public void onPageDidBackwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageDidBackwardFromMe");
        super.onPageDidBackwardFromMe();
        blanPage.getLifecycle().onPageDidBackwardFromMe();
    }

    @Override
    public void onPageWillBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageWillBackwardToMe");
        super.onPageWillBackwardToMe();
        blanPage.getLifecycle().onPageWillBackwardToMe();
    }

    @Override
    public void onPageWillBackwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageWillBackwardFromMe");
        super.onPageWillBackwardFromMe();
        blanPage.getLifecycle().onPageWillBackwardFromMe();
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
    public void onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.web.DmComWebPage", "onPageDestroy");
        super.onPageDestroy();
        blanPage.getLifecycle().onPageDestroy();
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.destroy();//销毁WebView，降内存
        }
        EventBus.getDefault().unregister(this);
        mWebView.webViewPage.lifeCycle.setState(65283);
        LogicEngine.INSTANCE.removeJsEngineCallbacksListener(blanPage.getLifecycle().jsCompatBridge);
        NotificationCenter.INSTANCE.removeObserver(anchorObserver, AnchorNotificationModule.Companion.getANCHOR_NOTIFICATION());
    }

    /**
     * h5页面主动更新分享信息
     */
    @Override
    public void updateShareContent(ShareData contentData) {
        super.updateShareContent(contentData);
        if (osTitle != null) osTitle.updateShareContent(contentData);
    }

    /**
     * 将PDA扫描结果转发给H5页面
     */
    @Override
    public void PDAscan(String result) {
        super.PDAscan(result);

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("action", "scan");
        Map<String, String> resultMap = new HashMap<>(1);
        resultMap.put("scanMessage", result);
        dataMap.put("result", resultMap);
        dataMap.put("code", 0);
        dataMap.put("message", "success");
        String jsonStr = new Gson().toJson(dataMap);
        Log.d(TAG, "PDAscan:   " + new Gson().toJson(jsonStr));
        mWebView.dLoadUrl("javascript:onOSMessage('" + jsonStr + "')");
    }
}
