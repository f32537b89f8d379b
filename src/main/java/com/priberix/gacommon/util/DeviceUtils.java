/*
 * Collects device and system facts as strings: build fields, a user agent, the Android ID and the
 * supported ABIs. It also checks for an su binary and for a particular OS brand. Most build
 * strings go through getValueEncoded, so they come back on one line and URL-encoded when they hold
 * control or non-ASCII characters. The OS brand result is cached in a static string, and the shell
 * helper runs a command and returns its output lines.
 */
package com.priberix.gacommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 与设备相关信息
 */
public class DeviceUtils {

    /**
     * Cache for the OS brand check: empty means not yet decided, 1 means true, 0 means false.
     */
    private static String sHarmonyOS = "";

    /**
     * 去掉换行符，含控制字符或非ASCII字符时进行URL编码
     */
    private static String getValueEncoded(String val) {
        try {
            if (val == null) { return "null"; }
            // Encoding covers the whole string and also turns spaces into +. A null input gives
            // the text null, and only an encoding failure returns null.
            String replace_val = val.replace("\n", "");
            int l = replace_val.length();
            for (int i = 0; i < l; i++) {
                char c = replace_val.charAt(i);
                if (c <= 0x1F || c >= 0x7F) { return URLEncoder.encode(replace_val, "UTF-8"); }
            }
            return replace_val;
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return null;
    }

    public static String getDeviceInfo() {
        // The four fields are joined before encoding, so a non-ASCII character in any one of them
        // turns the separating spaces into + as well.
        return getValueEncoded(Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL + " " + Build.DISPLAY);
    }

    public static String getUserAgent(Context context) {
        return getUserAgent(context, "priberix/");
    }

    public static String getUserAgent(Context context,
            String priberixHeader) {
        String userAgent = System.getProperty("http.agent");
        // Result looks like "priberix/<versionName> <system agent>", or "priberix/<versionName> Android"
        // when none is set.
        String suffix = priberixHeader + AppUtils.getVersionName(context) + " ";
        StringBuffer buffer;
        if (StringUtils.isEmpty(userAgent)) {
            buffer = new StringBuffer();
            buffer.append(suffix);
            buffer.append("Android");
        } else {
            buffer = new StringBuffer();
            int length = userAgent.length();
            for (int i = 0; i < length; i++) {
                char charact = userAgent.charAt(i);
                if (charact > 0x1f && charact < 0x7f) {
                    buffer.append(charact);
                } else {
                    buffer.append(String.format("\\u%04x", (int) charact));
                }
            }

            userAgent = buffer.toString();
            buffer = new StringBuffer();
            buffer.append(suffix);
            buffer.append(userAgent);
        }
        return buffer.toString();
    }

    public static String getAndroidID(Context context) {

        return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    }


    public static String getManufacturer() {
        return getValueEncoded(Build.MANUFACTURER);
    }

    public static String getBrand() {
        return getValueEncoded(Build.BRAND);
    }

    public static String getModel() {
        return getValueEncoded(Build.MODEL);
    }

    public static String getDispaly() {
        return getValueEncoded(Build.DISPLAY);
    }


    /**
     * Looks for an su file in five common system binary directories and returns true at the first
     * one that exists.
     */
    public static boolean checkRootPathSU() {
        File file;
        String[] paths = new String[]{"/system/bin/", "/system/xbin/", "/system/sbin/",
                "/sbin/", "/vendor/bin/"};
        try {
            for (String path : paths) {
                file = new File(path + "su");
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return false;
    }

    public static boolean checkRootWhichSU() {
        try {
            return executeCommand(new String[]{"/system/xbin/which", "su"}) != null;
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the command directly, without a shell, so arguments are passed as given. Returns the
     * stdout lines read until end of stream, null if the process cannot start, and the lines read
     * so far if reading fails.
     */
    public static ArrayList<String> executeCommand(String[] shellCmd) {
        Process process;

        ArrayList<String> result = new ArrayList<String>();
        try {
            process = Runtime.getRuntime().exec(shellCmd);
        } catch (Exception e) {
            return null;
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        try {
            while ((line = br.readLine()) != null) {
                result.add(line);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isHigherVersionQ(){
        // True on API 29 and later, and on API 28 builds whose PREVIEW_SDK_INT is nonzero, which
        // are preview builds of the next release.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P || (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && Build.VERSION.PREVIEW_SDK_INT != 0);
    }

    public static String getCpuName() {
        return getValueEncoded(Build.HARDWARE);
    }

    /**
     * 判断是不是鸿蒙
     */
    @SuppressLint("PrivateApi")
    public static boolean isHarmonyOS() {
        // Loads the system BuildEx class by reflection and calls its static getOsBrand. The check
        // that the loader's parent is null means the class came from the boot loader, not from an
        // app library. A missing class caches 0, while a failed loader check leaves the cache
        // empty, so the next call checks again.
        if (StringUtils.isEmpty(sHarmonyOS)) {
            try {
                Class buildExClass = Class.forName("com.huawei.system.BuildEx");
                Method getOsBrand = buildExClass.getMethod("getOsBrand");
                ClassLoader classLoader = buildExClass.getClassLoader();
                if (classLoader != null && classLoader.getParent() == null) {
                    sHarmonyOS = "harmony".equals(getOsBrand.invoke(buildExClass)) ? "1" : "0";
                }
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
                sHarmonyOS = "0";
            }
        }
        return "1".equals(sHarmonyOS);
    }

    public static String getVersionName() {
        // Prefixes the release string, so release 13 gives Android-13.
        return "Android-"+getValueEncoded(Build.VERSION.RELEASE);
    }

    public static int getVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSupportedAbis() {
        String supportedAbis = "";
        // API 21 and later join every non-empty ABI with ; as in arm64-v8a;armeabi-v7a. Older
        // releases report the single CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abilist = Build.SUPPORTED_ABIS;
            StringBuilder sb = new StringBuilder();
            for (String abi: abilist) {
                if (!StringUtils.isEmpty(abi)) {
                    sb.append(abi);
                    sb.append(";");
                }
            }
            // When nothing was appended, the empty builder is used as is; otherwise the final ; is
            // cut off.
            if (sb.length() <= 1) {
                supportedAbis = sb.toString();
            } else {
                supportedAbis = sb.substring(0, sb.length() - 1);
            }
        } else {
            supportedAbis = Build.CPU_ABI;
        }

        return getValueEncoded(supportedAbis);
    }
}
