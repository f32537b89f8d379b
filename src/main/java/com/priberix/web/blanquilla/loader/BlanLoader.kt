/*
 * Turns a page's URL loads into loads of local "hn" files, either directly or after downloading
 * the project's resources. Call init first: it registers the loader as URL interceptor and client
 * listener, adds a fallback interceptor when iBlaner is set, and derives projectName, which
 * dLoadUrl needs for the download path. dLoadUrl converts the URL, unzips the bundled SDK folder
 * when it is missing, then chooses a local load or a download. Every successful path ends in
 * compatLoadUrl, and iBlaner receives the download progress callbacks.
 */
package com.priberix.web.blanquilla.loader

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.priberix.bridge.IValueCallback
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gabridge.page.Page
import com.priberix.gacommon.base.ResourcePath
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.garouter.navigator.GANavigator
import com.priberix.gawatchtower.model.SourceModel
import com.priberix.web.blanquilla.common.PageImpl
import com.priberix.web.blanquilla.loader.utils.HNUtil
import com.priberix.web.blanquilla.loader.utils.IBlaner
import com.priberix.web.blanquilla.loader.utils.LoadHelper
import com.priberix.web.blanquilla.res.ResListener
import com.priberix.web.blanquilla.res.ResManager
import com.priberix.web.blanquilla.utils.ZipUtils
import com.priberix.webview.WebViewManager
import com.priberix.webview.webview.DLog
import com.priberix.webview.webview.IWebViewBaseClientListener
import com.priberix.webview.webview.IWebViewExport
import com.priberix.webview.webview.IWebViewPage
import com.priberix.webview.webview.WebViewPage
import com.priberix.webview.webview.compat.WebResourceRequest
import com.priberix.webview.webview.compat.WebResourceResponse
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class BlanLoader(var pageImpl: PageImpl, var webViewPage: WebViewPage) :
    IWebViewExport, IWebViewBaseClientListener {
    val TAG: String = BlanLoader::class.java.simpleName
    /**
     * Set only by init; while it is null, dLoadUrl can only succeed through the outerDownload
     * path.
     */
    private var projectName: String? = null
    /**
     * Must be assigned before init for the fallback interceptor to be added; also receives the
     * download start, failure and finish callbacks.
     */
    var iBlaner: IBlaner? = null
    /**
     * When true, dLoadUrl loads the converted file URL directly if it is non-empty, skipping the
     * SourceModel lookup.
     */
    var outerDownload: Boolean = false     //页面启动方内部区分

    fun init() {
        webViewPage.addInterceptor(this)
        if (iBlaner != null) {
            // Fallback interceptor: URL loads return whatever onLoadHNUrlFail decides, and script
            // evaluation is never handled.
            webViewPage.addInterceptor(object : IWebViewExport {
                override fun dLoadUrl(url: String): Boolean {
                    return iBlaner!!.onLoadHNUrlFail(url, this@BlanLoader)
                }

                override fun dEvaluateJavascript(
                    script: String,
                    callback: IValueCallback<String>?
                ): Boolean {
                    return false
                }
            })
        }
        // 添加生命周期
        webViewPage.addWebViewClientListener(this)
        // Taken from the page URL at init time, not from URLs passed to dLoadUrl later.
        projectName = HNUtil.getHttpUrlHnResName(pageImpl.page.pageUrl)
    }

    /**
     * 在 WebView 线程加载本地文件地址，豆芯页面先执行逻辑 SDK 脚本
     */
    internal fun compatLoadUrl(fileUrl: String) {
        // The script step runs off the main thread; the load itself is posted to the main looper,
        // the WebView's own thread: View.post from another thread can lose it while the page is
        // being attached.
        GlobalScope.launch {
            // Both branches end in the same UI-thread load; for the DouCore case the load waits
            // until the script callback fires.
            if (HNUtil.isDouCore(HNUtil.obtainPageAladdinJson(pageImpl))) {
                HNUtil.executeLogicSdkJs(pageImpl.page.context, pageImpl.page.pageUrl) {
                    ThreadUtils.postOnUIThread { webViewPage.webView.dLoadUrl(fileUrl) }
                }
            } else {
                ThreadUtils.postOnUIThread { webViewPage.webView.dLoadUrl(fileUrl) }
            }
        }
    }

    /**
     * Returning false leaves script evaluation to other handlers.
     */
    override fun dEvaluateJavascript(script: String?, callback: IValueCallback<String>?): Boolean {
        return false
    }

    companion object {
        @JvmStatic
        fun run(page: Page, raw: String, target: Class<*>) {
            // The "hn" scheme is registered to target before forwarding, so the raw address can
            // resolve to that class.
            GANavigator.registAppProtocol("hn", target)
            page.navigator.forward(raw)
        }
    }

    /**
     * Lifecycle callbacks are accepted but do nothing.
     */
    override fun onPageStarted(view: IWebViewPage?, url: String?, favicon: Bitmap?) {
    }

    override fun onPageFinished(view: IWebViewPage?, url: String?) {
    }

    override fun onLoadResource(view: IWebViewPage?, url: String?) {
    }

    /**
     * Null means requests are never served by this loader.
     */
    override fun shouldInterceptRequest(
        view: IWebViewPage?,
        url: String?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        return null
    }

    override fun shouldOverrideUrlLoading(
        view: IWebViewPage?,
        url: String?,
        request: WebResourceRequest?
    ): Boolean {
        return false
    }

    override fun onReceivedError(
        view: IWebViewPage?,
        errorCode: Int,
        description: String?,
        failingUrl: String?,
        headers: Map<String, String>?
    ) {
    }

    override fun dLoadUrl(url: String?): Boolean {
        // Empty URLs and any URL containing "javascript:" are refused; false leaves the load
        // unhandled here.
        if (TextUtils.isEmpty(url)  || url!!.contains("javascript:")) {
            Log.e(TAG, "在 dLoadUrl 时 url 为 null，或者 url 不符合规则")
            return false
        }
        val urlMatcher = pageImpl.urlMatcher
        // The page's urlMatcher wins; HNUtil.convertHnUrl is used only when the matcher is null or
        // returns null.
        val hnUrl = urlMatcher?.toHNUrl(url) ?: HNUtil.convertHnUrl(url)
        Log.d(TAG, "loadConvertUrl: $hnUrl")
        // Overwrites the shared config's hnDir on every call with the source directory plus "/hn".
        WebViewManager.Inst().webViewConfig.hnDir =
            ResourcePath.getSourceDirPath(
                webViewPage.context
            ) + "/hn"
        val hnSDKFileName = "SDK"
        val hnSDKDirPath: String = WebViewManager.Inst().webViewConfig.hnDir + "/" + hnSDKFileName
        val f = File(hnSDKDirPath)
        // The SDK is unzipped only when its folder is missing; an unzip failure is recorded and
        // swallowed, and loading continues.
        if (!f.exists()) {
            //需要解压
            try {
                ZipUtils.UnZipAssetsFolder(webViewPage.context, "HN_SDK.zip", hnSDKDirPath)
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
        } else {
            Log.d(TAG, "HNSDKExists")
        }
        //由外部负责下载时，直接加载本地文件地址
        if (outerDownload) {
            // If this conversion yields an empty string, control falls through to the
            // project-based path below.
            val fileUrl: String? = HNUtil.convert2FileUrl(hnUrl)
            if (!TextUtils.isEmpty(fileUrl)) {
                compatLoadUrl(fileUrl!!)
                return true
            }
        }
        val projectName = projectName
        if (projectName != null) {
            val any: Any? = LoadHelper.obtainObjectDataByProjectName(projectName)
            // Any other object stored under the project name ends in a false return.
            if (any is SourceModel) {
                val sourceModel: SourceModel = any
                val convertedFlag: String? = HNUtil.convert2FileUrl(hnUrl)
                val context: Context = pageImpl.page.context
                // A download runs when haveDownloadSource returns true or no local file URL exists
                // yet, for example when convertedFlag is empty; otherwise the converted URL loads
                // at once.
                if (ResManager.haveDownloadSource(context, sourceModel) || TextUtils.isEmpty(convertedFlag)) {
                    //下载资源，成功后加载本地文件地址
                    GlobalScope.launch {
                        // Collecting the returned flow drives the download; each emitted value is
                        // only logged, while the listener carries the effects.
                        ResManager.downloadSourceModel(context, sourceModel, object :
                            ResListener {
                            override fun onDownloadStart() {
                                if (iBlaner != null) {
                                    iBlaner!!.onDownloadStart(this@BlanLoader)
                                }
                            }

                            override fun onDownloadSuccess() {
                                val fileUrl: String? =
                                    HNUtil.convert2FileUrl(hnUrl)
                                if (!TextUtils.isEmpty(fileUrl)) {
                                    compatLoadUrl(fileUrl!!)
                                }
                            }

                            override fun onDownloadFailure() {
                                if (iBlaner != null) {
                                    iBlaner!!.onDownloadFailure(this@BlanLoader)
                                }
                            }

                            override fun onDownloadFinish() {
                                if (iBlaner != null) {
                                    iBlaner!!.onDownloadFinish(this@BlanLoader)
                                }
                            }
                        }).collect { DLog.d("$TAG: $it") }
                    }
                } else {
                    Log.d(TAG, "BlanLoadFinalUrl: $convertedFlag")
                    compatLoadUrl(convertedFlag!!)
                }
                // True is returned as soon as a load or download has been started, before the
                // download completes.
                return true
            }
        }
        // Reached when projectName is null or the stored object is not a SourceModel.
        return false
    }
}
