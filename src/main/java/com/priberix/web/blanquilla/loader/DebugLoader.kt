/*
 * Opens debug pages and sends a debug page's network traffic to a configured IP address. The
 * static run() registers the class for http and https links, reads DebugData from the raw string
 * and opens its url after a short delay, passing the raw string along under PAGE_DATA_KEY. An
 * instance must have init() called first: it hooks itself into the WebViewPage and caches the
 * project name, and without that name shouldInterceptRequest never intercepts. In debug mode
 * dLoadUrl takes over loading and may run the logic SDK script first. shouldInterceptRequest then
 * fetches each matching request from the IP while keeping the original host name.
 */
package com.priberix.web.blanquilla.loader

import android.graphics.Bitmap
import android.net.Uri
import com.priberix.bridge.IValueCallback
import com.priberix.bridge.utils.Log
import com.priberix.gabridge.page.Page
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.garouter.navigator.GANavigator
import com.priberix.web.blanquilla.common.PageImpl
import com.priberix.web.blanquilla.loader.utils.DebugData
import com.priberix.web.blanquilla.loader.utils.HNUtil
import com.priberix.web.blanquilla.loader.utils.LoadHelper

import com.priberix.webview.webview.DLog
import com.priberix.webview.webview.IWebViewBaseClientListener
import com.priberix.webview.webview.IWebViewExport
import com.priberix.webview.webview.IWebViewPage
import com.priberix.webview.webview.WebViewPage
import com.priberix.webview.webview.compat.WebResourceRequest
import com.priberix.webview.webview.compat.WebResourceResponse
import com.priberix.webview.webviewX5.DmWebViewX5
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Works as both a load interceptor and a WebView client listener; the client callbacks below do
 * nothing, and only dLoadUrl and shouldInterceptRequest change behaviour.
 */
class DebugLoader(var pageImpl: PageImpl, var webViewPage: WebViewPage) : IWebViewExport, IWebViewBaseClientListener {

    //是否开启debug模式
    var debugInject = false

    /**
     * Set only by init(); while it is null, shouldInterceptRequest returns null for every request.
     */
    private var projectName: String? = null

    companion object {

        /**
         * Key under which the raw debug string goes to the opened page's parameters.
         */
        val PAGE_DATA_KEY = "hn_data"

        @JvmStatic
        fun isDebug(raw: String): Boolean {
            return LoadHelper.obtainModeByRaw(raw) == LoadHelper.Mode.Debug
        }

        /**
         * 调用容器打开 Debug 页面
         */
        @JvmStatic
        fun run(page: Page, raw: String, target: Class<*>) {
            // Both schemes are registered before the data check, so they stay registered even when
            // run() returns early.
            GANavigator.registAppProtocol("http", target)
            GANavigator.registAppProtocol("https", target)

            // Gives up and logs an error unless the raw string already yields DebugData.
            val data: DebugData = LoadHelper.obtainObjectDataByRaw(raw) as? DebugData
                    ?: let {
                        DLog.e("非调试环境或未调用 LoadHelper.INSTANCE.parse(raw)")
                        return
                    }
            Log.d("DebugLoader: debugRun -> $data")
            // Runs on the UI thread after 500 ms; a url containing "dmShowTitleBar=false" is
            // forwarded, and any other url opens a new container named by the current millisecond
            // time.
            ThreadUtils.postOnUIThread({
                if (data.url.contains("dmShowTitleBar=false")) {
                    page.navigator.forward(data.url, mapOf(PAGE_DATA_KEY to raw))
                } else {
                    page.navigator?.openContainer(System.currentTimeMillis().toString(), data.url, null, false, null, mapOf(PAGE_DATA_KEY to raw), null)
                }
            }, 500)

        }

        /**
         * Status text, code and CORS header used when the fetched response carries no usable
         * content type.
         */
        val CONTAINER_SET_OK = "APP Container Response OK!"
        val CROSS_DOMAIN_HEADER: Map<String, String> = mapOf("Access-Control-Allow-Origin" to "*")
        val CONTAINER_STATUS_CODE = 200


    }

    override fun shouldOverrideUrlLoading(view: IWebViewPage?, url: String?, request: WebResourceRequest?): Boolean {
        return false
    }

    override fun dEvaluateJavascript(javaScriptCode: String?, valueCallback: IValueCallback<String>?): Boolean {
        return false
    }

    override fun onPageStarted(view: IWebViewPage?, url: String?, favicon: Bitmap?) {}

    override fun onPageFinished(view: IWebViewPage?, url: String?) {}

    override fun onLoadResource(view: IWebViewPage?, url: String?) {}

    override fun onReceivedError(view: IWebViewPage?, errorCode: Int, description: String?, failingUrl: String?, headers: MutableMap<String, String>?) {}

