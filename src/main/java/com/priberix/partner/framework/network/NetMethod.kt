/*
 * Builds the base URLs the network layer talks to and holds the endpoint paths and remote method
 * names its modules send. Many hosts come from combine, which joins https, an optional environment
 * prefix, a service prefix, the current domain and a suffix. The domain is re-read from
 * OSVersion.getGlobalInfo() on each call and falls back to DEF_BASE_DOMAIN. The environment-aware
 * getters pick the test or dev variant from SuperApplication.ENV and otherwise the release one.
 * Setting serverHost makes combine, baseDefOpenHost, getApmLogUrl and getDefOpenUrl return that
 * host instead, and since nothing is cached, changes show up on the next read.
 */
package com.priberix.partner.framework.network

import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.model.UserVersionData
import com.priberix.partner.framework.network.versionconfirm.OSVersion
import com.priberix.partner.framework.util.DMLog

/**
 * 管理所有模块的请求
 *
 * 前缀 ip 域名 都是用这个类来管理
 */
object NetMethod {
    /**
     * Fallback domain, also used directly by baseDefOpenHost, getApmLogUrl and getDefOpenUrl, so
     * those hosts never follow the edition domain.
     */
    const val DEF_BASE_DOMAIN = "retail.example"
    private const val HTTPS = "https://"

    // API环境前缀定义
    private const val HOST_TST_PREFIX = "test"
    private const val HOST_DEV_PREFIX = "dev"

    // 基础分组 baseGroup
    private const val BASE_OPEN_PREFIX = "open"
    private const val BASE_FILE_OPEN_PREFIX = "file-open"
    private const val BASE_STATIC_PREFIX = "static"
    private const val BASE_APM_LOG_PREFIX = "aladdinlog"
    private const val BASE_MAIN_SSO_PREFIX = "mansso"
    private const val BASE_BURY_PREFIX = "logman"
    private const val BASE_LIGHTHOUSE_PREFIX = "lighthouseapi2"
    private const val BASE_NESSAU_PREFIX = "nessau"

    /**
     * Vendor id that globalVenderId reports when no edition data with a non-empty domain is
     * available.
     */
    private const val DEF_VENDOR_ID_KEY = -1

    /**
     * When set (e.g. "http://127.0.0.1:8080"), every host built here is this one.
     */
    @JvmStatic
    var serverHost: String? = null

    /**
     * Read by combine, webCookieHost, dynamicUrlChosen and isAdvVersion, so all of them switch
     * domain together.
     */
    @JvmStatic
    val globalDomain: String
        get() {
            // Read on every access, so the domain follows OSVersion.getGlobalInfo() as soon as it
            // changes; an empty editionDomain counts the same as no info.
            val globalInfo: UserVersionData? = OSVersion.getGlobalInfo()
            if (globalInfo != null && globalInfo.editionDomain.isNotEmpty()) {
                return globalInfo.editionDomain
            }
            return DEF_BASE_DOMAIN
        }

    /**
     * 轻壳接口前缀
     */
    @JvmStatic
    val lightHouseApi: String
        get() {
            return combine(BASE_LIGHTHOUSE_PREFIX)
        }


    @JvmStatic
    val webCookieHost: String
        get() {
            // The leading dot is the cookie-domain form, e.g. ".retail.example", which also
            // matches subdomains such as open.retail.example.
            return  ".$globalDomain"
        }

    /**
     * 固定的open地址
     */
    fun baseDefOpenHost(): String {
        serverHost?.let { return it.substringAfter("://") }
        // Without an override this is always "open.retail.example", with no scheme and no
        // environment prefix.
        return "$BASE_OPEN_PREFIX.$DEF_BASE_DOMAIN"
    }

    fun combine(basePrefix: String, envPrefix: String = "", suffix: String = ""): String {
        serverHost?.let { return "$it$suffix" }
        // Copies the property once so the whole call works from a single read of
        // OSVersion.getGlobalInfo().
        var globalDomain = globalDomain
        // Ensures one dot between prefix and domain whether editionDomain arrives as
        // "retail.example" or ".retail.example".
        if (!globalDomain.startsWith(".")) {
            globalDomain = ".$globalDomain"
        }
        val finalDomain = "$HTTPS$envPrefix$basePrefix$globalDomain$suffix"
        // Logged on every call; because the getters below do not cache, each read of a URL logs
        // again.
        DMLog.d("finalDomain:$finalDomain")
        return finalDomain
    }

