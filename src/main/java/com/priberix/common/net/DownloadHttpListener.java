/*
 * Saves a successful HTTP response body as a new .apk file under an external-storage download
 * folder, accepting any content type, and reports the outcome to subclass callbacks. onResponse
 * reads and writes on its calling thread, while onProgress, onError and onSuccess are invoked
 * through Runnables posted with ThreadUtils.postOnUIThread. The constructor stores the subclass's
 * generic type argument in genericityType.
 */
package com.priberix.common.net;

import android.os.Environment;
import android.util.Log;

import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.ganetwork.http.respone.GAHttpListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class DownloadHttpListener<T> extends GAHttpListener<T> {
    private static final String CHARSET_UTF_8 = "UTF-8";

    protected Type genericityType;

    public DownloadHttpListener() {
        Type genType = this.getClass().getGenericSuperclass();

        if(genType instanceof ParameterizedType){
            Type[] params = ((ParameterizedType)genType).getActualTypeArguments();
            genericityType = params[0];
        }else{
            genericityType = Object.class;
        }
    }

    @Override
    public abstract void onError(String errCode, String errMsg);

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
    public abstract void onLoading();

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            byte[] bytes = new byte[1024];
            int len;
            long sum = 0;
            // The folder path is rebuilt for each response, and mkdirs creates any missing parent
            // folders.
            String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ccb/download";
            File dir = new File(savePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            InputStream is = response.body().byteStream();
            long total = response.body().contentLength();
            // The name embeds the current time in milliseconds, so downloads started in different
            // milliseconds write to different files.
            final File file = new File(savePath, "ccb_" + System.currentTimeMillis() + ".apk");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                while ((len = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, len);
                    sum += len;
                    // Percentage from a float ratio: 300 of 1200 bytes gives 0.25 * 100 = 25,
                    // truncated to int.
                    final int progress = (int) (sum * 1.0f / total * 100);
                    //下载中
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
                // A read or write failure is reported once, and the method returns before the
                // success post; the finally block still closes the response and the stream.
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

            Log.v("DownloadHttpListener", "download success");
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The saved file's path reaches onSuccess through an unchecked cast to T.
                    onSuccess((T) file.getPath());
                }
            });
        } else {
            // Responses outside the 2xx range are reported with errCode -1 and the HTTP status
            // appended to the message.
            final int code = response.code();
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onError("-1", "未知异常" + code);
                }
            });
        }
    }

    protected abstract void onProgress(int progress);

    @Override
    public abstract void onSuccess(T returnT);
}
