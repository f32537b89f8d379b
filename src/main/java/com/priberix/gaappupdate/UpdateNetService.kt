/*
 * Builds app version-check requests and sends them through the shared GAHttpClient, handing
 * responses to the caller's GAHttpListener. The Old and V1 calls choose a base host from an
 * environment name and append a path constant, while V2 and V3 take a full URL from the caller. V1
 * and V2 GET with parameters as a JSON query string; Old and V3 POST form fields.
 */
package com.priberix.gaappupdate

import com.priberix.gaappupdate.model.AppVersionInfoVo
import com.priberix.gaappupdate.model.VersionLastModel
import com.priberix.ganetwork.GAHttpClient
import com.priberix.ganetwork.http.respone.GAHttpListener
import com.google.gson.Gson
import java.net.URLEncoder

object UpdateNetService {

    /**
     * Only dev, test and release map to a host; any other name gives an empty string, so the
     * request URL becomes the bare path constant.
     */
    private fun getUrl(env: String): String {
        return when (env) {
            "dev" -> "https://devopen.update.example"
            "test" -> "http://testopen.update.example"
            "release" -> "https://open.update.example"
            else -> ""
        }
    }

    private fun getUrlV1(env: String):String{
        return when (env) {
            "dev" -> "https://devnessau.update.example"
            "test" -> "http://testnessau.update.example"
            "release" -> "https://nessau.update.example"
            else -> ""
        }
    }

    /**
     * The platform field is always ANDROID here, unlike HeaderParams where it can be overridden.
     */
    fun getHeader(appTypeEnum: String, versionCode: String, storeId: String, venderId: String): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("appTypeEnum", appTypeEnum)
            put("versionCode", versionCode)
            put("storeId", storeId)
            put("venderId", venderId)
            put("platform", "ANDROID")
        }
    }

    fun requestVersionInfoOld(env: String, appTypeEnum: String, versionCode: String, storeId: String, venderId: String, callback: GAHttpListener<VersionLastModel>) {
        // The body map is empty; all request data travels in the headers built by getHeader.
        getUrl(env).let { GAHttpClient.getHttpClient().post("$it$appVersion", getHeader(appTypeEnum, versionCode, storeId, venderId), hashMapOf(), callback) }
    }

    fun requestVersionInfoV1(env: String, header: HashMap<String, String>, realParams: HashMap<String, Any>, callback: GAHttpListener<AppVersionInfoVo>) {
        getUrlV1(env).let {
            // The parameters go into the query string as URL-encoded JSON after
            // appInfoNeedUpdateRequest=.
            GAHttpClient.getHttpClient().get(StringBuilder("$it$isNeedUpdate")
                    .append("?appInfoNeedUpdateRequest=")
                    .append(URLEncoder.encode(Gson().toJson(realParams), "UTF-8")).toString()
                            , header, hashMapOf(), callback)
        }
    }

    fun requestVersionInfoV2(netUrl:String, header: HashMap<String, String>, params:MutableMap<String, Any>, callback: GAHttpListener<AppVersionInfoVo>) {
            GAHttpClient.getHttpClient().get(StringBuilder(netUrl)
                    .append("?appInfoNeedUpdateRequest=")
                    .append(URLEncoder.encode(Gson().toJson(params), "UTF-8")).toString()
                            , header, hashMapOf(), callback)
    }

    fun requestVersionInfoV3(netUrl:String, header: HashMap<String, String>, params:HashMap<String, Any>, callback: GAHttpListener<AppVersionInfoVo>) {
        val newParams = HashMap<String,String>()
        // Each value is flattened with toString, so the integer 3 becomes "3", and a nested map is
        // sent as its toString text rather than as JSON.
        params.forEach {
            newParams[it.key] = it.value.toString()
        }
            GAHttpClient.getHttpClient().post(netUrl, header, newParams, callback)
    }

}
