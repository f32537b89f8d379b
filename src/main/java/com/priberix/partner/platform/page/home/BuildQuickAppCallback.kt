/*
 * Turns an item index into a BizInfoManager college URL lookup for the module passed in, ignoring
 * anything the call returns.
 */
package com.priberix.partner.platform.page.home

import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.HomeModule

internal class BuildQuickAppCallback(private val collegeModule: HomeModule) : (Int) -> Unit {
    override fun invoke(index: Int) {
        BizInfoManager.getCollegeUrl(collegeModule, index)
    }
}
