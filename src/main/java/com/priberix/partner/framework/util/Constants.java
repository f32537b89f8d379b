/*
 * Gathers the app's shared string and int constants: package names, storage keys, server result
 * codes, resource codes and link-type numbers, with nested interfaces grouping related values.
 * Many storage keys are built by appending a dotted suffix to PREFIX_KEY, so they share one
 * namespace. Every field is static final with a constant initializer, so the compiler copies its
 * value into each class that reads it, and a changed value reaches a caller only once that caller
 * is recompiled. getAPPTag is the one method and keeps no state.
 */
package com.priberix.partner.framework.util;

/**
 * @Description 常量
 */
public class Constants {
    //外挂Native
    public static final String EXTERNAL_NATIVE = "en";
    public static final String PACKAGE_NAME = "com.priberix.wm.os";
    /**
     * Joining two constants is itself a compile-time constant, giving "com.priberix.wm.os.tst";
     * the next line likewise gives "com.priberix.wm.os.dev".
     */
    public static final String PACKAGE_NAME_TST = PACKAGE_NAME + ".tst";
    public static final String PACKAGE_NAME_DEV = PACKAGE_NAME + ".dev";
    //研发工具包名
    public static final String PACKAGE_NAME_DEV_TOOLS = PACKAGE_NAME + ".dev";

    /**
     * These negative module ids never collide with the positive ids 1 and 94 declared below; -1006
     * is not assigned in this run.
     */
    public static final int APP_MODULE_NAME_MISSION_ID = -1000;
    public static final int APP_MODULE_NAME_APPROVE_ID = -1001;
    public static final int APP_MODULE_NAME_MSG_ID = -1002;
    public static final int APP_MODULE_NAME_COLLEGE_ID = -1003;
    public static final int APP_MODULE_NAME_DMS_ID = -1004;
    public static final int APP_MODULE_NAME_PICK_ID = -1005;
    public static final int APP_MODULE_NAME_POP_ID = -1007;
    /**
     * These ids sit far outside the -1000 run: -99997 here, -99998 for the help centre below and
     * -99999 for refresh.
     */
    public static final int APP_MODULE_SHARE_ID = -99997;
    public static final int APP_MODULE_REFRESH_ID = -99999;

    /**
     * Same values, 1 and 94, as AppModuleIds.WARE_QUERY and AppModuleIds.ORDER_QUERY further down.
     */
    public static final int APP_MODULE_NAME_WARE_QUERY_ID = 1;
    public static final int APP_MODULE_NAME_ORDER_QUERY_ID = 94;

    //添加自定义图标的id
    public static final int APP_MODULE_NAME_HELP_CENTER_ID = -99998;

    /**
     * 0x10000 is 65536, so the chained values below are 65537 and 65538; a new action chained from
     * the last one keeps the run consecutive.
     */
    public static final int APP_CLICK_ACTION_COLLEGE_DEFAULT = 0x10000;
    public static final int APP_CLICK_ACTION_COLLEGE_CONTAINER = APP_CLICK_ACTION_COLLEGE_DEFAULT + 1;
    public static final int APP_CLICK_ACTION_COLLEGE_CONTAINER_REPLACE = APP_CLICK_ACTION_COLLEGE_CONTAINER + 1;


