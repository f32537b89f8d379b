/*
 * Persists developer debug settings in the app's default SharedPreferences: the H5 open type and
 * URL, the React Native bundle URL, the hot reload flag, a release gray header key and value, and
 * two lists of DebugInfo entries stored as Gson JSON. The debugType argument picks which list is
 * used: 1 selects the module list and any other value selects the URL list. A lookup by name reads
 * the chosen list back and takes the first entry whose namePath contains that name. The update
 * methods then save that entry's ip:port as the debug host, and when the host changes they reset
 * the modified time of the cached RN dev bundle file. The SharedPreferences instance and the cache
 * File are each created lazily and shared through static fields.
 */
package com.priberix.partner.framework.page.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.partner.framework.util.DMLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

/**
 * 用于SharedPreference的工具类
 */
public class DebugUtil {

    /**
     * Keys under which the values below are stored in the default SharedPreferences.
     */
    public static final String HOT_MODULE_REPLACEMENT = "hot_module_replacement";

    public static final String DEBUG_HTTP_HOST = "debug_http_host";

    public static final String BUNDLE_IN_URL = "bundle_in_url";

    public static final String H5_URL_DEBUG = "h5_url_debug";

    public static final String URL_DEBUG_INFOS = "url_debug_infos";

    public static final String MODULE_DEBUG_INFOS = "module_debug_infos";

    // release灰度Header
    private static final String RELEASE_GRAY_HEADER_KEY = "release_gray_header_key";
    private static final String RELEASE_GRAY_HEADER_VALUE = "release_gray_header_value";

    // super调试bundle文件名
    public static final String SUPER_DEBUG_BUNDLE_NAME = "super_debug_bundle_name";

    // super或调试指定bundle url地址
    public static final String SINGLE_DEBUG_URL = "single_debug_url";

    // js bundle缓存文件名
    private static final String JS_BUNDLE_FILE_NAME = "ReactNativeDevBundle.js";

    /**
     * Created on the first getPreference call from the application context, then reused whatever
     * Context later calls pass.
     */
    private static SharedPreferences preferences;

    /**
     * Created lazily by getDebugCacheFile; points at ReactNativeDevBundle.js in the app's files
     * directory.
     */
    private static File cacheFile;

    /**
     * Returns 1 when no open type has been saved yet.
     */
    public static int getH5OpenType(Context context) {
        return getPreference(context).getInt(H5_OPEN_TYPE, 1);
    }

    public static void saveH5OpenType(Context context, int type) {
        getPreference(context).edit().putInt(H5_OPEN_TYPE, type).apply();
    }

    /**
     * This is a compile-time constant, so declaring it after the methods that use it has no effect
     * on them.
     */
    private static final String H5_OPEN_TYPE = "h5_open_type";

    public static String getH5DebugUrl(Context context){
        // Returns an empty string when no debug URL has been saved.
        return getPreference(context).getString(H5_URL_DEBUG,"");
    }

    public static void saveH5DebugUrl(Context context,String url){
        getPreference(context).edit().putString(H5_URL_DEBUG,url).apply();
    }

    /**
     * 保存线上入口一栏的debugUrl
     */
    public static void saveUrlDebugInfos(Context context, ArrayList<DebugInfo> infos) {
        // A null list is ignored and the stored list stays as it was; an empty list is written as
        // an empty JSON array.
        if (infos == null) {
            return;
        }
        DMLog.d("saveUrlDebugInfos: " + infos.toString());
        // apply() commits the edit to memory right away and writes it to disk asynchronously.
        getPreference(context).edit().putString(URL_DEBUG_INFOS, new Gson().toJson(infos)).apply();
    }

    /**
     * 保存线上模块的debugUrl
     */
    public static void saveModuleDebugInfos(Context context, ArrayList<DebugInfo> infos) {
        if (infos == null) {
            return;
        }
        DMLog.d("saveModuleDebugInfos: " + infos.toString());
        getPreference(context).edit().putString(MODULE_DEBUG_INFOS, new Gson().toJson(infos)).apply();
    }

    /**
     * 对外提供的调用保存debuginfo的接口
     */
    public static void saveDebugInfos(Context context, ArrayList<DebugInfo> infos, int debugType) {
        if (infos == null) {
            return;
        }
        // debugType 1 writes the module list; any other value, such as 2 or 0, writes the URL
        // list.
        String preKey = debugType == 1 ? DebugUtil.MODULE_DEBUG_INFOS : DebugUtil.URL_DEBUG_INFOS;
        DMLog.d("saveDebugInfos: " + infos.toString());
        getPreference(context).edit().putString(preKey, new Gson().toJson(infos)).apply();
    }

