/*
 * Lets JS schedule named timing tasks on GATask and cancel them by name. Each time a task fires, a
 * map {name} is posted on the UI thread through GlobalMessageUtils, with the task name as the
 * event name, so JS listens by that name. Numeric settings are accepted from JS either as strings
 * or as numbers.
 */
package com.priberix.partner.framework.page.rn

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.handle.task.GATask
import com.priberix.handle.task.tob.GATakType
import com.priberix.handle.task.tob.GATaskModel
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

/**
 * Keys read from the JS config maps; NAME is also the key in the payload sent when a task fires.
 */
internal const val TYPE = "type"
internal const val DELAY_INTERVAL = "delayInterval"
internal const val REPEAT_CNT = "repeatCnt"
internal const val REPEAT_INTERVAL = "repeatInterval"
internal const val NAME = "name"

class RNTaskModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    @ReactMethod
    fun addTask(taskConfig: ReadableMap) {
        val name = taskConfig.getString(NAME)
        // The type is always Timing and is never read from the config.
        val type = GATakType.Timing
        val delayInterval = getIntSafe(taskConfig, DELAY_INTERVAL)
        val repeatCnt = getIntSafe(taskConfig, REPEAT_CNT)
        val repeatInterval = getIntSafe(taskConfig, REPEAT_INTERVAL)

        // block runs each time the task fires. An exception while building or posting the message
        // is reported and does not leave block.
        val model = GATaskModel(name,type, delayInterval, repeatCnt, repeatInterval,
            block = {
                try {
                    val data = Arguments.createMap().apply {
                        putString(NAME, name)
                    }
                    // Only the send is posted to the UI thread; the payload map is built on the
                    // thread that ran the task.
                    ThreadUtils.postOnUIThread {
                        GlobalMessageUtils.globalSendMessage(null,
                            data,name)
                    }

                } catch (e: Throwable) {
                    CollectionTryCatchInfo.collectCatchException(e)
                    e.printStackTrace()
                }
            }
        )
        GATask.addTask(model)
    }


    @ReactMethod
    fun cancelTask(cancelConfig: ReadableMap) {
        // A missing or empty name cancels nothing; cancelTasks is the way to clear every task.
        val name = cancelConfig.getString(NAME)
        if (!name.isNullOrEmpty()) {
            GATask.cancelTask(name)
        }
    }

    @ReactMethod
    fun cancelTasks() {
        GATask.cancelAll()
    }

    /**
     * Tries the value as a string first, so "500" becomes 500. If getString fails, for example on
     * a numeric value, the failure is reported and getInt reads 500 directly. A missing key gives
     * 0.
     */
    fun getIntSafe(map: ReadableMap, key: String): Int {
        return if (map.hasKey(key)) {
            try {
                map.getString(key).toInt()
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                map.getInt(key)
            }
        } else {
            0
        }
    }



    override fun getName(): String {
        return "RNTaskModule"
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()

    }
}
