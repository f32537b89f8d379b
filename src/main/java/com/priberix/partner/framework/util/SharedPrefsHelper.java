/*
 * Provides static access to a single SharedPreferences file named by mPreferenceName, with typed
 * getters and setters that each write one key and save it straight away. The preferences object is
 * opened lazily on first use and then cached. The context falls back to
 * SuperApplication.getContext() while mContext is null. Clearing, removal, float access and
 * writeMap are protected, so only subclasses or same-package code reach them.
 */
package com.priberix.partner.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.priberix.partner.framework.SuperApplication;

import java.util.Map;

/**
 * @description 调用 SharedPreferences 能力的工具类
 */
public class SharedPrefsHelper {
    private static final String TAG = "SharedPrefsHelper";
    /**
     * Must be set before the first getPreference call. The file opened at that point is cached, so
     * later changes to this name have no effect.
     */
    protected static String mPreferenceName;
    private static SharedPreferences preferences = null;
    private static Context mContext = null;

    protected static void clear() {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.clear();
        SharedPrefsHelper.commitOrApply(editor);
    }

    protected static Context getContext() {
        return mContext == null ? SuperApplication.getContext() : mContext;
    }

    /**
     * Reads the stored foreground timestamp, or 0 when none has been saved. setLastResumeTime
     * writes the same key.
     */
    public static long getLastResumeTime() {
        return getValueLong("last_app_forground_time", 0);
    }

    /**
     * Opens the file in MODE_PRIVATE on the first call and returns that same instance afterwards.
     */
    public static SharedPreferences getPreference() {
        if (preferences == null) {
            preferences =
                getContext().getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getValue(String key) {
        return getValue(key, null);
    }

    public static String getValue(String key, String defValue) {
        SharedPreferences prefs = getPreference();
        return prefs.getString(key, defValue);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getValueBoolean(String key) {
        return getPreference().getBoolean(key, false);
    }

    protected static boolean getValueBoolean(String key, boolean defValue) {
        return getPreference().getBoolean(key, defValue);
    }

    protected static float getValueFloat(String key, float defValue) {
        return getPreference().getFloat(key, defValue);
    }

    /**
     * Reading a key stored under another type throws ClassCastException; for example, this happens
     * for a long written by setKeyValue(String, long).
     */
    public static int getValueInt(String key, int defValue) {
        return getPreference().getInt(key, defValue);
    }

    public static long getValueLong(String key, long defValue) {
        return getPreference().getLong(key, defValue);
    }

    private static boolean hasGingerbread() {
        // Editor.apply was added at SDK level 9. On older levels, commitOrApply falls back to
        // commit.
        return Build.VERSION.SDK_INT >= 9;
    }

    protected static void removeValue(String key) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.remove(key);
        SharedPrefsHelper.commitOrApply(editor);
    }

    protected static void setKeyValue(String key, float value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putFloat(key, value);
        SharedPrefsHelper.commitOrApply(editor);
    }

    public static void setKeyValue(String key, int value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putInt(key, value);
        SharedPrefsHelper.commitOrApply(editor);
    }

    public static void setKeyValue(String key, long value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putLong(key, value);
        SharedPrefsHelper.commitOrApply(editor);
    }

    public static void setKeyValue(String key, String value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putString(key, value);
        SharedPrefsHelper.commitOrApply(editor);
    }

    public static void setKeyValue(String key, boolean value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putBoolean(key, value);
        SharedPrefsHelper.commitOrApply(editor);
    }

    public static void setLastResumeTime(long appResumeTime) {
        setKeyValue("last_app_forground_time", appResumeTime);
    }

    /**
     * apply returns at once and writes to disk in the background, so a read right after a set
     * already sees the new value in memory. A null editor is ignored.
     */
    private static void commitOrApply(SharedPreferences.Editor editor) {
        if (editor != null) {
            if (SharedPrefsHelper.hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**
     * Writes each entry through the matching setKeyValue overload, with one save per entry. Null
     * values and other types, such as Double, are skipped. For example, {"n": 5, "f": 1.5f} stores
     * an int and a float.
     */
    protected void writeMap(Map<String, Object> perf) {
        for (Map.Entry<String, Object> entry : perf.entrySet()) {
            if (entry.getValue() instanceof String) {
                setKeyValue(entry.getKey().toString(), entry.getValue().toString());
            }
            else if (entry.getValue() instanceof Integer) {
                setKeyValue(entry.getKey().toString(),
                    Integer.parseInt(entry.getValue().toString()));
            }
            else if (entry.getValue() instanceof Boolean) {
                setKeyValue(entry.getKey().toString(),
                    Boolean.parseBoolean(entry.getValue().toString()));
            }
            else if (entry.getValue() instanceof Float) {
                setKeyValue(entry.getKey().toString(),
                    Float.parseFloat(entry.getValue().toString()));
            }
            else if (entry.getValue() instanceof Long) {
                setKeyValue(entry.getKey().toString(),
                    Long.parseLong(entry.getValue().toString()));
            }
        }
    }

}
