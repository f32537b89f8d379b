/*
 * Keeps the signed-in session's business data in one lazily created singleton: user, store, home
 * edit flag, quick and full module lists, and a whitelist flag. Each property with a custom getter
 * reloads itself on read while its field is empty, mostly from BizUtils; user, store and the full
 * module list also write through to or remove their persisted copy on assignment. Reading the
 * quick list while it is null runs resetCollege, which can start a network request that later
 * fills in the college module's path. Listeners are stored under the hash code of a caller's key
 * and receive the current user and store, either at once or when updateVenderStorage runs them on
 * the main dispatcher. Other methods derive answers from the cached lists, push user and store
 * values into web cookies and tracking, keep a printer history as JSON in GAStorage, and save
 * login helper values.
 */
package com.priberix.partner.framework.util.biz

import android.text.TextUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.garouter.navigator.GANavigator
import com.priberix.gastorage.GAStorage
import com.priberix.partner.framework.Main
import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.model.DMCollegeURLV1
import com.priberix.partner.framework.model.PickDistributeState
import com.priberix.partner.framework.model.Stores
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.network.generateCommonTypes
import com.priberix.partner.framework.page.web.WebCookieUtil
import com.priberix.partner.framework.rn.bluetooth.RNBtCommonDevice
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.GsonUtil
import com.priberix.partner.framework.util.TypeLiteral
import com.priberix.partner.framework.util.isAgree
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BizInfoManager private constructor() {
    /**
     * Keys are the Int hashCode of the caller's key object, not the object itself, so any two keys
     * with equal hash codes use the same listener list.
     */
    private val mVenderStorageMap = mutableMapOf<Any, MutableList<((userInfo:UserInfo?, storeInfo:Stores?)->Unit)>>()

    /**
     * The property accessors carry JvmName annotations because the default Java getter names would
     * clash with explicit functions such as this one.
     */
    fun isAgree(): Boolean = isAgree

    //本地记忆已经同意隐私协议
    @get:JvmName("isAgreeValue")
    @set:JvmName("isAgreeValue")
    var isAgree:Boolean = false
        get() {
            // Only a false field triggers the lookup, so a true result is cached while false is
            // re-queried on every read; the fully qualified name calls the imported top-level
            // function instead of this property.
            if (field == false) {
                field = com.priberix.partner.framework.util.isAgree()
            }
            return field
        }
        set(value) {
            field = value
        }

    fun getUserInfo(): UserInfo? = userInfo

    fun setUserInfo(value: UserInfo?) {
        // Assigning through the property runs its setter, so this also persists or removes the
        // stored user.
        userInfo = value
    }

    //用户信息
    @get:JvmName("userInfoValue")
    @set:JvmName("userInfoValue")
    var userInfo: UserInfo? = null
        get() {
            // Loads from storage on first read; if storage has nothing the field stays null and
            // the next read tries again.
            if (field == null) {
                field = BizUtils.getUserInfo()
            }
            return field
        }
        set(value) {
            field = value
            // Assigning null removes the persisted user; any other value is serialized with
            // GsonUtil's Gson and stored as a JSON string.
            if (null == value) {
                BizUtils.removeUserInfo()
            } else {
                val data = GsonUtil.gson().toJson(field)
                BizUtils.setUserInfo( data)
            }
        }

    fun getStoreInfo(): Stores? = storeInfo

    fun setStoreInfo(value: Stores?) {
        storeInfo = value
    }

    //门店信息
    @get:JvmName("storeInfoValue")
    @set:JvmName("storeInfoValue")
    var storeInfo: Stores? = null
        get() {
            if (field == null) {
                val json = BizUtils.getStoreInfo()
                field = json
            }
            return field
        }
        set(value) {
            field = value
            if (null == value) {
                BizUtils.removeStoreInfo()
            } else {
                // The store is serialized with a fresh default Gson instance, unlike the user,
                // which uses GsonUtil.gson().
                BizUtils.setStoreInfo( Gson().toJson(field))
            }
        }

    //首页编辑状态
    fun getEditor(): Boolean? = editor

    fun setEditor(value: Boolean?) {
        editor = value
    }

    @get:JvmName("editorValue")
    @set:JvmName("editorValue")
    var editor: Boolean? = null
        get() {
            // Reloads the edit status from BizUtils whenever the field is null.
            if (field == null) {
                field = BizUtils.getEditorStatus()
            }
            return field
        }
        set(value) {
            field = value
            // Assigning null clears only the in-memory value; the persisted status is kept, so the
            // next read reloads it.
            if (null != value) {
                BizUtils.setEditorStatus(field!!)
            }
        }

    //快捷接入模块
    fun getQuickAppList(): ArrayList<HomeModule>? = quickAppList

    fun setQuickAppList(value: ArrayList<HomeModule>?) {
        quickAppList = value
    }

    @get:JvmName("quickAppListValue")
    @set:JvmName("quickAppListValue")
    var quickAppList: ArrayList<HomeModule>? = null
        get() {
            // A null quick list is rebuilt by resetCollege, which reads BizUtils and may start the
            // college URL request.
            if (field == null) {
                field = resetCollege()
            }
            return field
        }
        set(value) {
            field = value
            // Null is not persisted, so after clearing, the next read goes through resetCollege
            // again.
            if (null != value) {
                BizUtils.setQuickAppList(value)
            }
        }

    //全部模块
    fun getAppAllList(): ArrayList<HomeModule>? = appAllList

    fun setAppAllList(value: ArrayList<HomeModule>?) {
        appAllList = value
    }

    @get:JvmName("appAllListValue")
    @set:JvmName("appAllListValue")
    var appAllList: ArrayList<HomeModule>? = null
        get() {
            if (field == null) {
                field = BizUtils.getAppAllList()
            }
            return field
        }
        set(value) {
            field = value
            // Unlike the quick list, assigning null here also removes the persisted full list.
            if (null == value) {
                BizUtils.removeAllAppList()
            } else {
                BizUtils.setAppAllList(value)
            }
        }

    /**
     * 根据模块名称，搜索对应的模块
     */
    fun searchAppByNameFilter(search: String):List<HomeModule>{
        // Keyed by module id so a module in both lists appears once; the quick list is processed
        // second, so its entry replaces a full-list entry with the same id. Matching is a
        // case-sensitive substring test that skips type 1, and an empty search matches every other
        // module.
        val map = mutableMapOf<Int,HomeModule>()
        appAllList?.forEach {
            if (it.moduleName.contains(search) && it.type != 1){
                map[it.id] = it
            }
        }
        quickAppList?.forEach {
            if (it.moduleName.contains(search) && it.type != 1){
                map[it.id] = it
            }
        }
        // Any exception while copying the values returns an empty list; only the general Exception
        // case is reported to CollectionTryCatchInfo.
        try {
            return map.values.toList()
        }catch (ex:NoSuchMethodError){
            ex.printStackTrace()
        }catch (ex:Exception){
            CollectionTryCatchInfo.collectCatchException(ex)
            ex.printStackTrace()
        }
        return listOf()
    }

    /**
     * 白名单状态
     */
    var whitelistStatus: Boolean? = false

    companion object{
        @get:JvmName("instanceValue")
        val instance: BizInfoManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            BizInfoManager()
        }

        fun getInstance(): BizInfoManager = instance

        /**
         * 获取大学的网页地址并跳转
         */
        fun getCollegeUrl(collegeModule: HomeModule?, success2CollegeType: Int = 0x10000){
            // 模块path已有值时直接跳转
            if (!TextUtils.isEmpty(collegeModule?.modulePath)){
                // With a path already set, only 65537 (0x10001) and 65538 (0x10002) navigate; the
                // default 0x10000 (65536) returns without doing anything.
                when(success2CollegeType){
                    65537, 65538 -> forwardCollege(success2CollegeType, collegeModule)
                    else -> {}
                }
                return
            }
            // With no path yet, a POST to the learnUrl endpoint fetches the address before any
            // navigation.
            val config = OSNetWork.Config<DMCollegeURLV1>()
            config.bizType = OSNetWork.RequestType.POST
            config.bizUrl = NetMethod.nessauUrl
            config.bizPrefix = "/osApp/v1/learnUrl"
            // On success the singleton's whitelistStatus is replaced by the response value before
            // the branch below reads it.
            config.onSuccess = {
                collegeModule?.modulePath = it?.learnUrl
                instance.whitelistStatus = it?.whitelistStatus
                if (instance.whitelistStatus!!){
                    collegeModule?.modulePath = it?.learnUrl
                } else {
                    // Non-whitelisted users get the common header map plus a token; a null user or
                    // token becomes the literal string "null" through toString().
                    var header = generateCommonTypes()
                    header["token"] = instance.userInfo?.token.toString()
                    // Example: learnUrl "a?x=1" becomes "a?x=1&cookie={...,"token":"t"}", the
                    // header map serialized as JSON and appended as a query value.
                    collegeModule?.modulePath = "${it?.learnUrl}&cookie=${Gson().toJson(header)}"
                }
                when(success2CollegeType){
                    65537, 65538 -> forwardCollege(success2CollegeType, collegeModule)
                    else -> {}
                }
            }
            config.onFailed = { code, message ->
                DMLog.e("code = $code message = $message")
            }
            // The POST passes config.requestUrl, requestHeader, requestParams and gaCallback, so
            // the callback is built before sending; if gaClient is null, no request is sent.
            config.initRequestConfig()

            //构建请求回调callback
            config.buildGACallback(object : TypeLiteral<DMCollegeURLV1>(){}.type)

            //发起POST请求
            config.gaClient?.post(config.requestUrl, config.requestHeader, config.requestParams, config.gaCallback)
        }

        private fun forwardCollege(success2CollegeType: Int, collegeModule: HomeModule?) {
            // bookCourse is true only for 0x10002 (65538).
            val bookCourse = when(success2CollegeType){
                0x10002 -> true
                else -> false
            }
            if (instance.whitelistStatus!!) {
                // Opens a container keyed by the module id as a string, so a null module yields
                // "null", using the cached modulePath.
                GANavigator.getInstance()?.openContainer(collegeModule?.id.toString(), collegeModule?.modulePath, null, bookCourse, null, null, Main.getInstance())
            } else {
                var header = generateCommonTypes()
                header["token"] = instance.userInfo?.token.toString()
                GANavigator.getInstance()?.openContainer(collegeModule?.id.toString(), collegeModule?.modulePath, null, bookCourse, null, null, Main.getInstance())
            }
        }
    }

    /**
     * Reloads the quick list from BizUtils and, for the first module with id -1003, empties its
     * path and attaches a clickAction that forwards its argument to getCollegeUrl. Invoking it
     * with 0x10000 starts the request without navigating, because the path is now empty; since
     * filter keeps the same objects, the response later sets modulePath on the module held in the
     * returned list.
     */
    fun resetCollege(): ArrayList<HomeModule>? {
        val list = BizUtils.getQuickAppList()
        val college = list?.filter { it.id == -1003 }
        if (college != null && college.size > 0){
            college[0].modulePath = ""
            college[0].clickAction = { getCollegeUrl(college[0], it) }
            college[0].clickAction?.invoke(0x10000)
        }
        return list
    }

    /**
     * 刷新Cookie信息
     */
    fun updateCookies(type: BizUtils.UpdateLightType) {
        // Login rewrites user cookies and partner cookies; a store switch rewrites only store and
        // vender ids; any other type does nothing.
        when (type) {
            BizUtils.UpdateLightType.LOGIN_UPDATE -> {
                DMLog.w("login update Cookie")
                BizUtils.setWebViewCookie(userInfo)
                WebCookieUtil.setPartnerCookies(userInfo?.cookieInfos)
            }
            BizUtils.UpdateLightType.SWITCH_UPDATE -> {
                DMLog.d("switch store update Cookie")
                BizUtils.setWebCookieStoreId(storeInfo)
                BizUtils.setWebCookieVenderId(userInfo)
            }
            else -> {}
        }
    }

    /**
     * 重新刷新灯塔信息
     */
    fun updateLightHouseCharts(type: BizUtils.UpdateLightType) {
        // A store switch also calls MainActivity.executUpdate(0) and
        // SuperApplication.setBuryHeader() after updating the vender id.
        when (type) {
            BizUtils.UpdateLightType.LOGIN_UPDATE -> {
                DMLog.w("login update lighthouse")
                BizUtils.setLightHousePhoneNumber(userInfo)
                BizUtils.setLightHouseVenderId(userInfo)
            }
            BizUtils.UpdateLightType.SWITCH_UPDATE -> {
                DMLog.d("switch store update lighthouse")
                BizUtils.setLightHouseVenderId(userInfo)
                MainActivity.executUpdate(0)
                SuperApplication.setBuryHeader()
            }
            else -> {}
        }
    }

    private fun notifyObserver(listener: ((userInfo:UserInfo?, storeInfo:Stores?)->Unit)) {
        // Reads through the property getters, so a null user or store may first be loaded from
        // storage.
        listener(userInfo, storeInfo)
    }

    /**
     * Appends without checking for duplicates, so a listener registered twice is called twice;
     * with justAdd false it is also called at once on the caller's thread.
     */
    fun addVenderStorage(key: Any, justAdd: Boolean = true, listener: ((userInfo:UserInfo?, storeInfo:Stores?)->Unit)) {
        val hashCode = key.hashCode()
        if (mVenderStorageMap[hashCode] == null) {
            val findKeyList = mutableListOf<((userInfo:UserInfo?, storeInfo:Stores?)->Unit)>()
            findKeyList.add(listener)
            mVenderStorageMap[hashCode] = findKeyList
        } else {
            mVenderStorageMap[hashCode]?.add(listener)
        }
        if (!justAdd) {
            notifyObserver(listener)
        }
    }

    fun removeVenderStorageKey(key:Any) {
        val hashCode = key.hashCode()
        // Clears the list but keeps the map entry, so addVenderStorageKey afterwards finds it
        // present.
        mVenderStorageMap[hashCode]?.clear()
    }

    fun getVenderStorage(key:Any, listener:(userInfo:UserInfo?, storeInfo:Stores?)->Unit) {
        // Registers the listener and delivers the current user and store immediately.
        addVenderStorage(key, false, listener)
    }

    fun addVenderStorageKey(key:Any) {
        val hashCode = key.hashCode()
        // Creates an empty list only when none exists, leaving existing listeners in place.
        if (mVenderStorageMap[hashCode] == null) {
            val findKeyList = mutableListOf<((userInfo:UserInfo?, storeInfo:Stores?)->Unit)>()
            mVenderStorageMap[hashCode] = findKeyList
        }
    }

    fun updateVenderStorage() {
        val keys = mVenderStorageMap.keys
        // keys is a live view of the map, and the loop runs later on the main dispatcher, so it
        // uses the map as it is then; keys without a list are skipped.
        GlobalScope.launch(Dispatchers.Main) {
            for (key in keys) {
                val listeners = mVenderStorageMap[key] ?: continue
                for (listener in listeners) {
                    notifyObserver(listener)
                }
            }
        }
    }

    /**
     * 模块是否具有权限
     */
    fun checkModuleAuthWithBundlePath(path: String): Boolean {
        // Returns true if any module's path in either list contains the given substring; null
        // paths never match, while an empty argument matches any non-null path.
        appAllList?.forEach {
            if (it.modulePath?.contains(path) == true) {
                return true
            }
        }
        quickAppList?.forEach {
            if (it.modulePath?.contains(path) == true) {
                return true
            }
        }
        return false
    }

    /**
     * 蓝牙打印
     */

    fun saveGQBTDevice(device: RNBtCommonDevice) {
        // Reads the stored JSON history, adds the device only if no equal device is already
        // listed, then writes the whole list back.
        var json = GAStorage.getInstance().get("CommonBluetoothPrintHistory")
        val deviceList = ArrayList<RNBtCommonDevice>()
        if (!TextUtils.isEmpty(json)) {
            deviceList.addAll(Gson().fromJson(json, object : TypeToken<ArrayList<RNBtCommonDevice>>() {}.type))
        }
        if (!deviceList.contains(device)) {
            deviceList.add(device)
        }
        json = Gson().toJson(deviceList)
        GAStorage.getInstance().set("CommonBluetoothPrintHistory", json)
    }

    /**
     * An empty or missing history gives a new empty list; otherwise the stored JSON is parsed.
     */
    fun queryGQBTDevice(): ArrayList<RNBtCommonDevice> {
        val json = GAStorage.getInstance().get("CommonBluetoothPrintHistory")
        DMLog.d("queryGQBTDevice " + json)
        if (TextUtils.isEmpty(json)) {
            return ArrayList()
        }
        DMLog.d("queryGQBTDevice11 " + json)
        return Gson().fromJson(json, object : TypeToken<ArrayList<RNBtCommonDevice>>() {}.type)
    }

    fun deleteGQBTDevice(uuid: String) {
        // A probe device is built from the uuid, and remove drops the first stored entry equal to
        // it, so what matches depends on RNBtCommonDevice.equals.
        val device = RNBtCommonDevice("", uuid, 0, 10)
        var json = GAStorage.getInstance().get("CommonBluetoothPrintHistory")
        // Like saveGQBTDevice, an empty stored history is not parsed; there is nothing to remove.
        if (TextUtils.isEmpty(json)) {
            return
        }
        val deviceList: ArrayList<RNBtCommonDevice> = Gson().fromJson(json, object : TypeToken<ArrayList<RNBtCommonDevice>>() {}.type)
        deviceList.remove(device)
        json = Gson().toJson(deviceList)
        GAStorage.getInstance().set("CommonBluetoothPrintHistory", json)
    }


    /**
     * 配送状态
     */
    fun getPickDistributeState(userInfo: UserInfo? = null):PickDistributeState{
        // An explicit user overrides the cached one. Flags start from PickDistributeState() and
        // are only ever set to true: role 3 with stationId > 0 sets pickRol, 2 with stationId > 0
        // sets distributeRole, and 4 with storeId > 0 sets popRol. Example: a single role 3 with
        // stationId 0 sets nothing.
        val userInfo = userInfo?:this.userInfo
        val pickDistributeState = PickDistributeState()
        userInfo?.let{
            DMLog.d("currentUserName:${it.userInfo.userName}")
            it.userInfo.userStationRoleList?.forEach {
                if (it.accountDictId == 3 && it.stationId>0) {
                    pickDistributeState.pickRol = true
                }
                if (it.accountDictId == 2  && it.stationId>0) {
                    pickDistributeState.distributeRole = true
                }
                if (it.accountDictId == 4  && it.storeId>0) {
                    pickDistributeState.popRol = true
                }
            }

        }
        return pickDistributeState
    }
    /**
     * Same mapping as getPickDistributeState, but with no station or store id checks, so a role 3
     * with stationId 0 still sets pickRol.
     */
    fun getPickDistributeState2(userInfo: UserInfo? = null):PickDistributeState{
        val userInfo = userInfo?:this.userInfo
        val pickDistributeState = PickDistributeState()
        userInfo?.let{
            DMLog.d("currentUserName:${it.userInfo.userName}")
            it.userInfo.userStationRoleList?.forEach {
                if (it.accountDictId == 3 ) {
                    pickDistributeState.pickRol = true
                }
                if (it.accountDictId == 2  ) {
                    pickDistributeState.distributeRole = true
                }
                if (it.accountDictId == 4  ) {
                    pickDistributeState.popRol = true
                }
            }

        }
        return pickDistributeState
    }

    fun hasNoHrsAccount(): Boolean{
        // True when either id is null or empty, which includes having no user.
        return userInfo?.userInfo?.hrsUserId.isNullOrEmpty() || userInfo?.userInfo?.companyId.isNullOrEmpty()
    }

    fun specRsCodeInModule(resourceCode: String): Boolean {
        // Returns true when no module in the full list has this resource code, and also when the
        // full list is null.
        var findResult:HomeModule? = null
        appAllList?.apply {
            DMLog.d("findSpecResouceCode:$resourceCode")
            findResult = find {
                it.resourceCode == resourceCode
            }
        }
        return findResult == null
    }

    /**
     * 获取保存的信息
     */
    fun getLoginAccount(): String {
        // Values are written through BizUtils.set but read directly from GAStorage under the same
        // key; null or empty reads return "".
        val loginAccount = GAStorage.getInstance().get("user_login_code_key")
        return if (loginAccount.isNullOrEmpty()) "" else loginAccount
    }

    fun saveLoginAccount(account: String) {
        BizUtils.set("user_login_code_key", account)
    }

    fun getLoginPrePhone(): String {
        val prePhone = GAStorage.getInstance().get("message_login_pre_phone")
        return if (prePhone.isNullOrEmpty()) "" else prePhone
    }

    fun saveLoginPrePhone(phone: String) {
        BizUtils.set("message_login_pre_phone", phone)
    }

    fun getResetPrePhone(): String {
        val prePhone = GAStorage.getInstance().get("message_reset_pre_phone")
        return if (prePhone.isNullOrEmpty()) "" else prePhone
    }

    fun saveResetPrePhone(phone: String) {
        BizUtils.set("message_reset_pre_phone", phone)
    }

    fun getPreLoginCodeTime(phone: String): Long {
        // The key is suffixed with the phone so each number keeps its own timestamp; a missing
        // value gives 0, and a non-numeric value makes toLong() throw.
        val preTime = GAStorage.getInstance().get("message_login_pre_time_" + phone)
        return if (preTime.isNullOrEmpty()) 0 else preTime.toLong()
    }

    fun saveGetLoginCodeTime(phone: String) {
        // Stores the current epoch milliseconds as a string under the phone-specific key.
        BizUtils.set("message_login_pre_time_" + phone, System.currentTimeMillis().toString())
    }

    fun getPreRestCodeTime(phone: String): Long {
        val preTime = GAStorage.getInstance().get("message_reset_pre_time_" + phone)
        return if (preTime.isNullOrEmpty()) 0 else preTime.toLong()
    }

    fun saveGetResetCodeTime(phone: String) {
        BizUtils.set("message_reset_pre_time_" + phone, System.currentTimeMillis().toString())
    }

    fun getTxVerifyStatus(): Boolean {
        val status = GAStorage.getInstance().get("tx_verify_status")
        // Only the exact string "1" counts as verified; the saver writes "1" or "0".
        return status == "1"
    }

    fun saveTxVerifyStatus(status: Boolean = true) {
        BizUtils.set("tx_verify_status", if (status) "1" else "0")
    }

    fun isLogin(): Boolean {
        // Reads through the getter, so a user persisted from an earlier session also counts as
        // logged in.
        return this.userInfo != null
    }

    fun clearUserAboutInfo() {
        // Removes only persisted and cookie data; in-memory fields keep their values until
        // clearBizCache runs.
        BizUtils.removeUserInfo()
        BizUtils.removeStoreInfo()
        BizUtils.removeLightHousePoneNumber()
        BizUtils.removeLightHouseVenderId()
        BizUtils.removeStoreList()
        BizUtils.removeAllAppList()
        BizUtils.removeWebCookie(SuperApplication.getContext())
    }

    fun clearBizModuleRela() {
        // Resets the superModule cookie and the stored module value to empty strings rather than
        // removing them.
        WebCookieUtil.setCookie("superModule","")
        GAStorage.getInstance().set("com.priberix.sss.bury_module", "")
    }

    /**
     * 清理缓存的列表值
     */
    fun clearPageBizTempCache() {
        clearBizModuleRela()
        // Besides the module values, removes the cached store list key.
        GAStorage.getInstance().remove("com.priberix.sss.storeList")
    }

    /**
     * 清理缓存的业务信息
     */
    fun clearBizCache() {
        DMLog.d("BizManager clear cache..")
        // Each assignment runs its setter: store, full list and user also remove persisted data,
        // while editor and quick list clear only memory, so their next reads reload them.
        this.storeInfo = null
        this.appAllList = null
        this.userInfo = null
        this.editor = null
        this.quickAppList = null
    }

    /**
     * 移除所有的Listener
     */
    fun removeAllListener(){
        // Empties each listener list, then drops every key.
        for (key in mVenderStorageMap.keys) {
            mVenderStorageMap[key]?.clear()
        }
        mVenderStorageMap.clear()
    }
}
