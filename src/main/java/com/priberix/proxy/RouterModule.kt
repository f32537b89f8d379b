/*
 * Handles bridge router calls and the hardware back key for a WebView by driving GANavigator.
 * onCallback reads the call's method and its data object from one JSON string and picks a forward
 * or backward overload from which fields are set. It then reports success, while unknown methods
 * return false. inject must be called with the view before onKey receives back-key presses.
 */
package com.priberix.proxy

import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.utils.GsonUtils
import com.priberix.garouter.navigator.GANavigator
import com.google.gson.JsonParser

class RouterModule : AuthInjectModel(), View.OnKeyListener {
    fun inject(webView: View) {
        webView.setOnKeyListener(this)
    }

    override fun onCallback(value: String, result: IBridgeCallback.IResult): Boolean {
        // The whole JSON string is mapped onto this module type only to read its method; it is
        // parsed again so the nested data object maps onto Data.
        val routerModel = GsonUtils.g.fromJson(JsonParser.parseString(value).asJsonObject, RouterModule::class.java)
        val data = GsonUtils.g.fromJson(JsonParser.parseString(value).asJsonObject["data"], Data::class.java)
        when (routerModel.method) {
            METHOD_FORWARD -> {
                if (data.context != null) {
                    // A positive depth forwards on the root navigator, otherwise on the current
                    // instance, with or without the context map.
                    val navigator: GANavigator = if (data.depth > 0) {
                        GANavigator.rootNavigator
                    } else {
                        Log.d("RouterModule", "FORWARD_CONTEXT:${data.context}")
                        GANavigator.getInstance()
                    }
                    navigator.forward(data.url, data.context as Map<String, *>)
                } else {
                    val navigator: GANavigator =
                        if (data.depth > 0) GANavigator.rootNavigator else GANavigator.getInstance()
                    navigator.forward(data.url)
                }

            }

            // Overload choice, for example: no context, param "x" and count 2 call backward(2,
            // "x"); no context and an empty param fall through to a plain backward().
            METHOD_BACKWARD -> {
                if (data.context != null) {
                    if (data.count != 0) {
                        GANavigator.getInstance()
                            .backward(data.count, data.param, data.context as Map<String, *>)
                    } else {
                        GANavigator.getInstance().backward(data.param, data.context as Map<String, *>)
                    }
                } else if (!TextUtils.isEmpty(data.param)) {
                    if (data.count != 0) {
                        GANavigator.getInstance()
                            .backward(data.count, data.param)
                    } else {
                        GANavigator.getInstance()
                            .backward(data.param)
                    }
                } else {
                    GANavigator.getInstance()
                        .backward()
                }
            }

            else -> return false
        }
        // Reached only for forward or backward; any other method has already returned false
        // without reporting success.
        success(result)
        return true
    }

    /**
     * Fields absent from the JSON keep these defaults, so a depth and count of 0 select the
     * current navigator and the count-free backward overloads.
     */
    class Data {
        var url: String? = null

        var context: HashMap<*, *>? = null

        var param: String? = null

        //大于0时使用根导航器前向
        var depth = 0

        //后退的数量
        var count = 0
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the BACK key-down is consumed, so each press navigates back once; the matching
        // key-up returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN)) {
            GANavigator.getInstance().backward()
            return true
        }
        return false
    }

    companion object {
        const val METHOD_FORWARD = "forward"
        const val METHOD_BACKWARD = "backward"
    }
}
