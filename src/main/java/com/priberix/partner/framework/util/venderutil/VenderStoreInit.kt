/*
 * Resolves the current user's vendor store and reports the result to an integer callback. initPost
 * reads the cached user info from BizInfoManager and fetches the vendor's stores through
 * VenderStoreHelper. It picks the user's target store, looked up on the IO dispatcher, or else the
 * first store. Missing name or logo is filled from a vendor-info request, then the store is saved
 * and the vendor storage persisted. Codes: 2 no user info, 1 vendor id zero or net code "8888", 3
 * no stores or net code "0006", STORE_READY on success, STORE_INIT_FAIL for other NetExceptions.
 */
package com.priberix.partner.framework.util.venderutil

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.model.Stores
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.bizrequest.UserAccount
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.platform.utils.VenderStoreHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object VenderStoreInit {

    /**
     * The callback runs on the main dispatcher, because the coroutine is launched there and only
     * the target-store lookup switches to IO.
     */
    fun initPost(callback: (ret: Int) -> Unit = {}) {
        DMLog.e("initPost")
        GlobalScope.launch(Dispatchers.Main) {
            val userInfo = BizInfoManager.getInstance().getUserInfo()
                    ?: return@launch callback(2)
            val userInfoIner = userInfo.userInfo ?: return@launch
            val venderId = userInfoIner.venderId
            // A venderId of 0 stops before any request and reports 1, the same code a NetException
            // with code "8888" yields.
            if (venderId == 0L) {
                callback(1)
                return@launch
            }
            try {
                val stores = VenderStoreHelper.getVenderStores(venderId.toString())
                if (stores.isNullOrEmpty()) {
                    // The saved store info is cleared before 3 is reported, and the cleared state
                    // is then persisted.
                    BizInfoManager.getInstance().setStoreInfo(null)
                    callback(3)
                    BizInfoManager.getInstance().updateVenderStorage()
                    return@launch
                }
                var store: Stores? = null
                val targetStore = withContext(Dispatchers.IO) {
                    BizUtils.getUserTargetStoreInfo(userInfoIner.userId)
                }
                // Example: with stores of ids 7 and 9, a target id 9 picks store 9, while a target
                // id 4 or a null target leaves store null.
                targetStore?.id?.let { targetId ->
                    store = stores.firstOrNull { it.id == targetId }
                }
                // fall back to the first store when the target store is not in the list
                val venderStore = store ?: stores[0]
                if (venderStore.venderName.isNullOrEmpty() || venderStore.venderLogo.isNullOrEmpty()) {
                    // missing vender info is optional; failures keep the current store data
                    try {
                        val venderInfo = VenderStoreHelper.getVenrderInfo(venderStore.venderId.toString(), userInfo)
                        try {
                            // Returned data overwrites the id, logo and name on both the cached
                            // user info and the chosen store, and the user info is saved; a null
                            // result copies the user's cached vendor fields onto the store
                            // instead.
                            if (venderInfo != null) {
                                val venderId = venderInfo.optLong("venderId")
                                val venderLogo = venderInfo.optString("venderLogo")
                                val venderName = venderInfo.optString("venderName")
                                userInfo.userInfo.venderId = venderId
                                userInfo.userInfo.venderLogo = venderLogo
                                userInfo.userInfo.venderName = venderName
                                venderStore.venderId = venderId
                                venderStore.venderLogo = venderLogo
                                venderStore.venderName = venderName
                                BizInfoManager.getInstance().setUserInfo(userInfo)
                            } else {
                                venderStore.venderId = userInfo.userInfo.venderId
                                venderStore.venderLogo = userInfo.userInfo.venderLogo
                                venderStore.venderName = userInfo.userInfo.venderName
                            }
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                }
                // The store is saved before the callback runs, so a callback that reads
                // getStoreInfo sees the new store.
                BizInfoManager.getInstance().setStoreInfo(venderStore)
                callback(STORE_READY)
                BizInfoManager.getInstance().getUserInfo()?.userInfo?.cmdVenderStore = STORE_READY
                BizInfoManager.getInstance().updateVenderStorage()
                UserAccount.switchStoreUpdate()
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
                // switchStoreFailUpdate is sent only when some store info is currently saved.
                if (BizInfoManager.getInstance().getStoreInfo() != null) {
                    UserAccount.switchStoreFailUpdate()
                }
                // Only a NetException produces a result code here; other exceptions are just
                // collected and printed.
                if (e is NetException) {
                    when (e.code) {
                        "8888" -> callback(1)
                        "0006" -> {
                            callback(3)
                            BizInfoManager.getInstance().updateVenderStorage()
                        }
                        else -> callback(STORE_INIT_FAIL)
                    }
                }
            }
        }
    }
}
