/*
 * Converts with HNUtil.convert2HNurl and returns the input URL unchanged when that gives null.
 */
package com.priberix.web.blanquilla

import com.priberix.web.blanquilla.loader.utils.HNUtil

class HNUrlMatcherOfB : HNUrlMatcher {
    override fun toHNUrl(url: String): String {
        return HNUtil.convert2HNurl(url) ?: url
    }
}
