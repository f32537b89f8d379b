/*
 * Pairs a url with an md5 string; both fields are mutable.
 */
package com.priberix.web.blanquilla.loader.utils

data class PathData(
    var url: String,
    var md5: String
)
