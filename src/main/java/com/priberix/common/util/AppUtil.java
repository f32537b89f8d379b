/*
 * Builds an HTTP user-agent string from the system agent and the app's version name, and looks up
 * the info of a package given by name. Both methods report lookup failures through
 * CollectionTryCatchInfo and return a fallback instead of throwing.
 */
package com.priberix.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;

public class AppUtil {

    public static String getUserAgent(Context context) {
        String userAgent = System.getProperty("http.agent");
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c > 31 && c < 127) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", Integer.valueOf(c)));
            }
        }
        String appName = null;
        try {
            String pkName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkName, 0);
            appName = packageInfo.versionName;
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
        // If the version lookup failed, appName is still null and the concatenation puts the text
        // null in its place.
        return "galaxy/" + appName + " " + sb.toString();
    }

    public static PackageInfo getPackageInfo(Context context, String supplierInfo) {
        // A null or empty name returns null without querying. An unknown package also gives null,
        // because the exception is caught.
        if (TextUtils.isEmpty(supplierInfo)) return null;
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(supplierInfo, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
        return info;
    }
}
