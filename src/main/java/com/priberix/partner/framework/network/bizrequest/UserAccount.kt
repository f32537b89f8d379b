/*
 * Wraps the login and account requests: message and reset-password codes, password and MFA login,
 * password reset, account status, user route and setting lookups. The asynchronous methods build
 * an OSNetWork.Config inside apply, setting type, URL, bizCode or path prefix, params, headers and
 * success or failed lambdas, then post through the config's gaClient, so results arrive only
 * through those lambdas. The suspend methods instead wait for a response, via postSync or on
 * Dispatchers.IO, and branch on the returned code string to toast, show OSDialog prompts or
 * navigate with GANavigator. Shared login state lives in the BizInfoManager singleton: a
 * successful login stores the user info and saves the account, then refreshes lighthouse and
 * cookie data, and store switching repeats those refreshes. resetPwd and getUserVersionInfo open
 * and close loading themselves, while mfaLogin only closes it.
 */
package com.priberix.partner.framework.network.bizrequest

import android.content.Context

import com.priberix.btcom.Log
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.R
import com.priberix.partner.framework.model.AladdinConfig
import com.priberix.partner.framework.model.BaseData
import com.priberix.partner.framework.model.CaptchaInfo
import com.priberix.partner.framework.model.JumpMessageData
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.model.UserVersionData
import com.priberix.partner.framework.model.UserWorkSceneData
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.GsonUtil
import com.priberix.partner.framework.util.TypeLiteral
import com.priberix.partner.framework.util.getMD5
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.util.toastMain
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.partner.framework.view.dialog.loading.showLoading

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stateless singleton with no fields: every method takes what it needs as arguments and reads or
 * writes shared state only through BizInfoManager.
 */
object UserAccount {

    //用户收银权限获取
    suspend fun getUserCashRegisterRight(): Int? {
        // Any exception thrown while requesting is recorded and turned into a return of 0, so a
        // caller gets 0 both on failure and for a server value of 0, and gets null only when the
        // parsed response has no cashierWork.
        try {
            // postSync suspends until the response is parsed into UserWorkSceneData; this request
            // is picked by bizCode on the NetMethod.Open URL, not by a path prefix.
            val uws = OSNetWork.postSync<UserWorkSceneData> {
                bizType = OSNetWork.RequestType.POST
                bizUrl = NetMethod.Open.url
                bizCode = "priberix-perf-performance-api-UserService-getUserWorkScene"
            }

            Log.d("uws: $uws")
            return uws.cashierWork
        } catch (exception: Exception) {
            CollectionTryCatchInfo.collectCatchException(exception)
            exception.printStackTrace()
        }
        return 0
    }


    /**
     * call runs whichever of onSuccess or onFailed fires, so the caller continues either way and
     * the response body is never read; if gaClient is null nothing is posted and call never runs.
     */
    fun checkTxVerify(call: () -> Unit) {
        val config = OSNetWork.Config<BaseData>().apply {
            bizType = OSNetWork.RequestType.POST
            bizUrl = NetMethod.Open.url
            bizCode = "priberix-sso-BaseDubboService-getTencentDegradedStatus"
            onSuccess = { call() }
            onFailed = { _, _ -> call() }
            // initRequestConfig and buildGACallback run last inside apply, after all biz fields
            // are set, and the post below then reads requestUrl, requestHeader, requestParams and
            // gaCallback from the same config; every Config-based request in this object follows
            // this order.
            initRequestConfig()
            // The anonymous TypeLiteral subclass keeps its generic argument at run time, so the
            // callback can parse the body into that type.
            buildGACallback(object : TypeLiteral<BaseData>() {}.type)
        }
        val gaClient = config.gaClient
        gaClient?.post(
            config.requestUrl, config.requestHeader,
            config.requestParams, config.gaCallback
        )
    }


