/*
 * Sends HTTP requests through one shared OkHttp client: GET with query parameters, form, string or
 * raw-file POST bodies, and multipart uploads. Each method builds a Request from a URL, a header
 * map and parameters. It then either blocks and returns the body string, with "" on failure, or
 * enqueues the call and reports through a GAHttpListener. All state is static: a single
 * OkHttpClient.Builder given defaults by init() and changed by the Builder setters, the
 * OkHttpClient built from it when the singleton is created, and mCall, the latest call, which
 * cancel() targets. Only addInterceptor rebuilds the client, so call the other setters before the
 * first build() or getHttpClient().
 */
package com.priberix.ganetwork;

import android.text.TextUtils;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.ganetwork.http.cookie.GACookieHandler;
import com.priberix.ganetwork.http.dns.GADnsHanlder;
import com.priberix.ganetwork.http.interceptor.GAInterceptor;
import com.priberix.ganetwork.http.interceptor.GARetryIntercepter;
import com.priberix.ganetwork.http.respone.GAHttpListener;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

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

public class GAHttpClient {
    /**
     * The single Builder instance, created by newBuilder(). Every setter returns this field, which
     * is the same object as the receiver.
     */
    private static Builder mGABuilder;
    /**
     * Shared OkHttp configuration, created once in the Builder constructor. It stays null until
     * newBuilder() has run, so the setters and the GAHttpClient constructor depend on that call
     * coming first.
     */
    private static OkHttpClient.Builder mOkBuilder;
    /**
     * Built in the GAHttpClient constructor from mOkBuilder. After that it is replaced only by
     * addInterceptor, so any OkHttpClient reference taken earlier keeps the old configuration.
     */
    private static OkHttpClient mOkHttpClient;
    private static GAHttpClient _INST;
    /**
     * Holds the call most recently created by any request method. Each new request overwrites it,
     * so cancel() can only reach the latest request, whichever method started it.
     */
    private static Call mCall;
    /**
     * Gates all output from log(). It can be set directly or through setLogAble.
     */
    public static boolean LogAble = false;
    public static String TAG = "NetworkLog";


    /**
     * Reached only through newBuilder(), because the constructor is private. Every setter changes
     * the shared static mOkBuilder rather than state held by this object.
     */
    public static class Builder {
        private Builder() {
            // The null check means the init() defaults are applied once per process. The setters
            // then override those defaults.
            if (mOkBuilder == null) {
                mOkBuilder = new OkHttpClient.Builder();
                init();
            }
        }

        /**
         * Null interceptors and ones already present, compared by List.contains (equals), are
         * skipped. The client is rebuilt only if one already exists, so the singleton picks up the
         * interceptor. Before the first build, the constructor's build includes it.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor != null && !mOkBuilder.interceptors().contains(interceptor)) {
                mOkBuilder.addInterceptor(interceptor);
            }
            if (mOkHttpClient != null) {
                mOkHttpClient = mOkBuilder.build();
            }
            return mGABuilder;
        }

        /**
         * 创建一个 GAHttpClient 实例
         */
        public GAHttpClient build() {
            // The first call constructs the instance, which builds mOkHttpClient from the current
            // mOkBuilder. Later calls return that same instance and do not rebuild.
            if (_INST == null) {
                _INST = new GAHttpClient();
            }

            return _INST;
        }

        /**
         * Takes milliseconds, while init() and the per-request time parameter use seconds. For
         * example, setConnectTimeout(5000) means a 5-second connect timeout.
         */
        public Builder setConnectTimeout(long timeout) {
            mOkBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
            return mGABuilder;
        }

        public Builder setCookieHandler(GACookieHandler handler) {
            mOkBuilder.cookieJar(handler);
            return mGABuilder;
        }

        public Builder setDnsHandler(GADnsHanlder hanlder) {
            mOkBuilder.dns(hanlder);
            return mGABuilder;
        }