    /**
     * 根据当前版本（国内/国际）选择对应的地址
     */
    fun dynamicUrlChosen(urlA: String, urlB: String): String {
        if (globalDomain.contains("cn.retail.example")) {
            if (urlA.contains(".cn")) {
                return urlA
            } else if (urlB.contains("cn.retail.example")) {
                return urlB
            }
        } else {
            if (urlA.contains("retail.example")
                && !urlA.contains(".cn")
            ) {
                return urlA
            } else if (urlB.contains("retail.example")
                && !urlB.contains(".cn")
            ) {
                return urlB
            }
        }
        // When neither candidate matches the current domain, urlA is returned.
        return urlA
    }

    /**
     * 获取当前的venderId
     */
    val globalVenderId: Long
        get() {
            // Keyed on editionDomain, not on venderId: edition data whose domain is empty still
            // yields -1.
            val globalInfo: UserVersionData? = OSVersion.getGlobalInfo()
            if (globalInfo != null && globalInfo.editionDomain.isNotEmpty()) {
                return globalInfo.venderId
            }
            return DEF_VENDOR_ID_KEY.toLong()
        }

    val isAdvVersion: Boolean
        /**
         * 判断是否是国际版
         */
        get() {
            // True exactly when the current domain contains "cn.retail.example", the same test
            // dynamicUrlChosen uses.
            return globalDomain.contains("cn.retail.example")
        }

    // APM上报url地址 +（测试/开发/正式）
    // ENV: "1002" 为测试环境，"1003" 为开发环境，其余按正式环境处理
    fun getApmLogUrl(): String {
        // The override is returned bare, without any path.
        serverHost?.let { return it }
        return when (SuperApplication.ENV) {
            "1002" -> "${HTTPS}$HOST_TST_PREFIX$BASE_APM_LOG_PREFIX.$DEF_BASE_DOMAIN"
            "1003" -> "${HTTPS}$HOST_DEV_PREFIX$BASE_APM_LOG_PREFIX.$DEF_BASE_DOMAIN"
            else -> "${HTTPS}$BASE_APM_LOG_PREFIX.$DEF_BASE_DOMAIN"
        }
    }

    // 埋点配置url
    @get:JvmName("buryConfigUrl")
    val buryConfigUrl: String get() = getBuryConfigUrl()

    fun getBuryConfigUrl(): String {
        val base = combine(BASE_BURY_PREFIX)

        // 配置接口根据环境定点上报服务
        return when (SuperApplication.ENV) {
            "1002" -> combine(BASE_BURY_PREFIX, HOST_TST_PREFIX)
            "1003" -> combine(BASE_BURY_PREFIX, HOST_DEV_PREFIX)
            else -> base
        }
    }

    @get:JvmName("defOpenUrl")
    val defOpenUrl: String get() = getDefOpenUrl()

    fun getDefOpenUrl(): String {
        // Same override result as Open.getUrl.
        serverHost?.let { return "$it${Open.OPEN_URL_SUFFIX}" }
        val base = "$HTTPS$BASE_OPEN_PREFIX.$DEF_BASE_DOMAIN${Open.OPEN_URL_SUFFIX}"

        return when (SuperApplication.ENV) {
            "1002" -> "$HTTPS$HOST_TST_PREFIX$BASE_OPEN_PREFIX.$DEF_BASE_DOMAIN${Open.OPEN_URL_SUFFIX}"
            "1003" -> "$HTTPS$HOST_DEV_PREFIX$BASE_OPEN_PREFIX.$DEF_BASE_DOMAIN${Open.OPEN_URL_SUFFIX}"
            else -> base
        }
    }

    @get:JvmName("nessauUrl")
    val nessauUrl: String get() = getNessauUrl()

    /**
     * Goes through combine, so unlike getDefOpenUrl it follows the edition domain and the
     * serverHost override.
     */
    fun getNessauUrl(): String {
        val url = combine(BASE_NESSAU_PREFIX)
        return when (SuperApplication.ENV) {
            "1002" -> combine(BASE_NESSAU_PREFIX, HOST_TST_PREFIX)
            "1003" -> combine(BASE_NESSAU_PREFIX, HOST_DEV_PREFIX)
            else -> url
        }
    }

    object OpenFile {
        const val OPEN_FILE_SUFFIX = "/file/commonAppPicture"

        @get:JvmName("url")
        val url: String get() = getUrl()

        /**
         * No environment switch: test and dev get the same "file-open" host as release.
         */
        fun getUrl(): String {
            return combine(BASE_FILE_OPEN_PREFIX, suffix = OPEN_FILE_SUFFIX)
        }
    }

    object Auth {
        private const val AUTH_SUFFIX = "/auth/"

        // 以下的auth相关接口默认从nessau域名获取
        @get:JvmName("url")
        val url: String get() = getUrl()