    //获取阿拉丁配置参数
    fun getAladdinConfig(callP1: (aladdinConfig: AladdinConfig?) -> Unit) {
        // The try covers only building and posting; onSuccess runs later from the callback,
        // outside it. Only success is wired, so this method itself never calls callP1 on failure.
        try {
            val config = OSNetWork.Config<AladdinConfig>().apply {
                bizType = OSNetWork.RequestType.POST
                bizUrl = NetMethod.nessauUrl
                bizPrefix = "/market/sys/setting"
                onSuccess = { callP1(it) }
                initRequestConfig()
                buildGACallback(object : TypeLiteral<AladdinConfig>() {}.type)
            }
            val gaClient = config.gaClient
            gaClient?.post(
                config.requestUrl, config.requestHeader,
                config.requestParams, config.gaCallback
            )
        } catch (exception: Exception) {
            CollectionTryCatchInfo.collectCatchException(exception)
            exception.printStackTrace()
        }

    }


    internal fun messagePageTo(mobile: String? = null, loginNo: String? = null){
        // Both values go into the route query as given; a null argument is rendered by the string
        // template as the text null, e.g. mobile=null&loginNo=null.
        GANavigator.getInstance().forward(Config.PC_INPUT_PHONE + "?codeAction=message_login&mobile=${mobile}&loginNo=$loginNo&loginRequest=1")
    }

    internal fun resetPassToPhonePage(){
        // Same phone-input page as messagePageTo, but codeAction selects forgot_pass instead of
        // message_login.
        GANavigator.getInstance().forward(Config.PC_INPUT_PHONE+"?codeAction=forgot_pass")
    }


    //获取消息登陆的验证码
    fun getMessageLoginCode(
        context: Context, phone: String, codeInfo: CaptchaInfo? = null, type: Int = 0,
        success: () -> Unit, error: (String) -> Unit
    ) {
        // codeInfo is sent only when non-null, while type is always sent and defaults to 0.
        val map = HashMap<String, Any>()
        map["phone"] = phone
        codeInfo?.let { map["codeInfo"] = it }
        map["type"] = type
        val config = OSNetWork.Config<AladdinConfig>().apply {
            bizType = OSNetWork.RequestType.POST
            bizUrl = NetMethod.nessauUrl
            bizPrefix = "/osApp/getLoginIdentifyCode"
            bizMapParams = map
            onSuccess = { success() }
            // The server message is toasted when present, and error receives the failure code, or
            // an empty string when there is none.
            onFailed = { code, message -> message?.toast(); error(code ?: "") }
            initRequestConfig()
            buildGACallback(object : TypeLiteral<AladdinConfig>() {}.type)
        }
        val gaClient = config.gaClient
        gaClient?.post(
            config.requestUrl, config.requestHeader,
            config.requestParams, config.gaCallback
        )
    }

    //获取重置密码的短信验证码
    fun getResetPwdCode(
        context: Context, phone: String, codeInfo: CaptchaInfo? = null,
        success: () -> Unit, error: (String) -> Unit
    ) {
        // Same request shape as getMessageLoginCode, but with no type field and an extra loginType
        // header set to "3".
        val map = HashMap<String, Any>().apply { put("phone", phone) }
        val header = HashMap<String, String>().apply {
            put("loginType", "3")
        }
        codeInfo?.let { map["codeInfo"] = it }
        val config = OSNetWork.Config<AladdinConfig>().apply {
            bizType = OSNetWork.RequestType.POST
            bizUrl = NetMethod.nessauUrl
            bizMapParams = map
            bizHeader = header
            bizPrefix = "/osApp/getResetPwdIdentifyCode"
            onSuccess = { success() }
            onFailed = { code, message -> message?.toast(); error(code ?: "") }
            initRequestConfig()
            buildGACallback(object : TypeLiteral<AladdinConfig>() {}.type)
        }
        val gaClient = config.gaClient
        gaClient?.post(
            config.requestUrl, config.requestHeader,
            config.requestParams, config.gaCallback
        )
    }

    //跳转到首页方法
    private fun jumpToHomePage() {
        // The query joins the two Config flags with &, giving PC_HOME_PAGE?flagA&flagB.
        GANavigator.getInstance()
            .forward(Config.PC_HOME_PAGE + "?" + Config.WITH_FADEIN_ANIMATE + "&" + Config.WITH_JUMP_TAG)
    }

