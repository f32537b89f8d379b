/*
 * Static helpers that write debug, warning and error messages to the Android log under the tag
 * BtCom.
 */
package com.priberix.btcom

import kotlin.jvm.JvmStatic

class Log {
    companion object {
        @JvmStatic
        fun d(msg: String) {
            android.util.Log.d("BtCom", msg)
        }

        @JvmStatic
        fun w(msg: String) {
            android.util.Log.w("BtCom", msg)
        }

        @JvmStatic
        fun e(msg: String) {
            android.util.Log.e("BtCom", msg)
        }
    }
}
