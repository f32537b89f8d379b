/*
 * Builds the cookie string that web pages receive and writes it into the X5 CookieManager under
 * the web cookie host. The string joins the stored ticket token, build and business identifiers,
 * any custom key/value pairs, an environment label on non-release builds and the partner cookies,
 * all kept in static fields shared by every caller. setCookie and setCookieTicketTokenCookie only
 * store values, which reach the cookie store at the next addCookie or setPartnerCookies call.
 * setPartnerCookies pushes the rebuilt string at once, and removeCookie wipes every cookie.
 */
package com.priberix.partner.framework.page.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.priberix.gacommon.log.GALog;
import com.priberix.galleon.env.PriberixEnvStore;
import com.priberix.partner.framework.BuildInfo;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.Main;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.util.biz.BizUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebCookieUtil {
    private static final String TAG = "WebCookieUtil";
    /**
     * Written only by setCookieTicketTokenCookie; if it was never set, StringBuilder appends the
     * text "null", giving "ticket=null".
     */
    static String mToken;
    /**
     * Custom pairs from setCookie; putting an existing key replaces its value, and keys are
     * appended after the fixed fields, so a key that reuses a fixed name appears twice in the
     * string.
     */
    static HashMap<String, String> addCookies = new HashMap<>();
    static List<UserInfo.PartnerCookieInfo> partnerCookies = new ArrayList<>();

    /**
     * 往cookie里增加记录
     */
    public static void addCookie(String url) {
        // The full string is rebuilt on every call, so it reflects the token and pairs stored at
        // this moment.
        String cookie = getCookieValue();
        addCookie(url, cookie);
    }

    public static void addCookie(String url, String cookie) {
        // Plain substring test: a URL whose text contains the host anywhere is accepted, and every
        // other URL returns without touching the cookie store.
        if (!url.contains(NetMethod.getWebCookieHost())) {
            return;
        }
        updateCookieManager(Main.getInstance().getContext(), cookie);
    }

    /**
     * 获取当前所有自定义cookie值
     */
    public static String getCookie(String cookieKey) {
        // Returns an empty string, never null, when the key is absent or maps to null.
        if (addCookies != null && addCookies.get(cookieKey) != null) {
            return addCookies.get(cookieKey);
        }
        return "";
    }

    /**
     * 拼接cookie
     */
    public static String getCookieValue() {
        StringBuilder cookieBuilder = new StringBuilder();
        String vendorId = BizUtils.INSTANCE.getVenderId();
        String storeId = BizUtils.INSTANCE.getStoreId();
        String userId = BizUtils.INSTANCE.getUserId();
        // The device UUID is sent only after the user has agreed; otherwise the field is written
        // as "uuid=" with an empty value.
        String uuid = BizInfoManager.Companion.getInstance().isAgree() ? AndroidUtil.getUUID(Main.getInstance().getContext()) : "";
        // Pieces are joined with ";" and no spaces, e.g. token "abc" gives
        // "ticket=abc;appVersion=...;platform=Android;...". The three ids go out twice, under
        // snake_case and camelCase names, and appTypeEnum is always 1.
        cookieBuilder.append("ticket=").append(mToken)
                .append(";appVersion=").append(BuildInfo.VERSION_NAME)
                .append(";platform=").append("Android")
                .append(";priberix-locale=").append(BizUtils.getAppLocal())
                .append(";uuid=").append(uuid)
                .append(";appTypeEnum=").append(1)
                .append(";vender_id=").append(vendorId)
                .append(";store_id=").append(storeId)
                .append(";user_id=").append(userId)
                .append(";venderId=").append(vendorId)
                .append(";storeId=").append(storeId)
                .append(";userId=").append(userId);
        // HashMap iteration order is unspecified, so the order of custom pairs can differ between
        // builds of the string.
        for (String key : addCookies.keySet()) {
            cookieBuilder.append(";").append(key).append("=").append(addCookies.get(key));
        }
        // 非正式包附带环境标识
        if (!Config.isRelease()) {
            // Only non-release builds append the environment label, and only when it is non-empty.
            String envLabel = PriberixEnvStore.INSTANCE.getEnvLabel(SuperApplication.getInstance());
            if (!TextUtils.isEmpty(envLabel)) {
                cookieBuilder.append(";").append(PriberixEnvStore.INSTANCE.getHttpHeaderKey()).append("=").append(envLabel);
            }
        }
        // Each partner entry already begins with ";", so the result can be appended directly.
        String partnerCookiesStr = getPartnerCookiesStr();
        cookieBuilder.append(partnerCookiesStr);
        String cookieStr = cookieBuilder.toString();
        // Only the length is logged, not the cookie contents.
        GALog.d("cookies====>: length=" + cookieStr.length());
        return cookieStr;
    }

    public static String getPartnerCookiesStr() {
        // Resets a null list so the loop below always has something to iterate.
        if (partnerCookies == null) {
            partnerCookies = new ArrayList<>();
        }
        StringBuilder builder = new StringBuilder("");
        for (UserInfo.PartnerCookieInfo info : partnerCookies) {
            // Entries a=1 and b=2 give ";a=1;b=2"; an empty list gives "".
            builder.append(";").append(info.cookieName).append("=").append(info.cookieValue);
        }
        return builder.toString();
    }


    /**
     * 删除所有cookie
     */
    public static void removeCookie(Context context) {
        // Drops session and persistent cookies alike, then syncs so the removal is written out.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 增加自定义cookie记录
     */
    public static void setCookie(String key, String value) {
        // Takes effect only when getCookieValue next runs.
        addCookies.put(key, value);
    }

    /**
     * 设置cookie
     */
    public static void setCookieTicketTokenCookie(String token) {
        mToken = token;
    }

    public static void setPartnerCookies(List<UserInfo.PartnerCookieInfo> cookies) {
        // A null list is ignored and the previous partner cookies stay in place.
        if (cookies == null) {
            return;
        }
        // Keeps the caller's list object itself, so later changes to that list show up in future
        // cookie strings.
        partnerCookies = cookies;
        updateCookieManager(Main.getInstance().getContext(), getCookieValue());
        Log.d(TAG, "updatePartnerCookies");
    }

    /**
     * 更新cookie
     */
    private static void updateCookieManager(Context context, String cookieValue) {
        // The sync manager is created here because the final step calls
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies are removed before the new pieces are written.
        cookieManager.removeSessionCookie();
        cookieManager.setAcceptCookie(true);
        // Each "key=value" piece is set on its own, e.g. "ticket=abc;appVersion=1.0" becomes two
        // setCookie calls on the host; a value containing ";" would be split into separate pieces.
        String[] cookies = cookieValue.split(";");
        for (String cookie : cookies) {
            cookieManager.setCookie(NetMethod.getWebCookieHost(), cookie);
        }

        int sdkInt = Build.VERSION.SDK_INT;
        // Values above 20 mean API 21 or later, where flush is called to write the cookies out.
        if (sdkInt > 20) {
            cookieManager.flush();
        }
        CookieSyncManager.getInstance().sync();
    }
}