    //登陆成功后的逻辑操作
    private fun loginSuccessLogic(userInfo: UserInfo, account: String) {
        //插入用户信息
        BizInfoManager.getInstance().userInfo = userInfo
        //更新灯塔信息
        BizInfoManager.getInstance().updateLightHouseCharts(BizUtils.UpdateLightType.LOGIN_UPDATE)
        //更新信息中心信息
        BizInfoManager.getInstance().updateCookies(BizUtils.UpdateLightType.LOGIN_UPDATE)
        //注册过渡页身份当前为登陆用户
        GANavigator.registHistoryIdentifier(BizInfoManager.getInstance().userInfo?.userInfo?.userId.toString())
    }

    //MFA校验的方法请求
    suspend fun mfaLogin(
        context: Context,
        account: String,
        code: String,
        codeInfo: CaptchaInfo? = null,
        identifyType: Int = 1,
        mfaPrivateKey: String?,
        mfaAction: String?,
        error: ((String) -> Unit)? = null,
        finish: ((String) -> Unit)? = null,
        mfa: ((UserInfo.MFAInfo) -> Unit)? = null
    ) {
        // Four request shapes come from identifyType and isMfa: any identifyType but 2 sends
        // MD5(code) when isMfa is false and the raw code when it is true; identifyType 2 sends the
        // raw code plus three extra headers when isMfa is false and MD5(code) when it is true.
        try {
            //带有MFA私钥且来自MFA登陆动作时按二次校验提交
            val isMfa = !mfaPrivateKey.isNullOrEmpty() &&
                    (mfaAction == "mfa_account_login" || mfaAction == "mfa_message_login")
            // header stays null unless identifyType is 2, so other identify types send no extra
            // headers from here.
            var header: HashMap<String, String>? = null
            val map = HashMap<String, Any>()
            if (identifyType == 2) {
                header = HashMap<String, String>().apply {
                    put("loginType", "3")
                    put("identifyType", "2")
                    put("overLayFlag", "2")
                }
                map["password"] = if (isMfa) code.getMD5() else code
            } else {
                map["password"] = if (!isMfa) code.getMD5() else code
            }
            codeInfo?.let { map["codeInfo"] = it }
            map["userName"] = account
            // loginTime is the device clock in epoch milliseconds at the moment the request is
            // built.
            map["loginTime"] = System.currentTimeMillis()
            // mfaInfo is attached only on the isMfa path, carrying mfaPrivateKey as confirmKey.
            if (isMfa) {
                val mfaInfo = HashMap<String, String>().apply {
                    put("confirmKey", mfaPrivateKey ?: "")
                }
                map["mfaInfo"] = mfaInfo
            }
            // mfaLoginData runs on Dispatchers.IO; withContext then resumes in the caller's
            // context, where the dialogs and toasts below are shown.
            val baseData = withContext(Dispatchers.IO) {
                mfaLoginData(map, header)
            }
            DMLog.d("resultCode:" + baseData.code)
            val innerData = baseData.data
            // Every branch closes loading except the 4000/4001 path with parsed user info, which
            // leaves it open. Branches that return early also skip the finish call at the end.
            when (baseData.code) {
                "3510021" -> {
                    closeLoading()
                    // With isMfa this code is ignored, and the return skips finish.
                    if (isMfa){
                        DMLog.d("mfa:message login ignore")
                        return
                    }
                    // data is serialized back to JSON and parsed again, turning the untyped
                    // payload into JumpMessageData.
                    val mfaInfo = GsonUtil.gson()
                        .fromJson(
                            GsonUtil.gson().toJson(baseData.data),
                            JumpMessageData::class.java
                        )
                    // Without a mobile number no message-login dialog is offered: the unbind
                    // notice is toasted and the method returns without finish.
                    if (mfaInfo?.mobile.isNullOrEmpty()) {
                        closeLoading()
                        val noticeStr = context.getString(R.string.account_unbind_phone)
                        noticeStr.toast()
                        return
                    }
                    mfaInfo?.let { data ->
                        val (mobile, _, loginNo) = data
                        OSDialog.OSDBuilder().run {
                            setTitle(baseData.message)
                            setLeftTitle(context.getString(R.string.negative))
                            setRightTitle(context.getString(R.string.message_code_login))
                            setShowLeft(true)
                            setOutCancel(true)
                            setRightCall { messagePageTo(mobile, loginNo) }
                            dialogBuild().show(context)
                        }
                        DMLog.d("message login notice$mobile,$loginNo")
                    }
                }

                "0000", "4000", "4001","GW1018" -> {
                    // 0000 and GW1018 complete the login; 4000 and 4001, the codes isMFAVerify
                    // matches, hand off to the mfa callback instead.
                    if (baseData.code == "0000" || baseData.code == "GW1018") {
                        closeLoading()
                        // innerData!! throws when the response has no data, which falls through to
                        // the general Exception handler: a login_exception toast and no finish
                        // call.
                        val userInfo = gsonGetUserInfo(innerData!!)
                        if (userInfo != null) {
                            // A null parse skips saving, loginSuccessLogic and navigation, though
                            // loading is already closed.
                            BizInfoManager.getInstance().saveLoginAccount(account)
                            //登陆后的成功回调
                            loginSuccessLogic(userInfo, account)
                            jumpToHomePage()
                        }
                    } else {
                        val userInfo = gsonGetUserInfo(innerData!!)
                        if (userInfo != null) {
                            // MFAInfo is an inner class of UserInfo, so it is created through the
                            // parsed instance and filled from its confirmKey and
                            // mfaUserSecretInfo.
                            val mfaInfo = userInfo.MFAInfo().apply {
                                confirmKey = userInfo.confirmKey
                                mfaUserSecretInfo = userInfo.mfaUserSecretInfo
                            }
                            mfa?.invoke(mfaInfo)
                        } else {
                            closeLoading()
                            "二次校验信息异常".toastMain()
                        }
                    }
                }

                "3015" -> {
                    // For mfa_account_login the message is only toasted; any other action, null
                    // included, gets a non-cancelable dialog whose button goes back only when
                    // isMfa.
                    closeLoading()
                    if (mfaAction == "mfa_account_login"){
                        baseData.message.toast()
                    }else{
                        OSDialog.OSDBuilder().run {
                            setTitle(context.getString(R.string.security_notice))
                            setContent(baseData.message)
                            setRightTitle(context.getString(R.string.i_know))
                            setOutCancel(false)
                            setRightCall { if (isMfa) GANavigator.getInstance().backward() }
                            dialogBuild().show(context)
                        }

                    }
                }

                "3018" -> {
                    closeLoading()
                    // The reverse of 3015: mfa_account_login gets the dialog, every other action
                    // gets a toast.
                    if (mfaAction == "mfa_account_login"){
                        OSDialog.OSDBuilder().run {
                            setTitle(context.getString(R.string.security_notice))
                            setContent(baseData.message)
                            setRightTitle(context.getString(R.string.i_know))
                            setOutCancel(false)
                            setRightCall { if (isMfa) GANavigator.getInstance().backward() }
                            dialogBuild().show(context)
                        }
                    }else{
                        baseData.message.toast()
                    }
                }

                "3021" -> {
                    closeLoading()
                    // With isMfa this code is ignored and finish is skipped; otherwise the dialog
                    // offers the reset-password page.
                    if (isMfa){
                        DMLog.d("mfa:password expired ignore")
                        return
                    }
                    OSDialog.OSDBuilder().run {
                        setTitle(baseData.message)
                        setShowLeft(true)
                        setRightTitle(context.getString(R.string.pass_edit_now))
                        setRightCall { resetPassToPhonePage() }
                        dialogBuild().show(context)
                    }
                }

                //key过期
                "4002" -> {
                    closeLoading()
                    // An empty server message falls back to mfa_login_expired_notice. The button
                    // goes back whenever mfaAction is non-null, even if isMfa is false.
                    val content = if (baseData.message.isEmpty())
                        context.getString(R.string.mfa_login_expired_notice)
                    else baseData.message
                    OSDialog.OSDBuilder().run {
                        setTitle(context.getString(R.string.tips))
                        setRightTitle(context.getString(R.string.i_know))
                        setContent(content)
                        setShowLeft(false)
                        setOutCancel(false)
                        setRightCall { if (mfaAction != null) GANavigator.getInstance().backward() }
                        dialogBuild().show(context)
                    }
                }

                else -> {
                    // Unlisted codes toast the server message and report the code through error,
                    // then finish still runs with the same code.
                    closeLoading()
                    baseData.message.toast()
                    error?.invoke(baseData.code)
                }
            }
            // finish receives the result code for every branch that did not return early.
            finish?.invoke(baseData.code)
        } catch (netException: NetException) {
            // NetException is matched before the general handler: its message, or login_exception,
            // is toasted and finish gets its code. Other exceptions are recorded, toast
            // login_exception and never reach finish.
            netException.printStackTrace()
            (netException.message ?: context.getString(R.string.login_exception)).toast()
            finish?.invoke(netException.code)
            closeLoading()
        } catch (exception: Exception) {
            CollectionTryCatchInfo.collectCatchException(exception)
            exception.printStackTrace()
            (context.getString(R.string.login_exception)).toast()
            closeLoading()
        }
    }