        fun getUrl(): String {
            val base = combine(BASE_NESSAU_PREFIX, suffix = AUTH_SUFFIX)
            return when (SuperApplication.ENV) {
                "1002" -> combine(
                    BASE_NESSAU_PREFIX,
                    HOST_TST_PREFIX,
                    AUTH_SUFFIX
                )
                "1003" -> combine(
                    BASE_NESSAU_PREFIX,
                    HOST_DEV_PREFIX,
                    AUTH_SUFFIX
                )
                else -> base
            }
        }
    }

    object Open {
        /**
         * Also appended by getDefOpenUrl in the outer object.
         */
        const val OPEN_URL_SUFFIX = "/app/proxy/"

        @get:JvmName("url")
        val url: String get() = getUrl()

        fun getUrl(): String {
            val base = combine(BASE_OPEN_PREFIX, suffix = OPEN_URL_SUFFIX)

            return when (SuperApplication.ENV) {
                "1002" -> combine(BASE_OPEN_PREFIX, HOST_TST_PREFIX, OPEN_URL_SUFFIX)
                "1003" -> combine(BASE_OPEN_PREFIX, HOST_DEV_PREFIX, OPEN_URL_SUFFIX)
                else -> base
            }
        }
    }

    object PicRandom {
        /**
         * The query ends in an empty randomVerifyKey value, so the URL is complete only once a key
         * is appended.
         */
        const val PIC_RANDOM_SUFFIX = "/v1/getRandomVerifyCode?randomVerifyKey="
        fun getUrl(): String {
            val base = combine(BASE_MAIN_SSO_PREFIX, suffix = PIC_RANDOM_SUFFIX)
            return when (SuperApplication.ENV) {
                "1002" -> combine(
                    BASE_MAIN_SSO_PREFIX, HOST_TST_PREFIX,
                    PIC_RANDOM_SUFFIX
                )

                "1003" -> combine(
                    BASE_MAIN_SSO_PREFIX, HOST_DEV_PREFIX,
                    PIC_RANDOM_SUFFIX
                )

                else -> base
            }
        }

    }

    /**
     * Remote method names rather than paths; nothing in this object joins them to a host.
     */
    object Data {
        const val COMMERCIAL_DATA_URL =
            "priberix-cockpit-center-OSAppDataApiService-overview"
    }

    object Home {
        const val HOME_MODULES : String =
            "priberix-lighthouse-partner-PartnerAppModulesClient-queryModulesByUserIdAndStoreIdNewWithoutSys"
        const val COLLEGE_URL : String =
            "cloudSchool_api-BaseUtilService-getUnifiedAppUrl"
        /**
         * Unlike the method names above, this is a path beginning with "/".
         */
        const val COLLEGE_V1_URL = "/osApp/v1/learnUrl"
    }

    object Task {
        const val APPROVAL_CENTER_GROUP_LIST =
            "priberix-task-app-ApprovalTaskQueryService-getApprovalCenterGroupList"
        const val BATCH_MARK_READ_USER_MSG = "message-hub-AppMsgDubboService-batchMarkReadUserMsg"
        const val MY_TASK_LIST = "priberix-task-app-TaskAppService-getMyTaskList"
        const val MY_TASK_LIST_NEW = "priberix-task-app-WorkBeachService-getInitialTemplateParam"
        const val MSG_PAGE_INFO = "message-hub-AppMsgDubboService-getMsgPageInfo"
        const val UN_DONE_TASK_NUM_V1 = "message-hub-AppMsgDubboService-getMsgSingleCount"
        const val UN_DONE_TASK_NUM = "priberix-task-app-TaskAppService-getUndoneTaskNum"
    }

    object User {
        const val LOGIN = "/app/login"
        const val BIZ_LOGIN = "/osApp/login"
        const val BIZ_V1_2_3_LOGIN = "/osApp/loginV1_2_3"
        const val BIZ_RESET_PASSWORD = "/osApp/resetPwd"
        const val BIZ_MODIFY_PASSWORD = "/osApp/modifyPwd"
        const val BIZ_UPDATE_USER_AVATAR = "/osApp/changeUserAvatar"

        // 验证密码状态
        const val BIZ_VERIFY_USER_PASS_STATUS = "/osApp/getAccountStatus"

        // 发送短信验证码
        const val BIZ_MESSAGE_RESET_CODE = "/osApp/getResetPwdIdentifyCode"
        const val RESET_PASS = "/app/resetPass"
        const val BIZ_MESSAGE_LOGIN_CODE = "/osApp/getLoginIdentifyCode"
        const val MESSAGE_LOGIN_CODE = "/app/lk/loginValidCode"
        const val USER_INFO_URL = "/osApp/getUser"
        const val RESET_PASS_CODE = "/app/validCode"

