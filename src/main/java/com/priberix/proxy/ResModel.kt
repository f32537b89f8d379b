/*
 * Serializable response metadata: status, status text, the NetworkModule.Data config and headers.
 */
package com.priberix.proxy

import java.io.Serializable

data class ResModel(
    var status: Int,
    var statusText: String?,
    var config: NetworkModule.Data?,
    var headers: Map<String, String>?
) : Serializable
