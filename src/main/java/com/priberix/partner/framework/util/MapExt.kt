package com.priberix.partner.framework.util

/**
 * Map<String, String>扩展方法
 */
fun Map<String, String>?.encodeParam(): String {
    this ?: return ""
    val stringBuilder = StringBuilder()
    for (entry in entries) {
        // Keys and values are joined as-is without URL encoding, so '&' or '=' inside them
        // corrupts the result.
        stringBuilder.append(entry.key).append("=").append(entry.value).append("&")
    }
    return stringBuilder.toString().removeSuffix("&")
}

fun Map<String, String>?.appendUrlParam(url: String): String {
    this ?: return url
    // Always adds '?', so a url that already has a query string gets a second one.
    return "$url?${encodeParam()}"
}

fun Map<String, String>?.formatValueToObject(): Map<String, Any> {
    this ?: return mapOf()
    val newMap = mutableMapOf<String, Any>()
    newMap.putAll(this)
    return newMap
}
