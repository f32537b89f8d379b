/*
 * Switches the logged-in account to another vender and store before an action runs, and wraps the
 * server calls this needs. toggleVenderIdStoreId picks an authorised store through
 * checkHasStoreRight and getVenderStores, then hands it to changeLoginVender. If the vender is the
 * same, changeLoginVender only saves the new store after the user confirms it. If the vender
 * differs, it checks login status, switches on the server, reloads the vender fields and writes
 * them back to the shared BizInfoManager user. The outcome travels as a String: empty means
 * success, cancelAction means the user declined, and any other text is an error that gets toasted.
 */
package com.priberix.partner.framework.util.venderutil

import android.text.TextUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.model.BaseData
import com.priberix.partner.framework.model.Stores
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.network.generateJsonParams
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.framework.util.toastBottom
import com.priberix.partner.framework.view.dialog.DialogHelper
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.partner.framework.view.dialog.loading.showLoading
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.HashMap

object VenderStoreHelper {

    const val messageStoreChange = "messageStoreChange"

    /**
     * Returned as the message when the user declines a dialog; it is non-empty, so
     * toggleVenderIdStoreId toasts it and does not run its action.
     */
    const val cancelAction = "取消操作"

    /************************ 接口开始**************************************/

    suspend fun getVenrderInfo(targetVenderId: String, userInfo: UserInfo): JSONObject? {
        val reqParams = HashMap<String, Any>().apply {
            put("venderId", targetVenderId)
            put("userId", userInfo.userInfo.userId)
        }
        return try {
            // Runs on the IO dispatcher; any exception is collected and turns into null, which
            // doChangeUserVenderStoreInfo reports as bad backend data.
            withContext(Dispatchers.IO) {
                val configData = OSNetWork.Config<BaseData<JSONObject>>().let { config ->
                    config.setBizType(OSNetWork.RequestType.POST)
                    config.setBizUrl(NetMethod.Open.url)
                    config.setBizCode("priberix-esc-ESCOpenRequestService-rpcPacket")
                    config.setBizMethod("goblinMobileService.getVenderAccountInfo")
                    config.setBizJsonParams(reqParams)
                    config.setAuthVisitor(true)
                    config.setReqDataType(object : TypeToken<JSONObject>() {}.type)
                    config
                }
                val serverData = OSNetWork.post<JSONObject, BaseData<JSONObject>>(configData)
                serverData.data
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            null
        }
    }


    private suspend fun checkAppLoginStatus(userInfo: UserInfo): Boolean {
        val reqParams = generateJsonParams().apply {
            put("loginToken", userInfo.token)
        }
        return try {
            val result = OSNetWork.postSync<MutableMap<String, Any>> { config ->
                config.setBizType(OSNetWork.RequestType.POST)
                config.setBizUrl(NetMethod.Open.url)
                config.setBizCode("priberix-esc-ESCUserInfoService-checkAppLoginStatus")
                config.setBizJsonParams(reqParams)
            }
            // A missing or non-Boolean value makes this cast throw, and the catch then returns
            // false, which changeLoginVender treats as a cancel.
            val checkSuccess = result["checkSuccess"] as Boolean
            // When checkSuccess is false the switch goes ahead without asking; when it is true the
            // user must confirm in a dialog, and that answer is returned.
            if (!checkSuccess) {
                true
            } else {
                confirmToToggleVender()
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            false
        }
    }


    /**
     * 切换账号所属商家门店
     * @param venderId 商家id
     * @return 是否切账号成功
     */
    suspend fun switchBizSubType(venderId: String, userInfo: UserInfo): Boolean {
        // The pre fields carry the user's current venderId and the curr fields carry the target,
        // so this must run before userInfo is overwritten.
        val reqParams = generateJsonParams().apply {
            put("preSysType", 5)
            put("preBizSubType", userInfo.userInfo.venderId)
            put("currSysType", 5)
            put("currBizSubType", venderId)
            put("source", 2)
            put("operatorId", userInfo.userInfo.userId)
            put("operatorName", userInfo.userInfo.userName)
        }
        return try {
            val result = OSNetWork.postSync<MutableMap<String, Any>> { config ->
                config.setBizType(OSNetWork.RequestType.POST)
                config.setBizUrl(NetMethod.Open.url)
                config.setBizCode("priberix-esc-ESCUserInfoService-switchBizSubType")
                config.setBizJsonParams(reqParams)
            }
            // Returns the server's switchSuccess flag; a missing value or any network error gives
            // false.
            result["switchSuccess"] as Boolean
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            false
        }
    }

    private suspend fun changeLoginVender(
            targetVenderId: String,
            targetStoreInfo: Stores,
            userInfo: UserInfo,
            callback: (String, userInfo: UserInfo) -> Unit
    ) {
        // Each return path below calls callback exactly once, because the callback passed by
        // toggleVenderIdStoreId is what closes the loading dialog.
        if (targetVenderId == "0") {
            callback.invoke("商家信息为空!", userInfo)
            return
        }
        if (userInfo.userInfo.venderId.toString() == targetVenderId) {
            val validStoreInfo = BizInfoManager.getInstance().storeInfo
            // Same vender and same store id as the one held in BizInfoManager: succeed at once
            // with no dialog or save.
            if (targetStoreInfo.id == validStoreInfo?.id) { // 门店信息完全一样
                callback.invoke("", userInfo)
            } else {
                val msg = saveTargetVenderStoreinfo(userInfo, targetStoreInfo)
                if (msg.isNotEmpty()) {
                    callback.invoke(msg, userInfo)
                } else {
                    callback.invoke("", userInfo)
                }
            }
            return
        }
        // Different vender: a false result (declined, or failed check) becomes cancelAction
        // without any server switch.
        if (!checkAppLoginStatus(userInfo)) {
            callback.invoke(cancelAction, userInfo)
        } else {
            val msg = doChangeUserVenderStoreInfo(targetVenderId, targetStoreInfo, userInfo)
            callback.invoke(msg, userInfo)
        }
    }


    private suspend fun doChangeUserVenderStoreInfo(targetVenderId: String, targetStoreInfo: Stores, userInfo: UserInfo): String {
        // The order matters: switch on the server, fetch the new vender's details, update
        // userInfo, and only then save the store.
        if (!switchBizSubType(targetVenderId, userInfo)) {
            return "切换商家门店失败！~"
        }
        // If this returns null, the server-side switch has already run while the local userInfo
        // still holds the old vender.
        val venrderInfo = getVenrderInfo(targetVenderId, userInfo)
                ?: return "切换商家门店失败，后台数据返回不对！~"
        // optLong and optString give 0 and "" for missing keys, so those defaults are written back
        // without a check.
        val venderId = venrderInfo.optLong("venderId")
        val venderLogo = venrderInfo.optString("venderLogo")
        val venderName = venrderInfo.optString("venderName")

        // The names are updated before saveTargetVenderStoreinfo is called, so its confirm dialog
        // shows the new vender name.
        userInfo.userInfo.venderId = venderId
        userInfo.userInfo.venderLogo = venderLogo
        userInfo.userInfo.venderName = venderName
        // 回写,保存商家信息
        BizInfoManager.getInstance().userInfo = userInfo
        return saveTargetVenderStoreinfo(userInfo, targetStoreInfo)
    }

    private suspend fun saveTargetVenderStoreinfo(userInfo: UserInfo, targetStoreInfo: Stores): String {

        // The dialog suspends until the user answers; only a confirm goes on to save the store on
        // the IO dispatcher.
        val alertMsg = "即将切换至:" + userInfo.userInfo.venderName + "  " + targetStoreInfo.storeName
        val confirm = DialogHelper.showAlert(name = alertMsg)
        if (!confirm) {
            // 取消切换，直接返回
            return cancelAction
        }
        return withContext(Dispatchers.IO) {
            saveTargetVenderStoreinfoBlock(targetStoreInfo, userInfo)
        }
    }

    fun isNormalPage(url: String): Boolean {
        val sepcilList = arrayListOf(
                "rn://personalcenter/personalcenter.jsbundle/PCMessageDetailPage",
                "rn://messageCenter/messageCenter.jsbundle/MessageDetail",
                "rn://personalcenter/personalcenter.jsbundle/PCApplyInfo",
                "rn://personalcenter/personalcenter.jsbundle/PCTaskDetailPage"
        )
        return sepcilList.any {
            url.startsWith(it)
        }
    }

    fun sameVenderId(venderId: String): Boolean {
        val oldVenderId = BizUtils.getVenderId()
        // An empty stored venderId always gives false, even when the argument is also empty.
        return !TextUtils.isEmpty(oldVenderId) && venderId == oldVenderId
    }


    /**
     * 检查用户是否拥有门店操作权限
     * @param venderId 可不传，默认为空
     * @param normalPage 是不是普通页面，一般都是普通页面，只有极其特殊的场合，才不是普通页面
     * @return 有权限的门店，没有则为null
     */
    suspend fun checkHasStoreRight(
            venderId: String = "",
            storeId: String,
            normalPage: Boolean
    ) = try {
        val storeList = getVenderStores(venderId)

        // Matches by comparing the store id as a string with storeId.
        var checkStore = storeList.firstOrNull {
            TextUtils.equals(it.id.toString(), storeId)
        }

        if (checkStore == null) {
            // With no exact match, a non-normal page that names a real store (storeId not "0")
            // gets null. Otherwise the first authorised store is used. Example: store ids [5, 9]
            // and storeId "12" give store 5 when normalPage is true and null when it is false;
            // storeId "0" gives store 5 either way.
            checkStore = if (!normalPage && storeId != "0") {
                null
            } else {
                if (storeList.size > 0) {
                    storeList[0]
                } else null
            }
        }

        checkStore
    } catch (e: Exception) {
        CollectionTryCatchInfo.collectCatchException(e)
        e.printStackTrace()
        null
    }


    /**
     * 查询商家下的门店
     * @param venderId 可不传，为空时直接返回空列表
     * @return 授权的门店列表
     */
    suspend fun getVenderStores(
            venderId: String = ""
    ): List<Stores> {
        // An empty venderId sends no request, so checkHasStoreRight then returns null.
        if (venderId.isEmpty()) {
            return arrayListOf()
        }
        val reqParams = generateJsonParams().apply {
            if (!TextUtils.isEmpty(venderId)) {
                put("venderId", venderId)
            }
        }
        // No try here: failures propagate to the caller.
        return OSNetWork.postSync<MutableList<Stores>> { config ->
            config.setBizType(OSNetWork.RequestType.POST)
            config.setBizUrl(NetMethod.Open.url)
            config.setBizUrl(NetMethod.nessauUrl)
            config.setBizJsonParams(reqParams)
            config.setBizPrefix("/osApp/v1/getAuthStores")
        }
    }


    /************************ 接口结束**************************************/


    suspend fun toggleVenderIdStoreId(venderId: String, storeId: String, actionUrl: String, function: () -> Unit) {
        // With no logged-in user the action is never run.
        val userInfo = BizInfoManager.getInstance().userInfo
        if (userInfo == null) {
            toastBottom("未登录!")
            return
        }
        // The stored venderId is a number, so it is compared as its string form.
        if (userInfo.userInfo.venderId.toString() != venderId) {
            // 需要切换商家
            val normalPage = isNormalPage(actionUrl)
            showLoading(false)
            val stores = checkHasStoreRight(venderId, storeId, normalPage)
            if (stores == null) {
                toastBottom("没有对应商家门店权限,请联系运营人员!")
                closeLoading()
                return
            }
            // The action runs only on an empty message; any other message, cancelAction included,
            // is toasted instead.
            changeLoginVender(venderId, stores, userInfo) { msg, _ ->
                closeLoading()
                if (msg.isEmpty()) {
                    function.invoke()
                } else {
                    toastBottom(msg)
                }
            }
            return
        }
        // Same vender and no specific store ("0"): the action runs at once, with no store check,
        // loading dialog or confirm.
        if (venderId != "0" && storeId == "0") {
            function.invoke()
            return
        }
        // Same vender with a specific store: the store is looked up again, and changeLoginVender
        // then either succeeds directly or asks before saving a different store.
        showLoading(false)
        val normalPage = isNormalPage(actionUrl)
        val stores = checkHasStoreRight(venderId, storeId, normalPage)
        if (stores == null) {
            closeLoading()
            toastBottom("没有对应商家门店权限,请联系运营人员!")
            return
        }
        changeLoginVender(venderId, stores, userInfo) { msg, _ ->
            closeLoading()
            if (msg.isEmpty()) {
                function.invoke()
            } else {
                toastBottom(msg)
            }
        }
    }

    private suspend fun confirmToToggleVender(): Boolean {
        // Returns the user's answer to a dialog with default text; used only when
        // checkAppLoginStatus reports checkSuccess.
        return DialogHelper.showAlert()
    }


}
