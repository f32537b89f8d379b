/*
 * Holds click-tracking identifiers as string constants and builds, once, a lookup table from each
 * registered element id to a three-entry map of element id, element name and page title. The
 * constants come in groups: an element id, its display name, and page-title constants that several
 * elements share. The init block fills the private table from those constants. Callers read it
 * through mElementClickReg, indexing first by element id and then by ELEMENT_ID, ELEMENT_NAME or
 * PAGE_TITLE. Some constants never enter the table and are only reachable as plain values.
 */
package com.priberix.partner.framework.business.databury

import java.util.HashMap

/**
 * As a Kotlin object, its property initializer and init block run once, on first access to a
 * non-const member, so the table is full before any reader sees it. Const vals are inlined at
 * compile time, and reading them does not trigger that initialization.
 */
object BuryField {
    /**
     * These three strings are the keys of every inner map in the table, since all 28 entries are
     * built with them. Renaming one changes the key every reader has to use.
     */
    const val ELEMENT_ID = "element_id"
    const val ELEMENT_NAME = "element_name"
    const val PAGE_TITLE = "page_title"

    /**
     * Each element id string is the constant's name in lower case. The same string is the outer
     * table key and the ELEMENT_ID value of its entry, so a reader holding the id gets it back
     * unchanged from the entry.
     */
    const val OS_APP_MINE_EARNINGS = "os_app_mine_earnings"
    const val OS_APP_MINE_EARNINGS_NAME = "我的收益"
    /**
     * Shared page title: nine table entries use this constant, so changing its text changes the
     * PAGE_TITLE of all of them at once. Its text equals OS_APP_HOME_PERSONALCENTER_NAME, but the
     * two are separate constants.
     */
    const val OS_APP_PAGE_TITLE_CENTER = "个人中心"

    const val OS_APP_LOG_REPORT = "os_app_log_report"
    const val OS_APP_LOG_REPORT_NAME = "上传日志"
    const val OS_APP_PAGE_TITLE_REPORT = "问题上报"

    const val OS_APP_HOME_SEARCH = "os_app_home_search"
    const val OS_APP_HOME_SEARCH_NAME = "搜索框"
    /**
     * Used as PAGE_TITLE by five entries. Its text is identical to OS_APP_HOME_PAGE_NAME, but the
     * two are separate constants. The last three entries in the init block take their page title
     * from OS_APP_HOME_PAGE_NAME, so editing only one constant leaves the two groups with
     * different titles.
     */
    const val OS_APP_PAGE_TITLE_WORKBENCH = "首页工作台"

    const val OS_APP_SEARCH_APPLICATION = "os_app_search_application"
    const val OS_APP_SEARCH_APPLICATION_NAME = "应用搜索"
    const val OS_APP_PAGE_TITLE_SEARCH = "搜索页"

    const val OS_APP_SEARCH_GOOD = "os_app_search_good"
    const val OS_APP_SEARCH_GOOD_NAME = "商品查询"

    const val OS_APP_SEARCH_ORDER = "os_app_search_order"
    const val OS_APP_SEARCH_ORDER_NAME = "订单查询"

    const val OS_APP_HOME_SCAN = "os_app_home_scan"
    const val OS_APP_HOME_SCAN_NAME = "扫一扫"

    const val OS_APP_SCAN_GOOD = "os_app_scan_good"
    const val OS_APP_SCAN_GOOD_NAME = "商品扫描"
    /**
     * Same text as OS_APP_HOME_SCAN_NAME, kept as a separate constant. The three scan entries take
     * their page title from this one, while the home scan entry uses OS_APP_PAGE_TITLE_WORKBENCH.
     */
    const val OS_APP_PAGE_TITLE_SCAN = "扫一扫"

    const val OS_APP_SCAN_ORDER = "os_app_scan_order"
    const val OS_APP_SCAN_ORDER_NAME = "订单扫描"

    const val OS_APP_SCAN_MORSE = "os_app_scan_morse"
    const val OS_APP_SCAN_MORSE_NAME = "摩斯扫码"

    const val OS_APP_BANNER = "os_app_banner"
    const val OS_APP_BANNER_NAME = "公告"

    const val OS_APP_HOME_ALL_APPLICATION = "os_app_home_all_application"
    const val OS_APP_HOME_ALL_APPLICATION_NAME = "全部应用"

