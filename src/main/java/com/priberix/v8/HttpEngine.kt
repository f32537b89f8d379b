package com.priberix.v8

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the scripts the logic script imports (importScripts): over HTTP or from a file.
 */
open class HttpEngine {

    /**
     * The body of a GET of url with the given headers and query parameters; null when it fails.
     */
    open fun get(url: String, headers: Map<String, String>?, params: Map<String, String>?): String? {
        return try {
            // Keys and values are encoded as UTF-8 form values.
            val query = params?.entries?.joinToString("&") {
                java.net.URLEncoder.encode(it.key, "UTF-8") + "=" + java.net.URLEncoder.encode(it.value, "UTF-8")
            }
            // Joins with & when the url already has a query.
            val fullUrl = if (query.isNullOrEmpty()) url else url + (if (url.contains("?")) "&" else "?") + query
            val connection = URL(fullUrl).openConnection() as HttpURLConnection
            headers?.forEach { connection.setRequestProperty(it.key, it.value) }
            try {
                // A non-2xx answer gives null, not the error body.
                if (connection.responseCode !in 200..299) null
                else connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                // Runs on both paths, after the body has been read.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Any failure, such as a bad url or a network error, is logged and gives null.
            V8Console.error("HttpEngine get $url failed: $e")
            null
        }
    }

    /**
     * The text of a file path (a "file://" url too); null when it cannot be read.
     */
    open fun getContentFromFilePath(path: String): String? {
        val file = File(path.removePrefix("file://"))
        // Only regular files are read; a folder or a missing path gives null.
        return if (file.isFile) file.readText() else null
    }
}
