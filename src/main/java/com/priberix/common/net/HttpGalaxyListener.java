/*
 * Turns an OkHttp callback into onSuccess and onError calls on the UI thread. A network failure or
 * a status outside 2xx becomes onError with type "-1". A 2xx body is decoded as UTF-8, parsed into
 * an org.json JSONObject, wrapped in a BusinessResult and handed to onSuccess cast to T.
 * Subclasses supply the three abstract callbacks, and this class only does the decoding and the
 * thread hop.
 */
package com.priberix.common.net;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.ganetwork.http.respone.GAHttpListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpGalaxyListener<T> extends GAHttpListener<T> {

    private static final String CHARSET_UTF_8 = "UTF-8";
    Gson mGson = new Gson();

    private Class<T> mCls = null;
    protected Type genericityType = null;

    /**
     * Reads T from the direct subclass's declaration. For new HttpGalaxyListener<Foo>(){} the
     * generic superclass is HttpGalaxyListener<Foo>, so genericityType becomes Foo. For a subclass
     * of such a subclass, the superclass is not parameterized and Object.class is used.
     */
    public HttpGalaxyListener() {
        Type type = getClass().getGenericSuperclass();
        //加载父类的T Object  泛型变量
        if (type instanceof ParameterizedType) {
            genericityType = ((ParameterizedType) type).getActualTypeArguments()[0];
        } else {
            genericityType = Object.class;
        }
    }

    /**
     * This constructor leaves genericityType null.
     */
    public HttpGalaxyListener(Class<T> cls) {
        this.mCls = cls;
    }

    @Override
    public abstract void onError(String errType, String errMsg);

    @Override
    public abstract void onSuccess(T data);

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
            String dataResult = new String(response.body().bytes(), CHARSET_UTF_8);
            JSONObject jsonObject = null;
            // On a parse failure the exception is only recorded and printed, and jsonObject is
            // still null when it reaches BusinessResult.
            try {
                jsonObject = new JSONObject(dataResult);
            } catch (JSONException e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
            final BusinessResult result = new BusinessResult(jsonObject);
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onSuccess((T) result);
                }
            });
        } else {
            // This error is posted to the UI thread like the other callbacks.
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