    const val OS_APP_HOME_TAB_TASK = "os_app_home_tab_task"
    const val OS_APP_HOME_TAB_TASK_NAME = "任务"
    /**
     * Page title of the three home tab entries. Its text equals OS_APP_MISSION_PAGE_NAME, which is
     * used instead as an element name.
     */
    const val OS_APP_PAGE_TITLE_MISSION = "任务消息"

    const val OS_APP_HOME_TAB_APPROVAL = "os_app_home_tab_approval"
    const val OS_APP_HOME_TAB_APPROVAL_NAME = "审批"

    const val OS_APP_HOME_TAB_MASSAGE = "os_app_home_tab_massage"
    const val OS_APP_HOME_TAB_MASSAGE_NAME = "消息"

    const val OS_APP_HOME_PERSONALCENTER = "os_app_home_personalcenter"
    const val OS_APP_HOME_PERSONALCENTER_NAME = "个人中心"

    const val OS_APP_CODE = "os_app_code"
    const val OS_APP_CODE_NAME = "二维码"

    const val OS_APP_USERINFO = "os_app_userinfo"
    const val OS_APP_USERINFO_NAME = "用户信息"

    const val OS_APP_STORECHANGE = "os_app_storechange"
    const val OS_APP_STORECHANGE_NAME = "门店切换"

    const val OS_APP_ACHIEVE = "os_app_achieve"
    const val OS_APP_ACHIEVE_NAME = "我的业绩"

    const val OS_APP_JUDGE = "os_app_judge"
    const val OS_APP_JUDGE_NAME = "配送评价"

    const val OS_APP_HELP = "os_app_help"
    const val OS_APP_HELP_NAME = "帮助中心"

    const val OS_APP_SETTING = "os_app_setting"
    const val OS_APP_SETTING_NAME = "设置"

    const val OS_APP_HEAD = "os_app_head"
    const val OS_APP_HEAD_NAME = "头像编辑"

    const val OS_APP_ALL_APPLICATION_EDIT = "os_app_all_application_edit"
    const val OS_APP_ALL_APPLICATION_EDIT_NAME = "编辑"
    const val OS_APP_PAGE_TITLE_APPLICATION = "全部应用页"

    const val OS_APP_HOME_PAGE = "os_app_home_page"
    const val OS_APP_HOME_PAGE_NAME = "首页工作台"
    /**
     * No table entry uses this constant, so it is only available as a plain value.
     */
    const val OS_APP_PAGE_TITLE_LAUNCH = "手机桌面"

    const val OS_APP_DATA_PAGE = "os_app_data_page"
    const val OS_APP_DATA_PAGE_NAME = "经营概览"

    const val OS_APP_MISSION_PAGE = "os_app_mission_page"
    const val OS_APP_MISSION_PAGE_NAME = "任务消息"

    /**
     * The navigation bar, share and app-link ids from here down have no table entry. Lookups such
     * as mElementClickReg[OS_APP_NAVBAR_HOME] return null, so code that needs their name or page
     * title has to use the constants directly.
     */
    const val OS_APP_NAVBAR_HOME = "os_app_navbar_home"
    const val OS_APP_NAVBAR_HOME_NAME = "首页"

    const val OS_APP_NAVBAR_CLOSE = "os_app_navbar_close"
    const val OS_APP_NAVBAR_CLOSE_NAME = "关闭"

    const val OS_APP_NAVBAR_MORE = "os_app_navbar_more"
    const val OS_APP_NAVBAR_MORE_NAME = "更多"
    const val OS_APP_PAGE_TITLE_NAVI = "通用导航栏"

    const val OS_APP_NAVBAR_MENU_REFRESH = "os_app_navbar_menu_refresh"
    const val OS_APP_NAVBAR_MENU_REFRESH_NAME = "刷新"

    const val OS_APP_SHARE_WECHAT = "os_app_share_wechat"
    const val OS_APP_SHARE_WECHAT_NAME = "分享微信好友"

    const val OS_APP_SHARE_WECHAT_MOMENTS = "os_app_share_wechat_moments"
    const val OS_APP_SHARE_WECHAT_MOMENTS_NAME = "分享微信朋友圈"

    const val OS_APP_SHARE_LARK = "os_app_share_lark"
    const val OS_APP_SHARE_LARK_NAME = "分享飞书"

    const val OS_APP_APPLINK_LARK = "os_app_applink_lark"
    const val OS_APP_APPLINK_LARK_NAME = "飞书跳转OSAPP"

    /**
     * These two page titles, like OS_APP_PAGE_TITLE_NAVI, are not attached to any table entry.
     */
    const val OS_APP_PAGE_TITLE_CACHE = "缓存历史"
    const val OS_APP_PAGE_TITLE_SHORTCUT = "快捷功能"

