/*
 * Receives messages that web page JavaScript posts to the bridge named SliderJSBridge. Each
 * message is wrapped in a map under "content" and forwarded to the top page as an
 * "os.slider.message" event.
 */
package com.priberix.partner.framework.page.web.js

import android.webkit.JavascriptInterface
import com.priberix.partner.framework.page.rn.GlobalMessageUtils
import com.priberix.partner.framework.util.DMLog
import com.facebook.react.bridge.Arguments

open class SliderJSBridge {
    companion object {
        const val JS_BRIDGE_NAME: String = "SliderJSBridge"
        const val BRIDGE_MESSAGE_ACTION = "os.slider.message"
    }

    /**
     * Only this annotation exposes the method to JavaScript, and a null result is forwarded as
     * null content.
     */
    @JavascriptInterface
    fun postMessage(result: String?) {

        DMLog.d("NATIVE GETINFO: $result")
        var map = Arguments.createMap().apply {
            putString("content", result)
        }
        GlobalMessageUtils.sendTopPageMessage(map, BRIDGE_MESSAGE_ACTION)
    }
}
