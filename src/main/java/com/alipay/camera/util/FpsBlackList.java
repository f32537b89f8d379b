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
        HashSet<String> hashSet = new HashSet<>();
        blackList = hashSet;
        hashSet.add("xiaomi/");
        blackList.add("meizu/");
        blackList.add("vivo/");
        blackList.add("oppo/");
        blackList.add("nokia/");
    }

    public FpsBlackList() {
        Boolean inBlackList = Boolean.FALSE;
    }

    public static void refreshConfigList(String str) {
        // Input without ';' is ignored, so a single entry with no separator leaves the old config
        // set unchanged.
        if (TextUtils.isEmpty(str) || !str.contains(";")) {
            return;
        }
        if (blackConfigList == null) {
            blackConfigList = new HashSet<>();
        }
        // A new valid string replaces the whole previous config set rather than adding to it.
        blackConfigList.clear();
        String[] split = str.split(";");
        for (int i2 = 0; split != null && i2 < split.length; i2++) {
            blackConfigList.add(split[i2]);
        }
    }

    public static boolean inBlackList(String str, String str2) {
        if (blackList == null && blackConfigList == null) {
            return false;
        }
        // Key is "<first>/<second>", lowercased below, so "Xiaomi/MI 8" matches the "xiaomi/"
        // prefix. A null argument becomes the text "null".
        String str3 = str + "/" + str2;
        boolean z = false;
        if (str3 != null) {
            String lowerCase = str3.toLowerCase();
            // Both the built-in blackList prefixes and the entries from refreshConfigList are
            // checked here.
            Iterator<String> it = blackList.iterator();
            while (it.hasNext()) {
                if (lowerCase.startsWith(it.next())) {
                    z = true;
                }
            }
            if (!z && blackConfigList != null) {
                Iterator<String> it2 = blackConfigList.iterator();
                while (it2.hasNext()) {
                    String entry = it2.next();
                    if (!TextUtils.isEmpty(entry) && lowerCase.startsWith(entry)) {
                        z = true;
                    }
                }
            }
            MPaasLogger.d(TAG, "FpsBlackList Contained(" + z + ")");
        }
        return z;
    }
}
