/*
 * Saves a remote image into the device's DCIM folder and reports the outcome through
 * DownLoadCallBack. downLoadAlbum runs Run on a new single-thread executor. Run opens the URL,
 * decodes a Bitmap, writes it as a JPEG with a name based on the current millisecond, asks the
 * media scanner to index it, then calls toBitmap and success. downLoadAlbumByGlide lets Glide
 * download the file, then saveToAlbum copies it into DCIM, requests a scan and returns the path
 * plus a compressed Bitmap. Both paths use readStream to drain a stream into a byte array.
 */
package com.priberix.partner.framework.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.bradato.ui.as.tool.bitmaputils.BitmapUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.Executors;

public class DownLoadImgToAlbum {

    public static void downLoadAlbum(Context context, String urlStr , DownLoadCallBack callBack) {
        // Each call builds a new executor for a single task. The context is held through a
        // WeakReference, so the background work does not keep it reachable.
        Executors.newSingleThreadExecutor().execute(new Run(new WeakReference<>(context), urlStr,callBack));
    }

    /***
     * 保持到相册
     * @param context
     * @param path
     */
    public static void downLoadAlbumByGlide(final Context context, String path, final DownLoadCallBack callBack) {
        // downloadOnly yields the downloaded File instead of a decoded image, and preload starts
        // the request without any view target.
        Glide.with(context)
                .downloadOnly()
                .load(path)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        callBack.failed();
                        // Returning false leaves Glide's normal failure handling of the target in
                        // place after the callback runs.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // resource = 这个就是立刻已经是一个File对象，而不是一个要丢给xxxView的一个bitmap
                        saveToAlbum(context, resource.getAbsolutePath(),callBack);
                        return false;
                    }
                }).preload();
    }

    private static class Run implements Runnable {
        private WeakReference<Context> context;
        private String imgPath;
        private DownLoadCallBack callBack;

        public Run(WeakReference<Context> context, String imgPath, DownLoadCallBack callBack) {
            this.imgPath = imgPath;
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            try {
                Bitmap bitmap = null;
                // An empty path leaves bitmap null, which leads to failed below.
                if (!TextUtils.isEmpty(imgPath)) {
                    URL url = new URL(imgPath);
                    InputStream is = url.openStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    // When decodeStream returns null, bytes read from the same stream go to
                    // BitmapUtil.compressByteImageByLuban. readStream also closes that stream.
                    if (bitmap == null) {
                        byte[] data = readStream(is);
                        bitmap = BitmapUtil.compressByteImageByLuban(data);
                    }
                    is.close();
                }
                // 将bitmap存至本地
                String fileName = System.currentTimeMillis() + ".jpg";
                // Writes to the public DCIM root. A missing directory or a null Bitmap reports
                // failed and writes nothing.
                File appDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM);
                if (!appDir.isDirectory() || bitmap== null) {
                    callBack.failed();
                    return;
                }
                File targetFile = new File(appDir, fileName);
                FileOutputStream fos = new FileOutputStream(targetFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                // Always JPEG at quality 80 of 100, whatever the source format was.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
                // The Bitmap is recycled right after toBitmap returns, so the callback must finish
                // with it or copy it before returning.
                callBack.toBitmap(bitmap);
                if(bitmap!=null)
                    bitmap.recycle();
                // With no live context no scan is requested, but success is still reported with
                // the path.
                if (context.get() != null) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(targetFile));
                    context.get().sendBroadcast(intent);
                    context = null;
                }
                callBack.success(targetFile.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
                callBack.failed();
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
        }
    }


    // 从InputStream中得到byte[]数组类型数据，常用于将URL获取数据转换为bitmap
    public static byte[] readStream(InputStream inputStream) throws Exception {
        // Reads in 1024-byte blocks until end of stream and also closes the input stream, so the
        // caller must not reuse it.
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        inputStream.close();
        return bos.toByteArray();
    }


    /**
     * Copies the file at path into the DCIM folder under a millisecond-based name, then decodes
     * the copy into a compressed Bitmap for toBitmap. The broadcast and the callbacks depend only
     * on whether the copy succeeded; a failed decode just skips toBitmap.
     */
    public static void saveToAlbum(Context context, String path,DownLoadCallBack callBack) {
        File file = new File(PathUtils.getExternalDcimPath(), System.currentTimeMillis() + ".jpg");
        boolean isSuccess = FileUtils.copy(path, file.getAbsolutePath());
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 10;  //1/10的大小
        Bitmap bitmap = null;
        // If the copy could not be opened, inputStream is null, readStream throws, and the catch
        // leaves bitmap null.
        try {
            bitmap = BitmapUtil.compressByteImageByLuban(readStream(inputStream));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (isSuccess) {
            // 发给最近的相册服务
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
            Log.d("DownLoadImgToAlbum","saveToAlbum 下载成功");
            // success is wrapped so that an exception thrown by the callback is collected and
            // toBitmap still runs.
            try {
                callBack.success(file.getAbsolutePath());
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
            }
            if(bitmap!=null)
                callBack.toBitmap(bitmap);
        } else {
            Log.d("DownLoadImgToAlbum","saveToAlbum 下载失败");
            callBack.failed();
        }

    }
    /**
     * When called from downLoadAlbum, each of these methods runs on the executor's worker thread.
     */
    public interface DownLoadCallBack {
        //保存成功，回调图片路径
        void success(String path);
        //保存失败
        void failed();
        //回调图片，用于图片保存成功后的分享
        void toBitmap(Bitmap bitmap);
    }
}
