/*
 * Keeps one shared OkHttpClient behind a lazily created singleton and offers blocking and
 * callback-based GET, POST (raw text, form fields, or a file as octet-stream) and multipart upload
 * methods. Setup goes through the nested Builder: its first instance creates the static OkHttp
 * builder and applies defaults through init, its setters change that builder, and build() creates
 * the singleton, whose constructor builds mOkHttpClient. The GET, text POST and form POST methods
 * use the shared client, or a per-call copy when timeOut or retry is positive; the file POST and
 * upload methods always use the shared client. Each request method stores its Call in a static
 * field, so cancel() reaches only the most recent one.
 */
package com.priberix.ganetwork;

import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.ganetwork.http.cookie.GACookieHandler;
import com.priberix.ganetwork.http.dns.GADnsHanlder;
import com.priberix.ganetwork.http.interceptor.GAInterceptor;
import com.priberix.ganetwork.http.interceptor.GARetryIntercepter;
import com.priberix.ganetwork.http.respone.GAHttpListener;
import com.priberix.ganetwork.http.ssl.GAHostVerifier;
import com.priberix.ganetwork.http.ssl.GASslSocketFactory;
import com.priberix.ganetwork.http.ssl.GATrustCert;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("unused")
public class GAHttpsClient {
    /**
     * Client used for every request, set when the singleton is constructed and rebuilt by
     * Builder.addInterceptor once it exists; per-call copies are derived from whatever it holds at
     * request time.
     */
    private static OkHttpClient mOkHttpClient;
    /**
     * The singleton, created by Builder.build (directly or through getHttpClient); it stays null
     * until then.
     */
    private static GAHttpsClient _INST;
    /**
     * OkHttp builder created once by the first Builder and changed in place by the setters; a
     * change reaches mOkHttpClient only when the client is built from it again, in the constructor
     * or in Builder.addInterceptor.
     */
    private static OkHttpClient.Builder mOkBuilder;
    /**
     * The only Builder instance; newBuilder creates it and every Builder method returns it.
     */
    private static Builder mGABuilder;
    /**
     * Call most recently started by any request method; each new request overwrites it.
     */
    private static Call mCall;

