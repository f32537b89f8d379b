/*
 * Web view client listener that leaves loading, requests and errors to the default handling. It
 * only acts once a page finishes, when it copies the web view's title into the owning page's
 * action bar.
 */
package com.priberix.partner.framework.page.web

import android.graphics.Bitmap
import com.priberix.webview.webview.IWebViewBaseClientListener
import com.priberix.webview.webview.IWebViewPage
import com.priberix.webview.webview.compat.WebResourceRequest
import com.priberix.webview.webview.compat.WebResourceResponse
import com.priberix.webview.webviewX5.DmWebViewX5

class DmWebViewClient(var webPage: DmComWebPage) : IWebViewBaseClientListener {
    override fun onLoadResource(view: IWebViewPage?, url: String?) {
    }

    /**
     * Returning false keeps every URL loading inside this web view.
     */
    override fun shouldOverrideUrlLoading(view: IWebViewPage?, url: String?, request: WebResourceRequest?): Boolean {
        return false
    }

    override fun onPageStarted(view: IWebViewPage?, url: String?, favicon: Bitmap?) {

    }

    override fun onPageFinished(view: IWebViewPage?, url: String?) {
        // If view is null, the title is null, and setActionBarTitle is still called with that null
        // value.
        var title = view?.getWebView<DmWebViewX5>()?.title
        webPage.setActionBarTitle(title)
    }

    override fun onReceivedError(view: IWebViewPage?, errorCode: Int, description: String?, failingUrl: String?, headers: Map<String, String>?) {

    }

    /**
     * Returning null lets each request load normally from the network.
     */
    override fun shouldInterceptRequest(view: IWebViewPage?, url: String?, request: WebResourceRequest?): WebResourceResponse? {
        return null
    }

}
