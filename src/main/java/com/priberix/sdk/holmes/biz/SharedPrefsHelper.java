/*
 * Keeps one SharedPreferences file behind static methods. init stores a Context, and the first
 * read or write opens the file named by mPreferenceName in private mode and caches it for every
 * later call, so both must be set before any getter or setter runs. Typed getters return the
 * supplied default, or false for the one-argument boolean form, when a key is absent. Every
 * setter, removeValue and clear opens its own editor, makes one change and flushes it through
 * commitOrApply.
 */
package com.priberix.sdk.holmes.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import java.util.Map;
import java.util.Map.Entry;

public class SharedPrefsHelper {

	private static final String TAG = SharedPrefsHelper.class.getSimpleName();

	/**
	 * Cached after the first getPreference call; a later change to mPreferenceName or a new init
	 * context does not reopen a different file.
	 */
	private static SharedPreferences preferences;
    private static Context mContext;
    /**
     * Name of the preferences file; it must hold its final value before the first read or write,
     * because the opened file is cached.
     */
    protected static String mPreferenceName;
    
    protected static void clear() {
    	Editor editor = getPreference().edit();
    	editor.clear();
    	commitOrApply(editor);
    }
    
    /**
     * On Gingerbread and later, apply updates memory at once and writes to disk in the background;
     * earlier versions use commit, which blocks until written, and its boolean result is dropped
     * here.
     */
    private static void commitOrApply(Editor editor) {
    	if (editor != null) {
    		if (hasGingerbread()) {
    			editor.apply();
    		} else {
    			editor.commit();
    		}
    	}
    }
    
	protected static Context getContext() {
		return mContext;
	}
	
	/**
	 * Lazily opens the file; without an earlier init, getContext returns null and the call fails
	 * with a NullPointerException.
	 */
	public static SharedPreferences getPreference() {
    	if (preferences == null) {
    		preferences = getContext().getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
    	}
		return preferences;
	}
	
	public static String getValue(String key) {
		return getValue(key, null);
	}
	
	public static String getValue(String key, String defValues) {
		return getPreference().getString(key, defValues);
	}
	
	public static boolean getValueBoolean(String key) {
		return getPreference().getBoolean(key, false);
	}
	
	protected static boolean getValueBoolean(String key, boolean bDefault) {
		return getPreference().getBoolean(key, bDefault);
	}
	
	protected static float getValueFloat(String key, float defaultValue) {
		return getPreference().getFloat(key, defaultValue);
	}
	
	public static int getValueInt(String key, int iDefault) {
		return getPreference().getInt(key, iDefault);
	}
	
	public static long getValueLong(String key, long defaultValue) {
		return getPreference().getLong(key, defaultValue);
	}
    
	private static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
	
	public static void init(Context context) {
		mContext = context;
	}
	
	protected static void removeValue(String key) {
		Editor editor = getPreference().edit();
		editor.remove(key);
		commitOrApply(editor);
	}
	
	protected static void setKeyValue(String key, float value) {
		Editor editor = getPreference().edit();
		editor.putFloat(key, value);
		commitOrApply(editor);
	}
	
	public static void setKeyValue(String key, int value) {
		Editor editor = getPreference().edit();
		editor.putInt(key, value);
		commitOrApply(editor);
	}
	
	public static void setKeyValue(String key, long value) {
		Editor editor = getPreference().edit();
		editor.putLong(key, value);
		commitOrApply(editor);
	}
	
	public static void setKeyValue(String key, String values) {
		Editor editor = getPreference().edit();
		editor.putString(key, values);
		commitOrApply(editor);
	}
	
	public static void setKeyValue(String key, boolean bValues) {
		Editor editor = getPreference().edit();
		editor.putBoolean(key, bValues);
		commitOrApply(editor);
	}
	
	/**
	 * Routes each entry to the setter for its runtime type, e.g. Integer 42 goes through "42" back
	 * to 42 and into putInt; values of any other type, or null, are skipped without notice. Each
	 * entry is flushed by its own editor, so a three-entry map makes three separate writes and is
	 * not atomic.
	 */
	protected void writeMap(Map<String, Object> param) {
		for (Entry<String, Object> entry : param.entrySet()) {
			if (entry.getValue() instanceof String) {
				setKeyValue(entry.getKey().toString(), entry.getValue()
						.toString());
			} else if (entry.getValue() instanceof Integer) {
				setKeyValue(entry.getKey().toString(), Integer.parseInt(entry
						.getValue().toString()));
			} else if (entry.getValue() instanceof Boolean) {
				setKeyValue(entry.getKey().toString(), Boolean
						.parseBoolean(entry.getValue().toString()));
			} else if (entry.getValue() instanceof Float) {
				setKeyValue(entry.getKey().toString(), Float.parseFloat(entry
						.getValue().toString()));
			} else if (entry.getValue() instanceof Long) {
				setKeyValue(entry.getKey().toString(), Long.parseLong(entry
						.getValue().toString()));
			}
		}
	}
}
