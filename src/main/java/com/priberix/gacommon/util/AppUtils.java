/*
 * Static helpers that read this app's package data from PackageManager, inspect running processes
 * through ActivityManager, and start market or relaunch intents. Version code, version name and
 * install times are cached in static fields after the first successful read. A failed read leaves
 * the sentinel (-1 or an empty string), so the next call tries again. Every lookup that may throw
 * reports the exception through collectCatchException and returns a neutral value such as null, 0,
 * an empty string or false instead of propagating it.
 */
package com.priberix.gacommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.util.List;

/**
 * App相关信息
 */
public class AppUtils {

    /**
     * -1 means not yet read; getVersionCode queries again while it holds this value.
     */
    private static int sVersionCode = -1;

    /**
     * An empty value means not yet read, so getVersionName queries again while it stays empty.
     */
    private static String sVersionName = "";

    /**
     * Cached lastUpdateTime in milliseconds as text; an unset or empty value triggers a fresh
     * lookup.
     */
    private static String sLastUpdateTime;

    private static String sFirstInstallTime;


    /**
     * Reads the application info for this app's own package and loads its icon drawable. Any
     * failure, such as the package not being found, gives null.
     */
    public static Drawable getAppIcon(Context context) {
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(context),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                return appInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getAppIcon, but returns the icon's resource id, or 0 when it cannot be read.
     */
    public static int getAppIconId(Context context) {
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(context),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                return appInfo.icon;
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Returns the label PackageManager resolves for this app, cast to String. Any exception during
     * the lookup or the cast yields an empty string.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(context),
                    PackageManager.GET_META_DATA);
            return (String) pm.getApplicationLabel(appInfo);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Not synchronized, unlike the version getters, so concurrent first calls may each query the
     * package manager; both store the same value. A failure stores an empty string, so a later
     * call retries.
     */
    public static String getFirstInstallTime(Context context) {
        if (StringUtils.isEmpty(sFirstInstallTime)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                sFirstInstallTime = String.valueOf(packageInfo.firstInstallTime);
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
                sFirstInstallTime = "";
            }
        }
        return sFirstInstallTime;
    }

    /**
     * Returns PackageInfo.lastUpdateTime, which changes on each install or update, cached as text
     * the same way as the first install time.
     */
    public static String getLastInstallTime(Context context) {
        if (StringUtils.isEmpty(sLastUpdateTime)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                sLastUpdateTime = String.valueOf(packageInfo.lastUpdateTime);
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
                sLastUpdateTime = "";
            }
        }
        return sLastUpdateTime;
    }


    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Scans the running processes visible to this app for the given pid and returns its process
     * name. Returns null when the list is unavailable, empty or has no match.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = getRunningAppProcesses(manager);

        if (processInfos == null || processInfos.isEmpty()) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo process : processInfos) {
            if (process.pid == pid) {
                return process.processName;
            }
        }

        return null;

    }

    /**
     * A null manager and a thrown exception both give null, so callers check for null as well as
     * empty.
     */
    private static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager mActivityManager) {
        List<ActivityManager.RunningAppProcessInfo> processInfos = null;
        try {
            if (mActivityManager != null) {
                processInfos = mActivityManager.getRunningAppProcesses();
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return processInfos;
    }

    /**
     * Synchronized so concurrent first calls do not race on the cache. A failed read keeps -1, so
     * later calls retry.
     */
    public static synchronized int getVersionCode(Context context) {
        if (sVersionCode == -1) {
            try {
                PackageInfo packageInfo = context.getApplicationContext()
                        .getPackageManager()
                        .getPackageInfo(getPackageName(context), PackageManager.GET_CONFIGURATIONS);
                sVersionCode = packageInfo.versionCode;
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
                sVersionCode = -1;
            }
        }
        return sVersionCode;
    }

    public static synchronized String getVersionName(Context context) {
        if (StringUtils.isEmpty(sVersionName)) {
            try {
                PackageInfo packageInfo = context.getApplicationContext()
                        .getPackageManager()
                        .getPackageInfo(getPackageName(context), PackageManager.GET_CONFIGURATIONS);
                sVersionName = packageInfo.versionName;
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
                sVersionName = "";
            }
        }
        return sVersionName;
    }

    /**
     * Counts a package as installed only if it has a launcher intent, so an installed package
     * without a launcher activity reports false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        return true;
    }


    /**
     * True when the package exists and its versionCode is at least targetVersionCode; for example,
     * installed 120 against target 100 gives true. A missing package throws inside getPackageInfo
     * and gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName, int targetVersionCode) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionCode >= targetVersionCode;
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Matches only the process whose name equals the package name, which is the app's default
     * process, and requires IMPORTANCE_FOREGROUND. Visible or service importance counts as not
     * foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = getRunningAppProcesses(activityManager);
        if (appProcesses == null || appProcesses.isEmpty()) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static void launchAppDetail(Context context, String packageName,
                                       String marketPackage) {
        if (StringUtils.isEmpty(packageName)) {
            Toast.makeText(context, "打开应用市场，应用包名不能指定为空", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Opens the market details page for packageName. Setting marketPackage restricts
            // handling to that app; otherwise the system chooses a handler. NEW_TASK lets a
            // non-activity context start it, and a missing handler is caught.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!StringUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    /**
     * Prefers the package's launch intent, tagged with a REBOOT extra. When there is none and
     * alternativeName is given, it builds a launcher intent for that activity class instead. If
     * neither is available, nothing happens.
     */
    public static void restartApp(Context context, String alternativeName,
                                  boolean isKillProcess) {
        String packageName = context.getPackageName();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                packageName);
        if (intent != null) {

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("REBOOT", "reboot");
        } else if (!StringUtils.isEmpty(alternativeName)) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(packageName, alternativeName);
        }

        // NEW_TASK with CLEAR_TASK replaces the existing task, so the launcher activity starts
        // fresh. The start request is issued before the process is killed when isKillProcess is
        // true.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            if (isKillProcess) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    }
}
