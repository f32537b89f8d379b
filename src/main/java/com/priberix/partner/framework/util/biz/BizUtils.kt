package com.priberix.partner.framework.util.biz

import com.google.gson.Gson

/**
 * Builds a new Gson instead of using the receiver, so the receiver's adapters and settings are
 * ignored.
 */
inline fun <reified T> Gson.fromJson(json: String): T = Gson().fromJson(json, T::class.java)
