// Stand-in for MPAndroidChart v3 (com.github.PhilJay:MPAndroidChart, not served): the members the home
// data cards call. 
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {
    private Utils() { }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
