/*
 * Exposes synchronous bridge methods that read and replace the context map stored on a Page, and
 * that report the page's previous and current URLs. Each call goes straight to the Page given to
 * the constructor, so results reflect that page's state at call time.
 */
package com.priberix.proxy

import android.util.Log
import com.priberix.bridge.injector.BridgeClass
import com.priberix.bridge.injector.BridgeMethod
import com.priberix.gabridge.page.Page
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.webview.injector.JsMethod

@BridgeClass(name = "")
class RouterExtModule(var page: Page) : AuthInjectModel() {
    private val tag = "RouterExtModule"

    @BridgeMethod(isAsync = false)
    @JsMethod(injectJs = false)
    fun getContextSync(): Map<String, Any>? {
        Log.d("test", "pageInstance_2: $page")
        Log.d("test", "context:" + page.pageContextsParams.toString())
        // The posted log runs later on the UI thread, so it can show a map that setContextSync
        // replaced after this call returned.
        ThreadUtils.postOnUIThread {
            Log.d("test", "context2:" + page.pageContextsParams.toString())
        }
        return page.pageContextsParams
    }

    @BridgeMethod(isAsync = false)
    @JsMethod(injectJs = false)
    fun getStackInfoSync(): Map<String, Any?> {
        return mutableMapOf(
            "prevPageUrl" to page.prePageUrl,
            "pageUrl" to page.pageUrl
        )
    }

    @BridgeMethod(isAsync = false)
    @JsMethod(injectJs = false)
    fun setContextSync(data: Map<String, Any>?) {
        // Replaces the whole map rather than merging into it, and a null argument is stored as
        // given.
        page.pageContextsParams = data
    }


}
