/*
 * Shows a screen that holds a single HN content page. A ScmStudioEvent received on the main thread
 * stores the module path with dmShowHNTitleBar=false appended, and the next onResume builds the
 * page from that path. EventBus registration starts when the container is inflated and ends in
 * onDestory.
 */
package com.priberix.partner.platform.page.home

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.priberix.gacommon.base.UrlInfo
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.platform.model.event.ScmStudioEvent
import com.priberix.wm.os.R

import de.greenrobot.event.EventBus

/**
 * 添加首页只有HN的空屏
 */

class HNScreen : DesktopDocker {

    constructor(context: Context) : super(context)

    var mHNPage: BasePage? = null

    var mModulePath: String? = null

    override fun acquireViewContainer(): View {
        // Registers only once, even if acquireViewContainer runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return inflate(context, R.layout.screen_hn, null)
    }

    fun onDestory() {
        EventBus.getDefault().unregister(this)
    }

    fun onEventMainThread(scmStudioEvent: ScmStudioEvent) {
        // Events without a studio leave any earlier path unchanged.
        if (scmStudioEvent.isHasScmStudio) {
            mModulePath = UrlInfo.addParameter("dmShowHNTitleBar=false", scmStudioEvent.modulePath, false)
        }
    }


    override fun execute() {

    }

    override fun loadData() {
    }

    override fun onResume() {
        super.onResume()
        openHN(mModulePath)
    }

    fun openHN(hnUrl: String?) {
        // A null or blank path, or an existing page, makes this a no-op, so the page is built at
        // most once and a later path is ignored.
        if (hnUrl.isNullOrBlank()) {
            return
        }
        if (mHNPage != null) {
            return
        }
        mHNPage = HNContentPage(context)
        mHNPage!!.pageName = HNContentPage::class.simpleName
        mHNPage!!.setNavigator(GANavigator.getInstance())
        // The page is added to ll_container before its URL is set, then taken through load, init,
        // resume, forward and shown in that order.
        findViewById<LinearLayout>(R.id.ll_container).addView(mHNPage)
        mHNPage!!.pageUrl = hnUrl
        mHNPage!!.onXMLViewLoaded()
        mHNPage!!.onPageInit()
        mHNPage!!.onResume()
        mHNPage!!.onPageDidForwardToMe()
        mHNPage!!.onPageDidShown()

    }


}
