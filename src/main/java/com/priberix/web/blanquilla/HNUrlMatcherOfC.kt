/*
 * Returns HNUtil.convertHnUrl's result directly, with no fallback to the input URL.
 */
package com.priberix.web.blanquilla

import com.priberix.web.blanquilla.loader.utils.HNUtil

class HNUrlMatcherOfC : HNUrlMatcher {
    override fun toHNUrl(url: String): String {
        return HNUtil.convertHnUrl(url)
    }
}