    /**
     * Converts any payload into UserInfo by a JSON round trip through the shared Gson instance, so
     * the JSON field names decide which properties are filled.
     */
    fun gsonGetUserInfo(data: Any): UserInfo? {
        return GsonUtil.gson().fromJson(
            GsonUtil.gson().toJson(data), UserInfo::class.java
        )
    }

    /**
     * True exactly for the two codes that mfaLogin routes to the mfa callback.
     */
    fun isMFAVerify(code: String): Boolean {
        return code == "4000" || code == "4001"
    }

    //切换门店失败的数据更新
    fun switchStoreFailUpdate() {
        //刷新灯塔信息
        BizInfoManager.getInstance().updateLightHouseCharts(BizUtils.UpdateLightType.SWITCH_UPDATE)
    }

    //切换门店成功的数据更新
    fun switchStoreUpdate() {
        // A successful switch runs the failure path's lighthouse refresh, then also refreshes
        // cookies, the same two updates login runs with LOGIN_UPDATE.
        switchStoreFailUpdate()
        //信息中心刷新信息
        BizInfoManager.getInstance().updateCookies(BizUtils.UpdateLightType.SWITCH_UPDATE)
    }

    //修改密码接口
    suspend fun resetPwd(context: Context, phone: String, code: String, newPwd: String) {
        // Loading is shown before the try so both the normal path and the exception handler can
        // close it.
        showLoading(false)
        try {
            val map = HashMap<String, Any>().apply {
                put("phone", phone)
                put("verification", code)
                // Only the MD5 of the new password is sent; phone and the verification code go as
                // given.
                put("newPwd", newPwd.getMD5())
            }
            val header = HashMap<String, String>().apply {
                put("loginType", "3")
            }
            val baseData = withContext(Dispatchers.IO) {
                resetPwdBaseData(map, header)
            }
            // Loading closes as soon as the response arrives, before any branch shows a toast or
            // dialog.
            closeLoading()
            when (baseData.code) {
                "0000" -> {
                    baseData.message.toast()
                    // phone is saved as the login account, then passed with newPwd, as received by
                    // this method, to the login route as phone and pass.
                    BizInfoManager.getInstance().saveLoginAccount(phone)
                    GANavigator.getInstance().forward(
                        Config.PC_LOGIN_WITH_JUMP, mapOf(
                            "phone" to phone,
                            "pass" to newPwd
                        )
                    )
                }

                "3015" -> {
                    OSDialog.OSDBuilder().run {
                        setTitle(context.getString(R.string.security_notice))
                        setContent(baseData.message)
                        setRightTitle(context.getString(R.string.i_know))
                        dialogBuild().show(context)
                    }
                }

                else -> {
                    baseData.message.toast()
                }
            }
        } catch (exception: Exception) {
            // Any exception shows its own message when it has one, otherwise reset_pwd_exception.
            CollectionTryCatchInfo.collectCatchException(exception)
            (exception.message ?: context.getString(R.string.reset_pwd_exception)).toast()
            exception.printStackTrace()
            closeLoading()
        }
    }

