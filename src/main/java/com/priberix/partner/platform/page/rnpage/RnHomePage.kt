package com.priberix.partner.platform.page.rnpage

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.priberix.garouter.navigator.GANavigator
import com.priberix.gacommon.base.UrlDecoder
import com.priberix.partner.framework.page.rn.CommonRNPage

/**
 * An RN bundle page shown inside the native home page (OSHomePage's rnRoot frame) rather than on
 * the navigator's stack: OSHomePage makes it for its url, attaches it once the home page has
 * loaded, and hands it the scans and RN messages the home page receives.
 */
class RnHomePage(context: Context) : CommonRNPage(context) {

    companion object {
        fun createPage(context: Context, url: String): RnHomePage {
            val page = RnHomePage(context)
            // As the navigator prepares a page: its url, the name the bundle is read from, params.
            val info = UrlDecoder.decodeUrl(url)
            page.pageUrl = info.url
            page.setPageName(info.pageName)
            page.setPageParams(info.params)
            return page
        }
    }

    /**
     * Puts the page into root and starts it as the navigator would: init (which reads the url and
     * loads the bundle), then loaded.
     */
    fun attachTo(root: FrameLayout) {
        (parent as? ViewGroup)?.removeView(this)
        // The page is removed from any old parent first, so attachTo can also move it to a new
        // root.
        root.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // The navigator is set before init so the page starts as if the navigator had pushed it.
        navigator = GANavigator.getInstance()
        onPageInit()
        onPageDidLoad()
    }
}
