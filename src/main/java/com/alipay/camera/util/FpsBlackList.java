/*
 * Decides whether a device, given by manufacturer and model, matches a lowercase prefix blacklist.
 * It combines a fixed set of prefixes filled when the class loads with a static set that
 * refreshConfigList replaces from a semicolon-separated string; both sets are shared by all
 * callers.
 */
package com.alipay.camera.util;

import android.text.TextUtils;

import com.alipay.mobile.bqcscanservice.MPaasLogger;

import java.util.HashSet;
import java.util.Iterator;

public class FpsBlackList {
    public static final String TAG = "FpsBlackList";
    private static HashSet<String> blackConfigList;
    private static HashSet<String> blackList;

    static {
        blackList = new HashSet<>();
        blackList.add("xiaomi/");
        blackList.add("meizu/");
        blackList.add("vivo/");
        blackList.add("oppo/");
        blackList.add("nokia/");
    }

    public FpsBlackList() {
    }

    /**
     * A string with no ';' is ignored and the previous config list stays in place. Otherwise the
     * list is cleared and refilled, so "a/;b/" yields "a/" and "b/".
     */
    public static void refreshConfigList(String config) {
        if (TextUtils.isEmpty(config) || !config.contains(";")) {
            return;
        }
        if (blackConfigList == null) {
            blackConfigList = new HashSet<>();
        }
        blackConfigList.clear();
        String[] split = config.split(";");
        for (int i = 0; split != null && i < split.length; i++) {
            blackConfigList.add(split[i]);
        }
    }

    public static boolean inBlackList(String manufacturer, String model) {
        if (blackList == null && blackConfigList == null) {
            return false;
        }
        String key = manufacturer + "/" + model;
        boolean contained = false;
        if (key != null) {
            // Example: "Xiaomi" and "Mi 9" give "xiaomi/mi 9", which starts with "xiaomi/".
            String lowerCase = key.toLowerCase();
            // Both the built-in blackList prefixes and the entries from refreshConfigList are
            // checked here.
            Iterator<String> it = blackList.iterator();
            while (it.hasNext()) {
                if (lowerCase.startsWith(it.next())) {
                    contained = true;
                }
            }
            // The config set is only scanned when no built-in prefix matched.
            if (!contained && blackConfigList != null) {
                Iterator<String> it2 = blackConfigList.iterator();
                while (it2.hasNext()) {
                    String entry = it2.next();
                    // Empty entries are skipped because every string starts with "".
                    if (!TextUtils.isEmpty(entry) && lowerCase.startsWith(entry)) {
                        contained = true;
                    }
                }
            }
            MPaasLogger.d(TAG, "FpsBlackList Contained(" + contained + ")");
        }
        return contained;
    }
}
