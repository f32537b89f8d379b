/*
 * Works out, once at class load, a base directory for the app's files: the external cache
 * directory when external storage is mounted, otherwise the internal files directory, plus a fixed
 * subpath, creating it if absent. Both getters append the same log subfolder to it.
 */
package com.priberix.outergopos.util;

import android.os.Environment;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.outergopos.OuterGoApp;

import java.io.File;

public class PathUtil {

    private static String ROOT;
    static {
        try {
            ROOT = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                    OuterGoApp.getInstance().getContext().getExternalCacheDir().getPath()
                    : OuterGoApp.getInstance().getContext().getFilesDir().getAbsolutePath();
            ROOT = ROOT + "/priberix/outergo/";

            File dir = new File(ROOT);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    public static String getApkPath() {
        return ROOT + "log/";
    }

    public static String getLogPath() {
        return ROOT + "log/";
    }
}