    /**
     * Runs only from Builder.build, after the Builder constructor has created mOkBuilder and
     * applied init, so mOkBuilder is never null here.
     */
    private GAHttpsClient() {
        // drop null interceptors before building the client
        if (mOkBuilder.interceptors() != null && mOkBuilder.interceptors().size() > 0) {
            try {
                List<Interceptor> interceptors = mOkBuilder.interceptors();
                // contains(null) skips the iteration when there is nothing to remove.
                if (interceptors != null && interceptors.contains(null)) {
                    // The lock only excludes other code that also synchronizes on this same list
                    // object.
                    synchronized (interceptors) {
                        Iterator<Interceptor> iterator = interceptors.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next() == null) {
                                iterator.remove();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is reported and printed, and construction still goes on to build
                // the client from the list as it stands.
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
        }
        mOkHttpClient = mOkBuilder.build();
    }

    /**
     * Builds a TLS SSLContext whose only trust manager is a GATrustCert, seeded by SecureRandom,
     * and returns its socket factory; if getInstance or init throws, the exception is reported and
     * null is returned.
     */
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new GATrustCert()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
        return ssfFactory;
    }

    /**
     * Returns the singleton, creating it on first use through newBuilder, which also applies the
     * defaults from init.
     */
    public static GAHttpsClient getHttpClient() {
        if (_INST == null) {
            _INST = newBuilder().build();
        }

        return _INST;
    }

    /**
     * Applied once, by the first Builder constructor, before any setter can run; later setter
     * calls therefore override these values.
     */
    private static void init() {
        // Defaults of 10 seconds; Builder setters replace them in milliseconds, per-call overloads
        // in seconds.
        mOkBuilder.connectTimeout(10, TimeUnit.SECONDS);
        mOkBuilder.writeTimeout(10, TimeUnit.SECONDS);
        mOkBuilder.readTimeout(10, TimeUnit.SECONDS);
        // 错误重连
        mOkBuilder.retryOnConnectionFailure(false);
        mOkBuilder.dns(new GADnsHanlder());
        mOkBuilder.cookieJar(new GACookieHandler());
        mOkBuilder.hostnameVerifier(new GAHostVerifier());
        mOkBuilder.sslSocketFactory(GASslSocketFactory.getSSLSocketFactoryForPay(), GASslSocketFactory.getX509TrustManager());
        // Keeps at most 1 idle connection, and only for 1 second after its last use.
        mOkBuilder.connectionPool(new ConnectionPool(1, 1L, TimeUnit.SECONDS));
        // Added first, so it runs ahead of interceptors added later through Builder.addInterceptor
        // and ahead of the GARetryIntercepter appended to per-call copies.
        mOkBuilder.addInterceptor(new GAInterceptor());
    }

    /**
     * Creating the Builder on first call also creates mOkBuilder and applies init; later calls
     * return the same instance.
     */
    public static Builder newBuilder() {
        if (mGABuilder == null)
            mGABuilder = new Builder();

        return mGABuilder;
    }

    /**
     * Cancels only the call stored in mCall, the latest one started; earlier calls still in flight
     * are not affected, and with no request yet this does nothing.
     */
    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * Uses the shared client as is: its configured timeouts and no retry interceptor.
     */
    public String get(String url, HashMap<String, String> headers, HashMap<String, String> query) {
        return get(url, headers, query, 0, 0);
    }

    public String get(String url, HashMap<String, String> headers, HashMap<String, String> query, int timeOut, int retry) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse gives null for text it cannot parse or a scheme other than http/https; no
        // request is made then.
        if (httpUrl == null)
            return "";

        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
        if (query != null && !query.isEmpty()) {
            Set<String> keys = query.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = query.get(key);
                // addQueryParameter percent-encodes the name and value and never replaces a
                // parameter already present with the same name.
                httpBuilder.addQueryParameter(key, value);
            }
        }

        Request.Builder rb = new Request.Builder().url(httpBuilder.build());
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                // addHeader appends rather than replaces, so a header of the same name set earlier
                // in the request is kept alongside this one.
                rb.addHeader(key, value);
            }
        }

        Request request = rb.get().build();
        try {
            OkHttpClient client;
            // Example: timeOut=5, retry=0 gives a copy with 5-second timeouts and no retry
            // interceptor; timeOut=0, retry=3 keeps the configured timeouts but appends
            // GARetryIntercepter(3). newBuilder() copies the shared client's settings and
            // interceptors and shares its connection pool.
            if (timeOut <= 0 && retry <= 0)
                client = mOkHttpClient;
            else {
                OkHttpClient.Builder clientBuilder = mOkHttpClient.newBuilder();
                if (retry > 0)
                    clientBuilder.addInterceptor(new GARetryIntercepter(retry));
                if (timeOut > 0) {
                    // timeOut is read as seconds here, while the Builder setters take
                    // milliseconds.
                    clientBuilder.connectTimeout(timeOut, TimeUnit.SECONDS)
                            .writeTimeout(timeOut, TimeUnit.SECONDS)
                            .readTimeout(timeOut, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false);
                }
                client = clientBuilder.build();
            }
            // Stored before execute so cancel() called from another thread can abort this blocking
            // call.
            mCall = client.newCall(request);

            // execute throws IOException on network failure or cancellation, which the catch turns
            // into "".
            Response response = mCall.execute();
            String result = "";
            // The body is returned whatever the HTTP status; string() reads it fully and closes
            // it.
            if (response != null && response.body() != null) {
                result = response.body().string();
            }
            GAHttpClient.log(request, result);
            return result;
        } catch (IOException e) {
            // Only IOException is caught, so an empty body and a failed request both give "".
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            return "";
        }
    }

    public void get(String url, HashMap<String, String> headers, HashMap<String, String> query, GAHttpListener listener) {
        get(url, headers, query, listener, 0, 0);
    }

    /**
     * Same URL, query and header handling as the blocking GET; the listener is used as the OkHttp
     * callback. With an unparsable URL it returns without starting a call and without calling the
     * listener at all.
     */
    public void get(String url, HashMap<String, String> headers, HashMap<String, String> query, GAHttpListener listener, int timeOut, int retry) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null)
            return;

        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
        if (query != null && !query.isEmpty()) {
            Set<String> keys = query.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = query.get(key);
                httpBuilder.addQueryParameter(key, value);
            }
        }

        Request.Builder rb = new Request.Builder().url(httpBuilder.build());
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                rb.addHeader(key, value);
            }
        }

        Request request = rb.get().build();
        OkHttpClient client;
        if (timeOut <= 0 && retry <= 0) {
            client = mOkHttpClient;
        } else {
            OkHttpClient.Builder clientBuilder = mOkHttpClient.newBuilder();
            if (retry > 0)
                clientBuilder.addInterceptor(new GARetryIntercepter(retry));
            if (timeOut > 0) {
                clientBuilder.connectTimeout(timeOut, TimeUnit.SECONDS)
                        .writeTimeout(timeOut, TimeUnit.SECONDS)
                        .readTimeout(timeOut, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false);
            }
            client = clientBuilder.build();
        }

        Call call = client.newCall(request);
        mCall = call;
        // onLoading runs on the calling thread after the call is queued, while response callbacks
        // run on OkHttp's dispatcher threads, so their relative order is not fixed.
        call.enqueue(listener);
        listener.onLoading();
    }

    /**
     * Returns the client held now; a later addInterceptor replaces the field, so a reference kept
     * by the caller does not see newer interceptors.
     */
    public OkHttpClient getOkhttp3Client() {
        return mOkHttpClient;
    }

    /**
     * Sends content as the raw request body. With no mediaType the body is labelled JSON in UTF-8;
     * a given type without a charset, such as "text/plain", has "; charset=utf-8" appended by
     * OkHttp when the string is encoded.
     */
    public String post(String url, String mediaType, HashMap<String, String> headers, String content, int timeOut, int retry) {
        // Unlike GET, the URL is not pre-checked: Request.Builder.url throws
        // IllegalArgumentException for an invalid URL, and that is not caught here.
        Request.Builder rb = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                rb.addHeader(key, value);
            }
        }
        String type = "application/json; charset=utf-8";
        if (!TextUtils.isEmpty(mediaType))
            type = mediaType;
        RequestBody body = RequestBody.create(MediaType.parse(type), content);
        rb.post(body);

        Request request = rb.build();
        try {
            OkHttpClient client;
            if (timeOut <= 0 && retry <= 0)
                client = mOkHttpClient;
            else {
                OkHttpClient.Builder clientBuilder = mOkHttpClient.newBuilder();
                if (retry > 0)
                    clientBuilder.addInterceptor(new GARetryIntercepter(retry));
                if (timeOut > 0) {
                    clientBuilder.connectTimeout(timeOut, TimeUnit.SECONDS)
                            .writeTimeout(timeOut, TimeUnit.SECONDS)
                            .readTimeout(timeOut, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false);
                }
                client = clientBuilder.build();
            }
            mCall = client.newCall(request);

            Response response = mCall.execute();
            String result = "";
            // As in GET, the body is returned for any HTTP status.
            if (response != null && response.body() != null) {
                result = response.body().string();
            }
            GAHttpClient.log(request, result);
            return result;
        } catch (IOException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Default JSON media type, configured timeouts, no retry interceptor.
     */
    public String post(String url, HashMap<String, String> headers, String content) {
        return post(url, null, headers, content, 0, 0);
    }

    /**
     * Default JSON media type with the given per-call timeout (seconds) and retry count.
     */
    public String post(String url, HashMap<String, String> headers, String content, int timeOut, int retry) {
        return post(url, null, headers, content, timeOut, retry);
    }

    /**
     * Form POST with the shared client as configured.
     */
    public String post(String url, HashMap<String, String> headers, HashMap<String, String> query) {
        return post(url, headers, query, 0, 0);
    }

    /**
     * Sends the query map as an application/x-www-form-urlencoded body; a null or empty map still
     * sends a POST with an empty form.
     */
    public String post(String url, HashMap<String, String> headers, HashMap<String, String> query, int timeOut, int retry) {
        Request.Builder rb = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                rb.addHeader(key, value);
            }
        }
        FormBody.Builder form = new FormBody.Builder();
        if (query != null && !query.isEmpty()) {
            Set<String> keys = query.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = query.get(key);
                // FormBody encodes each name and value; pairs appear in HashMap iteration order.
                form.add(key, value);
            }
        }
        rb.post(form.build());

        Request request = rb.build();
        try {
            OkHttpClient client;
            if (timeOut <= 0 && retry <= 0)
                client = mOkHttpClient;
            else {
                OkHttpClient.Builder clientBuilder = mOkHttpClient.newBuilder();
                if (retry > 0)
                    clientBuilder.addInterceptor(new GARetryIntercepter(retry));
                if (timeOut > 0) {
                    clientBuilder.connectTimeout(timeOut, TimeUnit.SECONDS)
                            .writeTimeout(timeOut, TimeUnit.SECONDS)
                            .readTimeout(timeOut, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false);
                }
                client = clientBuilder.build();
            }
            mCall = client.newCall(request);

            Response response = mCall.execute();
            String result = "";
            // Unlike the text POST and GET, only a 2xx response yields its body; any other status
            // gives "" as a failure would.
            if (response != null && response.isSuccessful() && response.body() != null) {
                result = response.body().string();
            }
            GAHttpClient.log(request, result);
            return result;
        } catch (IOException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asynchronous form of the text POST: same media-type default and per-call client choice,
     * result delivered to the listener.
     */
    public void post(String url, String mediaType, HashMap<String, String> headers, String content, GAHttpListener listener, int timeOut, int retry) {
        Request.Builder rb = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                rb.addHeader(key, value);
            }
        }
        String type = "application/json; charset=utf-8";
        if (!TextUtils.isEmpty(mediaType))
            type = mediaType;
        RequestBody body = RequestBody.create(MediaType.parse(type), content);

        rb.post(body);
        Request request = rb.build();

        OkHttpClient client;
        if (timeOut <= 0 && retry <= 0)
            client = mOkHttpClient;
        else {
            OkHttpClient.Builder clientBuilder = mOkHttpClient.newBuilder();
            if (retry > 0)
                clientBuilder.addInterceptor(new GARetryIntercepter(retry));
            if (timeOut > 0) {
                clientBuilder.connectTimeout(timeOut, TimeUnit.SECONDS)
                        .writeTimeout(timeOut, TimeUnit.SECONDS)
                        .readTimeout(timeOut, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false);
            }
            client = clientBuilder.build();
        }

        Call call = client.newCall(request);
        mCall = call;
        call.enqueue(listener);
        listener.onLoading();
    }

    /**
     * Streams the file as an octet-stream body using the shared client, with no per-call timeout
     * or retry option.
     */
    public void post(String url, HashMap<String, String> headers, File file, GAHttpListener listener) {
        Request.Builder rb = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                rb.addHeader(key, value);
            }
        }

        // The file is opened only when the body is written, so a missing or unreadable file is
        // reported to the listener's failure callback rather than thrown here.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), file);

        rb.post(body);
        Request request = rb.build();

        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(listener);
        listener.onLoading();
    }

    /**
     * Default JSON media type, configured timeouts, no retry interceptor.
     */
    public void post(String url, HashMap<String, String> headers, String content, GAHttpListener listener) {
        post(url, null, headers, content, listener, 0, 0);
    }

    /**
     * Default JSON media type with the given per-call timeout (seconds) and retry count.
     */
    public void post(String url, HashMap<String, String> headers, String content, GAHttpListener listener, int timeOut, int retry) {
        post(url, null, headers, content, listener, timeOut, retry);
    }

    /**
     * Asynchronous form POST with the shared client as configured.
     */
    public void post(String url, HashMap<String, String> headers, HashMap<String, String> query, GAHttpListener listener) {
        post(url, headers, query, listener, 0, 0);
    }

    /**
     * Asynchronous counterpart of the blocking form POST; the listener receives every response,
     * whatever its status.
     */
    public void post(String url, HashMap<String, String> headers, HashMap<String, String> query, GAHttpListener listener, int timeOut, int retry) {
        Request.Builder rb = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                rb.addHeader(key, value);
            }
        }
        FormBody.Builder form = new FormBody.Builder();
        if (query != null && !query.isEmpty()) {
            Set<String> keys = query.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = query.get(key);
                form.add(key, value);
            }
        }
        rb.post(form.build());
        Request request = rb.build();

        OkHttpClient client;
        if (timeOut <= 0 && retry <= 0) {
            client = mOkHttpClient;
        } else {
            OkHttpClient.Builder clientBuilder = mOkHttpClient.newBuilder();
            if (retry > 0)
                clientBuilder.addInterceptor(new GARetryIntercepter(retry));
            if (timeOut > 0) {
                clientBuilder.connectTimeout(timeOut, TimeUnit.SECONDS)
                        .readTimeout(timeOut, TimeUnit.SECONDS)
                        .writeTimeout(timeOut, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false);
            }
            client = clientBuilder.build();
        }

        Call call = client.newCall(request);
        mCall = call;
        call.enqueue(listener);
        listener.onLoading();
    }

    /**
     * Uses the default part names: "file" for the file, and no path part since path is empty.
     */
    public void uploadFile(String url, HashMap<String, String> headers, String fileKey, File file,
                           GAHttpListener listener) {
        uploadFile(url, headers, "", "", fileKey, file, listener);
    }

    /**
     * 上传单个文件
     */
    public void uploadFile(String url, HashMap<String, String> headers, String pathKey, String path, String fileKey, File file,
                           GAHttpListener listener) {
        // Builds a multipart/form-data body with at most a file part and a path part. Example:
        // pathKey "", path "/docs", fileKey "", file a.txt gives parts file=a.txt and path=/docs.
        // With file null and path empty there are no parts, and MultipartBody.Builder.build throws
        // IllegalStateException.
        Request.Builder rb = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                rb.addHeader(key, value);
            }
        }

        MultipartBody.Builder multipartbody = new MultipartBody.Builder();
        multipartbody.setType(MultipartBody.FORM);
        if (file != null) {
            //文件上传的key "file"为默认的
            multipartbody.addFormDataPart(TextUtils.isEmpty(fileKey) ? "file" : fileKey,
                    file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), file));
        }
        // The path part is added only when path is non-empty and comes after the file part in the
        // body.
        if (!TextUtils.isEmpty(path)) {
            multipartbody.addFormDataPart(TextUtils.isEmpty(pathKey) ? "path" : pathKey, path);
        }

        RequestBody body = multipartbody.build();
        rb.post(body);
        Request request = rb.build();

        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(listener);
        listener.onLoading();
    }

    /**
     * Each File value becomes a file part named by its key with the file's name; every other value
     * is cast to String, so a value of another type throws ClassCastException. A null or empty map
     * leaves no parts and build() throws IllegalStateException.
     */
    public void uploadFile(String url, HashMap<String, String> headers, HashMap<String, Object> query,
                           GAHttpListener listener) {
        Request.Builder rb = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                rb.addHeader(key, value);
            }
        }
        MultipartBody.Builder form = new MultipartBody.Builder();
        form.setType(MultipartBody.FORM);
        if (query != null && !query.isEmpty()) {
            Set<String> keys = query.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = query.get(key);
                if (value instanceof File) {
                    File file = (File) value;

                    form.addFormDataPart(key,
                            file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), file));
                } else
                    form.addFormDataPart(key, (String) value);
            }
        }
        rb.post(form.build());
        Request request = rb.build();

        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(listener);
        listener.onLoading();
    }

    /**
     * 上传单个文件，带参数
     */
    public void uploadFile(String url, HashMap<String, String> headers, HashMap<String, String> params,
                           String mediaType, String fileKey, File file,
                           GAHttpListener gaHttpListener) {
        // Unlike the other upload methods, this wraps the listener in its own Callback and reports
        // results through onSuccess and onError. mediaType applies to the file part only, and
        // fileKey is used as given, with no default name.
        Request.Builder rb = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                rb.addHeader(key, value);
            }
        }

        MultipartBody.Builder multipartbody = new MultipartBody.Builder();
        multipartbody.setType(MultipartBody.FORM);
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                // Text parts are added before the file part, so they precede it in the body.
                multipartbody.addFormDataPart(key, value);
            }
        }

        String fileType = "application/octet-stream; charset=utf-8";
        if (!TextUtils.isEmpty(mediaType))
            fileType = mediaType;
        if (file != null) {
            multipartbody.addFormDataPart(fileKey,
                    file.getName(),
                    RequestBody.create(MediaType.parse(fileType), file));
        }

        RequestBody body = multipartbody.build();
        rb.post(body);
        Request request = rb.build();

        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // "-1" marks transport failures, including cancellation through cancel(), apart
                // from real HTTP status codes.
                gaHttpListener.onError("-1", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 2xx response with a null body produces no listener callback at all.
                if (response != null && response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // bytes() loads the whole body into memory and closes it; it is decoded as
                        // UTF-8 whatever charset the response declares.
                        String string = new String(responseBody.bytes(), "UTF-8");
                        gaHttpListener.onSuccess(string);
                    }
                } else if (response != null) {
                    // Example: a 404 gives onError("404", message) with the status text, then the
                    // response is closed.
                    gaHttpListener.onError(String.valueOf(response.code()), response.message());
                    response.close();
                }
            }
        });
        gaHttpListener.onLoading();
    }

    /**
     * 上传多个文件
     */
    public void uploadFiles(String url, HashMap<String, String> headers, String fileKey, File[] files,
                            GAHttpListener listener) {
        // Empty pathKey and path, so only file parts are sent, named "files" unless fileKey is
        // given.
        uploadFiles(url, headers, "", "", fileKey, files, listener);
    }

    /**
     * Each file becomes its own part under the same name: files [a.txt, b.png] with fileKey ""
     * gives two parts both named "files". A null or empty array with empty path leaves no parts,
     * and build() throws IllegalStateException.
     */
    public void uploadFiles(String url, HashMap<String, String> headers, String pathKey, String path, String fileKey, File[] files,
                            GAHttpListener listener) {
        Request.Builder rb = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                rb.addHeader(key, value);
            }
        }

        MultipartBody.Builder multipartbody = new MultipartBody.Builder();
        multipartbody.setType(MultipartBody.FORM);

        if (files != null && files.length > 0) {
            for (File file : files) {
                multipartbody.addFormDataPart(TextUtils.isEmpty(fileKey) ? "files" : fileKey,
                        file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), file));
            }
        }
        // Added after all file parts, only when path is non-empty.
        if (!TextUtils.isEmpty(path)) {
            multipartbody.addFormDataPart(TextUtils.isEmpty(pathKey) ? "path" : pathKey, path);
        }

        RequestBody body = multipartbody.build();
        rb.post(body);
        Request request = rb.build();

        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(listener);
        listener.onLoading();
    }

    /**
     * 上传多个文件，带参数
     */
    public void uploadFiles(String url, HashMap<String, String> headers, HashMap<String, String> params,
                            String mediaType, String fileKey, File[] files,
                            GAHttpListener gaHttpListener) {
        // Multi-file counterpart of the single-file upload with parameters: text parts first, then
        // one part per file under fileKey, with results mapped onto onSuccess and onError the same
        // way.
        Request.Builder rb = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                rb.addHeader(key, value);
            }
        }

        MultipartBody.Builder multipartbody = new MultipartBody.Builder();
        multipartbody.setType(MultipartBody.FORM);
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                multipartbody.addFormDataPart(key, value);
            }
        }

        // One content type is used for every file part.
        String fileType = "application/octet-stream; charset=utf-8";
        if (!TextUtils.isEmpty(mediaType))
            fileType = mediaType;

        if (files != null && files.length > 0) {
            for (File file : files) {
                multipartbody.addFormDataPart(fileKey,
                        file.getName(),
                        RequestBody.create(MediaType.parse(fileType), file));
            }
        }

        RequestBody body = multipartbody.build();
        rb.post(body);
        Request request = rb.build();

        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                gaHttpListener.onError("-1", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String string = new String(responseBody.bytes(), "UTF-8");
                        gaHttpListener.onSuccess(string);
                    }
                } else if (response != null) {
                    gaHttpListener.onError(String.valueOf(response.code()), response.message());
                    response.close();
                }
            }
        });
        gaHttpListener.onLoading();
    }

    /**
     * Holds no state of its own: every setter changes the static mOkBuilder. Its private
     * constructor means instances come only from newBuilder.
     */
    public static class Builder {
        private Builder() {
            // init runs only when mOkBuilder is first created, so the defaults are applied once.
            if (mOkBuilder == null) {
                mOkBuilder = new OkHttpClient.Builder();
                GAHttpsClient.init();
            }
        }

        /**
         * Ignores null and any interceptor already in the list, compared with equals. If the
         * client already exists it is rebuilt at once, so the interceptor, and any setter changes
         * made since, apply to later requests; calls already started keep the client they were
         * made with.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor != null && !mOkBuilder.interceptors().contains(interceptor))
                mOkBuilder.addInterceptor(interceptor);
            if (mOkHttpClient != null) {
                mOkHttpClient = mOkBuilder.build();
            }

            return mGABuilder;
        }

        /**
         * Only the first call creates the singleton; later calls return it unchanged, so setter
         * changes made afterwards are not applied by build.
         */
        public GAHttpsClient build() {
            if (_INST == null) {
                _INST = new GAHttpsClient();
            }

            return _INST;
        }

        /**
         * Milliseconds here, so setConnectTimeout(5000) means 5 seconds; once the client exists,
         * the change applies only after addInterceptor rebuilds it.
         */
        public Builder setConnectTimeout(long timeout) {
            mOkBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
            return mGABuilder;
        }

        /**
         * Replaces the GACookieHandler set by init; the same rebuild rule as the timeout setters
         * applies.
         */
        public Builder setCookieHandler(GACookieHandler cookieHandler) {
            mOkBuilder.cookieJar(cookieHandler);
            return mGABuilder;
        }

        /**
         * Replaces the GADnsHanlder set by init; the same rebuild rule as the timeout setters
         * applies.
         */
        public Builder setDnsHandler(GADnsHanlder dnsHandler) {
            mOkBuilder.dns(dnsHandler);
            return mGABuilder;
        }

        /**
         * Read timeout in milliseconds, overriding the 10-second default from init.
         */
        public Builder setReadTimeout(long timeout) {
            mOkBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS);
            return mGABuilder;
        }

        /**
         * Write timeout in milliseconds, overriding the 10-second default from init.
         */
        public Builder setWriteTimeout(long timeout) {
            mOkBuilder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
            return mGABuilder;
        }
    }
}
