/*
 * Stores and reads simple typed values in one private SharedPreferences file reached through the
 * application context. Every method except writeMap is static, and each goes through
 * getPreference, which opens the file on first use and reuses it afterwards. Each write opens its
 * own editor and saves through commitOrApply, so writing several keys costs one save per key.
 */
package com.priberix.outergopos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.priberix.outergopos.OuterGoApp;

import java.util.Map;

public class SharedPrefsHelper {

    private static final String SP_NAME = "priberix_outer_go_pda";
    private static SharedPreferences preferences = null;

    public SharedPrefsHelper() {
    }

    /**
     * Dispatches each entry on the value's runtime type to the matching setter; null values and
     * other types, such as Double, are skipped. Values pass through toString and are parsed back,
     * so an Integer 5 is stored as int 5.
     */
    protected void writeMap(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() instanceof String) {
                setKeyValue(entry.getKey().toString(), entry.getValue().toString());
            } else if (entry.getValue() instanceof Integer) {
                setKeyValue(entry.getKey().toString(), Integer.parseInt(entry.getValue().toString()));
            } else if (entry.getValue() instanceof Boolean) {
                setKeyValue(entry.getKey().toString(), Boolean.parseBoolean(entry.getValue().toString()));
            } else if (entry.getValue() instanceof Float) {
                setKeyValue(entry.getKey().toString(), Float.parseFloat(entry.getValue().toString()));
            } else if (entry.getValue() instanceof Long) {
                setKeyValue(entry.getKey().toString(), Long.parseLong(entry.getValue().toString()));
            }
        }
    }

    /**
     * Removes every key in the file, not only keys this class wrote.
     */
    protected static void clear() {
        final SharedPreferences.Editor editor = getPreference().edit();
        editor.clear();
        commitOrApply(editor);
    }

    /**
     * apply updates memory at once and writes to disk in the background; commit, used only below
     * API 9 where apply is absent, blocks until written. A null editor is ignored.
     */
    private static void commitOrApply(final SharedPreferences.Editor editor) {
        if (editor != null) {
            if (hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    public static SharedPreferences getPreference() {
        if (preferences == null) {
            preferences = OuterGoApp.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        return preferences;
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getValue(final String key) {
        return getValue(key, null);
    }

    public static String getValue(final String key, final String defaultValue) {
        return getPreference().getString(key, defaultValue);
    }

    /**
     * Defaults to false when the key is absent; reading a key stored under another type throws
     * ClassCastException, as with the other typed getters.
     */
    public static boolean getValueBoolean(final String key) {
        return getPreference().getBoolean(key, false);
    }

    protected static boolean getValueBoolean(final String key, final boolean defaultValue) {
        return getPreference().getBoolean(key, defaultValue);
    }

    protected static float getValueFloat(final String key, final float defaultValue) {
        return getPreference().getFloat(key, defaultValue);
    }

    public static int getValueInt(final String key, final int defaultValue) {
        return getPreference().getInt(key, defaultValue);
    }

    public static long getValueLong(final String key, final long defaultValue) {
        return getPreference().getLong(key, defaultValue);
    }

    private static boolean hasGingerbread() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    protected static void removeValue(final String key) {
        final SharedPreferences.Editor editor = getPreference().edit();
        editor.remove(key);
        commitOrApply(editor);
    }

    /**
     * Unlike the other overloads this one is protected, so outside the package only subclasses can
     * store floats this way.
     */
    protected static void setKeyValue(final String key, final float value) {
        final SharedPreferences.Editor editor = getPreference().edit();
        editor.putFloat(key, value);
        commitOrApply(editor);
    }


    public static void setKeyValue(final String key, final int value) {
        final SharedPreferences.Editor editor = getPreference().edit();
        editor.putInt(key, value);
        commitOrApply(editor);
    }

    public static void setKeyValue(final String key, final long value) {
        final SharedPreferences.Editor editor = getPreference().edit();
        editor.putLong(key, value);
        commitOrApply(editor);
    }

    public static void setKeyValue(final String key, final String value) {
        final SharedPreferences.Editor editor = getPreference().edit();
        editor.putString(key, value);
        commitOrApply(editor);
    }

    public static void setKeyValue(final String key, final boolean value) {
        final SharedPreferences.Editor editor = getPreference().edit();
        editor.putBoolean(key, value);
        commitOrApply(editor);
    }

}