    /**
     * Each *_OLD constant is a second, different label paired with the name above it, so a match
     * on one string does not match the other.
     */
    public static final String APP_MODULE_NAME_APPROVE = "审批中心";
    public static final String APP_MODULE_NAME_COLLEGE = "学习";
    public static final String APP_MODULE_NAME_COLLEGE_OLD = "多点大学";
    public static final String APP_MODULE_NAME_MSG = "消息中心";
    public static final String APP_MODULE_NAME_MSG_OLD = "消息通知";
    public static final String APP_MODULE_NAME_DMS = "配送";
    public static final String APP_MODULE_NAME_PICK = "拣货";
    public static final String APP_MODULE_NAME_POP = "地推";
    public static final String APP_MODULE_NAME_MISSION = "任务中心";
    public static final String APP_MODULE_NAME_MISSION_OLD = "任务";
    /*****URL SPECIAL CODE******/
    public static final int URL_SPECIAL_CODE = 1000;
    /**
     * Plain parameter keys with no PREFIX_KEY, so they sit outside the com.priberix.sss namespace.
     */
    public static final String OUT_LINKTYPE = "linkType";
    public static final String OUT_LINKVALUE = "linkValue";
    public static final String LIGHT_HOUSE_VENDER_ID = "lighthouse.venderId";
    public static final String LIGHT_HOUSE_PHONE_NUMBER = "lighthouse.phoneNumber";

    /**
     * Storage keys built from PREFIX_KEY share one namespace, e.g. KEY_ALL_APP is
     * "com.priberix.sss.moudleList"; the spelling is part of the stored key.
     */
    public static final String PREFIX_KEY = "com.priberix.sss";
    public static final String KEY_USER = "user";
    public static final String KEY_ALL_APP = PREFIX_KEY + ".moudleList";
    public static final String KEY_STORE_LIST = PREFIX_KEY + ".storeList";
    public static final String KEY_QUICK_APP = PREFIX_KEY + ".quickapp";
    public static final String KEY_ALL_APP_EDIT = PREFIX_KEY + ".editorapp";
    /**
     * Resolves to "com.priberix.sss.userInfo".
     */
    public static final String KEY_SORE_INFO_LIST = PREFIX_KEY + ".userInfo";
    /**
     * This key, like KEY_USER, carries no prefix, so anything that selects storage entries by
     * PREFIX_KEY leaves it out.
     */
    public static final String KEY_PRIVACY_AGREE_STATUS = "app.privacy.agree.status";

    public static final String VALUE_PRIVACY_AGREE = "agree";

    public static final String BURY_MODULE_RELA_INLEV = PREFIX_KEY + ".bury_module";
    public static final String REJECT_PERMISSION_TIME = PREFIX_KEY + ".reject_permission_time";
    public static final String TX_VERIFY_STATUS = "tx_verify_status";
    /**
     * The trailing dot means any text appended to this value forms one more dotted segment.
     */
    public static final String PROTOCOL_AGRESS_SUFFIX = "com.user.loginAgree.";
    /**
     * Resolves to "com.priberix.sss.storeInfoList.userInfo", which ends like KEY_SORE_INFO_LIST's
     * value but is a different key.
     */
    public static final String SELF_SORE_ID = PREFIX_KEY + ".storeInfoList.userInfo";
    public static final String UPDATE_VERSION_KEY = "update_version_key";
    public static final String SHORT_CUT_TARGET = PREFIX_KEY + ".addToDeskTop";
    //用户更新信息更新时发送的广播
    public static final String ACTION_USER_UPDATE = "action_user_update";

    public static final String USER_ID = "userId";
    public static final String VENDER_ID = "venderId";
    public static final String STORE_ID = "storeId";
    public static final String SYS_SOURCE = "sysSource";
    /**
     * Result codes are strings, so "3021" and the int 3021 differ, and comparisons should use
     * String.equals rather than ==.
     */
    public static final String PASS_WILL_FAILURE = "NS200101";
    public static final String PASS_FAILURE= "3021";
    //账号已冻结
    public static final String ACCOUNT_FREEZE= "3015";
    /**
     * Two distinct codes, "3015" and "3018", carry an ACCOUNT_FREEZE name; "3015" appears again
     * below as KICKOFF_ACCOUNT_FREEZE.
     */
    public static final String ACCOUNT_FREEZE2= "3018";
    public static final int ACTION_BACK_PAGE = -1;

    public static final String OPEN_TOKEN_FAILURE3 = "GW6003";
    public static final String OPEN_TOKEN_FAILURE2 = "GW1003";
    /**
     * Differs from LOGIN_MESSAGE_CODE ("3510021") only in the last digit.
     */
    public static final String ESC_TOKEN_FAILURE = "3510020";

