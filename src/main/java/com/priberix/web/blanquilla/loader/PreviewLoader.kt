/*
 * Lets a web page run in preview mode from bundles downloaded at run time instead of packaged
 * ones. The companion's run() reads the raw preview data and opens its URL in a new page. Each
 * page's loader, once init() has registered it as interceptor and client listener, takes over
 * dLoadUrl. On the first load it downloads every link with DownloadTask, counts completions in a
 * GAUpdateEvent and then loads the entry URL from the local hn directory. Later loads are mapped
 * to local HN files. The loader shares state through PreviewData.isFirstLoad and the global hnDir
 * in WebViewManager's config.
 */
package com.priberix.web.blanquilla.loader

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.priberix.bridge.IValueCallback
import com.priberix.bridge.utils.GsonUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gabridge.page.Page
import com.priberix.gacommon.base.ResourcePath
import com.priberix.garouter.navigator.GANavigator
import com.priberix.gawatchtower.model.SourceModel
import com.priberix.gawatchtower.update.DownloadTask
import com.priberix.gawatchtower.update.GAUpdateEvent
import com.priberix.web.blanquilla.common.PageImpl
import com.priberix.web.blanquilla.loader.utils.HNUtil
import com.priberix.web.blanquilla.loader.utils.IPreviewer
import com.priberix.web.blanquilla.loader.utils.LoadHelper
import com.priberix.web.blanquilla.loader.utils.PreviewData
import com.priberix.web.blanquilla.utils.ZipUtils
import com.priberix.webview.WebViewManager
import com.priberix.webview.webview.DLog
import com.priberix.webview.webview.IWebViewBaseClientListener
import com.priberix.webview.webview.IWebViewExport
import com.priberix.webview.webview.IWebViewPage
import com.priberix.webview.webview.WebViewPage
import com.priberix.webview.webview.compat.WebResourceRequest
import com.priberix.webview.webview.compat.WebResourceResponse
import com.priberix.webview.webviewX5.DmWebViewX5
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Serves as both the URL-loading export and the client listener of one WebViewPage. Only dLoadUrl
 * does real work; the other overrides are empty or return defaults.
 */
class PreviewLoader(var pageImpl: PageImpl, var webViewPage: WebViewPage) : IWebViewExport, IWebViewBaseClientListener {
    /**
     * Set by init() from the page URL; until init() runs, dLoadUrl in preview mode returns false.
     */
    private var projectName: String? = null

    /**
     * Told when the first-load downloads start and finish.
     */
    var iPreviewer: IPreviewer? = null

