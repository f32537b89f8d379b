/*
 * Holds debug connection settings that LoadHelper parses from raw JSON config.
 */
package com.priberix.web.blanquilla.loader.utils

data class DebugData(
    var ip: String,
    var port: Int,
    var mode: String,
    var url: String,
    var host: String
)
