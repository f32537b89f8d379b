package com.priberix.partner.framework.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.HashMap;

/**
 * 字符串工具类
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 页面地址里的 bundle key：协议之后的第一段，如 rn://dms/dms.jsbundle/Home 得到 dms
     */
    public static String getBundleKeyName(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String path = url;
        int protocol = path.indexOf("://");
        if (protocol != -1) {
            path = path.substring(protocol + 3);
        }
        int query = path.indexOf('?');
        if (query != -1) {
            path = path.substring(0, query);
        }
        int slash = path.indexOf('/');
        return slash == -1 ? path : path.substring(0, slash);
    }

    /**
     * 获取url上的所有请求参数
     */
    public static HashMap<String, String> getURLparams(String url) {
        HashMap<String, String> params = new HashMap<>();
        if (isEmpty(url) || !url.contains("?")) {
            return params;
        }
        String requestStr = url.substring(url.indexOf('?') + 1);
        for (String p : requestStr.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0 && eq < p.length() - 1) {
                params.put(p.substring(0, eq), p.substring(eq + 1));
            }
        }
        return params;
    }

    /**
     * 复制文本到剪贴板
     */
    public static void setTextToClipboard(Context context, String label, String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(label, content));
        }
    }
}
