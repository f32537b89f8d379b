package com.priberix.partner.framework.network

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gabridge.page.Page
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.framework.util.extensionkit.putIfNotExist
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import org.json.JSONObject

/**
 * 生成公共header
 */
internal fun generateCommonHeaders() = generateCommonTypes().apply { putAll(BizUtils.getHeader()) }

/**
 * 生成公共param
 */
internal fun generateCommonParams() = hashMapOf<String, Any>().apply {
    // Only keys whose source object is present are added; with no user or store info the map stays
    // empty.
    val userInfo = BizInfoManager.getInstance().userInfo
    val storeInfo = BizInfoManager.getInstance().storeInfo
    userInfo?.userInfo?.let {
        this["userId"] = it.userId.toString()
        this["loginId"] = it.userId.toString()
        // The empty check yields the same string either way; userName is stored as is.
        this["userName"] = if (it.userName.isEmpty()) {
            ""
        } else {
            it.userName
        }
        this["venderId"] = it.venderId
    }
    storeInfo?.let {
        this["storeId"] = it.id.toString()
        this["erpStoreId"] = it.id.toString()
        this["shopId"] = it.id.toString()
    }
}


fun generateCommonTypes() = hashMapOf(
        "userAccountType" to "0",
        "appTypeEnum" to "1",
        "loginType" to "3",
        "identifyType" to "1",
        "overLayFlag" to "1"
)

/**
 * Fills user and store keys only where absent, so values the caller already put in paramJson win.
 * The passed object is modified and returned.
 */
fun generateJsonParams(paramJson: JSONObject = JSONObject()): JSONObject {
    val userInfo = BizUtils.getUserInfo()
    val storeInfo = BizUtils.getStoreInfo()
    userInfo?.userInfo?.let {
        paramJson.putIfNotExist("userId", it.userId.toString())
        paramJson.putIfNotExist("loginId", it.userId.toString())
        paramJson.putIfNotExist("userName", if (it.userName.isEmpty()) "" else it.userName)
        paramJson.putIfNotExist("venderId", it.venderId)
    }
    storeInfo?.let {
        paramJson.putIfNotExist("storeId", it.id.toString())
        paramJson.putIfNotExist("erpStoreId", it.id.toString())
        paramJson.putIfNotExist("shopId", it.id.toString())
    }
    return paramJson
}

fun tokenLostState(code: String?): Int {
    DMLog.d("tokenLostRedirect: $code")
    try {
        // Without a navigator or top page the result is 0, even for a token-failure code.
        if (GANavigator.getInstance() != null && GANavigator.getInstance().topPage != null) {
            val topUrl = (GANavigator.getInstance().topPage as Page).pageUrl
            val topLogin = topUrl.contains(Config.PC_NATIVE_LOGIN)
            val topInputPhone = topUrl.contains(Config.PC_INPUT_PHONE)
            val topMessageCode = topUrl.contains(Config.PC_MESSAGE_CODE)
            val topMFALogin = topUrl.contains(Config.PC_MFA_LOGIN)
            DMLog.d("topLogin: $topLogin")
            // State 2 is skipped while a login, phone input, message code or MFA page is on top,
            // so a 3015/3021 there falls through to the old-code check and usually returns 0.
            if (code.escTransSpecialTokenFailure() &&
                    !topLogin &&
                    !topInputPhone &&
                    !topMessageCode &&
                    !topMFALogin) {
                return 2
            } else if (code.oldTokenFailure() || code.nasaoOtherTokenFailure()) {
                return 1
            }
        }
    } catch (e: TypeCastException) {
        CollectionTryCatchInfo.collectCatchException(e)
        e.printStackTrace()
    }
    return 0
}

fun jumpToLogin() = GANavigator.rootNavigator?.forward(Config.PC_NATIVE_LOGIN + "?@animate=fadein&@jump=true")

fun jumpToLoginWithSpecLostToken(code: String?, msg: String? = "账号已被踢下线.") {
    // Closing the loading dialog may throw; it is caught so the jump to login still happens.
    try {
        closeLoading()
    } catch (e: Exception) {
        CollectionTryCatchInfo.collectCatchException(e)
        e.printStackTrace()
    }
    // code and msg are inserted into the URL without encoding; a null becomes the text "null".
    GANavigator.rootNavigator?.forward("${Config.PC_NATIVE_LOGIN}?@animate=fadein&@jump=true&lostTokenCode=$code&lostTokenMsg=$msg")
}

fun String?.escTransSpecialTokenFailure(): Boolean {
    return "3015" == this || "3021" == this
}

fun String?.oldTokenFailure(): Boolean {
    return "3510020" == this || "GW1003" == this || "GW6003" == this
}

fun String?.nasaoOtherTokenFailure(): Boolean {
    return "NS200013" == this
}

/**
 * Token失效状态
 * 0 不是token问题失效
 * 1 旧版token失效
 * 2 新版token失效（3015/3021）
 */
fun isTokenLostWithState(state: Int): Boolean {
    return state == 1 || state == 2
}