    public static final String ALL_MODULE_RESOURCE_CODE = "customize_all_module";
    /**
     * Same "0006" string as REQUEST_VENDER_NO_PERMISSION_CODE, so a check against either name
     * matches the same code.
     */
    public static final String HOME_MODULE_STORE_NO_PERMISSION = "0006";
    public static final String HOME_TIME_REFRESH = "home_time_refresh";

    public static final String COMMERCIAL_MODULE_NO_PERMISSION = "0002";
    public static final String COMMERCIAL_MODULE_TYPE_CARD = "card";
    public static final String COMMERCIAL_MODULE_TYPE_CARD_DOWN = "down";
    public static final String COMMERCIAL_MODULE_TYPE_CARD_RAISE = "raise";
    public static final String COMMERCIAL_MODULE_TYPE_CARD_SMALL_MONEY100 = "money100";
    public static final String COMMERCIAL_MODULE_TYPE_CARD_SMALL_PERCENT = "percent";
    public static final String COMMERCIAL_MODULE_TYPE_CARD_SMALL_PERCENT_DIFFER = "percent_differ";
    public static final String COMMERCIAL_MODULE_TYPE_CHARTLINE = "chartLine";
    public static final int COMMERCIAL_MODULE_UI_RENDER = 1;
    public static final int COMMERCIAL_MODULE_UI_REFRESH = 2;

    /**
     * Holds the same string as ORDER_SEARCH_RESOURCE_CODE below.
     */
    public static final String ORDER_QUERY_SOURCE_CODE = "sss_station_order_inquiry";
    public final static String MAGIC_MOVE_HOME_HEAD = "home_head";
    public final static String MAGIC_MOVE_HOME_SERACH = "home_search";

    public static final String NOTIFICATION_RESOURCE_CODE = "customize_notification";


    /*****APPLINK******/
    public static final String APPLINK_URL = PREFIX_KEY + ".applink_url";

    public static final String SLIDE_LOCAL_URL = "file:///android_asset/OSVerificationCodeAlertView.html";

    public static final String LOGIN_MESSAGE_CODE = "3510021";
    //用户密码错误
    public static final String VERIFY_LOGIN_ERROR_CODE = "B0012";
    public static final String LOST_TOKEN_MSG = "lostTokenMsg";
    public static final String LOST_TOKEN_CODE = "lostTokenCode";
    //获取图片验证码的URL
    public static final String PIC_RANDOM_URL = "http://testmansso.example/v1/getRandomVerifyCode?randomVerifyKey=";
    public static final String LOGIN_MFA_CODE = "xxxxxxxx";
    public static final String LOGIN_NO_POSITION_INFO = "GW1018";
    /**
     * These three codes are compared as text, not as a numeric range.
     */
    public static final String MFA_LOGIN_VERIFYCODE = "4000";
    public static final String MFA_LOGIN_PASSWORD = "4001";
    public static final String MFA_LOGIN_EXPIRED = "4002";

    public static final String SP_ANDROID_ENABLE_X5WEBVIEW = "SP_ANDROID_ENABLE_X5WEBVIEW";

    /**
     * These repeat ACCOUNT_FREEZE ("3015") and PASS_FAILURE ("3021"); each name is a separate
     * constant, so editing one value leaves its twin unchanged.
     */
    public static final String KICKOFF_ACCOUNT_FREEZE = "3015";
    public static final String KICKOFF_PASS_EXPIRED = "3021";
    public static final String KICKOFF_NASAO = "NS200013";

