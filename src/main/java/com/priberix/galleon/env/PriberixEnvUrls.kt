/*
 * Holds the environment list endpoint, which a non-null custom URL set at runtime overrides.
 */
package com.priberix.galleon.env

object PriberixEnvUrls {

    val HOST = "https://tracker.company.example/"

    val URL = "${HOST}api/layer/deploy_config/getEnvGroup"

    private var customUrl: String? = null

    val url: String
        get() = customUrl ?: URL

    fun setCustomUrl(url: String?) {
        customUrl = url
    }

}
