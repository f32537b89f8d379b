/*
 * Queries vendor base info synchronously on the IO dispatcher and returns the response's model
 * object only when its code is 10000, otherwise null.
 */
package com.priberix.partner.platform.utils

import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun getVenrderInfo(jsonParams : HashMap<String,Any>):JSONObject? = withContext(Dispatchers.IO) {
    val jsonStr =
        OSNetWork.postSync<String> {
            bizUrl = NetMethod.Open.url
            bizCode = "oop-dubbo-api-VenderInfoServiceForCache-queryVenderBaseInfoById"
            bizMapParams = jsonParams
        }

    // Invalid JSON throws JSONException. A numeric code still matches because optString turns
    // 10000 into "10000", and a missing model also yields null.
    JSONObject(jsonStr).optString("code", "").let {
        if (it == "10000"){
            JSONObject(jsonStr).optJSONObject("model")
        }else{
            null
        }
    }
}