        /**
         * Replaces the verifier set in init(). A host passes only if it equals an entry in list,
         * ignoring case. An empty list rejects every host, and a null list throws when a non-null
         * host is verified. The list is read on each handshake, so later changes to it are seen.
         */
        public Builder setHostVerifier(List<String> list) {
            mOkBuilder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    if (s!= null
                            && list.size()>0) {
                        for (String host: list) {
                            if(s.equalsIgnoreCase(host)){
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            return mGABuilder;
        }

        /**
         * Milliseconds. For example, 15000 gives a 15-second read timeout.
         */
        public Builder setReadTimeout(long timeout) {
            mOkBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS);

            return mGABuilder;
        }

        /**
         * Milliseconds, like the other Builder timeout setters.
         */
        public Builder setWriteTimeout(long timeout) {
            mOkBuilder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
            return mGABuilder;
        }
    }

    /**
     * 构造函数，移除空的拦截器后构建 OkHttpClient
     */
    private GAHttpClient() {
        // Removes null entries from the interceptor list before building. For example,
        // [GAInterceptor, null] becomes [GAInterceptor]. Any exception during removal is reported
        // and swallowed, and the client is still built.
        if (mOkBuilder.interceptors() != null && mOkBuilder.interceptors().size() > 0) {
            try {
                List<Interceptor> list = mOkBuilder.interceptors();
                if (list != null) {
                    if (list.contains(null)) {
                        synchronized (list) {
                            Iterator<Interceptor> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                Interceptor interceptor = iterator.next();
                                if (interceptor == null) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
        }
        // Takes a snapshot of mOkBuilder. Later changes to the builder reach requests only if
        // something rebuilds this field.
        mOkHttpClient = mOkBuilder.build();
    }


    /**
     * Returns null when no X509 trust manager is found or when creating the SSLContext throws.
     * init() checks for null before installing the factory.
     */
    private static SSLSocketFactory createSSLSocketFactory() {

        SSLSocketFactory sSLSocketFactory = null;

        try {
            X509TrustManager trustManager = defaultTrustManager();
            if (trustManager == null) {
                return null;
            }
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, new TrustManager[]{trustManager},
                    new SecureRandom());
            sSLSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }

        return sSLSocketFactory;
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            // Initialising the factory with a null KeyStore loads the platform's default trust
            // store.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            // Returns the first X509TrustManager the factory offers, or null if there is none or
            // setup throws.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
        return null;
    }

    /**
     * 返回一个已经构建好的 GAHttpClient 实例
     */
    public static GAHttpClient getHttpClient() {
        // Lazily creates the singleton through newBuilder(), so the init() defaults apply when no
        // Builder was configured first.
        if (_INST == null) {
            Builder builder = newBuilder();
            _INST = builder.build();
        }

        return _INST;
    }


    /**
     * 对 OkHttpClient 进行基础的配置
     */
    private static void init() {
        // 设置连接和读取时间
        mOkBuilder.connectTimeout(10, TimeUnit.SECONDS);
        // The three timeouts of 10 seconds are the defaults. Per-request time values and the
        // Builder setters override them.
        mOkBuilder.writeTimeout(10, TimeUnit.SECONDS);
        mOkBuilder.readTimeout(10, TimeUnit.SECONDS);
        // With this off, OkHttp does not silently retry a failed connection. Retries happen only
        // through GARetryIntercepter when a request passes count > 0.
        mOkBuilder.retryOnConnectionFailure(false);
        // 设置我们自定义的 DNS 解析器
        mOkBuilder.dns(new GADnsHanlder());
        // Default cookie jar. setCookieHandler replaces it.
        mOkBuilder.cookieJar(new GACookieHandler());
        // Delegates to the platform default verifier, which is looked up on every verification. A
        // later HttpsURLConnection.setDefaultHostnameVerifier therefore takes effect.
        mOkBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });
        // The socket factory is installed only when both it and the trust manager exist, because
        // OkHttp requires the pair. Otherwise OkHttp keeps its own default TLS setup.
        X509TrustManager trustManager = defaultTrustManager();
        SSLSocketFactory socketFactory = createSSLSocketFactory();
        if (trustManager != null && socketFactory != null) {
            mOkBuilder.sslSocketFactory(socketFactory, trustManager);
        }
        // Keeps at most one idle connection, for one second.
        mOkBuilder.connectionPool(new ConnectionPool(1, 1, TimeUnit.SECONDS));
        // GAInterceptor comes first in the list. Interceptors added later through addInterceptor,
        // or by the per-request builders, run after it.
        mOkBuilder.addInterceptor(new GAInterceptor());
    }

    /**
     * Lists parameters only for FormBody POST requests, one name=value per line. JSON, file and
     * multipart bodies appear as empty braces. Headers come from Headers.toString(), one per line.
     */
    public static void log(final Request request, String result) {
        if (LogAble && request != null) {

            StringBuffer requestBody = new StringBuffer();
            if ("POST".equals(request.method()) && request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    requestBody.append(body.name(i) + "=" + body.value(i) + "\n");
                }
            }
            Log.d(TAG, request.method() + "| " + request.url() +"\n| RequestParams:{" + requestBody + "} \n| RequestHeaders:{" + request.headers().toString() + "} \n| Response:" + result);
        }

    }

    /**
     * The first call constructs the Builder, which creates mOkBuilder and runs init(). Later calls
     * return the same Builder.
     */
    public static Builder newBuilder() {
        if (mGABuilder == null) {
            mGABuilder = new Builder();
        }
        return mGABuilder;
    }

    /**
     * 是否在请求中打印日志
     *
     * @param isAble
     */
    public static void setLogAble(boolean isAble) {
        LogAble = isAble;
    }

    /***
     * 取消掉当前请求
     *
     */
    public void cancel() {
        // Cancels only the latest call stored in mCall. Earlier requests still running are not
        // affected.
        if (mCall != null) {
            mCall.cancel();
        }
    }


    /**
     * 内部使用的GET请求，将会对返回内容进行判断，并将结果返回出去
     *
     * @param parms   请求参数
     * @return 返回String对象
     */
    public String get(String url, HashMap<String, String> headers, HashMap<String, String> parms) {
        // Passing 0 for time and count selects the shared client with no extra retry interceptor.
        return get( url,  headers, parms, 0, 0);
    }

    /**
     * 内部使用的GET请求，将会对返回内容进行判断，并将结果返回出去
     *
     * @param parms   请求参数
     * @return 返回String对象
     */
    public String get(String url, HashMap<String, String> headers, HashMap<String, String> parms, int time, int count) {
        // HttpUrl.parse returns null for a malformed or non-http(s) URL. That case returns "", the
        // same value as an I/O failure or an empty body.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return "";
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        // Parameters are appended as encoded query parameters after any query string already in
        // url. Map order sets their order.
        if (null != parms && !parms.isEmpty()) {
            for (String key : parms.keySet()) {
                builder.addQueryParameter(key, parms.get(key));
            }
        }
        Request.Builder tmpxBuilder = new Request.Builder().url(builder.build());
        if (null != headers && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                tmpxBuilder.addHeader(key, headers.get(key));
            }
        }
        Request request = tmpxBuilder.get().build();

        try {
            // When both time and count are zero or less, the shared client is used. Otherwise a
            // derived client is built with newBuilder(), which keeps the shared pool and settings.
            // For example, time=5 and count=2 give 5-second timeouts plus GARetryIntercepter(2),
            // appended after the existing interceptors.
            if (time <= 0 && count <= 0) {
                mCall = mOkHttpClient.newCall(request);
            } else {
                OkHttpClient.Builder newClientBuilder = mOkHttpClient.newBuilder();
                if (count > 0) {
                    newClientBuilder.addInterceptor(new GARetryIntercepter(count));
                }
                if (time > 0) {
                    newClientBuilder.connectTimeout(time, TimeUnit.SECONDS);
                    newClientBuilder.writeTimeout(time, TimeUnit.SECONDS);
                    newClientBuilder.readTimeout(time, TimeUnit.SECONDS);
                    newClientBuilder.retryOnConnectionFailure(false);
                }
                OkHttpClient newClient = newClientBuilder.build();
                mCall = newClient.newCall(request);
            }
            // execute() blocks the calling thread until the response arrives. On Android this must
            // run off the main thread.
            Response response = mCall.execute();
            String resultStr = "";
            // The body is returned whatever the status code, so an error page's text comes back as
            // the result. string() reads and closes the body.
            if (null != response && response.body() != null) {
                resultStr = response.body().string();
            }
            log(request, resultStr);
            return resultStr;
        } catch (IOException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 内部使用的GET请求，结果通过回调接口返回
     *
     * @param parms    请求参数
     * @param listener 回调接口
     */
    public void get(String url, HashMap<String, String> headers, HashMap<String, String> parms, GAHttpListener listener) {
        get( url,  headers,  parms,  listener,0,0);
    }

    /**
     * 内部使用的GET请求，结果通过回调接口返回
     *
     * @param parms    请求参数
     * @param listener 回调接口
     */
    public void get(String url, HashMap<String, String> headers, HashMap<String, String> parms, GAHttpListener listener, int time, int count) {
        OkHttpClient tmpClient;
        // An unparsable URL returns at once without calling the listener, so not even onLoading
        // fires.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (null != parms && !parms.isEmpty()) {
            for (String key : parms.keySet()) {
                String value = parms.get(key);
                builder.addQueryParameter(key, value);
            }
        }
        Request.Builder tmpxBuilder = new Request.Builder().url(builder.build());

        if (null != headers && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                tmpxBuilder.addHeader(key, headers.get(key));
            }
        }
        Request request = tmpxBuilder.get().build();
        // The client is chosen with the same time and count rules as the blocking GET.
        if (time <= 0 && count <= 0) {
            tmpClient = mOkHttpClient;
        } else {
            OkHttpClient.Builder newClientBuilder = mOkHttpClient.newBuilder();
            if (count > 0) {
                newClientBuilder.addInterceptor(new GARetryIntercepter(count));
            }
            if (time > 0) {
                newClientBuilder.connectTimeout(time, TimeUnit.SECONDS);
                newClientBuilder.writeTimeout(time, TimeUnit.SECONDS);
                newClientBuilder.readTimeout(time, TimeUnit.SECONDS);
                newClientBuilder.retryOnConnectionFailure(false);
            }
            tmpClient = newClientBuilder.build();
        }

        Call call = tmpClient.newCall(request);
        // mCall is the call that runs, so cancel() reaches it.
        mCall = call;
        // The listener itself is the OkHttp Callback, so its callbacks run on OkHttp's dispatcher
        // thread.
        call.enqueue(listener);
        // onLoading runs after enqueue. A fast response can therefore reach the listener on
        // another thread before onLoading returns.
        listener.onLoading();
    }


