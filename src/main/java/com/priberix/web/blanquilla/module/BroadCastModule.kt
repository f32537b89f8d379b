/*
 * Handles bridge calls that broadcast a named event. sendBroadcast checks the name, converts it to
 * an integer code through notificationCast, and posts that code with the payload to
 * NotificationCenter.
 */
package com.priberix.web.blanquilla.module

import android.util.Log
import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.injector.BridgeClass
import com.priberix.bridge.injector.BridgeMethod
import com.priberix.proxy.AuthInjectModel
import com.priberix.webview.ext.NotificationCenter
import com.priberix.webview.injector.JsMethod

//容器模块-广播
@BridgeClass(name = "")
class BroadCastModule : AuthInjectModel() {
    //发送通知
    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    fun postNotification(value: Map<String, Any>, result: IBridgeCallback.IResult) {
        Log.d("BlanTime", "value = ${value.get("eventName")}")
    }

    //发送通知
    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    fun sendBroadcast(data: Map<String, Any>, result: IBridgeCallback.IResult) {
        // A missing, non-String or empty name returns before anything is posted. This check is
        // what keeps the `as String` casts below from failing.
        if (data.get("name") !is String || (data.get("name") as String).isEmpty()) {
            Log.e(TAG, "Exception:name is empty!")
            return
        }
        val strCode = notificationCast(data.get("name") as String)
        // A missing data entry is posted as an empty string.
        NotificationCenter.postNotificationName(strCode, data.get("data") ?: "")
    }

    /**
     * Only the skeleton-ready name maps to a code. Any other name leaves the code at 0.
     */
    fun notificationCast(broadcastName: String): Int {
        var bCode: Int = 0
        when (broadcastName) {
            "com.priberix.cabinx.page.skeleton_ready" -> bCode = NotificationCenter.SKELETON_READY
        }
        return bCode
    }

    companion object {
        const val TAG: String = "BroadCastModule"
    }

}
