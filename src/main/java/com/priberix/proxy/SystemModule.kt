/*
 * Exposes device and app details and a directory URI to web pages through the bridge. deviceInfo
 * builds the device map, and both getters share it: getDeviceInfo hands it to the inherited
 * success helper with the caller's callback, while getDeviceInfoSync returns it directly.
 * getHnRootPathSync turns the configured directory from WebViewManager into a file URI string.
 */
package com.priberix.proxy

import android.content.Context
import android.net.Uri
import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.injector.BridgeClass
import com.priberix.bridge.injector.BridgeMethod
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.webview.WebViewManager
import com.priberix.webview.injector.JsMethod
import java.io.File

@BridgeClass(name = "")
class SystemModule(var context: Context) : AuthInjectModel() {

    /**
     * Builds a new map on each call, so every value reflects the device and window state at that
     * moment; display metrics are queried once per dimension.
     */
    private fun deviceInfo(): MutableMap<String, Any> {
        return mutableMapOf(
            "appVersion" to AndroidUtil.getAppVersionName(),
            "buildNumber" to AndroidUtil.getAppVersionCode().toString(),
            "platform" to "ANDROID",
            "model" to "OS APP",
            "sysVersion" to AndroidUtil.getVersion(),
            "appId" to AndroidUtil.getProcessName(
                    context,
                    android.os.Process.myPid()
            ),
            "screenSize" to mapOf(
                    "screenWidth" to AndroidUtil.getDisplayMetrics(context).widthPixels,
                    "screenHeight" to AndroidUtil.getDisplayMetrics(context).heightPixels
            ),
            "statusHeight" to AndroidUtil.px2dip(
                    context,
                    AndroidUtil.getStatusBarHeight(context).toFloat()
            ),
            "deviceId" to AndroidUtil.getUUID(context)
        )
    }

    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    fun getDeviceInfo(bridgeResult: IBridgeCallback.IResult) {
        // The result is delivered through the inherited success helper instead of being returned,
        // matching the async bridge registration.
        success(bridgeResult, deviceInfo())
    }

    @BridgeMethod(isAsync = false)
    @JsMethod(injectJs = false)
    fun getDeviceInfoSync(): MutableMap<String, Any> {
        return deviceInfo()
    }

    @BridgeMethod(isAsync = false)
    @JsMethod(injectJs = false)
    fun getHnRootPathSync(data: String?) : String{
        // Uri.fromFile gives a "file" scheme URI of the directory path.
        val uri = Uri.fromFile(File(WebViewManager.Inst().webViewConfig.hnDir))
        return uri.toString()
    }
}
