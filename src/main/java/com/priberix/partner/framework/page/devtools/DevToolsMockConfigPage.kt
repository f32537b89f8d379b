/*
 * Developer page listing two mock endpoints, each row labelled with an API path. Every lifecycle
 * hook first reports the page's class name and event to CollectionGalleonAction, then calls the
 * base implementation. Labels and listeners are set in onPageDidShown. All three listeners have
 * empty bodies, so toggling or editing a row has no effect.
 */
package com.priberix.partner.framework.page.devtools

import android.content.Context
import com.priberix.burycode.CollectionGalleonAction
import com.priberix.partner.framework.R
import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.framework.page.devtools.weiget.DevToolsItem

/**
 * mock数据的配置页面
 */
class DevToolsMockConfigPage(context: Context) : BasePage(context) {
    override fun onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.devtools.DevToolsMockConfigPage","onPageDidLoad")
        super.onPageDidLoad()

    }

    override fun onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.devtools.DevToolsMockConfigPage","onPageDidShown")

        super.onPageDidShown()
        // dti_1 gets both an edit listener and a switch listener, while dti_2 gets only a switch
        // listener.
        findViewById<DevToolsItem>(R.id.dti_1).setNameLabel("/app/login")
        findViewById<DevToolsItem>(R.id.dti_1).setEditListener { view ->

        }
        findViewById<DevToolsItem>(R.id.dti_1).setSwitchChangeListener { switch, isOpen ->

        }
        findViewById<DevToolsItem>(R.id.dti_2).setNameLabel("/app/updateTel")
        findViewById<DevToolsItem>(R.id.dti_2).setSwitchChangeListener { switch, isOpen ->

        }
    }

    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.devtools.DevToolsMockConfigPage","onPageInit")
        super.onPageInit()

    }
}
