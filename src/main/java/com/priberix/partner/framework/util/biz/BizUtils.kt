/*
 * Keeps the app's session business state in the GAStorage key-value store and turns it into
 * request headers, APM log fields, lighthouse entries and web cookies. Login data go in as raw
 * JSON under "user", store data under the storeInfo keys, and module lists as Gson JSON. Readers
 * parse these values back and return null or an empty list when a value is missing or unreadable.
 * getHeader combines these stored values with device facts into one header map, and the
 * release-gray debug pair is applied last. Keys for editor status and quick apps include the
 * current userId, so they are only read back under the same logged-in user that wrote them.
 */
package com.priberix.partner.framework.util.biz

import com.google.gson.Gson
import android.content.Context
import android.text.TextUtils
import com.priberix.btcom.Log
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.util.Base64Utils
import com.priberix.galleon.env.PriberixEnvStore
import com.priberix.gastorage.GAStorage
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.Main
import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.model.Stores
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.page.debug.DebugUtil
import com.priberix.partner.framework.page.web.WebCookieUtil
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.sdk.holmes.biz.APMBizConfig
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic

/**
 * Reified T lets a caller write fromJson<UserInfo>(json) with no class argument; only
 * T::class.java reaches Gson, so type arguments are lost and a generic list needs a TypeToken, as
 * getAppAllList uses.
 */
inline fun <reified T> Gson.fromJson(json: String): T = Gson().fromJson(json, T::class.java)

object BizUtils {
    const val TAG = "BizUtils"

    @JvmStatic
    fun getAppLocal(): String {
        return "zh_CN"
    }

    /**
     * 参数key为存储的key
     */
    operator fun set(key: String = "", json: String) {
        // Stores the string exactly as given with no serialization here, so callers pass JSON they
        // have already built, as setAppAllList does with Gson.
        GAStorage.getInstance().set(key, json)
    }

    // Parsing into tClass is left to GAStorage; this private accessor backs getUserInfo,
    // getStoreInfo, getUserTargetStoreInfo and getEditorStatus.
    private operator fun <T> get(types: String = "", tClass: Class<T>?): T? {
        return GAStorage.getInstance().get(types, tClass)
    }

    fun remove(key: String = "") {
        GAStorage.getInstance().remove(key)
    }

    /**
     * user
     *
     * @return user
     */
    fun getUserInfo(key: String = "user"): UserInfo? {
        return get(key, UserInfo::class.java)
    }


    /**
     * 隐私政策选择状态
     *
     * @return 选择状态
     */
    suspend fun isProtocolSelected(phone: String = ""): Boolean {
        return withContext(Dispatchers.IO) {
            // The key ends with the phone, so each phone number keeps its own flag.
            var checked: String? = GAStorage.getInstance().get("os_protocol_checked_$phone")
            // Any non-empty stored value counts as selected, which matches protocolSelected
            // writing "1" for true and an empty string for false.
            !checked.isNullOrEmpty()
        }
    }

    /**
     * 隐私政策选择状态
     *
     * @param checked 选择状态
     */
    suspend fun protocolSelected(checked: Boolean, phone: String = "") {
        // Runs the write on the IO dispatcher, so callers must be in a coroutine, and the key
        // format must stay identical to the one in isProtocolSelected.
        withContext(Dispatchers.IO) {
            GAStorage.getInstance().set("os_protocol_checked_$phone", if (checked) "1" else "")
        }
    }

    /**
     * apmLogParams
     */
    @JvmStatic
    fun setApmLogParams(context: Context): HashMap<String, String>? {
        return buildApmLogParams(context)
    }

    // Collects APM identity fields from APMBizConfig and device info; setApmLogParams only
    // forwards to this method.
    fun buildApmLogParams(context: Context): HashMap<String, String>? {
        val apmPhoneParams = HashMap<String, String>()
        apmPhoneParams["appId"] = APMBizConfig.appId
        apmPhoneParams["appVersion"] = AndroidUtil.getAppVersionName()
        apmPhoneParams["appName"] = APMBizConfig.appName
        apmPhoneParams["deviceId"] = AndroidUtil.getUUID(context)
        apmPhoneParams["appUnitType"] = AndroidUtil.getDeviceInfoSimple()
        // The !! throws NullPointerException while APMBizConfig.mUserId is null, so this must run
        // after a user id is set; nothing here catches it.
        apmPhoneParams["userId"] = APMBizConfig.mUserId!!
        apmPhoneParams["platform"] = "android"
        apmPhoneParams["sdkType"] = "app_android"
        // Phone and name are added only when non-empty, and they are Base64-encoded instead of
        // being placed as plain text.
        if (!TextUtils.isEmpty(APMBizConfig.mUserPhone)) {
            apmPhoneParams["userPhone"] = Base64Utils.encodeToString(APMBizConfig.mUserPhone)
        }
        if (!TextUtils.isEmpty(APMBizConfig.mUserName)) {
            apmPhoneParams["userName"] = Base64Utils.encodeToString(APMBizConfig.mUserName)
        }

        return apmPhoneParams
    }

