/*
 * Turns a 2xx response into a Map by decoding the body as GB2312 and parsing it with
 * DomHelper.parseXml under the "TX" argument. It then posts onSuccess with the map cast to T on
 * the UI thread. Network failures and other statuses are posted as onError with type "-1".
 */
package com.priberix.common.net;

import com.priberix.common.util.DomHelper;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.ganetwork.http.respone.GAHttpListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public abstract class XmlHttpListener<T> extends GAHttpListener<T> {
    private static final String CHARSET_GB2312 = "GB2312";
    Gson mGson = new Gson();

    private Class<T> mCls = null;
    protected Type genericityType = null;

    /**
     * For a subclass declared as extends XmlHttpListener<Foo>, genericityType becomes Foo;
     * otherwise it is Object.class.
     */
    public XmlHttpListener() {
        Type type = getClass().getGenericSuperclass();
        if(type instanceof ParameterizedType) {
            genericityType = ((ParameterizedType)type).getActualTypeArguments()[0];
        } else {
            genericityType = Object.class;
        }
    }

    public XmlHttpListener(Class<T> cls) {
        this.mCls = cls;
    }

    public abstract void onError(String errType, String errMsg);

    public abstract void onSuccess(T data);

    public abstract void onLoading();

    public void onFailure(Call call, IOException e) {
        ThreadUtils.postOnUIThread(new Runnable() {
            public void run() {
                onError("-1", e.getMessage());
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful()) {
            // GB2312 is used here instead of the UTF-8 used by the JSON listeners, so the body
            // must be in that encoding to decode correctly.
            String dataResult = new String(response.body().bytes(), CHARSET_GB2312);
            Map resultMap = DomHelper.parseXml("TX", dataResult);
            // Writes the parsed map to standard output on every successful response.
            System.out.println("dom解析结果:" + resultMap.toString());
            final Map finalResultMap = resultMap;
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The cast is unchecked, so subclasses receive the Map whatever T they
                    // declare.
                    onSuccess((T) finalResultMap);
                }
            });

        } else {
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