        // 验证码
        const val BIZ_VERIFY_MESSAGE_CODE = "/osApp/checkIdentifyCode"

        // 用户5维度信息
        const val BIZ_GET_USER_WORKS = "priberix-perf-performance-api-UserService-getUserWorkScene"
    }

    //    ESC 切换接口—>   nasao 接口
    object EscToNasao {
        // 切换并且登录
        const val ESC_TO_NASAO_LOGIN = "/osApp/v1/login"

        // 登录多因子认证
        const val ESC_TO_NASAO_MFA_LOGIN = "/osApp/v2/login"

        // 登出
        const val ESC_TO_NASAO_LOGOUT = "/osApp/v1/loginOut"

        // 检查IDF2类型
        const val ESC_TO_NASAO_POP_CONFIG = "/market/sys/setting"

        // 动态验证码登录
        const val ESC_TO_NASAO_CODE_LOGIN = "/osApp/getLoginIdentifyCode"

        // 忘记密码获取验证码
        const val ESC_TO_NASAO_RESET_PWD_CODE = "/osApp/getResetPwdIdentifyCode"

        // 校验忘记密码验证码
        const val ESC_TO_NASAO_VERIFY_REST_CODE = "/osApp/checkIdentifyCode"

        // 重置密码
        const val ESC_TO_NASAO_RESET_PWD = "/osApp/resetPwd"

        // 修改密码
        const val ESC_TO_NASAO_UPDATE_PWD = "/osApp/v1/modifyPwd"

        // 更新手机号
        const val ESC_TO_NASAO_UPDATE_PHONE = "/osApp/v1/updateTel"

        // 更新手机号验证码
        const val ESC_TO_NASAO_UPDATE_PHONE_CODE = "/osApp/v1/sendTelCode"


        // 获取用户信息=
        const val ESC_TO_NASAO_GET_USER = "/osApp/v1/getUser"

        // 是否需要手机号更新
        const val ESC_IS_NEED_UPDATE = "/appInfo/isNeedUpdate"

        // 更新头像
        const val ESC_TO_NASAO_CHANGE_AVATAR = "/osApp/v1/changeUserAvatar"

        // 获取授权门店
        const val ESC_TO_NASAO_AUTH_STORES = "/osApp/v1/getAuthStores"

        // 验证密码状态
        const val ESC_TO_NASAO_USER_ACCOUNT_STATUS = "/osApp/v1/getAccountStatus"
    }

    object VenderService {
        const val USER_STORE = "oop-privilege-PrivilegeInfoService-getUserStore"
        const val SWITCH_BIZ_SUB_TYPE = "priberix-esc-ESCUserInfoService-switchBizSubType"
        const val QUERY_VENDER_BASE_INFO_BY_ID = "oop-dubbo-api-VenderInfoServiceForCache-queryVenderBaseInfoById"
        const val CHECK_APP_LOGIN_STATUS = "priberix-esc-ESCUserInfoService-checkAppLoginStatus"
    }

    /**
     * 推送方法名
     */
    object PushMethod {
        // 登录后绑定 别名
        const val FORCE_BIND_ALIAS =
            "priberix_push_service-GexinAliasService-forceBindAlias"

        // 此接口只能解绑非当前用户的clientId
        const val UN_BIND_ALIAS =
            "priberix_push_service-GexinAliasService-unBindAlias"

        // 此接口可以解绑当前设备所有别名
        const val UN_BIND_ALIAS_ALL =
            "priberix_push_service-GexinAliasService-unBindAliasAll"
    }

    /**
     * 其它接口
     */
    object Other {
        // 得益监测接口检测
        const val CHECK_TX_VERIFY_STATUS = "priberix-sso-BaseDubboService-getTencentDegradedStatus"
        // 得益新接口
        const val GET_USER_VERSION_INFO = "priberix-sso-UserRouteInfoService-queryUserRouteInfo"
    }

    /**
     * Holds one method name plus full page URLs chosen per environment and per edition domain.
     */
    object Notice {
        const val NOTICE_URL = "message-hub-AppMsgDubboService-getWithoutUserMsgList"

