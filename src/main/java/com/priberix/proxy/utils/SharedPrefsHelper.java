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
    protected static String mPreferenceName;
    private static Context mContext;
    private static SharedPreferences preferences;

    protected static void clear() {
        SharedPreferences.Editor edit = getPreference().edit();
        edit.clear();
        commitOrApply(edit);
    }

    /**
     * A null editor is ignored. On API 9+ the write is queued asynchronously with apply, so a read
     * through the same instance sees it at once but the disk write may lag; below 9 it blocks on
     * commit.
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

    public static long getLastResumeTime() {
        return getValueLong("last_app_forground_time", 0);
    }

    /**
     * Lazily opened and cached: changing mPreferenceName after the first call has no effect.
     * Opening uses the application context from BaseApplication; mContext only provides the
     * MODE_PRIVATE constant.
     */
    public static SharedPreferences getPreference() {
        if (preferences == null) {
            preferences = BaseApplication.getContext().getSharedPreferences(mPreferenceName, mContext.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getValue(String paramString) {
        return getValue(paramString, null);
    }

    public static String getValue(String paramString1, String paramString2) {
        return getPreference().getString(paramString1, paramString2);
    }

    /**
     * An absent key reads as false.
     */
    public static boolean getValueBoolean(String paramString) {
        return getPreference().getBoolean(paramString, false);
    }

    protected static boolean getValueBoolean(String paramString, boolean paramBoolean) {
        return getPreference().getBoolean(paramString, paramBoolean);
    }

    protected static float getValueFloat(String paramString, float paramFloat) {
        return getPreference().getFloat(paramString, paramFloat);
    }

    public static int getValueInt(String paramString, int paramInt) {
        return getPreference().getInt(paramString, paramInt);
    }

    public static long getValueLong(String key, long defValue) {
        return getPreference().getLong(key, defValue);
    }

    private static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= 9;
    }

    protected static void removeValue(String paramString) {
        SharedPreferences.Editor edit = getPreference().edit();
        edit.remove(paramString);
        commitOrApply(edit);
    }

    protected static void setKeyValue(String paramString, float paramFloat) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putFloat(paramString, paramFloat);
        commitOrApply(editor);
    }

    public static void setKeyValue(String paramString, int paramInt) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putInt(paramString, paramInt);
        commitOrApply(editor);
    }

    public static void setKeyValue(String paramString, long paramLong) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putLong(paramString, paramLong);
        commitOrApply(editor);
    }

    public static void setKeyValue(String paramString1, String paramString2) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putString(paramString1, paramString2);
        commitOrApply(editor);
    }

    public static void setKeyValue(String paramString, boolean paramBoolean) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putBoolean(paramString, paramBoolean);
        commitOrApply(editor);
    }

    /**
     * Shares its key with getLastResumeTime; both must keep the same spelling.
     */
    public static void setLastResumeTime(long time) {
        setKeyValue("last_app_forground_time", time);
    }

    /**
     * Only String, Integer, Boolean, Float and Long values are written; entries of any other type
     * are skipped silently. Each entry is saved with its own editor, so the batch is not atomic.
     */
    protected void writeMap(Map<String, Object> paramMap) {
        for (Map.Entry localEntry : paramMap.entrySet()) {
            if ((localEntry.getValue() instanceof String)) {
                setKeyValue(((String) localEntry.getKey()).toString(), localEntry.getValue().toString());
            } else if ((localEntry.getValue() instanceof Integer)) {
                setKeyValue(((String) localEntry.getKey()).toString(), Integer.parseInt(localEntry.getValue().toString()));
            } else if ((localEntry.getValue() instanceof Boolean)) {
                setKeyValue(((String) localEntry.getKey()).toString(), Boolean.parseBoolean(localEntry.getValue().toString()));
            } else if ((localEntry.getValue() instanceof Float)) {
                setKeyValue(((String) localEntry.getKey()).toString(), Float.parseFloat(localEntry.getValue().toString()));
            } else if ((localEntry.getValue() instanceof Long)) {
                setKeyValue(((String) localEntry.getKey()).toString(), Long.parseLong(localEntry.getValue().toString()));
            }
        }
    }
}
