/*
 * Static helpers for location features: a permission array covering fine and coarse location, a
 * formatter that turns metres into a short string ending in m or km, and a runtime check that
 * every requested permission has been granted.
 */
package com.priberix.location.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class CommonUtils {

    private static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

    /**
     * 定位权限及类型
     */
    public static final String[] LOCATION = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};


    /**
     * 依据米数距离返回带单位的距离字符串
     * <p>
     * { 1000米 = 1公里 }
     *
     * @param distance 米数距离
     * @return String
     */
    public static String calculateDistance(double distance) {
        String distanceStr;
        String unit = "m";
        // Above 1000 m the value is rounded to tenths of a kilometre: 1234 m gives round(12.34) =
        // 12, then 12 / 10.0f = 1.2, printed as 1.2km. Exactly 1000 stays here as 1000m.
        if (distance > 1000) {
            long newDistance = Math.round(distance / 1000 * 10);
            distanceStr = new DecimalFormat("##.##").format(newDistance / 10.0f);
            unit = "km";
        } else {
            // Negative input is clamped to 0m; the # pattern rounds to a whole metre half-even, so
            // 12.5 prints as 12m.
            if (distance < 0) {
                distance = 0;
            }
            distanceStr = new DecimalFormat("#").format(distance);
        }
        return distanceStr + unit;
    }

    /**
     * @param context     Context
     * @param permissions Permission array
     * @return boolean 是否已有权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android 6.0 permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        boolean hasAllPermissions = true;
        // Stops at the first permission not granted; an empty array leaves the result true.
        for (String permission : permissions) {
            // 判断权限值
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PERMISSION_GRANTED) {
                hasAllPermissions = false;
                break;
            }
        }
        return hasAllPermissions;
    }


}
