/*
 * Exception carrying a failed request's code and message plus a token-loss state (0, 1 or 2 as the
 * request code sets it); defaultHandle toasts the message on the main dispatcher.
 */
package com.priberix.partner.framework.network

import com.priberix.partner.framework.util.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 携带http请求错误的code和信息
 */
class NetException : Exception {

    val code: String
    val msg: String
    var state = 0


    constructor(code: String, msg: String) : super(msg) {
        this.code = code
        this.msg = msg
    }

    constructor(code: String, msg: String, state: Int) : this(code, msg) {
        this.state = state
    }

    suspend fun defaultHandle() = withContext(Dispatchers.Main) {
        toast(msg)
    }
}
