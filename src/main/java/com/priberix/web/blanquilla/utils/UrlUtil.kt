/*
 * Returns the given url unchanged; parse does no parsing or checking.
 */
package com.priberix.web.blanquilla.utils

object UrlUtil {

    fun parse(url: String): String {
        return url
    }

}