    /**
     * Returning true tells the caller the load is handled here. The real load happens later in a
     * coroutine and is posted back to the WebView's thread.
     */
    override fun dLoadUrl(url: String?): Boolean {
        if (isDebug()) {
            Log.d("DebugLoader: dLoadUrl -> $url")
            GlobalScope.launch {
                // For DouCore pages the logic SDK script runs first, and the url loads only in its
                // callback; other pages load directly.
                if (HNUtil.isDouCore(HNUtil.obtainPageAladdinJson(pageImpl))) {
                    HNUtil.executeLogicSdkJs(pageImpl.page.context, pageImpl.page.pageUrl) {
                        val webView = webViewPage.webView.getWebView<DmWebViewX5>()
                        webView.post {
                            webViewPage.webView.dLoadUrl(url)
                        }
                    }
                } else {
                    val webView = webViewPage.webView.getWebView<DmWebViewX5>()
                    webView.post {
                        webViewPage.webView.dLoadUrl(url)
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * True only when the page url yields a project name whose mode in LoadHelper is Debug.
     */
    fun isDebug(): Boolean {
        val httpUrlHnResName = HNUtil.getHttpUrlHnResName(pageImpl.page.pageUrl)
        Log.d("DebugLoader: isDebug -> $httpUrlHnResName")
        return if (httpUrlHnResName == null) {
            false
        } else LoadHelper.obtainModeByProjectName(httpUrlHnResName) == LoadHelper.Mode.Debug
    }

    /**
     * Must be called before loading so that requests reach shouldInterceptRequest.
     */
    fun init() {
        webViewPage.addInterceptor(this)
        webViewPage.addWebViewClientListener(this)
        projectName = HNUtil.getHttpUrlHnResName(pageImpl.page.pageUrl)
    }

    override fun shouldInterceptRequest(view: IWebViewPage?, url: String?, request: WebResourceRequest?): WebResourceResponse? {
        val projectName = this.projectName ?: return null
        val data: DebugData? = LoadHelper.obtainObjectDataByProjectName(projectName) as? DebugData

        val newUrl: String
        val hnUrl: URL
        try {
            newUrl = url.toString()
            Log.d("web log 请求 url: $newUrl")
            hnUrl = URL(newUrl)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        // Every DebugData field used below must be non-empty, and the request host must contain
        // data.host; otherwise the request goes through unchanged.
        if (data == null ||
                data.mode == null || data.mode!!.isEmpty() ||
                data.host == null || data.host!!.isEmpty() ||
                data.url == null || data.url!!.isEmpty() ||
                data.ip == null || data.ip!!.isEmpty() ||
                newUrl.isEmpty() || hnUrl.host.isNullOrEmpty() ||
                !hnUrl.host.contains(data.host!!)
        ) {
            Log.d("DebugLoader: shouldInterceptRequest abort")
            return null
        }

        var ip = data.ip!!
        val scheme = Uri.parse(newUrl).scheme?.trim()
        if (scheme == "http" || scheme == "https") {
            try {
                Log.d("ips are: $ip for host: ${hnUrl.host}")
                // Only the first of several ";"-separated addresses is used
                if (ip.contains(";")) {
                    ip = ip.substring(0, ip.indexOf(";"))
                }
                val hostAndPort = StringBuilder(ip)
                val uri = URI(newUrl)
                val uriScheme: String? = uri.scheme
                if (uri.port > -1) {
                    hostAndPort.append(":").append(uri.port)
                }
                val builder = StringBuilder()
                builder.append(uriScheme).append("://").append(hostAndPort)
                uri.rawPath?.let { builder.append(it) }
                uri.rawQuery?.let { builder.append("?").append(it) }
                uri.rawFragment?.let { builder.append("#").append(it) }
                val realUrl = builder.toString()
                var urlConnection: HttpURLConnection? = null
                if (scheme == "https") {
                    urlConnection = URL(realUrl).openConnection() as HttpURLConnection
                    // The certificate is checked against the original host name rather than the IP
                    // in realUrl.
                    val originalHost = hnUrl.host
                    (urlConnection as HttpsURLConnection).hostnameVerifier = HostnameVerifier { _, session ->
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(originalHost, session)
                    }
                } else {
                    urlConnection = URL(realUrl).openConnection() as HttpURLConnection
                }
                // Sends the original host in the Host header, so the server at the IP can pick the
                // right site.
                urlConnection.setRequestProperty("Host", hnUrl.host)

                // Reading contentEncoding opens the connection, so any request properties must be
                // set before this line.
                val contentEncoding: String? = urlConnection.contentEncoding

                Log.d("newUrlInfo: ${urlConnection.contentType}  encode:$contentEncoding-->newUrl: $realUrl")

                // If the response has no Content-Encoding header, "UTF-8" is used as the encoding.
                val encoding = if (contentEncoding == null) "UTF-8" else contentEncoding
                val contentType: String? = urlConnection.contentType
                // When the server gives no content type, one is guessed from the url: ".js" gives
                // javascript, ".css" gives css and anything else gives html. Each guessed response
                // is sent with status 200 and the CORS header.
                if (contentType == null || contentType == "undefined") {
                    val response = if (realUrl.contains(".js")) {
                        WebResourceResponse("text/javascript", encoding, CONTAINER_STATUS_CODE,
                                CONTAINER_SET_OK, CROSS_DOMAIN_HEADER, urlConnection.inputStream)
                    } else if (realUrl.contains(".css")) {
                        WebResourceResponse("text/css", encoding, CONTAINER_STATUS_CODE,
                                CONTAINER_SET_OK, CROSS_DOMAIN_HEADER, urlConnection.inputStream)
                    } else {
                        WebResourceResponse("text/html", encoding, CONTAINER_STATUS_CODE,
                                CONTAINER_SET_OK, CROSS_DOMAIN_HEADER, urlConnection.inputStream)
                    }
                    return response
                } else {
                    // Only the MIME part is kept; "text/html; charset=utf-8" becomes "text/html".
                    val responseData = contentType.split(";")
                    return WebResourceResponse(responseData[0], encoding, urlConnection.inputStream)
                }
            } catch (ignore: Exception) {
                Log.d("shouldInterceptRequest Exception: $ignore")
                // Any failure while connecting or reading yields a response with type "document"
                // and no stream, instead of letting the WebView load the url itself.
                return WebResourceResponse("document", "UTF-8", null)
            }
        }
        // Schemes other than http and https are not intercepted.
        return null
    }

}
