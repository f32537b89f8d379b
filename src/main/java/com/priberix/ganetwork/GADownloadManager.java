/*
 * Downloads a URL through the shared OkHttp client into saveDir/fileName. download builds and
 * enqueues the GET request. On a response, saveTo creates the folder, streams the body into the
 * file and reports each new percentage. Any failure inside the response handling deletes the file
 * before onFailed is called.
 */
package com.priberix.ganetwork;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file with the shared client into a folder, telling the listener the progress in
 * percent (when the size is known) and the saved file, or why it failed. Callbacks come on the
 * download thread.
 */
public class GADownloadManager {

    public interface DownloadListener {
        void onProgress(int progress);

        void onSuccess(File file);

        void onFailed(Exception e);
    }

    /**
     * A single shared instance that holds no per-download state.
     */
    private static final GADownloadManager instance = new GADownloadManager();

    public static GADownloadManager getInstance() {
        return instance;
    }

    public Call download(String url, HashMap<String, String> headers, String saveDir, String fileName,
                         final DownloadListener listener) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Null headers and entries with a null key or value are skipped; addHeader keeps
                // repeated names.
                if (header.getKey() != null && header.getValue() != null) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        final File file = new File(saveDir, fileName);
        Call call = GAHttpClient.getHttpClient().getOkhttp3Client().newCall(builder.get().build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or a missing body becomes an IOException carrying the
                    // status code, so it takes the same cleanup path as a write error.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("download failed: HTTP " + response.code());
                    }
                    saveTo(body, file, listener);
                    listener.onSuccess(file);
                } catch (Exception e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    // Removes a partly written file so that a failed download leaves nothing
                    // behind.
                    file.delete();
                    listener.onFailed(e);
                }
            }
        });
        // Returned at once, before any data arrives, so the caller can cancel the call.
        return call;
    }

    private static void saveTo(ResponseBody body, File file, DownloadListener listener) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // contentLength is -1 when the size is unknown, and in that case no progress is reported.
        long total = body.contentLength();
        long done = 0;
        int lastProgress = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // For example, 4096 of 8192 bytes gives 50. Only changes are reported, so
                    // there are at most 101 calls.
                    int progress = (int) (done * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        listener.onProgress(progress);
                    }
                }
            }
        }
    }
}
