/*
 * Handles the same code/message/data JSON envelope as ObjectHttpListener but delivers data as a
 * raw string. Every outcome is posted to the UI thread. Code 0000 calls onSuccess with the data
 * text. Any other server code, a transport error, bad JSON or a non-2xx status all call onError,
 * because this class has no separate onFail.
 */
package com.priberix.outergopos.net.listener;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.ganetwork.http.respone.GAHttpListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 简单的字符串格式的请求
 */
public abstract class SimpleHttpListener extends GAHttpListener<String> {
    private static final String CHARSET_UTF_8 = "UTF-8";

    @Override
    public void onLoading() {

    }

    @Override
    public void onFailure(Call call, final IOException e) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Unlike ObjectHttpListener, this passes on the exception's own message, which may
                // be null.
                onError(null, e.getMessage());
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Diagnostics here go to standard output, not to the L logger used in ObjectHttpListener.
        System.out.println("网络响应：" + response.isSuccessful());
        if (response.isSuccessful()) {

            ResponseBody responseBody = response.body();

            String body = new String(responseBody.bytes(), CHARSET_UTF_8);
            System.out.println("网络响应：" + body);
            try {
                JSONObject jsonObject = new JSONObject(body);
                final String code = jsonObject.optString("code");
                final String message = jsonObject.optString("message");
                final String data = jsonObject.optString("data");

                // An absent code key yields an empty string, which is reported through onError
                // with an empty code.
                if ("0000".equals(code)) {
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // data is the JSON text of the data field, or an empty string when
                            // that field is absent.
                            onSuccess(data);
                        }
                    });

                } else {
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Server-side rejections share onError with transport and parse
                            // errors; only the code tells them apart.
                            onError(code, message);
                        }
                    });
                }

            } catch (final JSONException e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
                ThreadUtils.postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parse failures carry a null code, where ObjectHttpListener uses -2.
                        onError(null, "未知异常:" + e.getMessage());
                    }
                });
            }

        } else {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // HTTP errors also carry a null code; only the message holds the status
                    // number.
                    onError(null, "未知异常" + response.code());
                }
            });
        }
    }
}
