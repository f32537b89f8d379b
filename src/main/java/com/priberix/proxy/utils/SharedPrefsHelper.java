/*
 * Keeps app settings in a single Android SharedPreferences store, exposed entirely through static
 * methods. Typed getters read a key and fall back to a default. Each setter opens an editor, puts
 * one value and hands the editor to commitOrApply. The store is looked up on the first
 * getPreference call and cached, so mPreferenceName must be set before any read or write, and
 * changing it later has no effect. One fixed key records the last time the app came to the
 * foreground.
 */
package com.priberix.proxy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.priberix.gacommon.baseapplication.BaseApplication;

import java.util.Map;

/**
 * shared prefrence 工具类
 */
public class SharedPrefsHelper {
    private static final String TAG = "SharedPrefsHelper";
    /**
     * Name of the preferences file; it is read only once, by the first getPreference call.
     */
    protected static String mPreferenceName;
    private static Context mContext;
    /**
     * Cached store shared by every getter and setter.
     */
    private static SharedPreferences preferences;

    /**
     * Removes every key in the store in one editor transaction.
     */
    protected static void clear() {
        SharedPreferences.Editor edit = getPreference().edit();
        edit.clear();
        commitOrApply(edit);
    }

    /**
     * On API 9 and above, apply() updates memory at once and writes to disk in the background; on
     * older versions, commit() writes synchronously. A null editor is ignored.
     */
    private static void commitOrApply(SharedPreferences.Editor editor) {
        if (editor != null) {
            if (hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**
     * Returns 0 when no resume time has been saved yet.
     */
    public static long getLastResumeTime() {
        return getValueLong("last_app_forground_time", 0);
    }

    /**
     * Opens the store in private mode on first use and returns the same instance afterwards.
     */
    public static SharedPreferences getPreference() {
        if (preferences == null) {
            preferences = BaseApplication.getContext().getSharedPreferences(mPreferenceName, mContext.MODE_PRIVATE);
        }
        return preferences;
    }

    public static String getValue(String key) {
        // A missing key yields null.
        return getValue(key, null);
    }

    public static String getValue(String key, String defValue) {
        return getPreference().getString(key, defValue);
    }

    public static boolean getValueBoolean(String key) {
        // A missing key yields false.
        return getPreference().getBoolean(key, false);
    }

    protected static boolean getValueBoolean(String key, boolean defValue) {
        return getPreference().getBoolean(key, defValue);
    }

    protected static float getValueFloat(String key, float defValue) {
        return getPreference().getFloat(key, defValue);
    }

    public static int getValueInt(String key, int defValue) {
        return getPreference().getInt(key, defValue);
    }

    public static long getValueLong(String key, long defValue) {
        return getPreference().getLong(key, defValue);
    }

    /**
     * Gingerbread is API 9, the first level that has apply().
     */
    private static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    protected static void removeValue(String key) {
        SharedPreferences.Editor edit = getPreference().edit();
        edit.remove(key);
        commitOrApply(edit);
    }

    protected static void setKeyValue(String key, float value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putFloat(key, value);
        commitOrApply(editor);
    }

    public static void setKeyValue(String key, int value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putInt(key, value);
        commitOrApply(editor);
    }

    public static void setKeyValue(String key, long value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putLong(key, value);
        commitOrApply(editor);
    }

    public static void setKeyValue(String key, String value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putString(key, value);
        commitOrApply(editor);
    }

    public static void setKeyValue(String key, boolean value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putBoolean(key, value);
        commitOrApply(editor);
    }

    public static void setLastResumeTime(long time) {
        setKeyValue("last_app_forground_time", time);
    }

    /**
     * Each entry is written through the setKeyValue overload that matches its value's runtime
     * type, and each write uses its own editor. Values of other types, such as Double or null, are
     * skipped without notice. A value is turned into text and parsed back, so Integer 42 becomes
     * "42" and is stored as int 42. Keys are cast to String.
     */
    protected void writeMap(Map<String, Object> map) {
        for (Map.Entry entry : map.entrySet()) {
            if ((entry.getValue() instanceof String)) {
                setKeyValue(((String) entry.getKey()).toString(), entry.getValue().toString());
            } else if ((entry.getValue() instanceof Integer)) {
                setKeyValue(((String) entry.getKey()).toString(), Integer.parseInt(entry.getValue().toString()));
            } else if ((entry.getValue() instanceof Boolean)) {
                setKeyValue(((String) entry.getKey()).toString(), Boolean.parseBoolean(entry.getValue().toString()));
            } else if ((entry.getValue() instanceof Float)) {
                setKeyValue(((String) entry.getKey()).toString(), Float.parseFloat(entry.getValue().toString()));
            } else if ((entry.getValue() instanceof Long)) {
                setKeyValue(((String) entry.getKey()).toString(), Long.parseLong(entry.getValue().toString()));
            }
        }
    }
}
