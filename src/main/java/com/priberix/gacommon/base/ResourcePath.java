/*
 * Builds the file paths of downloaded resources, all under a sourcedir folder in the app's
 * external files directory, and holds shared string constants. Every getter derives its result
 * from getSourceDirPath, directly or through getJsonDirPath, so moving that root moves every path.
 * The zip, json, h5, rn, hn and custom directory getters end with a separator, so callers append
 * names directly, as handleIntercept in WebViewClientImp does with getH5DirPath. The JSON file
 * getters place their files under a galleon folder inside the json directory.
 */
package com.priberix.gacommon.base;

import android.content.Context;

import java.io.File;

public class ResourcePath {
	/*sdk component*/

    private static final String isNeedUpdateKey = "isNeedUpdate";
    /**
     * The names of the two charts files that getChartsPath and getNetChartsPath place directly in
     * sourcedir.
     */
    public static final String chartsJsonName = "charts.json";
    public static final String netChartsJsonName = "netcharts.json";
    /**
     * The folder inside the json directory that holds the icons, map, pixie and host files below.
     */
    public static final String galleonDirName = "galleon";

	/*lighttouse constant*/

    public static final String LIGHTOUSE_ROLLING = "lighthouse_rolling";

    public static final String LIGHTOUSE_UUID_KEY = "lighthouse_uuid_key";

    public static final String LIGHTOUSE_USER_ID = "lighthouse_userId";

    public static final String LIGHTOUSE_APP_VERSION_NAME = "lighthouse_version_name";

    public static final String LIGHTOUSE_EXTENDS = "lighthouse";

    public static final String LIGHTOUST_TOWER_CHARTS_REQUEST_PARAMS = "ligthous_tower_charts";

    public static final String LIGHTOUST_TOWER_POST_REQUEST_PARAMS = "ligthous_tower_post";

	/*pixie interface*/

    public static final String PIXIE_STOP = "pixie:stop";

    /**
     * Example: if the external files directory is /d, the result is /d/sourcedir with no trailing
     * separator, and getH5DirPath gives /d/sourcedir/h5/.
     */
    public static String getSourceDirPath(Context mContext) {
        return mContext.getExternalFilesDir(null) + File.separator + "sourcedir";
    }

    public static String getDownloadZipPath(Context mContext) {
        return getSourceDirPath(mContext) + File.separator + "zip" + File.separator;
    }

    public static String getJsonDirPath(Context mContext) {
        return getSourceDirPath(mContext) + File.separator + "json" + File.separator;
    }

    public static String getH5DirPath(Context mContext) {

        return getSourceDirPath(mContext) + File.separator + "h5" + File.separator;
    }

    public static String getRnDirPath(Context mContext) {

        return getSourceDirPath(mContext) + File.separator + "rn" + File.separator;
    }

    public static String getHNDirPath(Context mContext) {

        return getSourceDirPath(mContext) + File.separator + "hn" + File.separator;
    }

    public static String getCustomDirPath(Context mContext) {

        return getSourceDirPath(mContext) + File.separator + "custom" + File.separator;
    }

    public static String getChartsPath(Context mContext) {
        return getSourceDirPath(mContext) + File.separator + chartsJsonName;

    }
    public static String getNetChartsPath(Context mContext) {
        return getSourceDirPath(mContext) + File.separator +netChartsJsonName;

    }

    public static String getRnIconPath(Context mContext) {
        // Points at icons.json in json/galleon/rn under sourcedir.
        return getJsonDirPath(mContext) + File.separator + galleonDirName+ File.separator + "rn" + File.separator + "icons.json";
    }

    //获取支持的地图类型文件位置
    public static String getAvailableMapFilePath(Context mContext)
    {
        return getJsonDirPath(mContext) + File.separator + galleonDirName + File.separator + "map" + File.separator + "available_map.json";
    }

    public static String getH5IconPath(Context mContext) {

        return getJsonDirPath(mContext) + File.separator + galleonDirName + File.separator +  "h5" + File.separator + "icons.json";
    }

    public static String getPixieJsPath(Context mContext){
        // Points at pixie.js in json/galleon/pixie under sourcedir.
        return getJsonDirPath(mContext) + File.separator + galleonDirName + File.separator +  "pixie" + File.separator + "pixie.js";
    }

    /*
     * 获取本地地图文件位置
     */
    public static String getNetMapFilePath(Context mContext) {
        // Points at map.json in the same folder as available_map.json.
        return getJsonDirPath(mContext) + File.separator + galleonDirName + File.separator +  "map" + File.separator + "map.json";
    }

    /**
     * 获取主机的json文件
     */
    public static String getHostFilePath(Context mContext){
        // getJsonDirPath already ends with a separator, so galleon is appended directly, giving
        // sourcedir/json/galleon/host/host.json.
        return ResourcePath.getJsonDirPath(mContext) + galleonDirName + File.separator +"host" + File.separator + "host.json";
    }
}
