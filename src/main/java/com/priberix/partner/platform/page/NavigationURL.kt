package com.priberix.partner.platform.page

import com.priberix.apmlog.pages.OSApmLogPage
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.page.web.DmComWebPage
import com.priberix.partner.platform.page.home.OSAppAllPage
import com.priberix.partner.platform.page.home.OSHomePage
import com.priberix.partner.platform.page.login.OSForgotPassPage
import com.priberix.partner.platform.page.login.OSInputPhonePage
import com.priberix.partner.platform.page.login.OSLoginPage
import com.priberix.partner.platform.page.login.OSMFALoginPage
import com.priberix.partner.platform.page.login.OSMessageReceivePage
import com.priberix.partner.platform.page.login.OSResetPassPage
import com.priberix.partner.platform.page.permission.OSPermissionList
import com.priberix.partner.platform.page.personal.OSPersonalCenterPage
import com.priberix.partner.platform.page.personal.OSPersonalInfoPage
import com.priberix.partner.platform.page.search.OSSearchEntryPage
import com.priberix.partner.platform.page.search.OSSearchResultPage
import com.priberix.partner.platform.page.task.OSTaskPage

object NavigationURL {

    private const val JUMP = "@jump=true"
    private const val APP_PROTOCOL = "app://"

    /**
     * simpleName is read from the class, so renaming a page class changes its URL string, and any
     * code that compares against a hard-coded copy of the old name stops matching.
     */
    val APP_ALL_URL = APP_PROTOCOL + OSAppAllPage::class.java.simpleName

    val personCenterUrl = APP_PROTOCOL + OSPersonalCenterPage::class.java.simpleName

    val homePageUrl = APP_PROTOCOL + OSHomePage::class.java.simpleName

    val loginUrl = APP_PROTOCOL + OSLoginPage::class.java.simpleName

    val mfaLoginPage = APP_PROTOCOL + OSMFALoginPage::class.java.simpleName

    val forgotPassUrl = APP_PROTOCOL + OSForgotPassPage::class.java.simpleName

    val inputPhoneUrl = APP_PROTOCOL + OSInputPhonePage::class.java.simpleName

    val oSTaskPage = APP_PROTOCOL + OSTaskPage::class.java.simpleName

    val oSPermissionList = APP_PROTOCOL + OSPermissionList::class.java.simpleName

    val messageReceiveUrl = APP_PROTOCOL + OSMessageReceivePage::class.java.simpleName

    val searchPageUrl = APP_PROTOCOL + OSSearchEntryPage::class.java.simpleName

    /**
     * Holds the search result page URL; the field name keeps its mixed-case spelling, so
     * references must use it exactly as written.
     */
    val searchResultUrL = APP_PROTOCOL + OSSearchResultPage::class.java.simpleName

    val resetPassUrl = APP_PROTOCOL + OSResetPassPage::class.java.simpleName

    val personalInfoUrl = APP_PROTOCOL + OSPersonalInfoPage::class.java.simpleName

    /**
     * OSLaunchPage is in this same package, which is why it needs no import.
     */
    val osLaunchUrl = APP_PROTOCOL + OSLaunchPage::class.java.simpleName

    val apmLogPage = APP_PROTOCOL + OSApmLogPage::class.java.simpleName


    /**
     * Registers 16 page classes with GANavigator, one call per class; DmComWebPage is registered
     * here even though this object defines no URL field for it.
     */
    fun regist() {
        GANavigator.registAppPage(OSHomePage::class.java)
        GANavigator.registAppPage(OSLoginPage::class.java)
        GANavigator.registAppPage(OSForgotPassPage::class.java)
        GANavigator.registAppPage(OSInputPhonePage::class.java)
        GANavigator.registAppPage(OSMessageReceivePage::class.java)
        GANavigator.registAppPage(OSSearchEntryPage::class.java)
        GANavigator.registAppPage(OSSearchResultPage::class.java)
        GANavigator.registAppPage(OSResetPassPage::class.java)
        GANavigator.registAppPage(OSPersonalCenterPage::class.java)
        GANavigator.registAppPage(OSPersonalInfoPage::class.java)
        GANavigator.registAppPage(OSAppAllPage::class.java)
        GANavigator.registAppPage(OSLaunchPage::class.java)
        GANavigator.registAppPage(DmComWebPage::class.java)
        GANavigator.registAppPage(OSApmLogPage::class.java)
        GANavigator.registAppPage(OSPermissionList::class.java)
        GANavigator.registAppPage(OSMFALoginPage::class.java)
    }

}