    /**
     * 内部使用的POST请求
     *
     * @param parms   请求参数
     * @return 返回String对象
     */
    public String post(String url, HashMap<String, String> headers, HashMap<String, String> parms) {
        // Zero time and count select the shared client.
        return post( url,  headers, parms, 0, 0);
    }

    /**
     * 内部使用的POST请求
     *
     * @param parms   请求参数
     * @return 返回String对象
     */
    public String post(String url, HashMap<String, String> headers, HashMap<String, String> parms,int time, int count) {
        // url(String) throws IllegalArgumentException for an invalid URL. This happens before the
        // try block, so it reaches the caller instead of returning "".
        Request.Builder tmpxBuilder = new Request.Builder()
                .url(url);

        if (null != headers && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                tmpxBuilder.addHeader(key, headers.get(key));
            }
        }
        // A null or empty parameter map still yields an empty form body, which POST requires.
        FormBody.Builder formTmpBody = new FormBody.Builder();
        if (null != parms && !parms.isEmpty()) {
            for (String key : parms.keySet()) {
                formTmpBody.add(key, parms.get(key));
            }
        }
        tmpxBuilder.post(formTmpBody.build());
        Request request = tmpxBuilder.build();

        try {
            if (time <= 0 && count <= 0) {
                mCall = mOkHttpClient.newCall(request);
            } else {
                OkHttpClient.Builder newClientBuilder = mOkHttpClient.newBuilder();
                if (count > 0) {
                    newClientBuilder.addInterceptor(new GARetryIntercepter(count));
                }
                if (time > 0) {
                    newClientBuilder.connectTimeout(time, TimeUnit.SECONDS);
                    newClientBuilder.writeTimeout(time, TimeUnit.SECONDS);
                    newClientBuilder.readTimeout(time, TimeUnit.SECONDS);
                    newClientBuilder.retryOnConnectionFailure(false);
                }
                OkHttpClient newClient = newClientBuilder.build();
                mCall = newClient.newCall(request);
            }
            Response response = mCall.execute();
            String resultStr = "";
            // Unlike the GET and string-body variants, only a 2xx response body is returned. Any
            // other status gives "", and "" is what gets logged.
            if (null != response && response.isSuccessful() && response.body() != null) {
                resultStr = response.body().string();
            }
            log(request, resultStr);

            return resultStr;
        } catch (IOException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 内部使用的POST请求
     *
     * @param param   请求参数
     * @param listener 回调接口
     */
    public void post(String url, HashMap<String, String> header, HashMap<String, String> param, GAHttpListener listener) {
        post(  url,  header,  param,  listener,0,0);
    }

    /**
     * 内部使用的POST请求
     *
     * @param param   请求参数
     * @param listener 回调接口
     */
    public void post(String url, HashMap<String, String> header, HashMap<String, String> param, GAHttpListener listener, int time, int count) {
        OkHttpClient tmpClient;
        // An invalid URL throws IllegalArgumentException here, before the listener is told
        // anything.
        Request.Builder tmpxBuilder = new Request.Builder()
                .url(url);

        if (null != header && !header.isEmpty()) {
            for (String key : header.keySet()) {
                String value = header.get(key);
                tmpxBuilder.addHeader(key, value);
            }
        }
        // Form fields are encoded by FormBody. Empty params send an empty form.
        FormBody.Builder formTmpBody = new FormBody.Builder();

        if (null != param && !param.isEmpty()) {
            for (String key : param.keySet()) {
                String value = param.get(key);
                formTmpBody.add(key, value);
            }
        }

        tmpxBuilder.post(formTmpBody.build());

        Request request = tmpxBuilder.build();
        // The client is chosen exactly as in the blocking variants: shared when time and count are
        // both zero or less, derived otherwise.
        if (time <= 0 && count <= 0) {
            tmpClient = mOkHttpClient;
        } else {
            OkHttpClient.Builder newClientBuilder = mOkHttpClient.newBuilder();
            if (count > 0) {
                newClientBuilder.addInterceptor(new GARetryIntercepter(count));
            }
            if (time > 0) {
                newClientBuilder.connectTimeout(time, TimeUnit.SECONDS);
                newClientBuilder.readTimeout(time, TimeUnit.SECONDS);
                newClientBuilder.writeTimeout(time, TimeUnit.SECONDS);
                newClientBuilder.retryOnConnectionFailure(false);
            }
            tmpClient = newClientBuilder.build();
        }
        Call call = tmpClient.newCall(request);
        mCall = call;
        call.enqueue(listener);
        // Called after enqueue, so the result can arrive first.
        listener.onLoading();
    }


    /**
     * 内部使用的POST请求
     *
     * @param content 字符串内容
     * @return 返回String对象
     */
    public String post(String url, HashMap<String, String> header, String content) {
        // A null contentType makes the full overload send the content as JSON with UTF-8.
        return post( url,  null,  header,  content,0,0);
    }

    /**
     * 内部使用的POST请求
     *
     * @param content 字符串内容
     * @return 返回String对象
     */
    public String post(String url, HashMap<String, String> header, String content, int time, int count) {
        // Passes a null contentType, so the content is sent as JSON.
        return post( url,  null,  header,  content,  time,  count);
    }

    /**
     * 内部使用的POST请求
     *
     * @param contentType 头内容
     * @param content 字符串内容
     * @return 返回String对象
     */
    public String post(String url,String contentType, HashMap<String, String> header, String content,int time,int count) {
        Request.Builder tmpxBuilder = new Request.Builder()
                .url(url);

        if (null != header && !header.isEmpty()) {
            for (String key : header.keySet()) {
                String value = header.get(key);
                tmpxBuilder.addHeader(key, value);
            }
        }

        RequestBody requestBody;
        // TextUtils.isEmpty treats both null and "" as absent, which selects the JSON default.
        if (!TextUtils.isEmpty(contentType)){
            // MediaType.parse returns null for a malformed type. The body is then sent with no
            // Content-Type, and the string is encoded as UTF-8.
            requestBody = RequestBody.create(MediaType.parse(contentType), content);
        }else{
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        }

        tmpxBuilder.post(requestBody);

        Request request = tmpxBuilder.build();
        try {
            if (time <= 0 && count <= 0) {
                mCall = mOkHttpClient.newCall(request);
            } else {
                OkHttpClient.Builder newClientBuilder = mOkHttpClient.newBuilder();
                if (count > 0) {
                    newClientBuilder.addInterceptor(new GARetryIntercepter(count));
                }
                if (time > 0) {
                    newClientBuilder.connectTimeout(time, TimeUnit.SECONDS);
                    newClientBuilder.writeTimeout(time, TimeUnit.SECONDS);
                    newClientBuilder.readTimeout(time, TimeUnit.SECONDS);
                    newClientBuilder.retryOnConnectionFailure(false);
                }
                OkHttpClient newClient = newClientBuilder.build();
                mCall = newClient.newCall(request);
            }
            Response response = mCall.execute();
            String resultStr = "";
            // The body is returned for any status code, as in the blocking GET.
            if (null != response && response.body() != null) {
                resultStr = response.body().string();
            }
            log(request, resultStr);
            return resultStr;
        } catch (IOException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 内部使用的POST请求
     *
     * @param content  字符串内容
     * @param listener 回调接口
     */
    public void post(String url, HashMap<String, String> header, String content, GAHttpListener listener) {
        // Null contentType means a JSON body.
        post( url,  null,  header,  content,  listener,0,0);
    }

    /**
     * 内部使用的POST请求
     *
     * @param content  字符串内容
     * @param listener 回调接口
     */
    public void post(String url, HashMap<String, String> header, String content, GAHttpListener listener, int time, int count) {
        // Null contentType means a JSON body.
        post( url,  null,  header,  content,  listener, time, count);
    }

    /**
     * 内部使用的POST请求
     *
     * @param contentType 文件头
     * @param content  字符串内容
     * @param listener 回调接口
     */
    public void post(String url,String contentType, HashMap<String, String> header, String content, GAHttpListener listener, int time, int count) {
        OkHttpClient tmpClient;
        Request.Builder tmpxBuilder = new Request.Builder()
                .url(url);

        if (null != header && !header.isEmpty()) {
            for (String key : header.keySet()) {
                String value = header.get(key);
                tmpxBuilder.addHeader(key, value);
            }
        }
        RequestBody requestBody;
        // Same content-type choice as the blocking string POST: JSON with UTF-8 unless a non-empty
        // type is given.
        if (!TextUtils.isEmpty(contentType)){
            requestBody = RequestBody.create(MediaType.parse(contentType), content);
        }else{
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        }

        tmpxBuilder.post(requestBody);

        Request request = tmpxBuilder.build();
        // The time and count rules match the other request methods.
        if (time <= 0 && count <= 0) {
            tmpClient = mOkHttpClient;
        } else {
            OkHttpClient.Builder newClientBuilder = mOkHttpClient.newBuilder();
            if (count > 0) {
                newClientBuilder.addInterceptor(new GARetryIntercepter(count));
            }
            if (time > 0) {
                newClientBuilder.connectTimeout(time, TimeUnit.SECONDS);
                newClientBuilder.writeTimeout(time, TimeUnit.SECONDS);
                newClientBuilder.readTimeout(time, TimeUnit.SECONDS);
                newClientBuilder.retryOnConnectionFailure(false);
            }
            tmpClient = newClientBuilder.build();
        }

        Call call = tmpClient.newCall(request);
        mCall = call;
        call.enqueue(listener);
        listener.onLoading();
    }

    /**
     * 内部使用的POST请求
     *
     * @param file     文件
     * @param listener 回调接口
     */
    public void post(String url, HashMap<String, String> header, File file, GAHttpListener listener) {
        Request.Builder tmpxBuilder = new Request.Builder()
                .url(url);

        if (null != header && !header.isEmpty()) {
            for (String key : header.keySet()) {
                String value = header.get(key);
                tmpxBuilder.addHeader(key, value);
            }
        }
        // Sends the file as the whole raw body. The file is read when the request is written, not
        // here. This overload always uses the shared client, with no timeout or retry options.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), file);
        tmpxBuilder.post(requestBody);
        Request request = tmpxBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        mCall = call;
        call.enqueue(listener);
        listener.onLoading();
    }


    /**
     * 内部使用的文件上传
     *
     * @param fileContentKey 文件参数名
     * @param file           文件
     * @param listener       回调接口
     */
    public void uploadFile(String url, HashMap<String, String> header, String fileContentKey, File file, GAHttpListener listener) {
        // Empty path key and value mean no path part is added. Only the file is sent.
        uploadFile(url, header, "", "", fileContentKey, file, listener);
    }

    /**
     * 内部使用的文件上传
     *
     * @param filePathKey    文件路径参数名
     * @param filePathValue  文件路径
     * @param fileContentKey 文件参数名
     * @param file           文件
     * @param listener       回调接口
     */
    public void uploadFile(String url, HashMap<String, String> header, String filePathKey, String filePathValue, String fileContentKey, File file, GAHttpListener listener) {
        Request.Builder tmpxBuilder = new Request.Builder()
                .url(url);

        if (null != header && !header.isEmpty()) {
            for (String key : header.keySet()) {
                String value = header.get(key);
                tmpxBuilder.addHeader(key, value);
            }
        }

        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);

        // A null file adds no file part. An empty fileContentKey falls back to the field name
        // "file".
        if (file != null) {
            requestBody.addFormDataPart(TextUtils.isEmpty(fileContentKey) ? "file" : fileContentKey, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), file));
        }

        // The path part is added only when filePathValue is non-empty, under "path" unless
        // filePathKey is given. For example, ("", "/img", "avatar", f) yields an "avatar" file
        // part and a "path" part of "/img".
        if (!TextUtils.isEmpty(filePathValue)) {
            requestBody.addFormDataPart(TextUtils.isEmpty(filePathKey) ? "path" : filePathKey, filePathValue);
        }

        tmpxBuilder.post(requestBody.build());
        Request request = tmpxBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        mCall = call;
        call.enqueue(listener);
        listener.onLoading();
    }

