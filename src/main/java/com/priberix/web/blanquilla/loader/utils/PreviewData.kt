/*
 * Mutable data class whose JSON adapter Moshi generates from @JsonClass(generateAdapter = true).
 * All eight properties are non-null and have no defaults, so JSON that lacks any of them fails to
 * parse.
 */
package com.priberix.web.blanquilla.loader.utils

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreviewData(var ip: String,
                       var port: Int,
                       var mode: String,
                       var url: String,
                       var host: String,
                       var links: ArrayList<PathData>,
                       var env: String,
                       var isFirstLoad: Boolean)