        const val NOTICE_DEFAULT_ACTION_URL_TEST =
            "https://testa.retail.example/act/Fb8w0DyAIcT.html?nopos=0&tpc=a_2945&hc=all&dmShowShare=false"
        const val NOTICE_DEFAULT_ACTION_URL_DEV =
            "https://testa.retail.example/act/Fb8w0DyAIcT.html?nopos=0&tpc=a_2945&hc=all&dmShowShare=false"
        const val NOTICE_DEFAULT_ACTION_URL_RELEASE =
            "https://a.retail.example/act/mfhWHYnRKgqTNZBl.html?nopos=0&tpc=a_354321&hc=all&dmShowShare=false"

        const val ADV_NOTICE_DEFAULT_ACTION_URL_TEST =
            "https://a.cn.retail.example/act/sNt1aF2nbQySi.html?nopos=0&hc=all&tpc=a_296039&dmShowShare=false"
        const val ADV_NOTICE_DEFAULT_ACTION_URL_DEV =
            "https://a.cn.retail.example/act/sNt1aF2nbQySi.html?nopos=0&hc=all&tpc=a_296039&dmShowShare=false"
        const val ADV_NOTICE_DEFAULT_ACTION_URL_RELEASE =
            "https://a.cn.retail.example/act/sNt1aF2nbQySi.html?nopos=0&hc=all&tpc=a_296039&dmShowShare=false"

        /**
         * Returns the same value as url; the JvmName on url keeps its Java getter from clashing
         * with this function.
         */
        fun getUrl() = url

        @get:JvmName("urlValue")
        val url: String
            get() {
                // Release: on a "cn.retail.example" domain the cn page is chosen, otherwise the
                // retail.example one.
                val base = dynamicUrlChosen(
                    NOTICE_DEFAULT_ACTION_URL_RELEASE,
                    ADV_NOTICE_DEFAULT_ACTION_URL_RELEASE
                )

                return when (SuperApplication.ENV) {
                    "1002" -> dynamicUrlChosen(
                        NOTICE_DEFAULT_ACTION_URL_TEST,
                        ADV_NOTICE_DEFAULT_ACTION_URL_TEST
                    )
                    "1003" -> dynamicUrlChosen(
                        NOTICE_DEFAULT_ACTION_URL_TEST,
                        ADV_NOTICE_DEFAULT_ACTION_URL_DEV
                    )
                    else -> base
                }
            }


    }

    // 帮助中心
    object HelpCenter {
        /**
         * Everything after "#" is a fragment and is not sent to the server, so userAccountType and
         * the other values are read by the page itself.
         */
        const val HELP_CENTER_SUFFIX =
            "/kayak-project/help_center/html/index.html#help_center/home:userAccountType=7&appTypeEnum=1&loginType=2"

        @get:JvmName("url")
        val url: String get() = getUrl()

        fun getUrl(): String {
            val base = combine(BASE_STATIC_PREFIX, suffix = HELP_CENTER_SUFFIX)
            return when (SuperApplication.ENV) {
                "1002" -> combine(
                    BASE_STATIC_PREFIX,
                    HOST_TST_PREFIX,
                    HELP_CENTER_SUFFIX
                )

                "1003" -> combine(
                    BASE_STATIC_PREFIX,
                    HOST_DEV_PREFIX,
                    HELP_CENTER_SUFFIX
                )

                else -> base
            }
        }
    }

    // 同意协议 (仅适用于登录)
    object AgreeLoginUrl {
        const val USER_PROTOCOL_LOGIN_RELEASE =
            "https://a.retail.example/act/QBjpN4TKRhF.html?nopos=0&tpc=a_354281&hc=all&dmShowShare=false"
        const val ADV_USER_PROTOCOL_LOGIN_RELEASE = ""
        const val USER_PROTOCOL_LOGIN_TEST =
            "https://testa.retail.example/act/4ks03vgduM.html?nopos=0&tpc=a_2703&hc=all&dmShowShare=false"
        const val ADV_USER_PROTOCOL_LOGIN_TEST = ""
        const val USER_PROTOCOL_LOGIN_DEV =
            "https://deva.retail.example/act/4ks03vgduM.html?nopos=0&tpc=a_2703&hc=all&dmShowShare=false"
        const val ADV_USER_PROTOCOL_LOGIN_DEV = ""

        /**
         * Returns the same value as url; unlike Notice, the choice depends only on
         * SuperApplication.ENV, never on the edition domain.
         */
        fun getUrl() = url

        @get:JvmName("urlValue")
        val url: String
            get() {
                // 以下拆分涉及 DEV 环境 默认非错误
                return when (SuperApplication.ENV) {
                    "1002" -> USER_PROTOCOL_LOGIN_TEST
                    "1003" -> USER_PROTOCOL_LOGIN_DEV
                    else -> USER_PROTOCOL_LOGIN_RELEASE
                }
            }
    }
}
