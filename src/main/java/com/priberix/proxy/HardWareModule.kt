/*
 * Exposes Wi‑Fi information to the web page through a synchronous bridge call, which returns the
 * map from AndroidUtil.getWifiInfo directly instead of through a callback.
 */
package com.priberix.proxy

import android.content.Context
import com.priberix.bridge.injector.BridgeClass
import com.priberix.bridge.injector.BridgeMethod
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.webview.injector.JsMethod

@BridgeClass(name = "")
class HardWareModule(var context: Context) : AuthInjectModel() {
    @BridgeMethod(isAsync = false)
    @JsMethod(injectJs = false)
    fun getWifiInfoSync(): Map<String, String> {
        return AndroidUtil.getWifiInfo()
    }
}
