/*
 * Receives analytics calls from React Native and hands them to the native tracking code. JS passes
 * a JSON string, or a map for element clicks. requestNativeStatistics and requestNativeTrackData
 * copy every non-empty string field into a BuryPointData or BuryPointDataV9 record and submit it.
 * apmLog reshapes its payload for HCollectionTracker instead. If the JSON can't be parsed,
 * requestNativeStatistics still submits a record with only its event code, while apmLog and
 * requestNativeTrackData drop the call.
 */
package com.priberix.partner.framework.page.rn

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.burycode.HCollectionTracker
import com.priberix.gacommon.log.GALog
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.business.databury.BuryPointApi
import com.priberix.partner.framework.business.databury.BuryPointData
import com.priberix.partner.framework.business.databury.BuryPointDataV9
import com.priberix.partner.framework.page.BaseRNPage
import com.priberix.partner.framework.util.StringUtil
import com.priberix.util.HashUtil
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * react-native 通过这里调用原生埋点
 */
class BuryRNModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * getName returns MOUDULE_NAME, and that is the key JS uses to reach this module through
     * NativeModules.
     */
    companion object {
        private const val MOUDULE_NAME = "BuryRNModule"
        internal var logger = GALog(BuryRNModule::class.java)
    }

    /**
     * 添加额外数据
     *
     * @param eventCode      事件码
     * @param buryPointData  传递数据
     */
    private fun addExtraData(eventCode: String?,buryPointData: BuryPointData?) {
        // A null record is skipped; an event code with no entry in EventCodeData adds nothing.
        if (buryPointData != null) {
            // The as? cast also turns a non-map entry into nothing added, and a record whose attrs
            // is null is left untouched.
            buryPointData.attrs?.putAll(BuryPointApi.EventCodeData[eventCode] as? Map<String, Any> ?: emptyMap())
        }
    }

    /**
     * Expects a JSON object with string fields type, apm_code and apm_cusCode plus an apm_message
     * object. A missing apm_message or a non-string field fails a cast, which the catch below
     * reports.
     */
    @ReactMethod
    fun apmLog(data: String?) {
        try {
            // Gson reads JSON numbers as Double into this untyped map, so a numeric "type" fails
            // the String cast that follows.
            val dataMap = Gson().fromJson(data,Map::class.java)
            dataMap?:return
            val type = dataMap["type"] as String?
            val apmCode = dataMap["apm_code"] as String?
            val apmCusCode = dataMap["apm_cusCode"] as String?
            // Gson gives nested objects as its own map type: copied into the HashMap collect takes.
            val apmMessage = HashMap(dataMap["apm_message"] as Map<String, String?>)
            // Every APM record from this bridge is tagged with the RN container before it is
            // collected.
            apmMessage["apm_container"] = "RN"
            // If exception_type is present, its value is replaced by the HashUtil.shaEncrypt
            // result; otherwise the map is left as it is.
            apmMessage["exception_type"]?.let {
                apmMessage["exception_type"]=HashUtil.shaEncrypt(it)
            }
            HCollectionTracker.collect(type,apmCode,apmCusCode,apmMessage as HashMap<String, String>)
        }catch (e:Exception){
            // This catch covers malformed JSON, missing fields and cast failures alike: the error
            // is reported and nothing is collected.
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
    }


    /**
     * 模块名
     */
    override fun getName(): String = MOUDULE_NAME

    /**
     * A null map sends three nulls to BuryPointApi.onElementClick.
     */
    @ReactMethod
    fun onElementClickBury(data: ReadableMap?) {
        GALog.Forest.d( "onElementClickBury......." + data)
        BuryPointApi.onElementClick(data?.getString("targetUrl"),data?.getString("elementId"),data?.getString("elementName"))
    }


    /**
     * A null attrs becomes "", which JSONObject rejects. The record is then submitted with only
     * its event code and the event's extra data.
     */
    @ReactMethod
    fun requestNativeStatistics(eventCode: String?,attrs:String?) {
        val attrsJson=try {
            JSONObject(attrs ?: "")
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }

        val buryData = BuryPointData(eventCode)
        attrsJson?.let {
            var key:String
            var value:String
            val iterator = attrsJson.keys()
            while (iterator.hasNext()){
                key=iterator.next()
                value=try {
                    // If a value can't be read as a string, the failure is reported and the value
                    // is set to "", so the check below skips that key.
                    attrsJson.getString(key)
                } catch (e: JSONException) {
                    CollectionTryCatchInfo.collectCatchException(e)
                    e.printStackTrace()
                    ""
                }
                // Drops empty keys and values. For example, {"a":"1","b":""} puts only a=1.
                if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value))
                    buryData.put(key,value)

            }
        }
        // The event code's default attributes are merged in last, just before submit.
        addExtraData(eventCode,buryData)
        buryData.submit()
    }

    /**
     * A null or malformed data string returns without submitting anything.
     */
    @ReactMethod
    fun requestNativeTrackData(data: String?) {
        val trackDataJson = try {
            JSONObject(data ?: "")
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
        trackDataJson?:return
        val buryData = BuryPointDataV9()
        // page_url is added only when the top page is an RN page. Because it is put before the
        // loop, a "page_url" field in data is put after it.
        if (GANavigator.getInstance().topPage!=null&& GANavigator.getInstance().topPage is BaseRNPage)
        {
            val pageUrl = GANavigator.getInstance().topPageHolder.pageUrl
            buryData.put("page_url",pageUrl)
        }

        var key:String
        var value:String
        val iterator = trackDataJson.keys()
        while (iterator.hasNext()){
            key=iterator.next()
             value=try {
                trackDataJson.getString(key)
            } catch (e: JSONException) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
                ""
            }
            if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value))
                buryData.put(key,value)

        }
        // Each call submits exactly one V9 record.
        buryData.submit()
    }
}
