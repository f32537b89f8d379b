/*
 * Base class for bridge modules that answer the JavaScript caller with a JSON ResultModel. success
 * fills data, while failed fills error with a code and a message, and both pass the serialized
 * string to the callback.
 */
package com.priberix.proxy

import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.injector.BaseInjectModel
import com.priberix.bridge.utils.GsonUtils
import com.priberix.webview.ext.convert.ResultModel

open class AuthInjectModel : BaseInjectModel() {

    @JvmOverloads
    fun success(bridgeResult: IBridgeCallback.IResult, data: Any? = "success") {
        val result = ResultModel()
        result.data = data
        bridgeResult.onResult(GsonUtils.g.toJson(result))
    }

    fun failed(bridgeResult: IBridgeCallback.IResult, code: String?, message: String?) {
        val result = ResultModel()
        result.error = ResultModel.Error()
        result.error!!.code = code
        result.error!!.message = message
        bridgeResult.onResult(GsonUtils.g.toJson(result))
    }
}
