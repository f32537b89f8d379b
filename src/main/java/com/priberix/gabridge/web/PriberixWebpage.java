/*
 * Hosts a web page inside a navigator-managed Page by pairing it with a WebView. Before the URL
 * loads, the WebView gets a JavaScript bridge and a client that both work with the shared
 * navigator. The bridge reads and writes this page's context params. Back presses walk the WebView
 * history before leaving the page, and reloads push navigation state into the page's script.
 */
package com.priberix.gabridge.web;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.GAStorageCallback;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

/**
 * Class 描述: Page 和 WebView 集成
 */
public class PriberixWebpage extends Page {
    private static GALog logger = new GALog(PriberixWebpage.class);
    //WebView 持有对象
    protected WebView mWebView;
    /**
     * Static, so it is shared by every instance; loadView fills it once and later instances reuse
     * it.
     */
    public static GAStorageCallback mStorageCallback;

    public PriberixWebpage(Context context) {
        super(context);
    }

    //获取应用的版本名称
    public static String getAppVersionName(Context context) {
        // Stays empty when the package lookup fails, so callers always get a non-null string.
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void anchorBack() {
        super.anchorBack();
        // The check runs later on the view's message queue rather than inline. Each back press
        // pops one WebView history entry, and only an empty history hands control to
        // navigator.backward.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                //webView当它可以倒退的时候，让它一直尝试倒退返回，直到不能倒退。
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    navigator.backward();
                }
            }
        });
    }

    /**
     * 针对传入的 WebView 做 setting
     *
     * @param webView : webView
     */
    public void initWebSettings(WebView webView) {
        if (webView == null) {
            return;
        }
        // 设置桥对象
        webView.addJavascriptInterface(new GalleonJS(getContext(), navigator, webView, pageContextsParams, new GalleonJS.WebviewContextParamsCallback() {
            @Override
            public void contextParams(Map<String, Object> contextParams) {
                logger.debug("GalleonJS 返回 contextParams = " + contextParams);
                setPageContextsParams(contextParams);
            }

            @Override
            public Map<String, Object> getContextParams() {
                return getPageContextsParams();
            }
        }), "AndroidMessageProxy");
        // Page navigation goes through WebViewClientImp, which shares the same navigator as the
        // bridge.
        webView.setWebViewClient(new WebViewClientImp(getContext(), navigator));
        // 个人配置
        WebSettings settings = webView.getSettings();
        //允许开启JavaScript
        settings.setJavaScriptEnabled(true);
        //添加 UserAgent 版本信息
        String ua = settings.getUserAgentString() + " Priberix/" + getAppVersionName(getContext());
        // Appends the app version to the default agent, e.g. "... Priberix/2.1". If the lookup
        // failed, the agent ends in a bare "Priberix/".
        webView.getSettings().setUserAgentString(ua);
        //滚动条覆盖在内容外侧
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        //开启数据库存储
        settings.setDatabaseEnabled(true);
        //打开插件
        settings.setPluginState(WebSettings.PluginState.ON);
        //去掉左右滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(true);
        //允许显示图片
        settings.setBlockNetworkImage(false);
        //不允许 file URL 中的 JS 访问其他 file URL
        settings.setAllowFileAccessFromFileURLs(false);
    }


    @Override
    public void loadView() {
        super.loadView();
        // Only the first page to load sets the shared callback; later loads keep the existing
        // instance.
        if (mStorageCallback == null) {
            mStorageCallback = GAStorage.getInstance();
        }
        // Skips null and already-listed URLs, so urls holds each page URL at most once.
        if (pageUrl != null && !urls.contains(pageUrl)) {
            urls.add(pageUrl);
        }
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
    }

    @Override
    public void onPageWillForwardToMe() {
        super.onPageWillForwardToMe();
        //初始化 WebSettings
        initWebSettings(mWebView);
        //加载的 URL 解码
        pageUrl = UrlEncoder.unescape(pageUrl);
        logger.debug(" pageurl = " + pageUrl + ",contextParams = " + pageContextsParams);
        // Settings are applied before this load, so the bridge exists by the time the page's
        // script runs.
        if (pageUrl != null && mWebView != null) {
            mWebView.loadUrl(pageUrl);
        }
    }

    @Override
    public void pageReload() {
        super.pageReload();
        String pageurl = pageUrl;
        int pos = this.pagePos;

        String preurl = this.prePageUrl;
        int preCurrentPos = this.prepos;
        int preprePos = this.prepos;
        Gson gson = new Gson();
        // Gson quotes each URL as a JS string literal, and String.valueOf turns a null into the
        // text "null". The zero-delay setTimeout lets the assignments finish before reload runs.
        // It uses galleon.anchor.reload when the page defines it, else a full window reload.
        String js = "javascript:galleon.Navigator.currentUrl=" + gson.toJson(String.valueOf(pageurl)) + ";galleon.Navigator.prevUrl=" + gson.toJson(String.valueOf(preurl)) + ";galleon.Navigator.currentPos=" + pos + ";galleon.Navigator.prevPos=" + preprePos + ";setTimeout(function(){galleon.anchor.reload ? galleon.anchor.reload() : window.location.reload();},0);";
        // A javascript: URL runs the script in the currently loaded document instead of navigating
        // away.
        mWebView.loadUrl(js);
    }
}