    //获取用户的版本信息
    fun getUserVersionInfo(
        account: String,
        pwd: String,
        identifyType: Int,
        callP1: (userversion: List<UserVersionData>?) -> Unit
    ) {
        // The loading shown here is closed by onSuccess or onFailed.
        showLoading(false)
        val userRouteReq = HashMap<String, String>()
        // identifyType 1 queries by loginNo with the MD5 of pwd; any other value queries by mobile
        // and does not send pwd. The map is then nested under the userRouteReq key.
        if (identifyType == 1) {
            userRouteReq["loginNo"] = account
            userRouteReq["pwd"] = pwd.getMD5()
        } else {
            userRouteReq["mobile"] = account
        }
        val config =
            OSNetWork.Config<MutableList<UserVersionData>>().apply {
                bizType = OSNetWork.RequestType.POST
                bizUrl = NetMethod.defOpenUrl
                bizMapParams = hashMapOf("userRouteReq" to userRouteReq)
                bizCode = "priberix-sso-UserRouteInfoService-queryUserRouteInfo"
                // callP1 receives the parsed list only after loading is closed; on failure it is
                // not called.
                onSuccess = {
                    closeLoading()
                    callP1(it)
                }
                onFailed = { _, _ -> closeLoading() }
                initRequestConfig()
                buildGACallback(object : TypeLiteral<MutableList<UserVersionData>>() {}.type)
            }
        val gaClient = config.gaClient
        gaClient?.post(
            config.requestUrl, config.requestHeader,
            config.requestParams, config.gaCallback
        )
    }