    @JvmStatic
    fun releaseGrayHeaderKeyConfig(hashMap: HashMap<String, String>) {
        // The debug key and value are read only in release-debug builds. The pair is added only
        // when both are non-empty, and it replaces any entry under that key, so getHeader calls
        // this last.
        if (Config.isReleaseDebug()) {
            val key = DebugUtil.getReleaseGrayHeaderKey(Main.getInstance().getContext())
            val value = DebugUtil.getReleaseGrayHeaderValue(Main.getInstance().getContext())
            DMLog.d(TAG, "releaseGrayConfig: $key=$value")
            if (!key.isNullOrEmpty() && !value.isNullOrEmpty()) {
                hashMap[key] = value
            }
        }
    }

    /**
     * Header Params
     *
     * @return headers
     */
    fun getHeader(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        try {
            // If parsing the stored user throws, no header has been put yet and the catch below
            // leaves the map empty; a failure on a later line keeps the headers already set.
            val user = Gson().fromJson(GAStorage.getInstance().get("user"), UserInfo::class.java)
            headers["versionName"] = AndroidUtil.getAppVersionName()
            headers["versionCode"] = AndroidUtil.getAppVersionCode().toString()
            headers["sysVersion"] = AndroidUtil.getVersion()
            headers["platform"] = "ANDROID"
            headers["device"] = AndroidUtil.getModel()
            // Taken fresh on every call, so two header maps for the same user still differ here.
            headers["timestamp"] = System.currentTimeMillis().toString()
            headers["clientId"] = "3"
            headers["gitCode"] = AndroidUtil.getAppVersionName()
            // With no parsed user, the token header is left out.
            if (user != null) {
                headers["token"] = user.token
            }
            headers["priberix-locale"] = getAppLocal()
            headers["uuid"] = AndroidUtil.getUUID(SuperApplication.getInstance())
            Log.d("__________UUID: " + headers["uuid"])
            // These three come from flat storage keys and are sent as empty strings, not left out,
            // when unset.
            headers["storeId"] = getStoreId()
            headers["venderId"] = getVenderId()
            headers["userId"] = getUserId()

            // Non-release builds also send the stored environment label under PriberixEnvStore's
            // header key when a label is set.
            if (!Config.isRelease()) {
                val envLabel = PriberixEnvStore.getEnvLabel(SuperApplication.getInstance())
                if (!envLabel.isNullOrEmpty()) {
                    headers[PriberixEnvStore.httpHeaderKey] = envLabel
                }
            }
            // 注入灰度header
            releaseGrayHeaderKeyConfig(headers)
        } catch (e: Exception) {
            // Failures are reported and swallowed, so callers always get a map, which may be
            // partial or empty.
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        return headers
    }

    /**
     * 门店信息
     *
     * @param json 数据
     */
    fun setStoreInfo(json: String) {
        set("com.priberix.sss.storeInfo", json)
    }

    fun getStoreInfo(): Stores? {
        return get("com.priberix.sss.storeInfo", Stores::class.java)
    }

    // Reads a flat id key of its own, not the id inside the JSON saved by setStoreInfo; a missing
    // value becomes an empty string.
    fun getStoreId(): String {
        return GAStorage.getInstance().get("com.priberix.sss.storeInfo.id") ?: ""
    }

    fun getVenderId(): String {
        return GAStorage.getInstance().get("user.userInfo.venderId") ?: ""
    }

    fun getUserId(): String {
        return GAStorage.getInstance().get("user.userInfo.userId") ?: ""
    }

    /**
     * 获取该用户的门店信息
     * @param userId 用户id
     * @return 门店信息
     */
    fun getUserTargetStoreInfo(userId: Long): Stores? {
        // The user id is appended with no separator, so user 42 reads the key ending in
        // userInfo42.
        return get("com.priberix.sss.storeInfoList.userInfo$userId", Stores::class.java)
    }

    /**
     * 用户登录信息
     *
     * @param userInfo 数据
     */
    fun setUserInfo(userInfo: String) {
        set("user", userInfo)
    }

    fun removeUserInfo() {
        remove("user")
    }

    /**
     * 删除web Cookie
     *
     * @param ctx context
     */
    fun removeWebCookie(ctx: Context) {
        WebCookieUtil.removeCookie(ctx)
    }

    /**
     * 删除门店信息
     */
    fun removeStoreInfo() {
        remove("com.priberix.sss.storeInfo")
    }

    /**
     * 删除门店列表
     */
    fun removeStoreList() {
        remove("com.priberix.sss.storeList")
    }

    /**
     * 设置全部应用
     *
     * @param appAllModule 数据
     */
    fun setAppAllList(appAllModule: ArrayList<HomeModule>?) {
        // A null or empty list leaves any stored list untouched; removeAllAppList clears it.
        if (appAllModule != null && appAllModule.size > 0) {
            set("com.priberix.sss.moudleList", Gson().toJson(appAllModule))
        }
    }

    /**
     * 获取应用列表
     *
     * @return list
     */
    fun getAppAllList(): ArrayList<HomeModule>? {
        // Returns null for an empty or missing value and also when parsing fails. The TypeToken
        // keeps the element type, so entries come back as HomeModule.
        if (!TextUtils.isEmpty(GAStorage.getInstance().get("com.priberix.sss.moudleList"))) {
            try {
                return Gson().fromJson(GAStorage.getInstance().get("com.priberix.sss.moudleList"), object : TypeToken<ArrayList<HomeModule>>() {}.type)
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }

        }
        return null
    }

    fun removeAllAppList() {
        remove("com.priberix.sss.moudleList")
    }

    /**
     * app 更新提示
     *
     * @param key
     */
    fun setAppTips(key: String) {
        set(key, "messageTips")//提示使用new字样
    }

    /**
     * app 获取更新提示
     *
     * @param key
     */
    fun getAppTips(key: String): String? {
        // Pairs with setAppTips, which writes a fixed marker string under the same key.
        return GAStorage.getInstance().get(key)
    }

    /**
     * app 获取编辑状态
     *
     * @return boolean
     */
    fun getEditorStatus(): Boolean? {
        // The key embeds the current user's userId; with no logged-in user the elvis yields null
        // and Kotlin string concatenation turns it into the literal "null", so all logged-out
        // reads share one key. Only a stored true value makes this return true.
        return get(
            "com.priberix.sss.editorapp." + (BizInfoManager.getInstance().getUserInfo()?.userInfo?.userId
                ?: null), Boolean::class.java
        ) == true
    }

    /**
     * app 设置编辑状态
     *
     * @param edit
     */
    fun setEditorStatus(edit: Boolean) {
        set(
            "com.priberix.sss.editorapp." + (BizInfoManager.getInstance().getUserInfo()?.userInfo?.userId
                ?: null), edit.toString()
        )
    }

    /**
     * app 保存快应用list
     *
     * @param quickAppModule
     */
    fun setQuickAppList(quickAppModule: ArrayList<HomeModule>?) {
        // A null or empty list deletes the current user's entry instead of storing an empty array,
        // and getQuickAppList then returns an empty list.
        if (quickAppModule != null && quickAppModule.size > 0) {
            val gsonBuilder = GsonBuilder()
            // Gson skips every value of type Function1, which keeps the clickAction lambda field
            // of HomeModule out of the JSON, so restored modules have clickAction null.
            gsonBuilder.setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                    return "kotlin.jvm.functions.Function1" == clazz?.name
                }

                override fun shouldSkipField(f: FieldAttributes?): Boolean {
                    return false
                }
            })
            set(
                "com.priberix.sss.quickapp." + (BizInfoManager.getInstance().getUserInfo()?.userInfo?.userId
                    ?: null), gsonBuilder.create().toJson(quickAppModule)
            )
        } else {
            remove("com.priberix.sss.quickapp." + (BizInfoManager.getInstance().getUserInfo()?.userInfo?.userId
                ?: null))
        }
    }

    /**
     * app 获取快应用list
     */
    fun getQuickAppList(): ArrayList<HomeModule> {
        // Uses the same per-user key as setQuickAppList, so a different logged-in user reads a
        // different list.
        val quickList = GAStorage.getInstance().get("com.priberix.sss.quickapp." + (BizInfoManager.getInstance().getUserInfo()?.userInfo?.userId
            ?: null))
        if (!TextUtils.isEmpty(quickList)) {
            // Never returns null: unreadable JSON is reported and an empty list is returned, the
            // same as for a missing entry.
            return try {
                Gson().fromJson(quickList, object : TypeToken<ArrayList<HomeModule>>() {}.type)
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
                DMLog.e("QuickAppList fromJson Exception")
                ArrayList()
            }
        }
        return ArrayList()
    }

    /**
     * app 储存用户协议的勾选状态
     *
     * @param account
     * @param status  勾选状态
     */
    fun setProtocolAgree(account: String, status: String) {
        set("com.user.loginAgree.$account", status)
    }

    // Chooses which values updateLightHouseCharts and updateCookies refresh: the login user's data
    // or the newly chosen store's data.
    enum class UpdateLightType {
        //登录更新数据类型
        LOGIN_UPDATE,

        //切换门店更新数据类型
        SWITCH_UPDATE
    }

    /**
     * 灯塔更新手机号
     */
    fun updateLightHouseCharts(type: UpdateLightType, user: UserInfo?, storeInfo: Stores?) {
        when (type) {
            UpdateLightType.LOGIN_UPDATE -> {
                DMLog.w("login update lighthouse")
                // Login writes both the phone and the vender id; toString on a null venderId
                // stores the text "null", not an absent value.
                GAStorage.getInstance().set("lighthouse.phoneNumber", user?.userInfo?.phoneNo ?: null)
                GAStorage.getInstance().set("lighthouse.venderId", user?.userInfo?.venderId.toString())
            }
            UpdateLightType.SWITCH_UPDATE -> {
                DMLog.d("switch store update lighthouse")
                // On a switch, the vender id comes from the new store rather than the user, and
                // MainActivity.executUpdate(0) and then SuperApplication.setBuryHeader() run only
                // after the stored value has been updated.
                GAStorage.getInstance().set("lighthouse.venderId", storeInfo?.venderId.toString())
                //应用切换门店的回调
                MainActivity.executUpdate(0)
                SuperApplication.setBuryHeader()
            }
        }
    }

    /**
     * 删除 灯塔 手机号
     */
    fun removeLightHousePoneNumber() {
        remove("lighthouse.phoneNumber")
    }

    fun setLightHousePhoneNumber(user: UserInfo?) {
        // Does the same phone write as the login branch of updateLightHouseCharts, without
        // touching the vender id.
        GAStorage.getInstance().set("lighthouse.phoneNumber", user?.userInfo?.phoneNo ?: null)
    }

    /**
     * 删除venderId
     */
    fun removeLightHouseVenderId() {
        remove("lighthouse.venderId")
    }

    fun setLightHouseVenderId(user: UserInfo?) {
        // A null user or venderId is stored as the string "null" because toString is called on the
        // nullable value.
        GAStorage.getInstance().set("lighthouse.venderId", user?.userInfo?.venderId.toString())
    }

    /**
     * 登录或切换门店时更新Cookie
     */
    fun updateCookies(type: UpdateLightType, user: UserInfo?, storeInfo: Stores?) {
        //use your cookie storage:key-value pair
        when (type) {
            UpdateLightType.LOGIN_UPDATE -> {
                DMLog.w("login update Cookie")
                // Login sets only the token cookie; the store and vender cookies are written on a
                // switch.
                WebCookieUtil.setCookieTicketTokenCookie(user?.token)
            }
            UpdateLightType.SWITCH_UPDATE -> {
                DMLog.d("switch store update Cookie")
                // On a switch, the store cookie takes the store's id but the vender cookie takes
                // the user's venderId, unlike updateLightHouseCharts, which uses the store's; a
                // null id becomes the text "null".
                WebCookieUtil.setCookie("storeId", storeInfo?.id.toString())
                WebCookieUtil.setCookie("venderId", user?.userInfo?.venderId.toString())
            }
        }
    }

    /**
     * webView Cookie
     */
    fun setWebViewCookie(user: UserInfo?) {
        //use your cookie storage:key-value pair
        WebCookieUtil.setCookieTicketTokenCookie(user?.token)
    }

    /**
     * 设置web Cookie storeId
     */
    fun setWebCookieStoreId(storeInfo: Stores?) {
        //use your cookie storage:key-value pair
        WebCookieUtil.setCookie("storeId", storeInfo?.id.toString())
    }

    /**
     * 设置web Cookie venderId
     */
    fun setWebCookieVenderId(user: UserInfo?) {
        //use your cookie storage:key-value pair
        WebCookieUtil.setCookie("venderId", user?.userInfo?.venderId.toString())
    }
}
