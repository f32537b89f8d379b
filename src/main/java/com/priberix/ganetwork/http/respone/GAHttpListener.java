/*
 * Turns an OkHttp callback into two caller-facing outcomes: onSuccess with parsed data, or onError
 * with a code and message. onResponse reads the body as UTF-8 text and picks a parser by which
 * constructor ran. The Class constructor sets mCls and reads code, message and data from a JSON
 * object field by field. The no-argument constructor sets genericityType and parses through
 * HttpModel, where "0000" is the only success code. Transport, HTTP-status and empty-body failures
 * report the code "-1".
 */
package com.priberix.ganetwork.http.respone;

import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gadns.model.HttpModel;
import com.priberix.ganetwork.GAHttpClient;
import com.priberix.ganetwork.http.Adapter.DoubleDefault0Adapter;
import com.priberix.ganetwork.http.Adapter.IntegerDefault0Adapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Http响应
 * @param <T> 业务数据类型
 */
public abstract class GAHttpListener<T> implements Callback {
    /** 字符集 */
    private static final String CHARSET_UTF_8 = "UTF-8";
    Gson mGson = new Gson();
    /** 数据类型对象 */
    private Class<T> mCls = null;
    /** 数据类型反射 */
    protected Type genericityType;

    /**
     * Reads T from the declaring subclass, so an anonymous subclass such as new
     * GAHttpListener<List<Item>>() {} yields List<Item>. A raw or indirectly parameterized
     * subclass falls back to Object. mCls stays null here, which routes responses to
     * parseResponseObject.
     */
    public GAHttpListener() {
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            genericityType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        } else {
            genericityType = Object.class;
        }
    }

    /**
     * genericityType stays null on this path, which is fine because parseResponse decodes with
     * mCls and never reads genericityType.
     */
    public GAHttpListener(Class<T> cls) {
        mCls = cls;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onError("-1", e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseStr = null;
        // Non-2xx statuses are never parsed, and the log below then records a null body.
        if (response == null || !response.isSuccessful()) {
            onError("-1", "bad data");
        } else {
            ResponseBody body = response.body();
            if (body == null) {
                onError("-1", "response data is null");
            } else {
                // bytes() consumes the body, so it is read once and the decoded string is kept for
                // the log call.
                responseStr = new String(body.bytes(), CHARSET_UTF_8);
                if (TextUtils.isEmpty(responseStr)) {
                    onError("-1", "response data is empty");
                } else if (mCls != null) {
                    parseResponse(responseStr);
                } else {
                    parseResponseObject(responseStr);
                }
            }
        }
        // Runs after whichever callback fired, logging the request with the raw text, or with null
        // when no body was read.
        GAHttpClient.log(call.request(), responseStr);
    }

    private void parseResponseObject(String content) {
        try {
            // Parsed against the raw HttpModel class, so data holds Gson's untyped form rather
            // than T.
            HttpModel<JsonElement> httpModel = mGson.fromJson(content, HttpModel.class);
            if (httpModel == null || httpModel.getCode() == null || !httpModel.getCode().equals("0000")) {
                String errorInfo = "";
                // Error text is the first non-empty of result, msg and message, otherwise empty.
                if (!TextUtils.isEmpty(httpModel.getResult())) {
                    errorInfo = httpModel.getResult();
                } else if (!TextUtils.isEmpty(httpModel.getMsg())) {
                    errorInfo = httpModel.getMsg();
                } else if (!TextUtils.isEmpty(httpModel.getMessage())) {
                    errorInfo = httpModel.getMessage();
                }
                onError(httpModel.getCode(), errorInfo);
            } else {
                // Round-trips data through JSON text so Gson can rebuild it as genericityType; for
                // example, a map with an "id" key becomes an Item when T is Item.
                T data = mGson.fromJson(mGson.toJson((Object) httpModel.getData()), genericityType);
                onSuccess(data);
            }
        } catch (JsonSyntaxException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            onError("-1", "Json Syntax Error");
        }
    }

    private void parseResponse(String content) {
        JsonParser parser = new JsonParser();
        try {
            JsonElement element = parser.parse(content);
            // A top-level array or primitive ends here with neither onSuccess nor onError called.
            if (!element.isJsonObject()) {
                return;
            }
            JsonObject responseObj = element.getAsJsonObject();
            String code = parseResponseCode(responseObj);// 解析响应码
            String result = parseResponseResult(responseObj);// 解析响应消息
            T data = parseResponseData(responseObj);// 解析响应数据

            //成功条件是响应码不为空并且数据不为空
            if (TextUtils.isEmpty(code) || data == null) {
                onError("-1", "Malformed Data:" + content);
            } else {
                // 请求成功，回调onSuccess
                HttpModel<T> httpModel = new HttpModel<>(code, result, null, null, data);
                // Only data reaches the caller; the code and message are dropped on success.
                onSuccess(httpModel.getData());
            }
        } catch (JsonSyntaxException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            onError("-1", "Json Syntax Error");
        }
    }


    /**
     * 解析响应码
     */
    private String parseResponseCode(JsonObject responseObj) {
        // getAsString turns a numeric code such as 200 into "200". A missing key gives null, which
        // parseResponse treats as malformed.
        return responseObj.has("code") ? responseObj.get("code").getAsString() : null;
    }

    /**
     * 解析响应数据
     */
    private T parseResponseData(JsonObject responseObj) {
        // A fresh Gson with adapters for double, Double and int is built on each call, and data is
        // decoded as mCls.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                .create();
        // A missing "data" key yields null, so the whole response counts as malformed.
        return responseObj.has("data") ? gson.fromJson(responseObj.get("data"), mCls) : null;
    }


    /**
     * 解析响应消息
     */
    private String parseResponseResult(JsonObject responseObj) {
        String result = null;
        if (responseObj.has("result")) {
            result = responseObj.get("result").getAsString();
        } else if (responseObj.has("msg")) {
            result = responseObj.get("msg").getAsString();
        } else if (responseObj.has("message")) {
            result = responseObj.get("message").getAsString();
        }
        return result;
    }

    /** 开始 */
    public abstract void onLoading();

    /**
     * 请求成功
     * @param data 解析后的业务数据
     */
    public abstract void onSuccess(T data);

    /**
     * 出错处理
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    public abstract void onError(String errCode, String errMsg);
}
