/*
 * Sets the WebView cache mode once, at construction, from the page URL. A URL containing
 * appCacheMode=default gets LOAD_DEFAULT and any other URL gets LOAD_NO_CACHE. set can change the
 * mode later.
 */
package com.priberix.web.blanquilla.module

import android.webkit.WebSettings
import com.priberix.gabridge.page.Page
import com.priberix.webview.webviewX5.DmWebViewX5

class CacheModule constructor(var page: Page, var webViewX5: DmWebViewX5) {

    fun set(cacheMode: Int) {
        webViewX5.getSettings().setCacheMode(cacheMode)
    }

    init {
        page.pageUrl.let {
            if (it.contains("appCacheMode=default")) {
                set(WebSettings.LOAD_DEFAULT)
            } else {
                set(WebSettings.LOAD_NO_CACHE)
            }
        }
    }
}
