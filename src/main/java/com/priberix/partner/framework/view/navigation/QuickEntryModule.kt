/*
 * Builds four fixed quick-entry menu items once, when the object is first used, and gives lookups
 * for the right-hand toolbar and for a share item. The init block fills stableList.
 * getNeedRightModule reads BizInfoManager's two module lists and picks out up to two
 * server-supplied modules by resource code. getShareModule builds its item anew on every call.
 */
package com.priberix.partner.framework.view.navigation

import com.priberix.partner.framework.R
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.HomeModule

object QuickEntryModule {

    /**
     * Public and mutable, so any caller can change what every other caller sees. The add calls in
     * init set its order to refresh, help center, message center, task center, not the order the
     * items are declared in.
     */
    val stableList = mutableListOf<HomeModule>()

    init {
        val hubOrSearch = HomeModule().apply {
            localModuleIcon = R.drawable.menu_refresh
            moduleName = "刷新"
            modulePath = ""
            localStatus = -1
            id = -99999
        }
        val scanHis = HomeModule().apply {
            localModuleIcon = R.drawable.menu_message
            moduleName = "消息中心"
            modulePath = "rn://messageCenter/messageCenter.jsbundle/HomePage"
            localStatus = -1
            id = -1002
        }

        val hubOrSub = HomeModule().apply {
            moduleName = "帮助中心"
            localModuleIcon = R.drawable.menu_help_center
            modulePath = NetMethod.HelpCenter.url
            localStatus = -1
            id = -99998
        }

        val taskCenter = HomeModule().apply {
            localModuleIcon = R.drawable.menu_task
            moduleName = "任务中心"
            modulePath = "rn://TaskPlatform/TaskPlatform.jsbundle/Home"
            localStatus = -1
            id = -1000
        }

        stableList.add(hubOrSearch)
        stableList.add(hubOrSub)
        stableList.add(scanHis)
        stableList.add(taskCenter)
    }

    /**
     * 添加到右边工具栏
     */
    fun getNeedRightModule(): List<HomeModule> {
        val result = mutableListOf<HomeModule>()
        var hubOrSearch: HomeModule? = null
        var hubOrSub: HomeModule? = null

        // A null list is skipped. Within one list, the last module with a matching code wins.
        BizInfoManager.getInstance().appAllList?.forEach {
            if ("sss_station_order_inquiry" == it.resourceCode) {
                hubOrSearch = it
            }
            if ("sss_inquiry" == it.resourceCode) {
                hubOrSub = it
            }
        }

        // This list is scanned after appAllList, so a match here replaces one found there.
        BizInfoManager.getInstance().quickAppList?.forEach {
            if ("sss_station_order_inquiry" == it.resourceCode) {
                hubOrSearch = it
            }
            if ("sss_inquiry" == it.resourceCode) {
                hubOrSub = it
            }
        }

        // The result holds zero to two items: the "sss_inquiry" module first, then
        // "sss_station_order_inquiry". It is empty when neither code is found.
        hubOrSub?.run { result.add(this) }
        hubOrSearch?.run { result.add(this) }
        return result
    }

    /**
     * Returns a new instance on each call, so changes made to one returned item never reach the
     * next. Its modulePath is null, where the stableList items have string paths.
     */
    fun getShareModule(): HomeModule = HomeModule().apply {
        localModuleIcon = R.drawable.menu_approve
        moduleName = "分享"
        modulePath = null
        localStatus = -1
        id = -99997
    }
}
