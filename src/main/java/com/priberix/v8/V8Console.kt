package com.priberix.v8

import android.util.Log

/**
 * The logic script's console (v8Console.log / v8Console.error) and the engine's own log.
 */
object V8Console {
    private const val TAG = "V8Console"

    fun log(message: String?) {
        // A null message is logged as the text "null" rather than failing.
        Log.d(TAG, message.toString())
    }

    fun error(message: String?) {
        Log.e(TAG, message.toString())
    }
}
