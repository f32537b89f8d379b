/*
 * Streams an OkHttp response body into a local file and reports progress, errors and the saved
 * path back through the GAHttpListener callbacks. onResponse does the work: it asks the subclass
 * for the target path via getSavePathFile, writes the body in 1024-byte chunks, and posts each
 * progress value, error or success through ThreadUtils.postOnUIThread. Subclasses implement
 * getSavePathFile and onProgress.
 */
package com.priberix.outergopos.net.listener;

import android.util.Log;

import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.ganetwork.http.respone.GAHttpListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 功能描述: 文件下载的callback
 */
public abstract class FileDownloadHttpListener extends GAHttpListener<String> {

    /**
     * Called once per successful response, before any file work; a null return ends the download
     * with an error and nothing is written.
     */
    public abstract String getSavePathFile();

    @Override
    public void onLoading() {

    }

    /**
     * Network-level failures reach the caller as code "-1" with the exception message.
     */
    @Override
    public void onFailure(Call call, final IOException e) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                onError("-1", e.getMessage());
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {

            String saveFilePath = getSavePathFile();
            if (saveFilePath == null) {
                onError("-1", "文件路径不能为空");
                return;
            }

            final File saveFile = new File(saveFilePath);
            byte[] buf = new byte[1024];
            int len;
            InputStream is = null;
            FileOutputStream fos = null;

            // The parent directories are created first so that FileOutputStream can open the file.
            File destDir = new File(saveFile.getParent());
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            // Any existing file at the path is deleted, so the new download replaces it rather
            // than mixing with old content.
            if (saveFile.exists()) {
                saveFile.delete();
            }

            try {
                is = response.body().byteStream();
                final long total = response.body().contentLength();
                long sum = 0;
                fos = new FileOutputStream(saveFile);
                while ((len = is.read(buf)) != -1) {
                    sum += len;
                    fos.write(buf, 0, len);
                    // The percentage is taken from bytes read so far over the declared content
                    // length, e.g. 512 of 2048 bytes gives 0.25 × 100 = 25.
                    final int progress = (int) ((sum * 1.0f / total) * 100);
                    // 下载中
                    Log.v("DownloadHttpListener", "download progress : " + progress);
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            onProgress(progress);
                        }
                    });
                }
                fos.flush();
            } catch (final IOException e) {
                ThreadUtils.postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onError("-1", e.getMessage());
                    }
                });
                return;
            } finally {
                response.close();
                if (fos != null) {
                    fos.close();
                }
            }
            // 下载完成
            Log.v("DownloadHttpListener", "download success");

            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onSuccess(saveFile.getPath());
                }
            });
        } else {
            // The HTTP status is copied into a final local so the posted runnable can include it
            // in the error message.
            final int code = response.code();
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onError("-1", "未知异常" + code);
                }
            });
        }
    }

    /**
     * Receives each computed percentage after every chunk is written.
     */
    protected abstract void onProgress(int progress);

}
