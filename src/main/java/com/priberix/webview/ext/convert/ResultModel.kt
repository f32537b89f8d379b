/*
 * Serializable holder of an untyped result payload and an optional code-and-message error.
 */
package com.priberix.webview.ext.convert

import java.io.Serializable

class ResultModel : Serializable {
    var data: Any? = null
    var error: Error? = null

    class Error : Serializable {
        var code: String? = null
        var message: String? = null
    }
}
