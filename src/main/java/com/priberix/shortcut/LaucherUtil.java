package com.priberix.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.util.List;

/**
 * Finds the current launcher and the authority of its favorites provider, so that the shortcuts
 * it holds can be queried.
 */
public class LaucherUtil {

    /**
     * The authority guarded by com.android.launcher.permission.READ_SETTINGS, if any app has one.
     */
    public static String getAuthorityFromPermissionDefault(Context context) {
        return getAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
    }

    public static String getCurrentLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Flags 0 give the default home activity, or the chooser when none is set.
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        if (res == null || res.activityInfo == null) {
            // "" rather than null, so callers can compare without a null check.
            return "";
        }
        // "android" is the chooser shown when no default launcher is set.
        if ("android".equals(res.activityInfo.packageName)) {
            return "";
        }
        return res.activityInfo.packageName;
    }

    /**
     * The authority of the first provider whose read or write permission is the given one.
     */
    public static String getAuthorityFromPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        try {
            // GET_PROVIDERS is needed, otherwise providers is always null. On Android 11 and
            // later, packages hidden from this app are not listed, and the result can then be "".
            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packs == null) {
                return "";
            }
            // The first match wins, in the order the package manager lists packages.
            for (PackageInfo pack : packs) {
                ProviderInfo[] providers = pack.providers;
                if (providers == null) {
                    continue;
                }
                for (ProviderInfo provider : providers) {
                    if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
                        // An authority can hold several names separated by ';', returned as they
                        // stand.
                        return provider.authority;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a package list too large to transfer, is reported and gives
            // "".
            CollectionTryCatchInfo.collectCatchException(e);
        }
        return "";
    }
}
