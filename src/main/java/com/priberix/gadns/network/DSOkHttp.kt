/*
 * Sends POST requests through the shared GAHttpClient and attaches device and network details as
 * headers. The header values come from DSCacheManager fields that are copied once, when this
 * object is first initialised. domain and ip are worked out again on every read. Each uses the
 * host set in DSNetwortManager first, then falls back to stored values and then to built-in
 * defaults.
 */
package com.priberix.gadns.network

import android.text.TextUtils

import com.priberix.gadns.DSCacheManager
import com.priberix.ganetwork.GAHttpClient
import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.gastorage.GAStorage
import com.google.gson.Gson

import java.util.HashMap

object DSOkHttp {
    private val mGson by lazy { Gson() }
    val propsUrlSuffix = "/global/props" //开关服务
    val domainUrlSuffix = "/resolution/getAddress"
    val dnsDomian = "httpdns.example"

    val reportErrorUrl = "https://hdns-event.example/metric/collectEvents"
    val initIp = "203.0.113.10"
    val testIp = "10.16.244.71"



    /**
     * These are read once, when DSOkHttp is first accessed, so later changes in DSCacheManager do
     * not reach them. netStatus is a var and can still be reassigned here.
     */
    val appCode = DSCacheManager.appID
    val appVersion = DSCacheManager.appVersion
    val platformType = DSCacheManager.platformType
    val sysVersion = DSCacheManager.sysVersion
    val dnsSdkVersion = DSCacheManager.dnsSdkVersion
    val manufacturer = DSCacheManager.manufacturer
    val deviceName = DSCacheManager.deviceName
    val ISPCode = DSCacheManager.ISPCode
    var netStatus: String = DSCacheManager.netStatus

    val okHttpClient: GAHttpClient = GAHttpClient.getHttpClient()

    /**
     * appCode and netStatus are always added. Each other header is added only when its value is
     * non-null.
     */
    private fun buildHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["appCode"] = appCode
        appVersion?.run {
            headers["appVersion"] = appVersion
        }
        platformType?.run {
            headers["platformType"] = platformType
        }
        sysVersion?.run {
            headers["sysVersion"] = sysVersion
        }
        dnsSdkVersion?.run {
            headers["dnsSdkVersion"] = dnsSdkVersion
        }
        manufacturer?.run {
            headers["manufacturer"] = manufacturer
        }
        deviceName?.run {
            headers["deviceName"] = deviceName
        }
        ISPCode?.run {
            headers["ISPCode"] = ISPCode
        }
        netStatus.toString()?.run {
            headers["netStatus"] = this
        }
        return headers
    }


    /**
     * Returns the host configured in DSNetwortManager when it is non-empty, otherwise dnsDomian.
     */
    val domain: String get() {
        if (DSNetwortManager.getDnsHost() == null || TextUtils.isEmpty(DSNetwortManager.getDnsHost())) {
            return dnsDomian
        }
        return DSNetwortManager.getDnsHost()!!
    }

    /**
     * Tries the configured host first. Next it tries the value stored under the release or test
     * key, chosen by DSCacheManager.isRealse. Last it uses initIp or testIp. For example, with no
     * host set, isRealse true and nothing stored, the result is initIp.
     */
    val ip: String? get() {
        var ip = DSNetwortManager.getDnsHost()

        if (ip == null || TextUtils.isEmpty(ip)) {
            if (DSCacheManager.isRealse) {
                ip = GAStorage.getInstance().get(DSCacheManager.dsCacheConfigkey)
                if(TextUtils.isEmpty(ip)) {
                    ip = initIp
                }
            } else {
                ip = GAStorage.getInstance().get(DSCacheManager.dsCacheConfigTestkey)
                if(TextUtils.isEmpty(ip)) {
                    ip = testIp
                }
            }
        }

        return ip
    }



    /**
     * An empty url is skipped silently, and the callback is then never invoked.
     */
    fun <T> postHttp(url: String, params: HashMap<String, String>?, callback: GAHttpListener<T>) {
        if (!TextUtils.isEmpty(url)) {
            okHttpClient.post(url, buildHeaders(), params, callback)
        }
    }


}
