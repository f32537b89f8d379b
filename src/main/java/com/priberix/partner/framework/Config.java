package com.priberix.partner.framework;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Page addresses the shell jumps to, and the environment the app runs against
 * ({@link SuperApplication#ENV}: "1002" test, "1003" dev, "1004" release).
 */
public class Config {

    /**
     * These codes are compared by equals with SuperApplication.ENV; ENV_RELEASE itself is never
     * tested, because release means neither of the other two.
     */
    public static final String ENV_TEST = "1002";
    public static final String ENV_DEV = "1003";
    public static final String ENV_RELEASE = "1004";

    private static final String APP_PROTOCOL = "app://";

    /**
     * Query tags are added after ? to a page url and joined by &, as in PC_LOGIN_WITH_JUMP.
     */
    public static final String WITH_FADEIN_ANIMATE = "@animate=fadein";
    public static final String WITH_JUMP_TAG = "@jump=true";

    // 启动页
    public static final String LAUNCH_URL = APP_PROTOCOL + "OSLaunchPage";

    // 登录
    public static final String PC_NATIVE_LOGIN = APP_PROTOCOL + "OSLoginPage";
    public static final String PC_LOGIN_WITH_JUMP = PC_NATIVE_LOGIN + "?" + WITH_FADEIN_ANIMATE + "&" + WITH_JUMP_TAG;
    public static final String PC_LOGIN_WITH_SUCCESS = PC_NATIVE_LOGIN + "?" + WITH_JUMP_TAG;
    public static final String PC_RN_LOGIN = "rn://personalcenter/personalcenter.jsbundle/PCLogin";
    public static final String PC_INPUT_PHONE = APP_PROTOCOL + "OSInputPhonePage";
    public static final String PC_MESSAGE_CODE = APP_PROTOCOL + "OSMessageReceivePage";
    public static final String PC_MFA_LOGIN = APP_PROTOCOL + "OSMFALoginPage";

    // 首页
    public static final String PC_NATIVE_HOME = APP_PROTOCOL + "OSHomePage";
    /**
     * This is the same url as PC_NATIVE_HOME; Main.currentIsHomePage matches by prefix, so
     * PC_HOME_WITH_JUMP counts as home too.
     */
    public static final String PC_HOME_PAGE = PC_NATIVE_HOME;
    public static final String PC_HOME_WITH_JUMP = PC_NATIVE_HOME + "?" + WITH_FADEIN_ANIMATE + "&" + WITH_JUMP_TAG;

    // 个人中心 bundle，切换门店时保留
    public static final String PERSONAL_CENTER_PROTOCOL = "personalcenter/personalcenter.jsbundle";

    // 首页常用模块
    public static final String PICK = "rn://picker/picker.jsbundle/Home";
    public static final String DMS = "rn://dms/dms.jsbundle/Home";
    public static final String POP = "rn://pop/pop.jsbundle/Home";

    // 调试页
    public static final String DEBUG_PAGE = APP_PROTOCOL + "com.priberix.partner.framework.page.debug.DebugPage";
    public static final String DEBUG_WITH_JUMP = DEBUG_PAGE + "?" + WITH_JUMP_TAG;
    public static final String DEBUG_DNS = APP_PROTOCOL + "com.priberix.partner.framework.page.debug.DebugPageDNS";
    public static final String DEBUG_BT = APP_PROTOCOL + "com.priberix.partner.framework.page.debug.DebugPageBT";
    public static final String DEBUG_BIZ = APP_PROTOCOL + "com.priberix.partner.platform.page.debug.DebugPageBiz";

    /**
     * 桌面快捷方式 page_code 对应的页面：1 门店管家(配送)，2 门店拣货
     */
    public static final Map<Integer, String> SHORT_CUT_PAGE_URL = new HashMap<>();

    static {
        // Any shortcut code other than 1 or 2 gets null from this map.
        SHORT_CUT_PAGE_URL.put(1, DMS);
        SHORT_CUT_PAGE_URL.put(2, PICK);
    }

    public static boolean isTest() {
        return ENV_TEST.equals(SuperApplication.ENV);
    }

    public static boolean isDev() {
        return ENV_DEV.equals(SuperApplication.ENV);
    }

    /**
     * Like NetMethod, any environment other than test or dev counts as release.
     */
    public static boolean isRelease() {
        // For example, ENV "1004" and an unknown "9999" both count as release.
        return !isTest() && !isDev();
    }

    public static boolean isTstDev() {
        return isTest() || isDev();
    }

    public static boolean isDebug() {
        return BuildInfo.DEBUG;
    }

    /**
     * A debug build that talks to the release servers.
     */
    public static boolean isReleaseDebug() {
        return isDebug() && isRelease();
    }

    public static String getEnvConfig() {
        return SuperApplication.ENV;
    }

    /**
     * The page a message or push opens: its action url, or null when it has none.
     */
    public static String replaceMessageUrl(String actionUrl) {
        // TextUtils.isEmpty treats null and "" alike and both give null; a url of only spaces
        // passes this check and trims to "".
        if (TextUtils.isEmpty(actionUrl)) {
            return null;
        }
        return actionUrl.trim();
    }
}
