package com.priberix.gacommon.log

import android.util.Log

/**
 * The app's log. Java calls GALog.d(...), Kotlin GALog.Forest.d(...); a message with arguments is
 * formatted as String.format does. An instance made for a class logs under that class's name.
 */
class GALog(clazz: Class<*>?) {
    /**
     * An instance made for a null class logs under "GALog", the same tag the companion uses.
     */
    private val tag: String = clazz?.simpleName ?: TAG

    constructor() : this(null)

    fun debug(message: Any?) {
        Log.d(tag, message.toString())
    }

    fun error(message: Any?) {
        Log.e(tag, message.toString())
    }

    companion object Forest {
        private const val TAG = "GALog"

        @JvmStatic
        fun d(message: Any?, vararg args: Any?) {
            Log.d(TAG, format(message, args))
        }

        @JvmStatic
        fun w(message: Any?, vararg args: Any?) {
            Log.w(TAG, format(message, args))
        }

        @JvmStatic
        fun e(message: Any?, vararg args: Any?) {
            Log.e(TAG, format(message, args))
        }

        private fun format(message: Any?, args: Array<out Any?>): String =
            if (args.isEmpty()) message.toString() else String.format(message.toString(), *args)
    }
}