    /**
     * 内部使用的文件上传
     *
     * @param parms    参数列表
     * @param listener 回调接口
     */
    public void uploadFile(String url, HashMap<String, String> header, HashMap<String, Object> parms, GAHttpListener listener) {
        Request.Builder tmpxBuilder = new Request.Builder()
                .url(url);

        if (null != header && !header.isEmpty()) {
            for (String key : header.keySet()) {
                String value = header.get(key);
                tmpxBuilder.addHeader(key, value);
            }
        }

        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);
        // Each value chooses its part type: a File becomes a file part named after the file, and
        // anything else becomes a text field.
        if (parms != null && !parms.isEmpty()) {
            for (String key : parms.keySet()) {
                Object value = parms.get(key);
                if (value instanceof File) {
                    File file = (File) value;
                    requestBody.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), file));
                } else {
                    // Non-File values are cast to String. Any other type throws ClassCastException
                    // on the calling thread before the request is sent.
                    requestBody.addFormDataPart(key, (String) value);
                }
            }
        }
        tmpxBuilder.post(requestBody.build());

        Request request = tmpxBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        mCall = call;
        call.enqueue(listener);
        listener.onLoading();
    }


    /**
     * Sends text fields, then one file part with the given content type, which defaults to
     * octet-stream. Unlike the other upload overloads, it wraps the listener in its own Callback.
     * A failure becomes onError("-1", message), and a 2xx response with a body becomes onSuccess.
     * Any other response calls neither method.
     */
    public void uploadFile(String url, HashMap<String, String> headers, HashMap<String, String> parms, String contentType, String filesKey, File file, final GAHttpListener gaHttpListener) {
        Request.Builder tmpxBuilder = new Request.Builder()
                .url(url);

        if (null != headers && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                tmpxBuilder.addHeader(key, value);
            }
        }
        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);
        if (parms != null && !parms.isEmpty()) {
            for (String key : parms.keySet()) {
                String value = parms.get(key);
                requestBody.addFormDataPart(key, value);
            }
        }

        // TextUtils.isEmpty also covers null, so both fall back to octet-stream.
        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/octet-stream; charset=utf-8";
        }

        if (file != null) {
            // filesKey is used as given, with no default field name as in the other overloads.
            requestBody.addFormDataPart(filesKey, file.getName(), RequestBody.create(MediaType.parse(contentType), file));
        }
        tmpxBuilder.post(requestBody.build());

        Request request = tmpxBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        mCall = call;

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                gaHttpListener.onError("-1", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != response && response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // The response bytes are decoded as UTF-8 whatever charset the server
                        // declares.
                        String resultStr = new String(responseBody.bytes(), "UTF-8");
                        gaHttpListener.onSuccess(resultStr);
                    }
                }
            }
        });
        // Called after enqueue, so the result callbacks can run first.
        gaHttpListener.onLoading();
    }

    /**
     * 多传文件上传
     * @param url
     * @param headers
     * @param filePathKey
     * @param filePathValue
     * @param filesKey
     * @param files
     * @param listener
     */
    public void uploadFiles(String url,HashMap<String, String> headers, String filePathKey, String filePathValue,String filesKey,final File[] files,
                            GAHttpListener listener){
        Request.Builder tmpxBuilder = new Request.Builder()
                .url(url);

        if (null != headers && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                tmpxBuilder.addHeader(key, value);
            }
        }

        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);

        // Every file goes under the same field name, "files" when filesKey is empty. Three files
        // give three parts all named files. A null element in the array throws at getName().
        if (files != null && files.length > 0) {
            for (File file : files) {
                requestBody.addFormDataPart(TextUtils.isEmpty(filesKey) ? "files" : filesKey, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), file));
            }
        }

        // The path part follows the same rule as in uploadFile: added only when filePathValue is
        // non-empty, keyed "path" by default.
        if (!TextUtils.isEmpty(filePathValue)) {
            requestBody.addFormDataPart(TextUtils.isEmpty(filePathKey) ? "path" : filePathKey, filePathValue);
        }

        tmpxBuilder.post(requestBody.build());
        Request request = tmpxBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        mCall = call;
        call.enqueue(listener);
        listener.onLoading();
    }

    /**
     * 文件上传
     * @param url url
     * @param headers 请求头
     * @param filesKey 上传参数名
     * @param files 文件list
     * @param listener 回调
     */
    public void uploadFiles(String url,HashMap<String, String> headers, String filesKey,final File[] files,
                            GAHttpListener listener){
        // Empty path key and value mean only the file parts are sent.
        uploadFiles(url, headers, "", "", filesKey, files , listener);
    }

    /**
     * 文件上传(多传)
     * @param url 请求地址
     * @param headers 头
     * @param parms 参数
     * @param contentType 文件格式
     * @param filesKey 上传参数名
     * @param files 文件
     * @param gaHttpListener 回调
     */
    public void uploadFiles(String url,HashMap<String, String> headers, HashMap<String, String> parms, String contentType, String filesKey, final File[] files,
                            final GAHttpListener gaHttpListener){
        Request.Builder tmpxBuilder = new Request.Builder()
                .url(url);

        if (null != headers && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                tmpxBuilder.addHeader(key, value);
            }
        }
        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);
        if (parms != null && !parms.isEmpty()) {
            for (String key : parms.keySet()) {
                String value = parms.get(key);
                requestBody.addFormDataPart(key, value);
            }
        }

        // An empty or null contentType becomes octet-stream, applied to every file part.
        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/octet-stream; charset=utf-8";
        }

        // Each file part uses filesKey as given, with no default name.
        if (files != null && files.length > 0) {
            for (File file : files) {
                requestBody.addFormDataPart(filesKey, file.getName(), RequestBody.create(MediaType.parse(contentType), file));
            }
        }
        tmpxBuilder.post(requestBody.build());

        Request request = tmpxBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        mCall = call;

        // Same callback wrapping as the single-file uploadFile. A non-2xx response or missing body
        // reaches neither onSuccess nor onError.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                gaHttpListener.onError("-1", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != response && response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String resultStr = new String(responseBody.bytes(), "UTF-8");
                        gaHttpListener.onSuccess(resultStr);
                    }
                }
            }
        });
        gaHttpListener.onLoading();
    }

    @Deprecated
    public OkHttpClient getOkhttp3Client() {
        return mOkHttpClient;
    }
}
