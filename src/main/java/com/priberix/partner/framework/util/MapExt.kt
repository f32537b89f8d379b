/*
 * Map helpers that treat a null receiver as empty: encodeParam builds a URL query string,
 * appendUrlParam attaches it to a URL, and formatValueToObject copies the entries into a new
 * Map<String, Any>.
 */
package com.priberix.partner.framework.util

import java.net.URLEncoder

/**
 * Map<String, String>扩展方法
 */
fun Map<String, String>?.encodeParam(): String {
    this ?: return ""
    val stringBuilder = StringBuilder()
    for (entry in entries) {
        // Keys and values are URL-encoded (UTF-8) before being joined.
        stringBuilder.append(URLEncoder.encode(entry.key, "UTF-8")).append("=")
            .append(URLEncoder.encode(entry.value, "UTF-8")).append("&")
    }
    // For example, {"a":"1","b":"x y"} builds "a=1&b=x+y&" and returns "a=1&b=x+y".
    return stringBuilder.toString().removeSuffix("&")
}

fun Map<String, String>?.appendUrlParam(url: String): String {
    this ?: return url
    // An empty map still yields the URL followed by a bare "?".
    return "$url?${encodeParam()}"
}

fun Map<String, String>?.formatValueToObject(): Map<String, Any> {
    this ?: return mapOf()
    val newMap = mutableMapOf<String, Any>()
    newMap.putAll(this)
    return newMap
}
