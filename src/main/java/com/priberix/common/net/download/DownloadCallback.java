/*
 * Handles OkHttp's answer to one download. A network failure, a non-success status, a missing body
 * or an I/O error while saving each becomes a failure runnable. A body copied in full to the
 * task's savePath becomes a success runnable. Both are posted through a main-looper Handler, so
 * the listener runs on the main thread whichever thread OkHttp calls back on. DownloadManager also
 * calls fail before any request is made.
 */
package com.priberix.common.net.download;

import android.os.Handler;
import android.os.Looper;

import com.priberix.common.net.download.listener.OnDownloadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The answer of one download: saves the body to the task's path and posts the result to the
 * listener on the main thread.
 */
class DownloadCallback implements Callback {
    final DownloadManager outer;
    final FileDownloadTask downloadInfo;
    final OnDownloadingListener downloadingListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    DownloadCallback(DownloadManager outer, FileDownloadTask downloadInfo, OnDownloadingListener downloadingListener) {
        this.outer = outer;
        this.downloadInfo = downloadInfo;
        this.downloadingListener = downloadingListener;
    }

    void fail(int errorType, String msg) {
        mainHandler.post(new DownloadFailedRunnable(this, downloadingListener, downloadInfo, errorType, msg));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fail(DownloadErrorType.ERROR_NETWORK, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        // try-with-resources closes the body on every path, including the early failure return.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                fail(DownloadErrorType.ERROR_URL_INVALID, "HTTP " + response.code());
                return;
            }
            File outFile = new File(downloadInfo.savePath);
            // Missing parent folders are created so the file can be opened. If that still fails,
            // the stream's IOException reports ERROR_OTHER.
            if (outFile.getParentFile() != null) {
                outFile.getParentFile().mkdirs();
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            // Posted only after both streams are closed, so the file is complete when the listener
            // receives it.
            mainHandler.post(new DownloadSuccessRunnable(this, downloadingListener, downloadInfo, outFile));
        } catch (IOException e) {
            fail(DownloadErrorType.ERROR_OTHER, e.getMessage());
        }
    }
}
