/*
 * A splash page on BasePage whose init and shown callbacks each report a lifecycle event, tagged
 * with this class's qualified name, to the collection action.
 */
package com.priberix.partner.framework.page

import android.content.Context
import android.widget.ImageView

class SplashPage : BasePage {
    constructor(context: Context?) : super(context) {
    }

    private var iv_logo: ImageView? = null

    override fun onPageDidShown() {
        // The event is reported before super runs, so it is recorded even if the base handler
        // throws.
        com.priberix.burycode.CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.SplashPage","onPageDidShown")
        super.onPageDidShown()
    }

    override fun onPageInit() {
        com.priberix.burycode.CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.SplashPage","onPageInit")
        super.onPageInit()
    }
}
