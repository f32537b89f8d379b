/*
 * Serializable holder for a request's payload, response metadata and error, all optional.
 */
package com.priberix.proxy

import com.priberix.webview.ext.convert.ResultModel
import java.io.Serializable

data class RequestResultModel(var data: Any? = null, var res: ResModel? = null, var error: ResultModel.Error? = null) : Serializable