    /**
     * "0000" and "8888" both count as success codes, and "10000" below is a third one for vender
     * info.
     */
    public static final String REQUEST_SUCCESS_CODE = "0000";
    public static final String REQUEST_VENDER_SUCCESS_CODE = "8888";
    //暂无该接口权限
    public static final String REQUEST_VENDER_NO_PERMISSION_CODE = "0006";
    public static final String REQUEST_VENDER_INFO_SUCCESS_CODE = "10000";
    public static final String MESSAGE_LOGIN_PRE_PHONE = "message_login_pre_phone";
    public static final String MESSAGE_LOGIN_PRE_TIME = "message_login_pre_time";
    public static final String MESSAGE_RESET_PRE_PHONE = "message_reset_pre_phone";
    public static final String MESSAGE_RESET_PRE_TIME = "message_reset_pre_time";
    public static final String MESSAGE_CODE_OVER_TIMES = "36003";
    public static final long CODE_COUNT_TIME = 60000L;
    public static final String DEF_LOGIN_CODE_COUNT_KEY = "def_login_code_count_key";
    public static final String DEF_RESET_CODE_COUNT_KEY = "def_reset_code_count_key";
    public static final String USER_LOGIN_CODE = "user_login_code_key";

    /**
     * Written as a full literal rather than built from PREFIX_KEY, yet it lands in the same
     * namespace; SIM_SERIAL_NUMBER gives "com.priberix.sss.SimSerialNumber".
     */
    public static final String IMEI = "com.priberix.sss.imei";
    public static final String SIM_SERIAL_NUMBER = PREFIX_KEY + ".SimSerialNumber";

    /**
     * "com.priberix.sss.storeInfo" is a prefix of SELF_SORE_ID's value, so a startsWith test on
     * this key also matches that one.
     */
    public static final String KEY_STORE = PREFIX_KEY + ".storeInfo";
    public static final String OUTER_GO_RESOUCES = "sss_outergo_pos";
    public static final String OS_APP_PUBLISH_URL = "http://apppublish.example";
    /**
     * Same "user" value as KEY_USER.
     */
    public static final String STORAGE_USER = "user";
    public static final String SCHOOL_RESOURCE_CODE = "customize_priberix_school";
    public static final String WARE_SEARCH_RESOURCE_CODE = "sss_inquiry";
    public static final String ORDER_SEARCH_RESOURCE_CODE = "sss_station_order_inquiry";
    public static final String DISTRIBUTION_RESOURCE_CODE = "customize_priberix_distribution";
    public static final String PICKING_RESOURCE_CODE = "customize_priberix_picking";
    public static final String POP_RESOURCE_CODE = "customize_priberix_pop";
    public static final String TASK_RESOURCE_CODE = "customize_task";
    public static final String APPROVAL_RESOURCE_CODE = "customize_approval";
    public static final String SCM_STURIO_RESOUCES = "sss_scm_studio";

    public static final String BLUETOOTH_GQ_CONNECT_EVENT = "BLUETOOTH_GQ_CONNECT_EVENT";

    /**
     * Swaps every dot for a hyphen, giving "com-priberix-wm-os"; the result is always the same
     * because it is built only from the constant.
     */
    public static String getAPPTag() {
        // String.replace(CharSequence, CharSequence) replaces literal text, not a regex, so "."
        // matches only real dots.
        return com.priberix.partner.framework.util.Constants.PACKAGE_NAME.replace(".", "-");
    }

    /**
     * Interface fields are implicitly public static final, so these codes (1, 2, 3) are read as,
     * for example, Constants.LoginType.erp.
     */
    public interface LoginType {
        int erp = 1;
        int partner = 2;
        int sso = 3;
    }

    public interface IdentifyType {
        int passeword = 1;
        int code = 2;
    }

    public interface ContainerAgent {
        String DefContainer = "DefH5Container";
        String HNContainer = "HNContainer";
        String ExtraContainer = "ExtraContainer";
    }

    /**
     * An inner rather than static nested class, but its compile-time constant can still be read as
     * Constants.EventConstants.APP_EVENT_SHAKE without an instance.
     */
    public class EventConstants {
        public static final String APP_EVENT_SHAKE = "shake";
    }

    public interface PlatformSystemAgent {

