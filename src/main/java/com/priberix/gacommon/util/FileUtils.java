/*
 * File helpers for an Android Context: choosing cache and files directories, measuring and
 * clearing cache contents, and writing bitmaps and strings to disk. Directory choice prefers
 * external storage only when isExternalStorageAvailable reports it mounted and the Context returns
 * a non-null external directory, otherwise internal storage. Clearing runs through deleteAllFile
 * and deleteDirectory, which call each other to walk the tree depth-first, while sizing walks it
 * with countTotalFilesize and formats the total with convertFileSize. Most exceptions are caught,
 * handed to CollectionTryCatchInfo.collectCatchException and printed, so callers get partial work
 * or null instead of a thrown error.
 */
package com.priberix.gacommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件操作公共类
 */
public class FileUtils {
    /**
     * 清空APP缓存
     */
    public static void cleanAppCache(Context context) {
        // Only the contents are removed; deleteAllFile keeps the cache directories themselves.
        File cacheDir = context.getCacheDir();
        if (null != cacheDir) {
            deleteAllFile(cacheDir.getPath());
        }
        if (isExternalStorageAvailable() && null != context.getExternalCacheDir()) {
            deleteAllFile(context.getExternalCacheDir().getPath());
        }
    }

    /**
     * 压缩图片
     */
    public static void compressPhoto(Bitmap bitmap, File file) throws IOException {
        // Each pass rewrites the whole file at the current JPEG quality and reads its size back.
        // Quality halves with integer division, so the tries are 100, 50, 25, 12, 6, 3, 1 and 0,
        // stopping at the first result under 1 MiB.
        int compressRate = 100;
        while (true) {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, fos);
            } finally {
                fos.close();
            }
            FileInputStream fis = new FileInputStream(file);
            int size;
            try {
                // available() on this freshly opened FileInputStream serves as the file's size.
                size = fis.available();
            } finally {
                fis.close();
            }
            // Quality 0 is the last attempt; halving would keep it at 0.
            if (size < 1024 * 1024 || compressRate == 0) {
                break;
            }
            compressRate /= 2;
        }
    }

    /**
     * convert file size to readable string
     */
    private static String convertFileSize(long size) {
        // Returned unchanged for sizes under 1024 bytes, including 0 and negatives. Each band
        // divides by its unit, and values above 100 drop the decimal: for example, 1536 bytes
        // gives "1.5 K" and 157286400 bytes gives "150 MB". String.format uses the default locale,
        // so the decimal separator can differ.
        String strSize = "0.00K";
        if (size >= 1024 * 1024 * 1024) {
            float floatSize = (float) size / (float) (1024 * 1024 * 1024);
            if (floatSize > 100) {
                strSize = String.format("%.1f GB", floatSize);
            } else {
                strSize = String.format("%.1f GB", floatSize);
            }
        } else if (size >= 1024 * 1024) {
            float floatSize = (float) size / (float) (1024 * 1024);
            if (floatSize > 100) {
                strSize = String.format("%.0f MB", floatSize);
            } else {
                strSize = String.format("%.1f MB", floatSize);
            }
        } else if (size >= 1024) {
            float floatSize = (float) size / (float) (1024);
            if (floatSize > 100) {
                strSize = String.format("%.0f K", floatSize);
            } else {
                strSize = String.format("%.1f K", floatSize);
            }
        }
        return strSize;
    }

    /**
     * calculate directory size
     */
    private static long countTotalFilesize(File file) {
        // Sums regular file lengths recursively. Unreadable entries, and directories whose listing
        // is null, add 0, and an exception ends this call with the partial sum.
        long size = 0;
        try {
            if (file.canRead()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (null != files) {
                        for (File f : files) {
                            size += countTotalFilesize(f);
                        }
                    }
                } else {
                    size += file.length();
                }
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 删除路径下所有文件
     *
     * @param path String 文件夹路径
     */
    public static void deleteAllFile(String path) {
        try {
            File file = new File(path);
            // A missing path or a plain file is ignored; only a directory's contents are deleted,
            // and the directory itself is kept.
            if (!file.exists()) {
                return;
            }
            if (!file.isDirectory()) {
                return;
            }
            String[] tempList = file.list();
            File temp;
            for (String aTempList : tempList) {
                if (path.endsWith(File.separator)) {
                    temp = new File(path + aTempList);
                } else {
                    temp = new File(path + File.separator + aTempList);
                }
                if (temp.isFile()) {
                    temp.delete();
                }
                if (temp.isDirectory()) {
                    // Subdirectories go to deleteDirectory, which empties them through this method
                    // before deleting the folder itself, since File.delete fails on a non-empty
                    // directory.
                    deleteDirectory(path + "/" + aTempList);
                }
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    /**
     * 删除文件夹及其下所有文件
     *
     * @param path String 文件夹路径
     */
    public static void deleteDirectory(String path) {
        try {
            deleteAllFile(path);
            File folder = new File(path);
            folder.delete();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    /**
     * 删除一个文件
     *
     * @param path String 文件全路径
     */
    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            // Directories are left alone; deleteDirectory handles those.
            if (file.isDirectory()) {
                return;
            }
            file.delete();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存大小
     */
    public static String getAppCacheSize(Context context) {
        // Counts the same directories that cleanAppCache empties: internal always, and external
        // when it is mounted and non-null.
        long filesize = countTotalFilesize(context.getCacheDir());
        if (isExternalStorageAvailable() && null != context.getExternalCacheDir()) {
            filesize += countTotalFilesize(context.getExternalCacheDir());
        }
        return convertFileSize(filesize);
    }

    /**
     * 获取一个缓存目录
     */
    public static File getCacheDir(Context context) {
        if (isExternalStorageAvailable() && null != context.getExternalCacheDir()) {
            return context.getExternalCacheDir();
        }
        return context.getCacheDir();
    }

    /**
     * 获取一个文件目录
     */
    public static File getFilesDir(Context context) {
        if (isExternalStorageAvailable() && null != context.getExternalFilesDir(null)) {
            return context.getExternalFilesDir(null);
        }
        return context.getFilesDir();
    }

    /**
     * 判断外部存储是否可用
     */
    public static boolean isExternalStorageAvailable() {
        // Only the fully mounted read-write state counts; MEDIA_MOUNTED_READ_ONLY and all other
        // states return false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 保存图片
     *
     * @param context 上下文
     * @param bitmap  图片
     * @return 路径
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        // Every call uses the same name in getCacheDir, so each save replaces the previous one.
        return saveBitmapWithName(context, bitmap, "screenshot.jpg");
    }

    /**
     * 保存图片
     * @param context 上下文
     * @param bitmap 图片
     * @param bitmapName 文件名
     */
    public static String saveBitmapWithName(Context context, Bitmap bitmap, String bitmapName) {
        File f = new File(getCacheDir(context), bitmapName);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            // Writes a quality 90 JPEG. An Exception during opening or compressing is only
            // printed, and the absolute path is still returned, so the file may be missing or
            // incomplete. Other Throwables are collected and rethrown after the stream is flushed
            // and closed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            CollectionTryCatchInfo.collectCatchException(th);
            throw th;
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * 数据写入文件
     *
     * @param context 上下文
     * @param content 内容
     * @param name    文件名
     * @param append  是否为添加状态
     * @return 文件路径
     */
    public static String writeString2File(Context context, String content, String name, boolean append) {
        String filePath = null;
        try {
            File file = new File(getCacheDir(context), name);
            // Without append, an existing file is deleted first; with append, the stream opens at
            // the file's end and keeps the earlier content.
            if (!append && file.exists()) {
                file.delete();
            }
            // Creates the parent directory if needed. The result is ignored, so a failure surfaces
            // only when the stream is opened.
            file.getParentFile().mkdirs();
            OutputStream stream = new FileOutputStream(file, append);
            byte[] data = content.getBytes();
            stream.write(data);
            stream.close();
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        // Null when any step threw; otherwise the absolute path of the written file.
        return filePath;
    }
}
