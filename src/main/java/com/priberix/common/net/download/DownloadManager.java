package com.priberix.common.net.download;

import com.priberix.common.net.download.listener.OnDownloadingListener;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Downloads files with OkHttp; DownloadCallback saves each answer and reports it to the
 * listener on the main thread (DownloadFailedRunnable a failure, DownloadSuccessRunnable the
 * file).
 */
public class DownloadManager {

    /**
     * One eager instance, so every download shares the same OkHttpClient with its connection pool
     * and dispatcher.
     */
    private static final DownloadManager instance = new DownloadManager();

    final OkHttpClient client = new OkHttpClient();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void download(FileDownloadTask task, OnDownloadingListener listener) {
        DownloadCallback callback = new DownloadCallback(this, task, listener);
        // HttpUrl.parse returns null for text that isn't an http or https URL, so such a task
        // fails before any request.
        HttpUrl url = task.url == null ? null : HttpUrl.parse(task.url);
        if (url == null) {
            // Even this failure is posted, so the listener never runs inside download().
            callback.fail(DownloadErrorType.ERROR_URL_INVALID, "invalid url: " + task.url);
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
