/*
 * Delivers a 2xx response body to onSuccess as a UTF-8 string, and reports network failures and
 * other statuses through onError with type "-1". Errors are posted to the UI thread, but onSuccess
 * runs on the thread that calls onResponse.
 */
package com.priberix.common.net;

import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.ganetwork.http.respone.GAHttpListener;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringHttpListener extends GAHttpListener<String> {

    private static final String CHARSET_UTF_8 = "UTF-8";
    protected Type genericityType = null;

    /**
     * StringHttpListener has no type parameter, so for a direct subclass the generic superclass is
     * a plain Class and genericityType is Object.class. It holds a declared type only when an
     * intermediate generic subclass supplies one.
     */
    public StringHttpListener() {
        Type type = getClass().getGenericSuperclass();
        //加载父类的T Object  泛型变量
        if (type instanceof ParameterizedType) {
            genericityType = ((ParameterizedType) type).getActualTypeArguments()[0];
        } else {
            genericityType = Object.class;
        }
    }

    @Override
    public abstract void onError(String errType, String errMsg);

    @Override
    public abstract void onSuccess(String data);

    @Override
    public abstract void onLoading();

    @Override
    public void onFailure(Call call, IOException e) {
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
            // The whole body is read into memory before it is decoded.
            String dataResult = new String(response.body().bytes(), CHARSET_UTF_8);
            onSuccess(dataResult);
        } else {
            // The error is posted to the UI thread and carries only the HTTP status
            // code.
            final int code = response.code();
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onError("-1", "未知异常" + code);
                }
            });
        }
    }
}
