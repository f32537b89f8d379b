/*
 * Sets up app monitoring: the public initSDK overloads store optional APM and tracking hosts in
 * APMBizConfig. The private initSDK then records app id, name and release flag and calls init.
 * init sets up tracking only when a tracking host is set, builds a LoganConfig, and asks
 * LogBizManager for a remote switch. Logan, the OkHttp interceptor and strategy fetching start
 * only inside that callback.
 */
package com.priberix

import android.content.Context
import com.priberix.burycode.okhttp.OkHttpHook
import com.priberix.gacommon.util.StringUtils
import com.priberix.sdk.holmes.Logan
import com.priberix.sdk.holmes.LoganConfig
import com.priberix.sdk.holmes.biz.APMBizConfig
import com.priberix.sdk.holmes.biz.Ignore
import com.priberix.sdk.holmes.biz.LogBizManager
import com.priberix.sdk.holmes.biz.ValveCallBack
import com.priberix.sdk.holmes.biz.printApmLog
import com.priberix.trackingreport.BuryPointManager
import java.io.File
import java.util.HashMap

object PriberixHolmesKit {

    /**
     * Without a tracking host it only logs a skip message. Release batches up to 20 events or
     * 20000 ms; debug sends after 1 event or 1000 ms.
     */
    private fun initBury(context: Context, buryHeader: HashMap<String, String>?) {
        val str: String = if (StringUtils.isEmpty(APMBizConfig.mBuryDefineHost)) {
            "无Bury配置，无须初始化"
        } else {
            BuryPointManager.getInstance().init(context.applicationContext)
            BuryPointManager.getInstance().openDebugMode(!APMBizConfig.isRelease)
            BuryPointManager.getInstance().configReportOnceMaxCount(if (APMBizConfig.isRelease) 20 else 1)
            BuryPointManager.getInstance().configReportOnceMaxMillisecond(if (APMBizConfig.isRelease) 20 * 1000 else 1000)
            BuryPointManager.getInstance().configReportUrl(APMBizConfig.mBuryDefineHost)
            BuryPointManager.getInstance().configCustomReqHeader(buryHeader)
            "初始化Bury， 上报地址：${APMBizConfig.mBuryDefineHost}"
        }
        printApmLog(str)
    }

    /**
     * Reads isRelease and the hosts, so APMBizConfig must be filled before this runs.
     */
    private fun init(context: Context, buryHeader: HashMap<String, String>?) {
        printApmLog("PriberixHolmesKit init...isRelease=${APMBizConfig.isRelease}  APMUrl=${APMBizConfig.mApmDefineHost}")
        // 初始化burypoint
        initBury(context, buryHeader)
        //测试 key 与 iv
        var ENCRYPT_KEY16_DEBUG = "debug_key___0016".toByteArray()
        var ENCRUPT_VI16_DEBUG = "debug_iv____0016".toByteArray()
        //正式 key 与 iv
        var ENCRYPT_KEY16_RELEASE = "release_key_0016".toByteArray()
        var ENCRUPT_VI16_RELEASE = "release_iv__0016".toByteArray()

        var ENCRYPT_KEY16 = if (APMBizConfig.isRelease) ENCRYPT_KEY16_RELEASE else ENCRYPT_KEY16_DEBUG
        var ENCRYPT_IV16 = if (APMBizConfig.isRelease) ENCRUPT_VI16_RELEASE else ENCRUPT_VI16_DEBUG
        // Cache path is internal storage; the log path is the external files dir plus osLog.
        val config = LoganConfig.Builder()
                .setCachePath(context.filesDir.absolutePath)
                .setPath(context.getExternalFilesDir(null)?.absolutePath + File.separator + "osLog")
                .setEncryptKey16(ENCRYPT_KEY16)
                .setMaxFile(40)
                .setEncryptIV16(ENCRYPT_IV16)
                .setDay(7)
                .build(context)
        printApmLog("PriberixHolmesKit init 开始请求开关")
        // 请求开关配置
        LogBizManager.init(context)?.obtainValve(object : ValveCallBack {
            override fun onValve(pro: String, enable: Boolean, client: String, ignore: Array<Ignore>?) {
                //初始化日志Log管理平台
                //接入平台id
                APMBizConfig.project = pro
                APMBizConfig.enable = enable
                // The comparison ignores case, so "c" also turns on switchType.
                if (client.uppercase() == "C") {
                    config.switchType(context, "type", !APMBizConfig.isRelease) //Debug模式，打开调试开关
                }
                // With the switch off, nothing is installed, yet the success line is still logged.
                if (APMBizConfig.enable) {
                    Logan.setDebug(!APMBizConfig.isRelease) //Debug模式，打开调试开关
                    Logan.init(context, config)
                    OkHttpHook.installInterceptor(ignore?.toMutableList()) //忽略某些请求
                    LogBizManager.instance()?.obtainStrategy()
                    printApmLog("初始化Logan成功")
                }
                printApmLog("PriberixHolmesKit init success, 开关=$enable")
            }
        })
    }

    /**
     * Shared path of every public overload: writes identity and release flag, then runs init.
     */
    private fun initSDK(context: Context, isRelease: Boolean, appId: String, appName: String, buryHeader: HashMap<String, String>?) {
        APMBizConfig.appId = appId
        APMBizConfig.appName = appName
        APMBizConfig.isRelease = isRelease
        init(context, buryHeader)
    }

    /**
     * Passes an empty header map, so tracking gets no custom headers.
     */
    fun initSDK(context: Context, isRelease: Boolean, appId: String, appName: String) {
        initSDK(context, isRelease, appId, appName, hashMapOf())
    }

    /**
     * A null or empty apmHost keeps the current APM host; headers end up empty.
     */
    fun initSDK(context: Context, isRelease: Boolean, appId: String, appName: String, apmHost: String?) {
        if (!apmHost.isNullOrEmpty()) {
            APMBizConfig.mApmDefineHost = apmHost
        }
        initSDK(context, isRelease, appId, appName)
    }

    /**
     * An empty buryHost keeps the previous tracking host.
     */
    fun initSDK(context: Context, isRelease: Boolean, appId: String, appName: String, buryHost: String, buryHeader: HashMap<String, String>?) {
        if (!buryHost.isNullOrEmpty()) {
            APMBizConfig.mBuryDefineHost = buryHost
        }
        initSDK(context, isRelease, appId, appName, buryHeader)
    }

    /**
     * Either host may be null or empty to keep its current value.
     */
    fun initSDK(context: Context, isRelease: Boolean, appId: String, appName: String, apmHost: String?, buryHost: String?, buryHeader: HashMap<String, String>?) {
        if (!apmHost.isNullOrEmpty()) {
            APMBizConfig.mApmDefineHost = apmHost
        }
        if (!buryHost.isNullOrEmpty()) {
            APMBizConfig.mBuryDefineHost = buryHost
        }
        initSDK(context, isRelease, appId, appName, buryHeader)
    }
}
