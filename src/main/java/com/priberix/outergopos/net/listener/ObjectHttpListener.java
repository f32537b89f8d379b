/*
 * Parses an OkHttp response body holding a JSON envelope with code, message and data fields, and
 * turns it into typed callbacks on the UI thread. The constructor reads the subclass's generic
 * argument to learn which type to build from data. Code 0000 leads to onSuccess with the parsed
 * object and any other code leads to onFail. Transport failures, non-2xx statuses and unparseable
 * bodies lead to onError.
 */
package com.priberix.outergopos.net.listener;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.ganetwork.http.respone.GAHttpListener;
import com.priberix.outergopos.util.GsonUtils;
import com.priberix.outergopos.util.L;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 数据请求
 */
public abstract class ObjectHttpListener<T> extends GAHttpListener<T> {
    private static Gson gson = new Gson();
    private static final String CHARSET_UTF_8 = "UTF-8";

    protected Type genericityType;

    public ObjectHttpListener() {
        Type type = getClass().getGenericSuperclass();
        // Works only for a subclass with a concrete type argument: new
        // ObjectHttpListener<DeviceCommonVo>(){} gives DeviceCommonVo, while a raw subclass falls
        // back to Object.class.
        genericityType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }

    /**
     * Called for a well-formed reply whose code is not 0000; this is separate from onError.
     */
    public abstract void onFail(final String code, final String message);

    @Override
    public void onLoading() {

    }

    @Override
    public void onFailure(Call call, final IOException e) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The IOException's detail is dropped, and the listener gets a null code with a
                // fixed no-network message.
                onError(null, "网络连接失败，请检查网络设置");
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {

            ResponseBody responseBody = response.body();

            // bytes() reads the whole body into memory, and the text is decoded as UTF-8 whatever
            // charset the response declares.
            String body = new String(responseBody.bytes(), CHARSET_UTF_8);

            L.d("服务器响应：", body);

            try {
                JSONObject jsonObject = new JSONObject(body);
                // optString returns an empty string for an absent key, so a reply without code
                // goes to the onFail branch with an empty code.
                final String code = jsonObject.optString("code");
                final String message = jsonObject.optString("message");
                // data is kept as JSON text; an object value becomes its serialized string for
                // Gson to parse again.
                final String data = jsonObject.optString("data");

                if ("0000".equals(code)) {
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The parsing runs inside the posted runnable, so Gson does its work
                            // on the UI thread.
                            onSuccess(GsonUtils.fromJson(data, genericityType));
                        }
                    });

                } else {
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            onFail(code, message);
                        }
                    });
                }

            } catch (final JSONException e) {
                // A body that is not valid JSON is recorded and reported with code -2.
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
                ThreadUtils.postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onError("-2", "未知异常:" + e.getMessage());
                    }
                });
            }

        } else {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // A non-2xx status gives code -1, with the status number appended to the
                    // message.
                    onError("-1", "未知异常" + response.code());
                }
            });
        }
    }
}