    //    验证消息登陆的验证码是否正确
    fun verifyMessageCode(code: String, phone: String, success: () -> Unit, error: () -> Unit) {
        // Sends the entered code with the phone; the parsed body is never read, since success and
        // error take no arguments.
        val map = HashMap<String, Any>().apply {
            put("phone", phone)
            put("identifyCode", code)
        }
        val config = OSNetWork.Config<AladdinConfig>().apply {
            bizType = OSNetWork.RequestType.POST
            bizUrl = NetMethod.nessauUrl
            bizMapParams = map
            bizPrefix = "/osApp/checkIdentifyCode"
            onSuccess = { success() }
            // Failure code and message are dropped; error only signals that onFailed fired.
            onFailed = { _, _ -> error() }
            initRequestConfig()
            buildGACallback(object : TypeLiteral<AladdinConfig>() {}.type)
        }
        val gaClient = config.gaClient
        gaClient?.post(
            config.requestUrl, config.requestHeader,
            config.requestParams, config.gaCallback
        )
    }

    //用户的密码状态验证
    suspend fun verifyUserPassState(ctx: Context): Boolean {
        //验证用户信息
        var unNormal = false
        // Only NetException is caught; any other exception propagates to the caller of this
        // suspend function.
        try {
            val baseData = OSNetWork.postSync<BaseData> {
                bizType = OSNetWork.RequestType.POST
                bizUrl = NetMethod.nessauUrl
                bizPrefix = "/osApp/v1/getAccountStatus"
            }
            DMLog.d("verifyUserCode: ${baseData.code}")
            // Returns true for NS200101, 3015 and 3021, and false for 0000, any other code or a
            // NetException.
            when (baseData.code) {
                "0000" -> {
                    DMLog.d("verifyUserPassState: success")
                }

                "NS200101" -> {
                    unNormal = true
                    // The dialog is posted to the UI thread instead of being shown inline, and
                    // true is returned without waiting for the user's choice.
                    ThreadUtils.postOnUIThread {
                        OSDialog.OSDBuilder().run {
                            setTitle(baseData.message)
                            setShowLeft(true)
                            setRightTitle(ctx.getString(R.string.edit_now))
                            setLeftTitle(ctx.getString(R.string.ignore))
                            setRightCall { resetPassToPhonePage() }
                            // The ignore button adds no action of its own.
                            setLeftCall { }
                            dialogBuild().show(ctx)
                        }
                    }
                }

                "3015", "3021" -> {
                    unNormal = true
                }

                else -> {
                    // Other codes toast the message only when it is non-empty, and the result
                    // stays false.
                    if (baseData.message.isNotEmpty())
                        ThreadUtils.postOnUIThread { baseData.message.toast() }
                }
            }
        } catch (netException: NetException) {
            CollectionTryCatchInfo.collectCatchException(netException)
            netException.printStackTrace()
            DMLog.e("verifyUserInfoException")
            // The exception message is toasted on the UI thread only when it is non-null.
            ThreadUtils.postOnUIThread {
                netException.message?.toast()
            }
        }
        // false unless one of the branches above set unNormal.
        return unNormal
    }
}
