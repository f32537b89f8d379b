/*
 * Switches the current store on the IO dispatcher and announces it. The store is saved in
 * BizInfoManager, its JSON is sent to React Native as messageStoreChange, charts and cookies are
 * refreshed, and the JSON is kept per user. Returns an empty string on success, or an error text
 * when serialization yields an empty string.
 */
package com.priberix.partner.platform.utils

import com.priberix.partner.framework.model.Stores
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.page.rn.GlobalMessageUtils
import com.priberix.partner.framework.util.GsonUtil
import com.priberix.partner.framework.util.RNMapUtils
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import com.facebook.react.bridge.WritableNativeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @param targetStoreInfo 目标门店信息
 * @param userInfo 当前用户信息
 */
suspend fun saveTargetVenderStoreinfo(targetStoreInfo: Stores, userInfo: UserInfo): String = withContext(Dispatchers.IO) {
    // Filling happens before setStoreInfo and serialization, so both the stored object and the
    // broadcast carry the fallback values; targetStoreInfo itself is modified.
    if ((targetStoreInfo.venderLogo.isNullOrEmpty())) {
        targetStoreInfo.venderLogo = userInfo.userInfo.venderLogo
    }
    if ((targetStoreInfo.venderName.isNullOrEmpty())) {
        targetStoreInfo.venderName = userInfo.userInfo.venderName
    }
    BizInfoManager.getInstance().setStoreInfo(targetStoreInfo)
    val storeString = GsonUtil.gson().toJson(targetStoreInfo)
    if (storeString.isNotEmpty()) {
        val params = WritableNativeMap()
        // The JSON is parsed back into a Map for RNMapUtils to build the bridge map; Gson reads
        // numbers in such a Map as Double.
        val storeMap: Map<String, Any> = GsonUtil.gson().fromJson(
            storeString, SaveTargetVenderStoreInfoRtMap().type)
        //storeInfo为门店信息
        params.putMap("storeInfo", RNMapUtils.switchMapToWriteable(storeMap))
        GlobalMessageUtils.globalSendMessage(null,params,"messageStoreChange")
        BizUtils.updateLightHouseCharts(
            BizUtils.UpdateLightType.SWITCH_UPDATE,
            userInfo,
            null
        )
        BizUtils.updateCookies(BizUtils.UpdateLightType.SWITCH_UPDATE, userInfo, null)
        // The key is the prefix plus userId, e.g. userId 42 gives com.priberix.sss.userInfo42.
        BizUtils.set("com.priberix.sss.userInfo" + userInfo.userInfo.userId, storeString)
        BizInfoManager.getInstance().updateVenderStorage()

    }else{
        return@withContext "数据错误"
    }
    ""
}
