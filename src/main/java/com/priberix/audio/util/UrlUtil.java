/*
 * Helpers for voice file locations: they classify a path as local or http(s), turn a local path
 * into a file-system path, probe a remote URL, and read one column from a content URI. The probe
 * and the column query catch every exception, pass it to CollectionTryCatchInfo, and return false
 * or null. Callers therefore get the same answer for a failure as for an unreachable URL or a
 * missing value.
 */
package com.priberix.audio.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 语音文件地址的处理
 */
public final class UrlUtil {

    private static final int CONNECT_TIMEOUT = 5000;

    private UrlUtil() {
    }

    /**
     * http(s) 地址为网络文件，其他为本地文件
     */
    public static boolean isLocalFile(String path) {
        // A blank path returns false, the same answer a web address gets.
        if (StringUtil.strEmpty(path)) {
            return false;
        }
        String lower = path.trim().toLowerCase();
        return !(lower.startsWith("http://") || lower.startsWith("https://"));
    }

    /**
     * 本地文件地址转为文件路径：file:// 取其路径，绝对路径原样返回，相对路径相对于应用的 files 目录；空地址返回 null
     */
    public static String normalizePath(Context ctx, String path) {
        if (StringUtil.strEmpty(path)) {
            return null;
        }
        String trimmed = path.trim();
        if (trimmed.startsWith("file://")) {
            return Uri.parse(trimmed).getPath();
        }
        // File.separator is "/" on Android, so a leading slash marks an absolute path.
        if (trimmed.startsWith(File.separator)) {
            return trimmed;
        }
        // For example, "voice/a.mp3" becomes the app's files directory followed by /voice/a.mp3.
        return new File(ctx.getFilesDir(), trimmed).getAbsolutePath();
    }

    /**
     * 网络地址是否可以连接（响应码 2xx/3xx）
     */
    public static boolean urlConnectState(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECT_TIMEOUT);
            // HEAD asks for headers only, so the file body is not downloaded.
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            return code >= 200 && code < 400;
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            return false;
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on both the success and the
                // failure path.
                connection.disconnect();
            }
        }
    }

    /**
     * 读取 uri 对应记录的某一列
     */
    public static String getDataColumn(Context ctx, Uri uri, String column, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 for a column the cursor lacks, which falls through to
                // null.
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
