/*
 * Registers the base bridge module classes with Bridge2JsManager and injects one live instance of
 * each into a WebView page's injector. addAllBaseModule works on classes only, each paired with
 * MethodType.HN. injectAllBaseModuleObject builds instances from the context, page and view it is
 * given. Both list the same six module classes.
 */
package com.priberix.proxy

import android.content.Context
import android.view.View
import com.priberix.gabridge.page.Page
import com.priberix.webview.ext.Bridge2JsManager
import com.priberix.webview.injector.IInjector
import com.priberix.webview.webview.WebViewPage

object ModuleManager {

    fun addAllBaseModule() {
        Bridge2JsManager.run {
            plus(NetworkModule::class.java to Bridge2JsManager.MethodType.HN)
            plus(RouterModule::class.java to Bridge2JsManager.MethodType.HN)
            plus(StorageModule::class.java to Bridge2JsManager.MethodType.HN)
            plus(HardWareModule::class.java to Bridge2JsManager.MethodType.HN)
            plus(SystemModule::class.java to Bridge2JsManager.MethodType.HN)
            plus(com.priberix.proxy.RouterExtModule::class.java to Bridge2JsManager.MethodType.HN)
        }
    }

    /**
     * RouterModule is the only module passed IInjector.TYPE.IMMEDIATELY, and it is first bound to
     * webView as its key listener; the other five use the single-argument injectObject.
     */
    fun injectAllBaseModuleObject(context: Context, page: Page, webView: View, webViewPage: WebViewPage) {

        val injector = webViewPage.injector
        injector.injectObject(
            NetworkModule()
        )
        injector.injectObject(
            IInjector.TYPE.IMMEDIATELY,
            RouterModule().apply {
                inject(webView)
            })
        injector.injectObject(
            StorageModule()
        )
        injector.injectObject(
            HardWareModule(context)
        )
        injector.injectObject(
            SystemModule(context)
        )
        injector.injectObject(
            RouterExtModule(page)
        )
    }
}
