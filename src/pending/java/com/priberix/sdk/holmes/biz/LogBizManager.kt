package com.priberix.sdk.holmes.biz

import android.util.Log
import com.priberix.trackingreport.other.Util

internal const val TAG = "HMTracker"
internal const val TAG_W = "HMTracker_WRITE"

/**
 * Writes only when Util.logEnable is on, so these messages are silent otherwise.
 */
fun printApmLog(msg: String){
    if (Util.logEnable){
        Log.i(TAG, msg)
    }
}

fun printWriteLog(msg: String){
    if (Util.logEnable) {
        Log.i(TAG_W, msg)
    }
}