        String PriberixMobileAndroid = "OSApp-Android";
    }


    /**
     * 验证码类型
     */
    public interface GetCodeType {
        int FIRST = 0;
        int SECOND = 1;
    }

    public interface VerificationLogic {
        String FORGOT_PASS = "forgot_pass";
        String CHANGE_PHONE = "change_phone";
        String MESSAGE_LOGIN = "message_login";
        String MFA_ACCOUNT_LOGIN = "mfa_account_login";
        String MFA_MESSAGE_LOGIN = "mfa_message_login";
    }

    /**
     * 协议类型
     */
    public interface PageProtocol {
        /**
         * URL schemes are case-insensitive by the URI standard, while these strings are
         * lower-case, so a scheme should be lower-cased before it is compared with them.
         */
        String HTTPS = "https";
        String HTTP = "http";
        String FILE = "file";
        String RN = "rn";
        String HN = "hn";
    }
    public interface TxAppId{
        String professional = "YOUR_TX_APP_ID_PROFESSIONAL";
        String advanced="YOUR_TX_APP_ID_ADVANCED";
    }

    /**
     * 菜单ID对应参数
     */
    public interface AppModuleIds {
        //商品查询菜单
        int WARE_QUERY = 1;
        //订单查询菜单
        int ORDER_QUERY = 94;
        //帮助中心
        int HELP_CENTER = 99;
    }

    /**
     * Values are not unique: WEB_PROMOTION_DETIAL_TYPE equals PRO_CLASSIFY_TYPE (2) and
     * ORGIN_PROMOTION_DETAIL_TYPE equals HOME_PAGE_TYPE (1), so one switch cannot list both of a
     * pair as case labels, and the number alone cannot tell them apart.
     */
    public interface OutLinkInfo {
        //首页
        int HOME_PAGE_TYPE = 1;
        //品类分成
        int PRO_CLASSIFY_TYPE = 2;
        //购物车
        int SHOP_CART_TYPE = 3;
        //个人中心
        int PERSONAL_CENTER_TYPE = 4;
        // 商品详情
        int PRODUCT_DETIAL_TYPE = 5;
        // 客户详情
        int CUSTOMER_TYPE = 6;
        // 登录
        int USER_LOGIN_TYPE = 7;
        // H5加购
        int WEB_ADD_SHOPCAR = 8;
        // H5内部分享
        int H5_INTERNAL_SHARE = 9;
        // 促销列表
        int PROMOTION_LIST_TYPE = 11;
        // 自营订单列表
        int ORDER_LIST_TYPE = 41;
        // 规模订单
        int SCALE_ORDER_TYPE = 42;
        //三方品类项
        int PRO_THIRD_CLASSIFY_TYPE = 21;
        //H5促销详情
        int WEB_PROMOTION_DETIAL_TYPE = 2;
        //促销原生详情
        int ORGIN_PROMOTION_DETAIL_TYPE = 1;
        //秒杀H5详情
        int PROMOTION_H5_DETAIL = 112;
        //全球购促销详情
        int PROMOTION_DETAIL = 111;
        //订单详情
        int ORDER_DETIAL_TIYPE = 411;
        //商品详情预加载
        int PRE_SELL = 800;
        //商品详情原生
        int PRE_COMMODITY_DETAIL = 801;
        //H5退出
        int EXIT = 802;
        //订单详情预加载
        int PRE_ORDER_DETAIL = 803;
        //秒杀支付预加载
        int PRE_MIAOSHA_PAY = 804;
        //H5下载APK
        int DOWNLOAD_APK = 901;
        //H5设置标题
        int SET_WEBVIEW_TITLE = 902;
    }

    /**
     * Only 1 and 2 are defined; any other int matches neither flag.
     */
    public interface OverLayFlag {
        //登陆页面
        int noOverLay = 1;
        //弹框页面（需要传入覆盖页面，进行页面销毁的覆盖层）
        int overLayFlag = 2;
    }
}
