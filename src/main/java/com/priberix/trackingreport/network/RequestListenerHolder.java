/*
 * Adapts byte-level LoadListener callbacks to a typed RequestListener. It parses the body as JSON,
 * maps it to T with Gson, and reports success only when the code is "0000". The listener is held
 * weakly when it is an AppCompatActivity and strongly otherwise; once a weak one is collected,
 * callbacks are dropped and onStart still returns true. Errors carry NETWORK_ERROR when offline at
 * start, SERVER_ERROR for transport or parse failures, or the server's own numeric code.
 */
package com.priberix.trackingreport.network;

import androidx.appcompat.app.AppCompatActivity;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * {@link RequestListener} 包装类
 */
public class RequestListenerHolder<T> implements LoadListener {

    private static final String TAG = "RequestListenerHolder";
    /**
     * 返回码成功
     */
    private static final String REQUEST_CODE_SUCCESS = "0000";

    public static final int NETWORK_ERROR = -1000;

    private static final String NETWORK_ERROR_MSG = "网络未连接";

    public static final int SERVER_ERROR = -2000;

    private static final String SERVER_ERROR_MSG = "解析数据异常";

    /**
     * 解析编码
     */
    private static final String CHARSET_UTF_8 = "UTF-8";

    private WeakReference<RequestListener<T>> mRequestListenerRef;

    private RequestListener<T> mRequestListener;

    private final Class<T> mClazz;

    public RequestListenerHolder(RequestListener<T> requestListener, Class<T> clz) {
        // A weak reference keeps a pending request from holding the activity strongly; in that
        // case mRequestListener stays null.
        if (requestListener instanceof AppCompatActivity) {
            mRequestListenerRef = new WeakReference<>(requestListener);
        } else {
            mRequestListener = requestListener;
        }
        mClazz = clz;
    }

    /**
     * 处理错误
     *
     * @param errorMsg 错误信息
     */
    private void processError(String errorMsg) {
        // Checks the weak listener first; if it was collected, the fallback field is null, so
        // nobody is told.
        if (mRequestListenerRef != null) {
            RequestListener<T> requestListener = mRequestListenerRef.get();
            if (requestListener != null) {
                requestListener.onError(SERVER_ERROR, errorMsg);
                return;
            }
        }
        if (mRequestListener != null) {
            mRequestListener.onError(SERVER_ERROR, errorMsg);
        }
    }

    /**
     * 处理成功
     *
     * @param code 返回码
     * @param msg  返回信息
     * @param t    JavaBean
     */
    private void processSuccess(String code, String msg, T t) {
        if (mRequestListenerRef != null) {
            RequestListener<T> requestListener = mRequestListenerRef.get();
            if (requestListener != null) {
                if (REQUEST_CODE_SUCCESS.equals(code)) {
                    requestListener.onSuccess(t);
                } else {
                    // A non-numeric code throws here; since this runs inside onSuccess's try,
                    // "E01" ends as onError(SERVER_ERROR, SERVER_ERROR_MSG).
                    requestListener.onError(Integer.valueOf(code), msg);
                }
                return;
            }
        }

        if (mRequestListener != null) {
            if (REQUEST_CODE_SUCCESS.equals(code)) {
                mRequestListener.onSuccess(t);
            } else {
                mRequestListener.onError(Integer.valueOf(code), msg);
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
        processError(errorMsg);
    }

    @Override
    public boolean onStart(boolean networkAvailable) {
        if (mRequestListenerRef != null) {
            RequestListener<T> requestListener = mRequestListenerRef.get();
            if (requestListener != null) {
                if (networkAvailable) {
                    requestListener.onLoading();
                    return true;
                } else {
                    requestListener.onError(NETWORK_ERROR, NETWORK_ERROR_MSG);
                    // Returning false stops RequestManager from queueing the request.
                    return false;
                }
            }
        }

        if (mRequestListener != null) {
            if (networkAvailable) {
                mRequestListener.onLoading();
                return true;
            } else {
                mRequestListener.onError(NETWORK_ERROR, NETWORK_ERROR_MSG);
                return false;
            }
        }

        // With no live listener the request is still sent, but its outcome goes nowhere.
        return true;
    }

    @Override
    public void onSuccess(byte[] datas, Map<String, String> headers) {
        try {
            String str = new String(datas, CHARSET_UTF_8);
            JsonParser jsonParser = new JsonParser();
            // A body that is not a JSON object throws here and is reported as SERVER_ERROR.
            JsonObject root = jsonParser.parse(str).getAsJsonObject();
            JsonElement codeObject = root.get("code");
            JsonElement resultObject = root.get("result");
            String code = REQUEST_CODE_SUCCESS;
            String msg = null;
            T t;
            Gson gson = new GsonBuilder().setLenient().create();
            // Without both code and result, code stays "0000" and the whole root is mapped, so
            // such a body counts as success.
            if (codeObject == null || codeObject.isJsonNull() || resultObject == null || resultObject.isJsonNull()) {
                t = gson.fromJson(root.toString(), mClazz);
            } else {
                code = codeObject.getAsString();
                // getAsString throws for an object or array result, which ends as SERVER_ERROR.
                msg = resultObject.getAsString();
                JsonElement elementData = root.get("data");
                if (elementData == null || elementData.isJsonNull()) {
                    t = gson.fromJson(root.toString(), mClazz);
                } else {
                    // A non-object data (array or primitive) maps the whole original body; an
                    // object maps only itself, so {"code":"0000","result":"ok","data":{"id":1}}
                    // builds T from {"id":1}.
                    if (!elementData.isJsonObject()) {
                        t = gson.fromJson(str, mClazz);
                    } else {
                        t = gson.fromJson(elementData.getAsJsonObject().toString(), mClazz);
                    }
                }
            }
            processSuccess(code, msg, t);
        }catch (Exception ex) {
            CollectionTryCatchInfo.collectCatchException(ex);
            ex.printStackTrace();
            processError(SERVER_ERROR_MSG);
        }
    }
}
