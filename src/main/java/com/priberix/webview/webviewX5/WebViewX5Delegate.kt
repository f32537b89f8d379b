package com.priberix.webview.webviewX5

import com.priberix.webview.ext.callback.WebViewDelegate
import com.priberix.webview.ext.convert.CallbackContainer
import com.priberix.webview.webview.DLog
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView

/**
 * Stands in for a WebView: scripts passed in are not run but parsed as callback calls
 * and handed to [CallbackContainer]; posting is forwarded to the wrapped [webView].
 */
class WebViewX5Delegate(private val webView: WebView) : WebView(webView.context) {

    /**
     * A string that splitJsString cannot parse (null result) is dropped silently, so no callback
     * fires.
     */
    private fun callHnCallback(jsString: String) {
        WebViewDelegate.splitJsString(jsString)?.let {
            CallbackContainer.onSuccess(it.callBack, it.result)
        }
    }

    /**
     * The script is never run and valueCallback is never invoked; callers waiting on it get
     * nothing.
     */
    override fun evaluateJavascript(url: String, valueCallback: ValueCallback<String>?) {
        DLog.d("$TAG: evaluateJavascript, url = $url")
        callHnCallback(url)
    }

    fun getWebView(): WebView {
        return webView
    }

    /**
     * Does not load anything; the url is treated as a callback script.
     */
    override fun loadUrl(url: String) {
        DLog.d("$TAG: loadUrl, url = $url")
        callHnCallback(url)
    }

    /**
     * Posting goes to the wrapped view so actions run on its handler, not this unattached
     * instance.
     */
    override fun post(action: Runnable): Boolean {
        return webView.post(action)
    }

    override fun postDelayed(action: Runnable, delayMillis: Long): Boolean {
        return webView.postDelayed(action, delayMillis)
    }

    companion object {
        const val TAG = "WebViewX5Delegate"
    }
}