    /**
     * 按调试类型读取保存的debuginfo列表，读取失败时返回空列表
     */
    public static ArrayList<DebugInfo> getDebugInfoByDebugType(Context context, int debugType) {
        String preKey = debugType == 1 ? DebugUtil.MODULE_DEBUG_INFOS : DebugUtil.URL_DEBUG_INFOS;
        ArrayList<DebugInfo> infos = null;
        try {
            // Malformed stored JSON throws here; the exception is reported and execution falls
            // through to the empty-list fallback below.
            String jsonString = getPreference(context).getString(preKey, "");
            infos = new Gson().fromJson(jsonString, new TypeToken<ArrayList<DebugInfo>>() {
            }.getType());
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        // Callers get a non-null list in every case, so they can iterate it without a null check.
        if(infos == null){
            DMLog.e("getUrlDebugInfoByName error");
            infos = new ArrayList<>();
        }

        return infos;
    }

    /**
     * Returns the first entry, in stored order, whose namePath contains name (for example "order"
     * matches "order/list"), or null if no entry matches.
     */
    public static DebugInfo getDebugInfoByModuleName(Context context, String name, int debugType) {
        ArrayList<DebugInfo> debugInfos = getDebugInfoByDebugType(context, debugType);
        for (DebugInfo debugInfo : debugInfos) {
            if (debugInfo.namePath.equals(name) || debugInfo.namePath.contains(name)) {
                return debugInfo;
            }
        }
        return null;
    }

    /**
     * Returns false and leaves the stored host unchanged when no matching entry was found;
     * otherwise it saves debugIp:debugPort and returns true.
     */
    private static boolean updateHost(Context context, DebugInfo info) {
        if (info == null) {
            DMLog.e("updateHost error");
            return false;
        } else {
            String debugHost = info.debugIp + ":" + info.debugPort;
            DMLog.d("updateDebugHost>>>: " + debugHost);
            String oldDebugHost = getPreference(context).getString(DEBUG_HTTP_HOST, "");
            DMLog.d("oldDebugHost>>>: " + oldDebugHost);
            if (!debugHost.equals(oldDebugHost)) {
                // 重置缓存
                clearDebugServerCache(context);
            }
            getPreference(context).edit().putString(DEBUG_HTTP_HOST, info.debugIp + ":" + info.debugPort).apply();
            return true;
        }
    }

    public static boolean updateModuleDebugHostByName(Context context, String moduleName) {
        // Type 1 searches the module list.
        DebugInfo debugInfo = DebugUtil.getDebugInfoByModuleName(context, moduleName, 1);
        return updateHost(context, debugInfo);
    }

    public static boolean updateUrlDebugHostByName(Context context, String urlName) {
        // Type 2 searches the URL list.
        DebugInfo debugInfo = DebugUtil.getDebugInfoByModuleName(context, urlName, 2);
        return updateHost(context, debugInfo);
    }


    /**
     * 清空RN ReactNativeDevBundle bundle缓存
     *
     * @param context context
     */
    private static void clearDebugServerCache(Context context) {
        final File cacheFile = new File(context.getApplicationContext().getFilesDir(), JS_BUNDLE_FILE_NAME);
        // If the bundle file exists, its last-modified time is set to 0; the result is only
        // logged, so a failure does not stop the host update.
        if (getDebugCacheFile(context).exists()) {
            boolean isSuccess = cacheFile.setLastModified(0);
            DMLog.d("updateCacheFileLastModify: " + isSuccess);
        }
    }

    private static File getDebugCacheFile(Context context) {
        if (cacheFile == null) {
            cacheFile = new File(context.getApplicationContext().getFilesDir(), JS_BUNDLE_FILE_NAME);
        }
        return cacheFile;
    }

    public static void saveBundleInUrl(Context context, String bundleInUrl) {
        getPreference(context).edit().putString(BUNDLE_IN_URL, bundleInUrl).apply();
    }

    public static String getBundleSavedUrl(Context context) {
        return getPreference(context).getString(BUNDLE_IN_URL, "");
    }

    /**
     * Returns false until a value has been saved.
     */
    public static boolean getHotReloadStatus(Context context) {
        return getPreference(context).getBoolean(HOT_MODULE_REPLACEMENT, false);
    }

    public static void updateHotReloadStatus(Context context, boolean enable) {
        getPreference(context).edit().putBoolean(HOT_MODULE_REPLACEMENT, enable).apply();
    }

    public static void saveReleaseGrayHeaderKey(Context context, String releaseGrayHeaderKey) {
        getPreference(context).edit().putString(RELEASE_GRAY_HEADER_KEY, releaseGrayHeaderKey).apply();
    }

    public static void saveReleaseGrayHeaderValue(Context context, String releaseGrayHeaderValue) {
        getPreference(context).edit().putString(RELEASE_GRAY_HEADER_VALUE, releaseGrayHeaderValue).apply();
    }

    /**
     * Both gray header getters return an empty string when nothing has been saved.
     */
    public static String getReleaseGrayHeaderKey(Context context) {
        return getPreference(context).getString(RELEASE_GRAY_HEADER_KEY, "");
    }

    public static String getReleaseGrayHeaderValue(Context context) {
        return getPreference(context).getString(RELEASE_GRAY_HEADER_VALUE, "");
    }

    /**
     * Built from the application context on first use and returned from the static field on every
     * later call.
     */
    private static SharedPreferences getPreference(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return preferences;
    }
}
