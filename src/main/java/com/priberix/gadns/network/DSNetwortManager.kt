/*
 * Reads the active connection through ConnectivityManager and the SIM operator through
 * TelephonyManager, and turns them into the small integer codes declared below. init must run
 * first: it stores the Context that getNetworkType and getSP read. It then calls initNetworkData,
 * which classifies the connection and writes the result into CURRENT_NETWORK_TYPE, networkState
 * and DSCacheManager.netStatus. Only mobile connections also refresh DSCacheManager.ISPCode. The
 * DNS host set through configDnsHost is kept here for DSOkHttp to read, and the two *_TO_STR
 * helpers turn the codes into labels for display.
 */
package com.priberix.gadns.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.log.GALog
import com.priberix.gadns.DSCacheManager

object DSNetwortManager {
    //未知网络
    val NETWORK_TYPE_UNKNOWN = 0
    //2G网络
    val NETWORK_TYPE_2G = 2
    //3G网络
    val NETWORK_TYPE_3G = 3
    //4G网络
    val NETWORK_TYPE_4G = 4
    //WIFI网络
    val NETWORK_TYPE_WIFI = 1
    //没有网络
    val NETWORK_TYPE_UNCONNECTED = -1

    //未知运营商
    val MOBILE_UNKNOWN = 0
    //中国电信
    val MOBILE_TELCOM = 1
    //中国联通
    val MOBILE_UNICOM = 2
    //中国移动
    val MOBILE_CHINAMOBILE = 3

    private var DNS_HOST: String? = null
    val log = GALog(DSNetwortManager::class.java)
    /**
     * Starts at a value that matches none of the type codes and keeps it until initNetworkData
     * stores its first result.
     */
    var CURRENT_NETWORK_TYPE = -1111
    /**
     * Set by init. Reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    /**
     * Stays false until initNetworkData runs. After that it is true for every connected type,
     * NETWORK_TYPE_UNKNOWN included, and false only when no connection was found.
     */
    var networkState = false

    /**
     * Any code outside the declared set, including the initial value of CURRENT_NETWORK_TYPE,
     * gives an empty string.
     */
    fun NETWORK_TYPE_TO_STR(type: Int): String {
        return if (type == NETWORK_TYPE_UNCONNECTED) {
            "无网络"
        } else if (type == NETWORK_TYPE_UNKNOWN) {
            "未知网络"
        } else if (type == NETWORK_TYPE_WIFI) {
            "WIFI网络"
        } else if (type == NETWORK_TYPE_2G) {
            "2G网络"
        } else if (type == NETWORK_TYPE_3G) {
            "3G网络"
        } else if (type == NETWORK_TYPE_4G) {
            "4G网络"
        } else {
            ""
        }
    }

    /**
     * Any value other than the four operator codes gives an empty string.
     */
    fun SP_TO_STR(type: Int): String {
        return if (type == MOBILE_UNKNOWN) {
            "未知运营商"
        } else if (type == MOBILE_TELCOM) {
            "中国电信"
        } else if (type == MOBILE_UNICOM) {
            "中国联通"
        } else if (type == MOBILE_CHINAMOBILE) {
            "中国移动 "
        } else {
            ""
        }
    }

    /**
     * Stores the host as given. Null or empty makes DSOkHttp.domain and DSOkHttp.ip fall back to
     * their own defaults.
     */
    fun configDnsHost(host:String?) {
        DNS_HOST = host
    }

    fun getDnsHost() :String?{
        return DNS_HOST
    }

