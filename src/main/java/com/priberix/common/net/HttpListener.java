/*
 * Decodes a 2xx UTF-8 JSON body in one of two ways and reports the outcome on the UI thread
 * through onSuccess or onError. With a Class given to the constructor, the "data" field, or the
 * whole object when it is absent, is deserialized into that class. onSuccess then fires whenever
 * code and a message field are present, whatever value code has. Without a Class, the body is read
 * as an HttpModel and only code "0000" leads to onSuccess, with the payload rebuilt as the type
 * argument captured in the no-arg constructor; any other code goes to onError carrying that code.
 */
package com.priberix.common.net;

import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gadns.model.HttpModel;
import com.priberix.ganetwork.http.Adapter.DoubleDefault0Adapter;
import com.priberix.ganetwork.http.Adapter.IntegerDefault0Adapter;
import com.priberix.ganetwork.http.respone.GAHttpListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class HttpListener<T> extends GAHttpListener<T> {

    private static final String CHARSET_UTF_8 = "UTF-8";
    Gson mGson = new Gson();

    private Class<T> mCls = null;
    protected Type genericityType = null;

    /**
     * For a subclass declared as extends HttpListener<Foo>, genericityType is Foo. Only the branch
     * taken when mCls is null reads it.
     */
    public HttpListener() {
        Type type = getClass().getGenericSuperclass();
        //加载父类的T Object  泛型变量
        if (type instanceof ParameterizedType) {
            genericityType = ((ParameterizedType) type).getActualTypeArguments()[0];
        } else {
            genericityType = Object.class;
        }
    }

    /**
     * Selects the mCls branch of onResponse. genericityType stays null here, and that branch does
     * not read it.
     */
    public HttpListener(Class<T> cls) {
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

            // A body that is not a JSON object is reported as onError with code "-1".
            JsonObject jsonObject;
            try {
                jsonObject = new JsonParser().parse(dataResult).getAsJsonObject();
            } catch (final RuntimeException e) {
                CollectionTryCatchInfo.collectCatchException(e);
                ThreadUtils.postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onError("-1", e.getMessage());
                    }
                });
                return;
            }
            // The message is taken from "result", then "msg", then "message", using the first one
            // that is present and not JSON null.
            final JsonElement jsonCode = jsonObject.get("code");
            JsonElement jsonResult = jsonObject.get("result");
            if (jsonResult == null || jsonResult.isJsonNull()) {
                jsonResult = jsonObject.get("msg");
            }
            if (jsonResult == null || jsonResult.isJsonNull()) {
                jsonResult = jsonObject.get("message");
            }

            // This Gson, with the Default0 adapters registered for double, Double and primitive
            // int only, is used only by the mCls branch. The other branch uses the plain mGson.
            Gson gson = new GsonBuilder().registerTypeAdapter(double.class,
                    new DoubleDefault0Adapter())
                    .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                    .registerTypeAdapter(Integer.TYPE,new IntegerDefault0Adapter()).create();

            if (mCls != null) {
                // If code or message is missing, onError is reported with code "-1".
                if (jsonCode == null || jsonCode.isJsonNull() || jsonResult == null || jsonResult.isJsonNull()) {
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            onError("-1", "未知异常");
                        }
                    });
                    return;
                }
                // getAsString also accepts JSON numbers, so a numeric code of 0 becomes the string
                // "0".
                final String code = jsonCode.getAsString();
                final String errMessage = jsonResult.getAsString();

                JsonElement jsonElement = jsonObject.get("data");
                String elementStr = "";
                // Example: {"code":"0000","result":"ok","data":{"id":1}} gives elementStr
                // {"id":1}. Without "data", the whole object, code and result included, is
                // deserialized into mCls.
                if (jsonElement == null || jsonElement.isJsonNull()) {
                    elementStr = jsonObject.toString();
                } else {
                    if (jsonElement.isJsonArray() || !jsonElement.isJsonObject()) {
                        // Any "data" that is not an object is passed on as its JSON text.
                        elementStr = jsonElement.toString();
                    } else {
                        elementStr = jsonObject.get("data").getAsJsonObject().toString();
                    }
                }

                final HttpModel httpModel = new HttpModel(code, errMessage, null, null,
                        gson.fromJson(elementStr, mCls));

                ThreadUtils.postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess((T) httpModel.getData());
                    }
                });
            } else {
                final HttpModel finalHttpModel;
                try {
                    // Any exception Gson throws while building the HttpModel is recorded and
                    // reported as onError with type "-1".
                    finalHttpModel = mGson.fromJson(dataResult, HttpModel.class);
                } catch (Exception e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            onError("-1", e.getMessage());
                        }
                    });
                    return;
                }
                
                if (finalHttpModel.getCode().equals("0000")) {
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Serializes getData() back to JSON and parses it as genericityType,
                            // so the payload is rebuilt as the subclass's declared T, for example
                            // a map into a Foo. This conversion runs inside the Runnable on the UI
                            // thread.
                            onSuccess((T)(mGson.fromJson(mGson.toJson(finalHttpModel.getData()), genericityType)));
                        }
                    });
                } else {
                    // The error text falls back from result to message to msg. That order differs
                    // from the result, msg, message order used in the mCls branch, and empty
                    // strings are skipped as well as null.
                    String errMessage = finalHttpModel.getResult();
                    if (TextUtils.isEmpty(errMessage)) {
                        errMessage = finalHttpModel.getMessage();
                    }
                    final String finalErrorStr = TextUtils.isEmpty(errMessage) ? finalHttpModel.getMsg() : errMessage;
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            onError(finalHttpModel.getCode(), finalErrorStr);
                        }
                    });
                }
            }
        } else {
            // Unlike the other listeners, this one reads the status code inside the Runnable
            // instead of capturing it beforehand.
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onError("-1", "未知异常" + response.code());
                }
            });
        }
    }
}
