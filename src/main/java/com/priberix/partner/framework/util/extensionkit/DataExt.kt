package com.priberix.partner.framework.util.extensionkit

import android.content.Context
import android.net.ConnectivityManager
import org.json.JSONObject

/**
 * 只在 key 不存在时写入
 */
fun JSONObject.putIfNotExist(key: String, value: Any?): JSONObject {
    if (!has(key)) {
        put(key, value)
    }
    return this
}

/**
 * 隐藏身份证号中间的出生日期部分（第11至14位）
 */
fun String.hideIdCard(): String {
    if (length < 15) {
        return ""
    }
    return StringBuilder(this).replace(10, 14, "****").toString()
}

@Suppress("DEPRECATION")
fun isNetworkAvailable(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return cm?.activeNetworkInfo?.isConnected == true
}
