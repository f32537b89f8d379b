/*
 * Copies OkHttp headers into a case-insensitive map with lowercased names. When a header name
 * repeats, only its last value is kept.
 */
@file:JvmName("HnHttpListenerKt")

package com.priberix.proxy

import okhttp3.Headers
import java.util.Locale
import java.util.TreeMap

/**
 * okhttp3.Headers --> map<String,String>
 */
fun Headers.toMap(): Map<String, String> = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER).also { result ->
    var i = 0
    val size: Int = this.size

    while (i < size) {
        val name = name(i)
        val value = value(i)
        result[name.lowercase(Locale.US)] = value
        ++i
    }
}
