/*
 * Prepares X5 WebViews for pages and supports the web pages they load. The init methods register
 * JavaScript bridges bound to the owning BasePage and set storage, zoom, encoding and user-agent
 * options; the four-argument variant can skip the bridges, passes a webview type to the page,
 * switches file access off and turns debugging on for dev builds. Cache mode is chosen per URL
 * from a whitelist that updateWebviewCacheWhiteList stores in shared preferences and needCache
 * reads. getUrlWithParams appends encoded parameters, also for hash routes. webActionShare parses
 * a share request, shows the share dialog and returns the result through postCallJSByLoadUrl to a
 * named JS callback.
 */
package com.priberix.partner.framework.page.web;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gabridge.web.GalleonJS;
import com.priberix.gabridge.web.WebPageBridge;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.Main;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.page.web.js.DMWebBridge;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.DMLog;
import com.priberix.partner.framework.util.GsonUtil;
import com.priberix.partner.framework.util.SharedPrefsHelper;
import com.priberix.partner.framework.util.StringUtil;
import com.priberix.partner.framework.util.SysUtilKt;
import com.priberix.partner.framework.util.share.OSShare;
import com.priberix.partner.framework.util.share.ShareData;
import com.priberix.partner.framework.util.share.ShareResult;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class WebViewUtils {
    private static final String TAG = "WebViewUtils";


    /**
     * 获取带参数的Url
     * 1. url不一定是含有参数的，需要考虑多种url格式情况
     * 2. H5的hash模式，url有#需要加在参数前面
     *
     * @param url    基本的url
     * @param params 参数表
     * @return 最终的url
     */
    public static String getUrlWithParams(String url, Map<String, Object> params) {
        // Url为空，直接返回
        if (url == null) {
            // A null URL gives null, and null or empty params return the URL unchanged.
            return null;
        }
        // Params为空，返回原Url
        if (params != null && params.size() > 0) {
            // 加入符号
            if (url.startsWith("http") && url.contains("#")) {
                if (!url.substring(url.indexOf("#")).contains(":")) {
                    url += ":";
                } else {
                    url += "&";
                }
            } else if (!url.contains("?")) {
                url += "?";
            } else {
                url += "&";
            }
            // 按Get方式编码Params，并加到Url之后
            url += UrlEncoder.encodeObjParams(params);
        }
        return url;
    }


    /**
     * Preferences key under which the ";"-separated cache whitelist is stored.
     */
    private static final String SPF_KEY = "webview_cache_white_list";

    private static String[] getWebViewCacheWhiteList() {
        String sawCacheRulesString = SharedPrefsHelper.getValue(SPF_KEY);
        String[] whiteList = null;
        // Returns null, not an empty array, when nothing is stored, and needCache treats that as
        // "no cache".
        if (TextUtils.isEmpty(sawCacheRulesString)) {
            return null;
        }
        // Empty items from doubled separators stay in the array; needCache skips them.
        whiteList = sawCacheRulesString.split(";");
        return whiteList;
    }

    /**
     * Minimal setup with only the pageBridge interface; mBasePage must be non-null because its
     * navigator is read.
     */
    public static void initBaseWebSettings(WebView mWebView, final BasePage mBasePage) {
        if (mWebView == null) {
            return;
        }
        final WebPageBridge webPageBridge = new WebPageBridge();
        webPageBridge.setNavigator(mBasePage.getNavigator());
        webPageBridge.setWebView(mWebView);
        mWebView.addJavascriptInterface(webPageBridge, "pageBridge");
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);// 设置WebView支持Javascript
        // Sets the user agent to its current value, leaving it unchanged.
        webSetting.setUserAgentString(webSetting.getUserAgentString());
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 设置滚动条样式
        // 添加缓存机制
        // 设置web存储支持
        webSetting.setDomStorageEnabled(true);// 开启DOM存储
        webSetting.setAppCacheEnabled(true);

        // 设置WebView可以访问content URL
        // 设置WebView可以访问文件
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);
        // 设置WebView支持数据库
        webSetting.setDatabaseEnabled(true);
        //插件支持
        webSetting.setPluginState(WebSettings.PluginState.ON);

        mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
        mWebView.setHorizontalScrollbarOverlay(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webSetting.setLoadsImagesAutomatically(true);  //支持自动加载图片
        } else {
            webSetting.setLoadsImagesAutomatically(false);  //设置图片不加载显示
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is always switched off in this variant.
            WebView.setWebContentsDebuggingEnabled(false);
        }
        //设置编码
        webSetting.setDefaultTextEncodingName("UTF-8");

        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
    }

    /**
     * 初始化WebSetting
     *
     * @param mWebView   要初始化的WebView
     * @param mBasePage 其所在的页面
     */
    public static void initWebSettings(WebView mWebView, final BasePage mBasePage) {
        // Only a null WebView is tolerated; a null page fails when its navigator is read.
        if (mWebView == null) {
            return;
        }
        final WebPageBridge webPageBridge = new WebPageBridge();
        webPageBridge.setNavigator(mBasePage.getNavigator());
        webPageBridge.setWebView(mWebView);
        mWebView.addJavascriptInterface(webPageBridge, "pageBridge");
        DMLog.d("ROOTNAVIGATOR2: " + GANavigator.getInstance());
        // GalleonJS reads and writes the page's context params through this callback, so the
        // JavaScript side and the page work on the same map.
        mWebView.addJavascriptInterface(new GalleonJS(
                mBasePage.getContext(),
                mBasePage.getNavigator(),
                mWebView,
                mBasePage.pageContextsParams,
                new GalleonJS.WebviewContextParamsCallback() {
                    @Override
                    public void contextParams(Map<String, Object> contextParams) {
                        Log.d(TAG, "GalleonJS 返回 contextParams = " + contextParams);
                        mBasePage.setPageContextsParams(contextParams);
                    }

                    @Override
                    public Map<String, Object> getContextParams() {
                        return mBasePage.getPageContextsParams();
                    }
                }
        ), "AndroidMessageProxy");
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);// 设置WebView支持Javascript
        // The app version is added to the user agent twice, e.g. "... Super/1.2.3
        // DefH5Container/OSApp-Android/1.2.3".
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " Super/" + AndroidUtil.getAppVersionName() + " DefH5Container/OSApp-Android/" + AndroidUtil.getAppVersionName());
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 设置滚动条样式
        // 添加缓存机制
        // 设置web存储支持
        webSetting.setDomStorageEnabled(true);// 开启DOM存储
        webSetting.setAppCacheEnabled(true);

        // 设置WebView可以访问content URL
        // 设置WebView可以访问文件
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);
        // 设置WebView支持数据库
        webSetting.setDatabaseEnabled(true);
        //插件支持
        webSetting.setPluginState(WebSettings.PluginState.ON);

        mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
        mWebView.setHorizontalScrollbarOverlay(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webSetting.setLoadsImagesAutomatically(true);  //支持自动加载图片
        } else {
            webSetting.setLoadsImagesAutomatically(false);  //设置图片不加载显示
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        //设置编码
        webSetting.setDefaultTextEncodingName("UTF-8");

        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
    }

    public static void initWebSettings(WebView mWebView, final BasePage mBasePage, int webViewType) {
        // Defaults to registering the JavaScript bridges.
        initWebSettings(mWebView, mBasePage, webViewType, true);
    }

    /**
     * 初始化WebSetting
     *
     * @param mWebView             要初始化的WebView
     * @param mBasePage            其所在的页面
     * @param webViewType          传给H5的webview类型
     * @param addAndroidJavascript 是否添加android支持
     */
    public static void initWebSettings(WebView mWebView, final BasePage mBasePage, int webViewType, boolean addAndroidJavascript) {
        if (mWebView == null) {
            return;
        }
        WebSettings webSetting = mWebView.getSettings();
        // When false, no bridge is added and JavaScript is not enabled here, so the page keeps
        // whatever JavaScript setting the WebView already has.
        if (addAndroidJavascript) {
            final WebPageBridge webPageBridge = new WebPageBridge();
            // This variant gives pageBridge the global navigator instance, while GalleonJS below
            // gets the page's own navigator.
            webPageBridge.setNavigator(GANavigator.getInstance());
            webPageBridge.setWebView(mWebView);
            mWebView.addJavascriptInterface(webPageBridge, "pageBridge");
            GalleonJS galleonJS = new GalleonJS(
                    mBasePage.getContext(),
                    mBasePage.getNavigator(),
                    mWebView,
                    mBasePage.pageContextsParams,
                    new GalleonJS.WebviewContextParamsCallback() {
                        @Override
                        public void contextParams(Map<String, Object> contextParams) {
                            DMLog.d(TAG, "GalleonJS 返回 contextParams = " + contextParams);
                            mBasePage.setPageContextsParams(contextParams);
                        }

                        @Override
                        public Map<String, Object> getContextParams() {
                            return mBasePage.getPageContextsParams();
                        }
                    }
            );
            Map<String, Object> param = new HashMap<>();
            // The caller's webview type is handed to the page through GalleonJS under the key
            // "webviewType".
            param.put("webviewType", webViewType);
            galleonJS.setWebViewInfo(param);
            mWebView.addJavascriptInterface(galleonJS, "AndroidMessageProxy");
            webSetting.setJavaScriptEnabled(true);// 设置WebView支持Javascript
            mWebView.addJavascriptInterface(new DMWebBridge(mBasePage.getContext(), mBasePage, mWebView), "webBridge");
        }
        // Only " Super/<version>" is appended here, unlike the two-argument variant.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " Super/" + AndroidUtil.getAppVersionName());
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 设置滚动条样式
        // 添加缓存机制
        // 设置web存储支持
        webSetting.setDomStorageEnabled(true);// 开启DOM存储
        webSetting.setAppCacheEnabled(true);

        // 设置WebView可以访问content URL
        // 设置WebView可以访问文件
        webSetting.setAllowContentAccess(true);
        // File access is switched on here but switched off again further down, and the later call
        // is the one that stays in effect.
        webSetting.setAllowFileAccess(true);
        // 设置WebView支持数据库
        webSetting.setDatabaseEnabled(true);
        //插件支持
        webSetting.setPluginState(WebSettings.PluginState.ON);

        mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
        mWebView.setHorizontalScrollbarOverlay(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSetting.setLoadsImagesAutomatically(true);  //支持自动加载图片
        } else {
            webSetting.setLoadsImagesAutomatically(false);  //设置图片不加载显示
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the dev flag, so only dev builds can inspect page contents.
            WebView.setWebContentsDebuggingEnabled(Config.isDev());
        }
        //设置编码
        webSetting.setDefaultTextEncodingName("UTF-8");

        // android 5.0(Lollipop) 以后，http和https混合的问题
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later, pages loaded over https may still load some http resources in
            // compatibility mode.
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSetting.setBlockNetworkImage(false);

        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        // Downloads started by the page go to this listener, built with the page's context.
        mWebView.setDownloadListener(new BaseCommonWebViewDownloadListener(mBasePage.getContext()));
        //禁止文件访问
        webSetting.setAllowFileAccess(false);
        // Final file settings: no file access and no cross-origin access from file URLs.
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        //禁用 密码保存功能，在Android5.0以上，默认禁用
        webSetting.setSavePassword(false);

        /**
         * 移除一些系统不使用的JS接口(addJavascriptInterface方法被证实存在漏洞问题)
         * 防止安全漏洞扫描
         */
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Removes interfaces with these names so that only the bridges registered above stay
        // exposed to pages.
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Decides whether a URL may use the normal cache; setWebViewCacheMode is the caller.
     */
    private static boolean needCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The marker anywhere in the URL, query or fragment, turns caching on without consulting
        // the whitelist.
        if (url.contains("appCacheMode=default")) {
            return true;
        }
        String[] webViewCacheWhiteList = getWebViewCacheWhiteList();
        if (webViewCacheWhiteList == null) {
            return false;
        }
        for (String whiteItem : webViewCacheWhiteList) {
            if (TextUtils.isEmpty(whiteItem)) {
                continue;
            }
            if (url.startsWith("http://" + whiteItem) || url.startsWith("https://" + whiteItem)) {
                return true;
            }
        }
        return false;
    }

    public static void postCallJSByLoadUrl(final WebView mWebView, final String js) {
        // loadUrl runs on the UI thread, so this may be called from any thread.
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebView.loadUrl(js);
                } catch (Exception e) {
                    // A failing call is recorded and shown as an alert with the script text, and
                    // is not rethrown.
                    CollectionTryCatchInfo.collectCatchException(e);
                    SysUtilKt.alert("调用JS  " + js + "  失败, 错误信息 " + e.getMessage());
                }
            }
        });
    }

    public static void setWebViewCacheMode(WebView webView, String url) {
        // Whitelisted or marked URLs use LOAD_DEFAULT; all others use LOAD_NO_CACHE and always
        // reload from the network.
        if (needCache(url)) {
            Log.d(TAG, "set webview[" + url + "] cache mode --> LOAD_DEFAULT");
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            Log.d(TAG, "set webview[" + url + "] cache mode --> LOAD_NO_CACHE");
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    public static void updateWebviewCacheWhiteList(String whiteList) {
        Log.d(TAG, "update white list --> " + whiteList);
        // An empty value is ignored, so this method cannot clear a whitelist that was stored
        // before.
        if (TextUtils.isEmpty(whiteList)) {
            return;
        }
        SharedPrefsHelper.setKeyValue(SPF_KEY, whiteList);
        Log.d(TAG, "white list updated to --> " + whiteList);
    }


    public static void webActionShare(String jsonString, final BasePage basePage) {

        // A missing context, empty JSON or null page stops the share with only an error log.
        if (Main.getInstance().getContext() == null || StringUtil.isEmpty(jsonString) || basePage == null) {
            DMLog.e(TAG, "shareError");
            return;
        }
        try {
            final ShareData shareData = GsonUtil.gson().fromJson(jsonString, ShareData.class);
            // Marks the share as coming from a web page (value 0) before the dialog opens.
            shareData.setShareFrom(0);
            OSShare.INSTANCE.shareDialog(Main.getInstance().getContext(), shareData, new Function1<ShareResult, Unit>() {
                @Override
                public Unit invoke(ShareResult shareResult) {
                    // The result map has keys type, message and shareInfoType, serialized to JSON
                    // for the page.
                    Map<String, Object> shareResultData = new HashMap();
                    shareResultData.put("type", shareResult.getResultType());
                    shareResultData.put("message", shareResult.getMsg());
                    shareResultData.put("shareInfoType", shareResult.getPlatform());
                    try {
                        String shareJsCallback = shareData.getCallbackName();
                        DMLog.d(TAG, "shareJsCallback :" + shareJsCallback);
                        if (!StringUtil.isEmpty(shareJsCallback)) {
                            // A callback reaches the page only when a callback name was given and
                            // the page is a CommonWebViewPage; otherwise the result is dropped.
                            if (basePage instanceof CommonWebViewPage) {
                                final WebView webView = ((CommonWebViewPage) basePage).getmWebView();
                                // E.g. callback "onShare" gives "javascript:onShare({...})", with
                                // the result JSON as the single argument.
                                String jsString = "javascript:" + shareJsCallback + "(" + GsonUtil.gson().toJson(shareResultData) + ")";
                                postCallJSByLoadUrl(webView, jsString);
                            }
                        }
                    } catch (Exception e) {
                        CollectionTryCatchInfo.collectCatchException(e);
                        e.printStackTrace();
                    }
                    return Unit.INSTANCE;
                }
            });
        } catch (Exception e) {
            // Malformed JSON or a dialog failure ends up here and is recorded without reaching the
            // page.
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

}
