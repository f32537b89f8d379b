/*
 * Wraps a nullable FileData payload with message, success and code, each kept as a nullable,
 * mutable string.
 */
package com.priberix.partner.framework.model

data class FileResponse(
    val data: FileData?,
    var message: String?,
    var success: String?,
    var code: String?
)
