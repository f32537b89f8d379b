/*
 * Relays anchor notifications between the H5 page and native code. postAnchorNotification is
 * called from JavaScript and posts the payload to NotificationCenter under an event id that this
 * module reserves. callNotificationFunction serializes data to JSON and passes it to the page's
 * window._dm.anchor.notification handler.
 */
package com.priberix.proxy

import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.injector.BridgeClass
import com.priberix.bridge.injector.BridgeMethod
import com.priberix.bridge.utils.GsonUtils
import com.priberix.webview.ext.NotificationCenter
import com.priberix.webview.injector.JsMethod
import com.priberix.webview.jsbridge.BridgeUtils
import com.priberix.webview.webview.IWebViewPage
import com.priberix.webview.webviewX5.DmWebViewX5

/**
 *  将主播通知转发给H5页面
 *
 */
@BridgeClass(name = "")
class AnchorNotificationModule constructor(var webViewX5: DmWebViewX5) : AuthInjectModel() {

    companion object {
        /**
         * The %s slot receives raw JSON, so the data arrives in the page as a JavaScript object
         * literal. If the handler is not defined, the script only logs a console message.
         */
        const val CALL_NOTIFICATION_FUNCTION_JSCODE = "javascript:(function(){ if (window._dm && window._dm.anchor && window._dm.anchor.notification) { var data = %s;" +
                "console.log('anchor notification load, data = ' + JSON.stringify(data));window._dm.anchor.notification(data);} else {console.log('anchor notification undefine'); }})();"

        // 占用NotificationCenter中的下一个事件id
        val ANCHOR_NOTIFICATION = NotificationCenter.totalEvents++

    }

    fun callNotificationFunction(data: Any) {
        BridgeUtils.excuteJs(webViewX5 as IWebViewPage, String.format(CALL_NOTIFICATION_FUNCTION_JSCODE, GsonUtils.g.toJson(data)))
    }

    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    fun postAnchorNotification(data: Map<String, Any>, result: IBridgeCallback.IResult) {
        NotificationCenter.postNotificationName(ANCHOR_NOTIFICATION, data)
    }

}
