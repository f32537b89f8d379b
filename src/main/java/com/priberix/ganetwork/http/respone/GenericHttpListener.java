/*
 * Replaces the parent's envelope handling. The whole UTF-8 body is decoded directly as
 * genericityType with a Gson that has double, Double and int adapters, and the result goes to
 * onSuccess without any status-code check. Unlike the parent, it does not log the response.
 */
package com.priberix.ganetwork.http.respone;

import android.text.TextUtils;

import com.priberix.ganetwork.http.Adapter.DoubleDefault0Adapter;
import com.priberix.ganetwork.http.Adapter.IntegerDefault0Adapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Http响应
 * @param <T> 业务数据类型
 */
public abstract class GenericHttpListener<T> extends GAHttpListener<T> {
    /** 字符集 */
    private static final String CHARSET_UTF_8 = "UTF-8";

    /**
     * Runs after the parent's no-argument constructor and resolves T the same way; for example,
     * new GenericHttpListener<Order>() {} gives Order.
     */
    public GenericHttpListener() {
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            genericityType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        } else {
            genericityType = Object.class;
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onError("-1", e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseStr;
        // A non-2xx status, a null body and an empty body each report "-1" with their own message.
        if (response == null || !response.isSuccessful()) {
            onError("-1", "bad data");
        } else {
            ResponseBody body = response.body();
            if (body == null) {
                onError("-1", "response data is null");
            } else {
                responseStr = new String(body.bytes(), CHARSET_UTF_8);
                if (TextUtils.isEmpty(responseStr)) {
                    onError("-1", "response data is empty");
                } else {
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                            .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                            .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                            .create();
                    T data;
                    try {
                        // A body of "null" yields a null T, which is passed to onSuccess
                        // unchanged.
                        data = gson.fromJson(responseStr, genericityType);
                    } catch (JsonSyntaxException e) {
                        // Returning here keeps onSuccess from running without a decoded result.
                        onError("-1", e.getMessage());
                        return;
                    }

                    // 请求成功，回调onSuccess
                    onSuccess(data);
                }
            }
        }
    }
}