    override fun dLoadUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            Log.e(TAG, "dLoadUrl is Null!!")
            return false
        }
        // Outside preview mode, or with no PreviewData for the project, false is returned and the
        // URL is left alone.
        if (isPreview()) {
            val data = LoadHelper.obtainObjectDataByProjectName(projectName ?: return false) as? PreviewData
            if (data != null) {
                // The first call starts the downloads and does not load the given URL; preview()
                // loads data.url itself once every download is done.
                if (data.isFirstLoad) {
                    preview(data);
                } else {
                    // The page's URL matcher takes precedence; HNUtil.convertHnUrl is used only
                    // when there is no matcher or it returns null.
                    val hnUrl = pageImpl.urlMatcher?.toHNUrl(url!!)
                            ?: HNUtil.convertHnUrl(url!!)

                    // Loads only when a local file is found for the HN URL; otherwise nothing is
                    // loaded, yet true is still returned.
                    val finalUrl = HNUtil.localHNFileExists(webViewPage.context, hnUrl)
                    if (finalUrl.isNullOrEmpty().not()) {
                        Log.d(TAG, "dLoadFinalUrl:$finalUrl")
                        webViewPage.webView.dLoadUrl(finalUrl)
                    }
                }
                // True whenever preview data exists, whether or not a URL was actually loaded.
                return true
            }
        }
        return false
    }

    override fun dEvaluateJavascript(
        script: String,
        callback: IValueCallback<String>?,
    ): Boolean {
        // Scripts are never handled here.
        return false
    }

    /**
     * Must run before dLoadUrl so that the page routes loads and client events through this object
     * and projectName is set.
     */
    fun init() {
        webViewPage.addInterceptor(this)
        webViewPage.addWebViewClientListener(this)

        projectName = HNUtil.getHttpUrlHnResName(pageImpl.page.pageUrl);
    }

    fun isPreview(): Boolean {
        // Reads the project name from the page URL again on each call, so it works without init().
        val projectName = HNUtil.getHttpUrlHnResName(pageImpl.page.pageUrl);
        com.priberix.bridge.utils.Log.d("PreviewLoader: isPreview -> $projectName")
        if (projectName == null) {
            return false
        }
        return LoadHelper.obtainModeByProjectName(projectName) == LoadHelper.Mode.Preview
    }

    override fun onPageStarted(view: IWebViewPage, url: String, favicon: Bitmap?) {
    }

    override fun onPageFinished(view: IWebViewPage, url: String) {
    }

    override fun onReceivedError(
        view: IWebViewPage,
        errorCode: Int,
        description: String?,
        failingUrl: String,
        headers: Map<String,String>
    ) {
    }

    override fun onLoadResource(view: IWebViewPage, url: String) {
    }

    /**
     * Never intercepts requests and never overrides URL loading.
     */
    override fun shouldInterceptRequest(
        view: IWebViewPage,
        url: String,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        return null
    }

    override fun shouldOverrideUrlLoading(
        view: IWebViewPage,
        url: String,
        request: WebResourceRequest?
    ): Boolean {
        return false;
    }

    /**
     * Does the downloads on a GlobalScope coroutine and loads the page from the completion
     * callback. With an empty links list no task is created, so the callback never runs and the
     * page is not loaded.
     */
    fun preview(data: PreviewData) {
        val obj = object : GAUpdateEvent {
            // Number of downloads still pending; the page is loaded once all have finished
            var count: Int = data.links.size


            override fun updateHost(hostMap: Map<*, *>?) {
            }

            override fun refreshJs() {
            }

            override fun updateRedirect(redirectMap: HashMap<*, *>?) {
            }

            override fun goHomepage(isGohomepage: Boolean) {
                Log.d(TAG, "preiveGhome: $count")
                // Each finished task lowers the count by one, whatever the value of isGohomepage.
                // Three links need three calls before the load below.
                count--
                if (count == 0) {
                    // Cleared first, so the next dLoadUrl on this project takes the local-file
                    // path instead of downloading again.
                    data.isFirstLoad = false
                    iPreviewer?.onDownloadFinish(this@PreviewLoader)
                    val finalLoadPreviewUrl =
                        data.url.replace(
                            "hn://", File(
                                WebViewManager.Inst().webViewConfig.hnDir
                            ).toURI().toString()
                        )
                    Log.d(TAG, "finalLoadPreviewUrl_first:$finalLoadPreviewUrl")
                    GlobalScope.launch {
                        // For the DouCore case the logic SDK script runs first and the load
                        // happens in its callback. In both branches the load is posted to the web
                        // view, because the coroutine runs off the main thread.
                        if(HNUtil.isDouCore(HNUtil.obtainPageAladdinJson(pageImpl))) {
                            HNUtil.executeLogicSdkJs(pageImpl.page.context, pageImpl.page.pageUrl) {
                                (webViewPage.webView.getWebView<DmWebViewX5>()).post { webViewPage.webView.dLoadUrl(finalLoadPreviewUrl) }
                            }
                        } else {
                            (webViewPage.webView.getWebView<DmWebViewX5>()).post { webViewPage.webView.dLoadUrl(finalLoadPreviewUrl) }
                        }
                    }
                }
            }
        }

        GlobalScope.async {
            iPreviewer?.onDownloadStart(this@PreviewLoader)
            // Changes the global config that every web view reads, not just this page. For env "1"
            // the directory ends in "/hn1".
            WebViewManager.Inst().webViewConfig.hnDir =
                ResourcePath.getSourceDirPath(webViewPage.context) + "/hn" + data.env
            val hnSDKDir = WebViewManager.Inst().webViewConfig.hnDir + "/SDK"
            // The bundled SDK is unzipped only on first use; an existing SDK folder is never
            // replaced.
            if (!File(hnSDKDir).exists()) {
                ZipUtils.UnZipAssetsFolder(webViewPage.context, "HN_SDK.zip", hnSDKDir)
            }
            data.links.forEach { pathData ->
                // Template model; the fields below overwrite it for each link
                val source = "{\"delPath\":\"ordermanagement\",\"dir\":\"ordermanagement\",\"id\":\"23\",\"innerBlock\":1,\"isDownload\":false,\"link\":\"https://cdn.example/ordermanagement1600411193634.bundle.android.changeKezuInfo-59b4f22.202009181433.48.zip\",\"name\":\"订货管理\",\"setting\":{\"unzip\":{\"block\":1,\"deleteOrigin\":0,\"isUnzip\":false,\"time\":\"1600068373\",\"type\":0,\"unzipMethod\":2},\"update\":{\"block\":0}},\"type\":0,\"url\":\"ordermanagement/ordermanagement.jsbundle\",\"useOld\":0,\"version\":\"43418138e7f829328e4468f723051be0\"}"
                // A new model is parsed for each link, so fields set on one link never leak into
                // the next.
                var model = GsonUtils.g.fromJson<SourceModel>(source, SourceModel::class.java)
                model.let {
                    it.link = pathData.url
                    // The id is 65408 plus the link's position in the list; the third link (index
                    // 2) gets "65410".
                    it.id = ((65408 + data.links.indexOf(pathData)).toString())
                    it.isDownload = false
                    it.innerBlock = 1
                    // For ".../biz.v1.zip" the name becomes "biz.v1".
                    it.name = pathData.url.substringAfterLast("/").removeSuffix(".zip")
                    it.type = 4

                    // Keeps only the part before the first dot. "biz.v1.zip" becomes "biz", which
                    // then names the target folder.
                    var downloadBizFileName = Uri.parse(pathData.url).lastPathSegment
                    if (downloadBizFileName.isNullOrEmpty().not()) {
                        try {
                            downloadBizFileName = downloadBizFileName!!.split(".")[0]
                        } catch (e: Exception) {
                            CollectionTryCatchInfo.collectCatchException(e)
                            e.printStackTrace()
                        }
                    }
                    Log.d(TAG, "downloadBizFileName: $downloadBizFileName")

                    // For env "1" this gives "../hn1/biz", a path relative to the source
                    // directory, and the same path is used for deletion.
                    it.dir = "../hn${data.env}/$downloadBizFileName"
                    it.delPath = it.dir



                    // The link's md5 is used as the version, so a changed md5 counts as a new
                    // bundle.
                    it.version = pathData.md5

                    it.setting.unzip.type = 0
                    // The current time is set on each link, and the setting asks for the
                    // downloaded zip to be deleted after unzipping.
                    it.setting.unzip.time = System.currentTimeMillis().toString()
                    it.setting.unzip.setDeleteOrigin(1)
                    // The shared GAUpdateEvent is passed to every task, so completions from all
                    // links count down the same counter.
                    val task = DownloadTask.getInstance(webViewPage.context, null, null, null, pathData.url, false, obj)
                    task.downloadSingleModel(it, true)
                }
            }
        }
    }

    companion object {
        val TAG = "PreviewLoader"

        val PAGE_DATA_KEY = "hn_data"

        @JvmStatic
        fun isPreview(raw: String): Boolean {
            return LoadHelper.obtainModeByRaw(raw) == LoadHelper.Mode.Preview
        }

        @JvmStatic
        fun run(page: Page, raw: String, target: Class<*>) {
            // Registers the given class as the handler for "http" URLs before the preview URL is
            // opened.
            GANavigator.registAppProtocol("http", target)
            // A null here means the raw data was never parsed into PreviewData, so nothing is
            // opened.
            val data = LoadHelper.obtainObjectDataByRaw(raw) as? PreviewData
            if (data == null) {
                DLog.e("非调试环境或未调用 LoadHelper.INSTANCE.parse(raw)")
                return
            }

            // Navigation starts after a 500 ms delay. Both branches pass the raw payload under
            // PAGE_DATA_KEY so the new page can find it.
            val willLoad: suspend CoroutineScope.() -> Unit = {
                delay(500)

                if (data.url.contains("dmShowTitleBar=false")) {
                    // URLs that ask for no title bar are forwarded in the current navigator; all
                    // others open a new container keyed by the current time.
                    page.navigator.forward(data.url, mapOf(PAGE_DATA_KEY to raw))
                } else {
                    page.navigator?.openContainer(
                        System.currentTimeMillis().toString(),
                        data.url,
                        null,
                        false,
                        null,
                        mapOf(PAGE_DATA_KEY to raw),
                        null
                    )
                }
            }


            // Starts on GlobalScope and the Deferred result is dropped, so the navigation is not
            // tied to the lifetime of page.
            GlobalScope.async { willLoad() }
        }
    }
}
