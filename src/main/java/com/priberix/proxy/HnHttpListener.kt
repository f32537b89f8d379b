/*
 * Turns an OkHttp outcome for a bridge network request into a JSON RequestResultModel and sends it
 * to the stored bridge callback. onResponse parses a successful body as a JSON map and reports
 * success, or reports a conversion error if parsing fails. An unsuccessful response or a missing
 * body gets a generic error, and onFailure reports transport errors. When a response exists,
 * results include its status, status text, headers and the original request data.
 */
package com.priberix.proxy

import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.utils.GsonUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.webview.ext.convert.ResultModel
import java.io.IOException
import okhttp3.Call
import okhttp3.Response

abstract class HnHttpListener(var result: IBridgeCallback.IResult, var requestData: NetworkModule.Data) : GAHttpListener<String>() {

    /**
     * Does nothing, because this class reports errors from onFailure and onResponse instead.
     */
    override fun onError(code: String?, msg: String?) = Unit

    fun success(bridgeResult: IBridgeCallback.IResult, data: Any = "success", response: Response?) {
        val result = RequestResultModel(
            data = data,
            res = response?.let { useResponse ->
                ResModel(
                    status = useResponse.code,
                    statusText = useResponse.message,
                    config = requestData,
                    headers = useResponse.headers.toMap()
                )
            }
        )
        bridgeResult.onResult(GsonUtils.g.toJson(result))
    }

    fun failed(bridgeResult: IBridgeCallback.IResult, code: String?, message: String?, response: Response?) {
        val result = RequestResultModel(
            res = response?.let { useResponse ->
                ResModel(
                    status = useResponse.code,
                    statusText = useResponse.message,
                    config = requestData,
                    headers = useResponse.headers.toMap()
                )
            }
        )
        result.error = ResultModel.Error().apply {
            this.code = code
            this.message = message
        }
        bridgeResult.onResult(GsonUtils.g.toJson(result))
    }

    override fun onSuccess(responseData: String?){
    }

    override fun onFailure(call: Call, e: IOException) {
        // No response exists here, so res is null and code -1 carries the exception message.
        failed(result, "-1", e.message, null)
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            response.body?.run {
                // The body is read once as UTF-8 text. A body that cannot be parsed into a Map is
                // logged and reaches the conversion-error branch below.
                val data = runCatching { GsonUtils.g.fromJson(bytes().toString(charset("UTF-8")), Map::class.java) }
                    .onFailure { CollectionTryCatchInfo.collectCatchException(it) }
                if(data.isSuccess){
                    success(result, data.getOrThrow() , response)
                }
                data.exceptionOrNull()?.let {
                    failed(result, AuthConstants.RESULT_CONVERT_ERROR_CODE, AuthConstants.RESULT_CONVERT_ERROR_MESSAGE, response)
                }
                // Returning here keeps a response with a body from also falling through to the
                // Network Error report.
                return
           }
        }
        failed(result, "-1", "Network Error...", response)
    }
}
