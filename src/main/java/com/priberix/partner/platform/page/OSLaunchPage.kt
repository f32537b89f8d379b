/*
 * Launch page that keeps the logo on screen and then runs a consent chain before forwarding to the
 * next page. onPageInit caches the stored user info and schedules showPrivacy after logoDuration.
 * showPrivacy nests the privacy dialog, the permission tips and the permission check as callbacks,
 * so each step runs only after the previous one calls back. The final callback initialises the
 * main activity, chooses the target page in delayJump and tags crash reports with the user's phone
 * number, and pageReload restarts the same chain.
 */
package com.priberix.partner.platform.page

import android.content.Context
import com.priberix.burycode.CollectionAppStartTracer
import com.priberix.burycode.CollectionGalleonAction
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.framework.permission.PermissionGroup
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.platform.DmApplication
import com.priberix.partner.platform.utils.privacy.Privacy
import com.tencent.bugly.crashreport.CrashReport

class OSLaunchPage(context: Context) : BasePage(context) {

    /**
     * Set once in onPageInit; null means no stored user, which sends a non-debug build to the
     * login page.
     */
    var userInfo: UserInfo? = null

    //显示LOGO持续时长
    private val logoDuration: Long = 1500
    //文字显示持续时长
    private val titleDuration: Long = 500
    //文字显示延迟
    private val titleDelay: Long = 500

    /**
     * Requests the phone and storage groups together; if there is no main activity the method
     * returns at once and nextAction never runs, so the launch flow stops there.
     */
    internal fun checkPermission(nextAction: () -> Unit) {
        (MainActivity.getMainActivity() ?: return)
            .ensurePermission()
            .checkPermission(
                PermissionGroup.PHONE + PermissionGroup.STORAGE,
                true
            ) { nextAction() }
    }

    /**
     * Debug builds always go to DEBUG_WITH_JUMP; otherwise a non-null userInfo leads to
     * PC_HOME_WITH_JUMP and null leads to PC_LOGIN_WITH_JUMP. The logged duration is measured from
     * the start time recorded by the application.
     */
    internal fun delayJump() {
        val pager: String = if (!Config.isDebug()) {
            if (userInfo != null) {
                Config.PC_HOME_WITH_JUMP
            } else {
                Config.PC_LOGIN_WITH_JUMP
            }
        } else Config.DEBUG_WITH_JUMP
        navigator.forward(pager)
        DMLog.d("app lanuch time end : ${System.currentTimeMillis()}")
        DMLog.d("app lanuch time duration : ${System.currentTimeMillis() - DmApplication.getApplication().startTime}")
    }

    private fun showPrivacy() {
        Privacy.showPrivacyDialog(context) {
            Privacy.permissionDialogTips(context) {
                checkPermission {
                    MainActivity.getMainActivity()?.preInit()
                    delayJump()
                    SuperApplication.getInstance().jumpInitIfFirstEnter()
                    // Falls back to an empty user id when there is no user or no phone number.
                    CrashReport.setUserId(userInfo?.userInfo?.phoneNo ?: "")
                }
            }
        }
    }

    /**
     * Each lifecycle hook reports the page name and hook name to the collector before calling the
     * base implementation.
     */
    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.partner.platform.page.OSLaunchPage",
            "onPageDestroy"
        )
        super.onPageDestroy()
    }

    override fun onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.partner.platform.page.OSLaunchPage",
            "onPageDidShown"
        )
        super.onPageDidShown()
    }

    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.partner.platform.page.OSLaunchPage",
            "onPageInit"
        )
        super.onPageInit()
        CollectionAppStartTracer.recordApplicationCreateEnd()
        userInfo = BizInfoManager.getInstance().userInfo
        DMLog.d("screenHeight    " + AndroidUtil.getScreenHeight(context))

        // Delays the chain by 1500 ms so the logo stays visible for logoDuration before any dialog
        // appears.
        postDelayed({
            showPrivacy()
        }, logoDuration)
    }

    override fun onPause() {
        super.onPause()
        DMLog.d("OSLaunchPage onPuase!!")
    }

    override fun pageReload() {
        super.pageReload()
        // Reloading shows the privacy dialog again from the start instead of jumping straight to
        // the next page.
        showPrivacy()
    }

}
