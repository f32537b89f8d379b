/*
 * Builds auth service URLs by appending a type path to a base picked from GAAuth settings.
 */
package com.priberix.gaauthentication.network.api

import android.text.TextUtils

import com.priberix.gaauthentication.GAAuth

object Url {
    fun getUrl(type: String): String {
        // A non-empty globalDomain takes priority over the release flag, and type is appended to
        // it with no separator added.
        return if (!TextUtils.isEmpty(GAAuth.globalDomain)) {
            "${GAAuth.globalDomain}$type"
        } else {
            if (GAAuth.release) {
                "https://service.example/auth/$type"
            } else {
                "https://test.service.example/auth/$type"
            }
        }
    }
}
