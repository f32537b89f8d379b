package com.priberix.partner.framework.util

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType

/**
 * ReadableMap 取值：key 不存在、为 null 或类型不符时返回默认值，不抛异常
 */
fun ReadableMap.getIntSafely(key: String, default: Int = 0): Int =
    if (hasKey(key) && getType(key) == ReadableType.Number) getInt(key) else default

fun ReadableMap.getStringSafely(key: String): String? =
    if (hasKey(key) && getType(key) == ReadableType.String) getString(key) else null

fun ReadableMap.getStringSafely(key: String, default: String): String =
    if (hasKey(key) && getType(key) == ReadableType.String) getString(key) ?: default else default

fun ReadableMap.getStringArraySafely(key: String): List<String>? {
    if (!hasKey(key) || getType(key) != ReadableType.Array) {
        return null
    }
    val array = getArray(key) ?: return null
    val list = ArrayList<String>(array.size())
    for (i in 0 until array.size()) {
        if (array.getType(i) == ReadableType.String) {
            array.getString(i)?.let { list.add(it) }
        }
    }
    return list
}
