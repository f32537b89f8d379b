package com.priberix.gadns

import android.os.Build
import com.priberix.gadns.model.DominModel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The HTTP-DNS state DSCache works on: the domains the server resolved (with their IPs and
 * when they expire), the fastest IP of each, the switches, the server's settings and the keys it
 * is stored under, and the device facts the requests carry.
 */
object DSCacheManager {

    /** Keys of the values kept in GAStorage. */
    const val dsCacheConfigkey = "ds_cache_config_ip"
    const val dsCacheConfigTestkey = "ds_cache_config_ip_test"
    const val dsCachaDominKey = "ds_cache_domin"
    const val dsCacheErrorKey = "ds_cache_error"

    /** An IP whose speed test takes longer than this (ms) is not used. */
    var ip_test_speed_max_overtime_rtt = 3000
    /**
     * These are in ms: 60 * 1000L is 60 s and 30 * 1000L is 30 s.
     */
    var ip_test_speed_time_interval = 60 * 1000L
    var domin_update_time_interval = 30 * 1000L
    var retryConfigTimeInterval = 60 * 1000L

    /** Domains with their IPs, those switched on. */
    val domin = ConcurrentHashMap<String, DominModel>()
    /** The fastest IP of each domain ("" when none answers in time). */
    val dominAndFastIp = ConcurrentHashMap<String, String>()
    /** Speed-test time of each IP, ms. */
    val ipAndCostTime = ConcurrentHashMap<String, Int>()
    /** When each domain's IPs expire (ms since epoch). */
    val overdueDomin = ConcurrentHashMap<String, Long>()
    /** Every domain the server knows. */
    val allDominUrl = CopyOnWriteArraySet<String>()
    /** Domain suffixes HTTP-DNS may be used for. */
    val allowedZone = CopyOnWriteArrayList<String>()
    val errorHashMap = ConcurrentHashMap<String, String>()

    /** "on" while the server lets HTTP-DNS be used at all. */
    var topSwitch = "off"
    /**
     * The server's settings are kept as the strings they arrive as, and are null until the props
     * are read.
     */
    var serverIp: String? = null
    var ttlInterval: String? = null
    var checkInterval: String? = null
    /**
     * The default is 600 s (10 minutes), in ms.
     */
    var anomalyInterval = 600 * 1000L
    var timestamp: String? = null
    /** Local clock minus server clock, ms. */
    var timestampgap = 0L

    var isAppForeground = true

    /**
     * These getters read DSCache on every access, so they follow later changes there. The Build
     * values below are read once, when this object is first used.
     */
    val isRealse: Boolean
        get() = DSCache.isRealse
    val appID: String
        get() = DSCache.mAppID
    val appVersion: String?
        get() = DSCache.mAppVersion
    val platformType: String? = "android"
    val sysVersion: String? = Build.VERSION.RELEASE
    const val dnsSdkVersion = "1.0.0"
    val manufacturer: String? = Build.MANUFACTURER
    val deviceName: String? = Build.MODEL
    /**
     * ISPCode is null and netStatus is "other" until something sets them.
     */
    var ISPCode: String? = null
    var netStatus: String = "other"

    /** Keys of the server's settings (/global/props). */
    object PropsModel {
        /**
         * Each key has the same text as the DSCacheManager field of the same name.
         */
        const val ttlInterval = "ttlInterval"
        const val checkInterval = "checkInterval"
        const val anomalyInterval = "anomalyInterval"
        const val timestamp = "timestamp"
        const val serverIp = "serverIp"
        const val allowedZone = "allowedZone"
    }

    /** Event codes of the failures reported to the server. */
    object reportCode {
        const val ipError = "ipError"
        const val dominError = "dominError"
        const val configIpError = "configIpError"
        const val lackDomin = "lackDomin"
    }
}