    // Click-tracking fields (id, name, page title) keyed by element id
    private val elementClickReg:HashMap<String,HashMap<String, String>> = hashMapOf()
    /**
     * Returns the same instance each time, typed as Map, so this property offers no put or remove
     * on the outer table. An id with no entry yields null.
     */
    val mElementClickReg: Map<String, HashMap<String, String>> get() = elementClickReg

    /**
     * Runs after the elementClickReg initializer because object initializers run in source order,
     * so the declaration has to stay above this block. This block is the only place in the object
     * that writes to elementClickReg.
     */
    init {
        // Each put uses the id constant both as the outer key and as the ELEMENT_ID value. A
        // repeated key would replace the earlier entry; all 28 keys here are distinct.
        elementClickReg[OS_APP_MINE_EARNINGS] = hashMapOf(
            ELEMENT_ID to OS_APP_MINE_EARNINGS,
            ELEMENT_NAME to OS_APP_MINE_EARNINGS_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_CENTER
        )
        elementClickReg[OS_APP_LOG_REPORT] = hashMapOf(
            ELEMENT_ID to OS_APP_LOG_REPORT,
            ELEMENT_NAME to OS_APP_LOG_REPORT_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_REPORT
        )
        elementClickReg[OS_APP_HOME_SEARCH] = hashMapOf(
            ELEMENT_ID to OS_APP_HOME_SEARCH,
            ELEMENT_NAME to OS_APP_HOME_SEARCH_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_WORKBENCH
        )
        elementClickReg[OS_APP_SEARCH_APPLICATION] = hashMapOf(
            ELEMENT_ID to OS_APP_SEARCH_APPLICATION,
            ELEMENT_NAME to OS_APP_SEARCH_APPLICATION_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_SEARCH
        )
        // Example: mElementClickReg[OS_APP_SEARCH_GOOD]?.get(PAGE_TITLE) returns
        // OS_APP_PAGE_TITLE_SEARCH. The application and order search entries return that same
        // value.
        elementClickReg[OS_APP_SEARCH_GOOD] = hashMapOf(
            ELEMENT_ID to OS_APP_SEARCH_GOOD,
            ELEMENT_NAME to OS_APP_SEARCH_GOOD_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_SEARCH
        )
        elementClickReg[OS_APP_SEARCH_ORDER] = hashMapOf(
            ELEMENT_ID to OS_APP_SEARCH_ORDER,
            ELEMENT_NAME to OS_APP_SEARCH_ORDER_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_SEARCH
        )
        elementClickReg[OS_APP_HOME_SCAN] = hashMapOf(
            ELEMENT_ID to OS_APP_HOME_SCAN,
            ELEMENT_NAME to OS_APP_HOME_SCAN_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_WORKBENCH
        )
        elementClickReg[OS_APP_SCAN_GOOD] = hashMapOf(
            ELEMENT_ID to OS_APP_SCAN_GOOD,
            ELEMENT_NAME to OS_APP_SCAN_GOOD_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_SCAN
        )
        elementClickReg[OS_APP_SCAN_ORDER] = hashMapOf(
            ELEMENT_ID to OS_APP_SCAN_ORDER,
            ELEMENT_NAME to OS_APP_SCAN_ORDER_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_SCAN
        )
        elementClickReg[OS_APP_SCAN_MORSE] = hashMapOf(
            ELEMENT_ID to OS_APP_SCAN_MORSE,
            ELEMENT_NAME to OS_APP_SCAN_MORSE_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_SCAN
        )
        elementClickReg[OS_APP_BANNER] = hashMapOf(
            ELEMENT_ID to OS_APP_BANNER,
            ELEMENT_NAME to OS_APP_BANNER_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_WORKBENCH
        )
        elementClickReg[OS_APP_HOME_ALL_APPLICATION] = hashMapOf(
            ELEMENT_ID to OS_APP_HOME_ALL_APPLICATION,
            ELEMENT_NAME to OS_APP_HOME_ALL_APPLICATION_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_WORKBENCH
        )
        // The three home tab entries share OS_APP_PAGE_TITLE_MISSION as their page title.
        elementClickReg[OS_APP_HOME_TAB_TASK] = hashMapOf(
            ELEMENT_ID to OS_APP_HOME_TAB_TASK,
            ELEMENT_NAME to OS_APP_HOME_TAB_TASK_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_MISSION
        )
        elementClickReg[OS_APP_HOME_TAB_APPROVAL] = hashMapOf(
            ELEMENT_ID to OS_APP_HOME_TAB_APPROVAL,
            ELEMENT_NAME to OS_APP_HOME_TAB_APPROVAL_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_MISSION
        )
        elementClickReg[OS_APP_HOME_TAB_MASSAGE] = hashMapOf(
            ELEMENT_ID to OS_APP_HOME_TAB_MASSAGE,
            ELEMENT_NAME to OS_APP_HOME_TAB_MASSAGE_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_MISSION
        )
        // Its element name has the same text as OS_APP_PAGE_TITLE_CENTER, but its page title is
        // OS_APP_PAGE_TITLE_WORKBENCH.
        elementClickReg[OS_APP_HOME_PERSONALCENTER] = hashMapOf(
            ELEMENT_ID to OS_APP_HOME_PERSONALCENTER,
            ELEMENT_NAME to OS_APP_HOME_PERSONALCENTER_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_WORKBENCH
        )
        elementClickReg[OS_APP_CODE] = hashMapOf(
            ELEMENT_ID to OS_APP_CODE,
            ELEMENT_NAME to OS_APP_CODE_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_CENTER
        )
        elementClickReg[OS_APP_USERINFO] = hashMapOf(
            ELEMENT_ID to OS_APP_USERINFO,
            ELEMENT_NAME to OS_APP_USERINFO_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_CENTER
        )
        elementClickReg[OS_APP_STORECHANGE] = hashMapOf(
            ELEMENT_ID to OS_APP_STORECHANGE,
            ELEMENT_NAME to OS_APP_STORECHANGE_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_CENTER
        )
        elementClickReg[OS_APP_ACHIEVE] = hashMapOf(
            ELEMENT_ID to OS_APP_ACHIEVE,
            ELEMENT_NAME to OS_APP_ACHIEVE_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_CENTER
        )
        elementClickReg[OS_APP_JUDGE] = hashMapOf(
            ELEMENT_ID to OS_APP_JUDGE,
            ELEMENT_NAME to OS_APP_JUDGE_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_CENTER
        )
        elementClickReg[OS_APP_HELP] = hashMapOf(
            ELEMENT_ID to OS_APP_HELP,
            ELEMENT_NAME to OS_APP_HELP_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_CENTER
        )
        elementClickReg[OS_APP_SETTING] = hashMapOf(
            ELEMENT_ID to OS_APP_SETTING,
            ELEMENT_NAME to OS_APP_SETTING_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_CENTER
        )
        elementClickReg[OS_APP_HEAD] = hashMapOf(
            ELEMENT_ID to OS_APP_HEAD,
            ELEMENT_NAME to OS_APP_HEAD_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_CENTER
        )
        // Only entry whose page title is OS_APP_PAGE_TITLE_APPLICATION.
        elementClickReg[OS_APP_ALL_APPLICATION_EDIT] = hashMapOf(
            ELEMENT_ID to OS_APP_ALL_APPLICATION_EDIT,
            ELEMENT_NAME to OS_APP_ALL_APPLICATION_EDIT_NAME,
            PAGE_TITLE to OS_APP_PAGE_TITLE_APPLICATION
        )
        // From here to the end, the page title comes from OS_APP_HOME_PAGE_NAME, so these three
        // entries share it. In this entry, the element name and the page title are the same
        // constant.
        elementClickReg[OS_APP_HOME_PAGE] = hashMapOf(
            ELEMENT_ID to OS_APP_HOME_PAGE,
            ELEMENT_NAME to OS_APP_HOME_PAGE_NAME,
            PAGE_TITLE to OS_APP_HOME_PAGE_NAME
        )
        elementClickReg[OS_APP_DATA_PAGE] = hashMapOf(
            ELEMENT_ID to OS_APP_DATA_PAGE,
            ELEMENT_NAME to OS_APP_DATA_PAGE_NAME,
            PAGE_TITLE to OS_APP_HOME_PAGE_NAME
        )
        // Last entry. A new element needs its id and name constants plus a put in this block;
        // without the put, mElementClickReg returns null for it.
        elementClickReg[OS_APP_MISSION_PAGE] = hashMapOf(
            ELEMENT_ID to OS_APP_MISSION_PAGE,
            ELEMENT_NAME to OS_APP_MISSION_PAGE_NAME,
            PAGE_TITLE to OS_APP_HOME_PAGE_NAME
        )
    }
}
