/*
 * Checks a string with Gson's JsonParser and accepts it only if it parses to a JSON object.
 */
package com.priberix.proxy.utils

import android.text.TextUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.google.gson.JsonParser

/**
 * 验证string 是否是json格式
 *
 */
object JsonUtils {

    /**
     * 判断字符串是否为json文本
     * @param json 字符串
     * @return 判断结果
     */
    fun isValidateJson(json: String?): Boolean {
        if (TextUtils.isEmpty(json)) {
            return false
        }
        try {
            val jsonObj = JsonParser.parseString(json)
            // Valid JSON that is not an object, such as "[1]" or "3", still returns false.
            return !(jsonObj == null || !jsonObj.isJsonObject)
        } catch (e: Exception) {
            // Parse failures are reported to the exception collector and printed, then fall
            // through to false.
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        return false
    }
}
