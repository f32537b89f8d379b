/*
 * Debug page whose click handlers show the user, store and vender ids from BizUtils as toasts. A
 * store id typed into the et_select_store field is used either to navigate to a personal-center
 * store route or to look up a value in GAStorage.
 */
package com.priberix.partner.platform.page.debug

import android.content.Context
import android.widget.EditText

import com.priberix.garouter.navigator.GANavigator
import com.priberix.gastorage.GAStorage
import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.framework.util.extensionkit.toast
import com.priberix.wm.os.R

class DebugPageBiz @JvmOverloads constructor(context: Context) :
    BasePage(context) {
    fun onClickUserId() {
        context.toast(BizUtils.getUserId())
    }

    fun onClickStoreId() {
        context.toast(BizUtils.getStoreId())
    }

    fun onClickVenderId() {
        context.toast(BizUtils.getVenderId())
    }

    fun selectStore() {
        val storeId: String = findViewById<EditText>(R.id.et_select_store).text.toString()
        val forward = "rn://personalcenter/personalcenter.jsbundle/PCStore?storageStoreKey=$storeId"
        context.toast(forward)
        // The route is toasted first, so it shows even when getInstance() returns null and no
        // navigation happens.
        GANavigator.getInstance()?.forward(forward)
    }

    fun getSelectStore() {
        // The typed text serves as the storage key, and the value stored under it is what gets
        // toasted.
        val storeId: String =
            GAStorage.getInstance().get(findViewById<EditText>(R.id.et_select_store).text.toString())
        context.toast(storeId)
    }

}
