/*
 * Makes targetStoreInfo the current store. A missing vendor logo or name is filled in from the
 * user's info, the store is saved in BizInfoManager, and then it is broadcast, refreshed and
 * persisted as JSON. Returns an empty string on success and an error text when the JSON is empty.
 */
package com.priberix.partner.framework.util.venderutil

import com.priberix.partner.framework.model.Stores
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.page.rn.GlobalMessageUtils
import com.priberix.partner.framework.util.GsonUtil
import com.priberix.partner.framework.util.RNMapUtils
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import com.facebook.react.bridge.WritableNativeMap
import com.google.gson.reflect.TypeToken

internal suspend fun saveTargetVenderStoreinfo(targetStoreInfo: Stores, userInfo: UserInfo): String {
    if (targetStoreInfo.venderLogo.isNullOrEmpty()) {
        targetStoreInfo?.venderLogo = userInfo!!.userInfo.venderLogo
    }
    if (targetStoreInfo.venderName.isNullOrEmpty()) {
        targetStoreInfo?.venderName = userInfo!!.userInfo.venderName
    }
    BizInfoManager.getInstance().setStoreInfo(targetStoreInfo)
    val targetStoreStoreInfoJson = GsonUtil.gson().toJson(targetStoreInfo!!)
    if (targetStoreStoreInfoJson.length > 0) {
        val jsValue = WritableNativeMap()
        // The JSON is read back as a map so it can be converted into a React Native map and sent
        // as storeInfo with a messageStoreChange event.
        val theimMessageMap = GsonUtil.gson().fromJson<Map<String?, Any?>>(targetStoreStoreInfoJson, object : TypeToken<Map<String?, Any?>?>() {

        }.getType())
        jsValue.putMap("storeInfo", RNMapUtils.switchMapToWriteable(theimMessageMap))
        GlobalMessageUtils.globalSendMessage(null, jsValue, "messageStoreChange")
        // Light house charts and cookies are refreshed with SWITCH_UPDATE for this user.
        BizUtils.updateLightHouseCharts(BizUtils.UpdateLightType.SWITCH_UPDATE, userInfo, null)
        BizUtils.updateCookies(BizUtils.UpdateLightType.SWITCH_UPDATE, userInfo, null)
        // Persisted under a key suffixed with the user id; for example, userId 42 gives
        // com.priberix.sss.userInfo42.
        BizUtils.set("com.priberix.sss.userInfo${userInfo!!.userInfo.userId}", targetStoreStoreInfoJson)
        BizInfoManager.getInstance().updateVenderStorage()
        return ""
    }
    return "数据错误"
}
