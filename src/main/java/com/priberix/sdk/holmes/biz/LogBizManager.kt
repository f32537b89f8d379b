/*
 * Logging helpers print only when Util.logEnable is set. LogBizManager is a singleton that exists
 * only after init and is reached through instance(). obtainStrategy either uploads the listed days
 * at once or stores them in pendingDates. A lifecycle callback registered at construction counts
 * started activities and uploads the stored days when that count drops to zero. upload builds its
 * config on the calling thread, then looks up log files and sends them on a new thread.
 */
package com.priberix.sdk.holmes.biz

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.priberix.ganetwork.GAHttpClient
import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.sdk.holmes.Logan
import com.priberix.sdk.holmes.OkHttpSendLogRunnable
import com.priberix.sdk.holmes.protocol.SendRunnableConfig
import com.priberix.trackingreport.other.Util

internal const val TAG = "HMTracker"
internal const val TAG_W = "HMTracker_WRITE"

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

/**
 * Asks the APM server whether logging is on for this app (the valve) and which days' logs it
 * wants (the strategy), and uploads those days: at once (STRATEGY_BATCH) or when the app next
 * goes to the background (STRATEGY_BACK).
 */
class LogBizManager private constructor(private val context: Context) {

    private val gson = Gson()
    /**
     * Each STRATEGY_BACK response replaces this list rather than merging into it.
     */
    private var pendingDates: List<String> = emptyList()
    /**
     * Counts activities started but not yet stopped; zero or below means the app has no visible
     * activity.
     */
    private var startedActivities = 0

    init {
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
                if (startedActivities <= 0 && pendingDates.isNotEmpty()) {
                    // The list is taken and cleared before uploading, so a later stop does not
                    // upload the same days again.
                    val dates = pendingDates
                    pendingDates = emptyList()
                    upload(dates, BackFishingProgressListener())
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun obtainValve(call: ValveCallBack) {
        printApmLog("请求APM配置信息")
        // The request body is the JSON form of buildApmLogParams, and ObtainValveListener turns
        // the reply into a ValveCallBack call.
        GAHttpClient.getHttpClient().post(APMBizConfig.getAPIHost() + APMBizConfig.APM_VALVE_STRATEGY, HashMap(),
            gson.toJson(APMBizConfig.buildApmLogParams(context)), ObtainValveListener(call))
    }

    fun obtainStrategy() {
        GAHttpClient.getHttpClient().post(APMBizConfig.getAPIHost() + APMBizConfig.APM_REPORT_STRATEGY, HashMap(),
            gson.toJson(APMBizConfig.buildApmLogParams(context)), object : GAHttpListener<LogStrategyResponse?>() {
                override fun onLoading() {}

                override fun onSuccess(t: LogStrategyResponse?) {
                    printApmLog("请求上报策略 返回Success t $t")
                    // A missing reply or enableUpload false ends here without uploading or storing
                    // dates.
                    if (t == null || !t.enableUpload) {
                        return
                    }
                    // actionType values other than the two constants are ignored.
                    when (t.actionType) {
                        BizConstant.STRATEGY_BATCH -> upload(t.limitDate, BackFishingProgressListener())
                        BizConstant.STRATEGY_BACK -> pendingDates = t.limitDate
                    }
                }

                override fun onError(code: String?, error: String?) {
                    printApmLog("请求上报策略 返回Error code $code msg $error")
                }
            })
    }

    /** Uploads the files of the given days off the calling thread. */
    fun upload(dates: List<String>, listener: OkHttpSendLogRunnable.MutiFileUpLoadListener?) {
        val config = SendRunnableConfig(APMBizConfig.getAPIHost() + APMBizConfig.APM_LOG_UPLOAD,
            APMBizConfig.buildApmLogParams(context), arrayListOf(), listener)
        // Logan.getLoganModels runs on the new thread together with the upload, so the caller does
        // not wait for the file lookup.
        Thread {
            config.loganModels = Logan.getLoganModels(dates)
            // run() is called directly and executes on this new thread.
            OkHttpSendLogRunnable(config).run()
        }.start()
    }

    companion object {
        private var instance: LogBizManager? = null

        @JvmStatic
        fun init(context: Context): LogBizManager? {
            // Only the first call creates the instance, and later calls ignore their context; the
            // application context is kept so no Activity is held.
            if (instance == null) {
                instance = LogBizManager(context.applicationContext)
            }
            return instance
        }

        @JvmStatic
        fun instance(): LogBizManager? = instance
    }
}
