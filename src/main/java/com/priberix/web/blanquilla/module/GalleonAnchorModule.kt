/*
 * Lets the web page take over back and reload actions. The constructor registers this object as
 * the JavaScript interface GalleonAnchor and queues a script that creates an empty _dm.anchor
 * object when loading finishes. back and reload run a probe script that reports, through
 * checkGalleonAnchorBack or checkGalleonAnchorReload, whether the page defined _dm.anchor.back or
 * _dm.anchor.reload. The callback then either calls that page handler or falls back to native
 * navigation or a reload request.
 */
package com.priberix.web.blanquilla.module

import android.webkit.JavascriptInterface
import com.priberix.bridge.utils.Log
import com.priberix.gabridge.page.Page
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.web.blanquilla.common.PageImpl
import com.priberix.webview.injector.IInjector
import com.priberix.webview.webviewX5.DmWebViewX5

class GalleonAnchorModule {
    var webViewX5: DmWebViewX5
    var page: Page
    var pageImpl: PageImpl

    constructor(pageImpl: PageImpl, webViewX5: DmWebViewX5) {
        this.pageImpl = pageImpl
        this.webViewX5 = webViewX5
        webViewX5.addJavascriptInterface(this, "GalleonAnchor");
        this.webViewX5.webViewPage
            .injector.injectJs(IInjector.TYPE.ON_FINISH, "javascript:_dm.anchor={}");
        this.page = pageImpl.page;
    }

    /**
     * When true, back calls the page's appBackClick function instead of using WebView history or
     * the navigator.
     */
    var _isSecondPage = false;



    /**
     * Fallback order is the second-page script first, then WebView history, then leaving the page
     * through the navigator.
     */
    private fun backProcessForOldVersion() {
        if (_isSecondPage) {
            webViewX5.dLoadUrl("javascript:appBackClick()");
            return;
        }
        if (webViewX5.canGoBack()) {
            webViewX5.goBack();
        } else {
            pageImpl.page.navigator.backward();
        }
    }

    val CHECK_GALLEON_ANCHOR_BACK_JSCODE =
        "javascript:(function(){ if (window._dm && window._dm.anchor && window._dm.anchor.back){ console.log('anchor back true');GalleonAnchor.checkGalleonAnchorBack(true);} else { console.log('anchor back false'); GalleonAnchor.checkGalleonAnchorBack(false); }})();";

    val CHECK_GALLEON_ANCHOR_RELOAD_JSCODE =
        "javascript:(function(){ if (window._dm && window._dm.anchor && window._dm.anchor.reload) { console.log('anchor reload true');GalleonAnchor.checkGalleonAnchorReload(true);} else {console.log('anchor reload false'); GalleonAnchor.checkGalleonAnchorReload(false); }})();";

    fun back() {
        webViewX5.dLoadUrl(CHECK_GALLEON_ANCHOR_BACK_JSCODE);
    }



    @JavascriptInterface
    fun checkGalleonAnchorBack(flag: Boolean) {
        Log.d("js check back 返回：" + flag);
        // JavaScript interface methods are called off the UI thread, so the WebView work is posted
        // to the UI thread.
        ThreadUtils.postOnUIThread {
            Log.d("run checkGalleonAnchorBack：" + flag);
            if (flag) {
                // A setTimeout of 0 runs the page's back handler after the current script has
                // finished.
                webViewX5.dLoadUrl("javascript:setTimeout(function(){ _dm.anchor.back && _dm.anchor.back()},0);");
            } else {
                backProcessForOldVersion();
            }
        }
    }

    @JavascriptInterface
    fun checkGalleonAnchorReload(flag: Boolean) {
        Log.d("js check reload 返回：" + flag);
        ThreadUtils.postOnUIThread {
            Log.d("run js check reload 返回：" + flag);
            if (flag) {
                webViewX5.dLoadUrl("javascript:setTimeout(function(){_dm&&_dm.anchor&&_dm.anchor.reload&& _dm.anchor.reload()},0);");
            } else {
                // Without a page handler, the reload is requested through the page's request
                // object.
                pageImpl.req.requestReload(true);
            }
        }
    }

    fun reload() {
        webViewX5.dLoadUrl(CHECK_GALLEON_ANCHOR_RELOAD_JSCODE);
    }
}
