/*
 * Builds the page's list of callable bridge methods by reflection over the modules registered as
 * the page's bridge listeners. Modules whose class annotation gives the same domain merge into one
 * entry.
 */
package com.priberix.web.blanquilla.module

import android.text.TextUtils
import com.priberix.bridge.injector.BaseInjectModel
import com.priberix.bridge.injector.BridgeClass
import com.priberix.bridge.injector.BridgeMethod
import com.priberix.webview.webview.WebViewPage

/**
 * Tells the page's script which bridge methods its page offers: one entry per module
 * ({domain, methods, syncMethods}), from the modules injected into the page.
 */
@BridgeClass(name = "")
class MethodListModule(private val webViewPage: WebViewPage) : BaseInjectModel() {

    @BridgeMethod(name = "_methodList")
    fun methods(): Any {
        // Keyed by domain, so modules sharing a name add to one entry, kept in the order first
        // seen.
        val result = LinkedHashMap<String, HashMap<String, Any>>()
        webViewPage.jsBridge.js2JBridge.callbackListeners.filterIsInstance<BaseInjectModel>().forEach { module ->
            var domain = module.javaClass.simpleName
            val annotation = module.javaClass.getAnnotation(BridgeClass::class.java)
            // A class annotation named "empty_name", in any case, keeps the simple class name as
            // the domain.
            if (annotation != null && !annotation.name.equals("empty_name", true)) {
                domain = annotation.name
            }
            val entry = result.getOrPut(domain) { hashMapOf("domain" to domain) }
            // getMethods lists public methods only, inherited ones included.
            module.javaClass.methods.filter { it.isAnnotationPresent(BridgeMethod::class.java) }.forEach {
                val bridgeMethod = it.getAnnotation(BridgeMethod::class.java)
                // An empty annotation name falls back to the method's own name. Async methods go
                // under "methods" and the others under "syncMethods"; a list exists only once a
                // method is added to it.
                val name = if (TextUtils.isEmpty(bridgeMethod.name)) it.name else bridgeMethod.name
                @Suppress("UNCHECKED_CAST")
                (entry.getOrPut(if (bridgeMethod.isAsync) "methods" else "syncMethods") { arrayListOf<String>() } as ArrayList<String>).add(name)
            }
        }
        // Only the entries are returned, each like {domain: "X", methods: [...], syncMethods:
        // [...]}.
        return result.values
    }

    @BridgeMethod(name = "_methodListSync")
    fun methodsSync(): Any {
        // Gives the same result under the synchronous name.
        return methods()
    }
}
