/*
 * Extension that parses JSON into T with a new Gson, not the receiver.
 */
@file:JvmName("DevUtilsKt")

package com.priberix.partner.framework.page.devtools.utils

import com.google.gson.Gson

inline fun <reified T: Any> Gson.fromJson(json :String): T {
    val gson = Gson()
    // 注意此处Type要正确
    return gson.fromJson(json, T::class.java)
}
