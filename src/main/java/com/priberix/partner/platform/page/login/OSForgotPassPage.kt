/*
 * Defines a page whose three lifecycle callbacks each pass the class name and the callback's own
 * name to CollectionGalleonAction.collectionPageLifecycle, then defer to BasePage.
 */
package com.priberix.partner.platform.page.login

import android.content.Context

import com.priberix.burycode.CollectionGalleonAction
import com.priberix.partner.framework.page.BasePage

class OSForgotPassPage : BasePage {
    constructor(mContext: Context) : super(mContext)

    override fun onPageInit() {
        // The report is made before calling super, so it comes ahead of whatever the base class
        // does.
        CollectionGalleonAction.collectionPageLifecycle(OSForgotPassPage::class.java.name, "onPageInit")
        super.onPageInit()
    }

    override fun onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle(OSForgotPassPage::class.java.name, "onPageDidLoad")

        super.onPageDidLoad()
    }

    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle(OSForgotPassPage::class.java.name, "onPageDestroy")

        super.onPageDestroy()
    }
}
