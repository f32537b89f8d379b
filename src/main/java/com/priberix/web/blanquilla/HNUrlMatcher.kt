/*
 * Turns a URL string into another URL string, and Builder.build stores one on each PageImpl.
 */
package com.priberix.web.blanquilla

interface HNUrlMatcher {

    fun toHNUrl(url: String): String
}