    @SuppressLint("MissingPermission")
    fun getNetworkType(): Int {
        // Any exception, including reading mContext before init, is collected and falls through to
        // NETWORK_TYPE_UNCONNECTED at the end.
        try {
            if (mContext != null) {
                val connectManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo = connectManager.activeNetworkInfo
                // No active network at all counts the same as a network that is present but not
                // connected.
                if (activeNetworkInfo == null) {
                    return NETWORK_TYPE_UNCONNECTED
                }
                //判断网络连接
                if (!(activeNetworkInfo.isAvailable && activeNetworkInfo.isConnected)) {
                    return NETWORK_TYPE_UNCONNECTED
                }
                // Only TYPE_WIFI and TYPE_MOBILE are told apart here. Every other transport type
                // returns NETWORK_TYPE_UNKNOWN.
                if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    return NETWORK_TYPE_WIFI
                } else if (activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    //判断移动网络制式
                    when (activeNetworkInfo.subtype) {
                        // Subtypes are grouped by generation. For example, an active HSPA link
                        // returns NETWORK_TYPE_3G, while a subtype missing from all three lists
                        // gives NETWORK_TYPE_UNKNOWN.
                        TelephonyManager.NETWORK_TYPE_GPRS,
                        TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_IDEN
                        -> return NETWORK_TYPE_2G
                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                        TelephonyManager.NETWORK_TYPE_UMTS,
                        TelephonyManager.NETWORK_TYPE_HSDPA,
                        TelephonyManager.NETWORK_TYPE_HSUPA,
                        TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_HSPAP
                        -> return NETWORK_TYPE_3G
                        TelephonyManager.NETWORK_TYPE_LTE -> return NETWORK_TYPE_4G
                        else -> return NETWORK_TYPE_UNKNOWN
                    }
                } else {
                    return NETWORK_TYPE_UNKNOWN
                }

            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        return NETWORK_TYPE_UNCONNECTED
    }

    @SuppressLint("MissingPermission")
    fun getSP(): Int {

        // Stays MOBILE_UNKNOWN when the operator string is null or not listed, or when reading it
        // throws.
        var SP = MOBILE_UNKNOWN
        //判断运营商
        if (mContext != null) {
            try {
                val tm = mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                // Only exact matches with the strings below are recognised. Any other operator
                // string leaves SP unchanged.
                val operator: String? = tm.simOperator
                if (operator != null) {
                    when (operator) {
                        "46000", "46002", "46004", "46007", "46008", "46020" -> SP = MOBILE_CHINAMOBILE

                        "46001", "46006", "46009" -> SP = MOBILE_UNICOM

                        "46003", "46005", "46011" -> SP = MOBILE_TELCOM

                    }
                }
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
        }

        return SP
    }

    /**
     * Must be called before any other lookup in this object, because the lookups read the context
     * stored here. It also classifies the current connection straight away.
     */
    fun init(context: Context) {
        mContext = context
        initNetworkData()
    }

    /**
     * Each call reads the connection again and overwrites CURRENT_NETWORK_TYPE, networkState and
     * netStatus. Calling it again therefore refreshes the shared state.
     */
    fun initNetworkData() {
        val networkType = getNetworkType()
        CURRENT_NETWORK_TYPE = networkType
        when (networkType) {
            // The no-connection, unknown and wifi branches leave DSCacheManager.ISPCode untouched,
            // so a code stored by an earlier mobile result stays in place.
            NETWORK_TYPE_UNCONNECTED -> {
                log.debug("无网络")
                networkState = false
                DSCacheManager.netStatus = "disable"
            }
            NETWORK_TYPE_UNKNOWN -> {
                log.debug("未知网络")
                networkState = true
                DSCacheManager.netStatus = "other"
            }
            NETWORK_TYPE_WIFI -> {
                log.debug("wifi 环境")
                networkState = true
                DSCacheManager.netStatus = "wifi"
            }
            NETWORK_TYPE_2G -> {
                networkState = true
                // ISPCode is stored as the decimal string of the getSP code. For example,
                // MOBILE_UNICOM is stored as "2".
                DSCacheManager.ISPCode = getSP().toString()
                DSCacheManager.netStatus = "2g"
                log.debug("${DSCacheManager.ISPCode} 运营商环境 ${DSCacheManager.netStatus}")
            }
            NETWORK_TYPE_3G -> {
                networkState = true
                DSCacheManager.ISPCode = getSP().toString()
                DSCacheManager.netStatus = "3g"
                log.debug("${DSCacheManager.ISPCode} 运营商环境 ${DSCacheManager.netStatus}")
            }
            NETWORK_TYPE_4G -> {
                networkState = true
                DSCacheManager.ISPCode = getSP().toString()
                DSCacheManager.netStatus = "4g"
                log.debug("${DSCacheManager.ISPCode} 运营商环境 ${DSCacheManager.netStatus}")

            }
        }
    }
}
