/*
 * Wraps a single shared OkHttpClient and offers blocking and callback-style GET, POST and
 * multipart upload helpers on top of it. The nested Builder creates the OkHttp builder with
 * defaults on first use and accepts further settings, and build() turns it into the one HttpClient
 * instance; getHttpClient takes the same path. All state is static: every request method stores
 * its call in mCall, which cancel() acts on. Blocking methods return the response body as a
 * string, or an empty string on failure. Listener methods queue the call with the listener and
 * then call onLoading.
 */
package com.priberix.common.net;

import android.content.Context;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.common.net.bean.UploadFile;
import com.priberix.ganetwork.http.cookie.GACookieHandler;
import com.priberix.ganetwork.http.dns.GADnsHanlder;
import com.priberix.ganetwork.http.interceptor.GAInterceptor;
import com.priberix.ganetwork.http.respone.GAHttpListener;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClient {
    private static HttpClient _INST;
    private static OkHttpClient mOkHttpClient;
    private static OkHttpClient.Builder mOkBuilder;
    private static Builder mGABuilder;
    /**
     * Most recent call made by any request method; each new request replaces it, so cancel()
     * reaches only the latest one.
     */
    private static Call mCall;
    /**
     * Read by createSSLSocketFactory2 to open the certificate from the app's assets.
     */
    private static Context context;

    /**
     * Reached only through Builder.build(), after the Builder constructor has created mOkBuilder;
     * settings changed on the builder after this point never reach the built client.
     */
    private HttpClient() {
        mOkHttpClient = mOkBuilder.build();
    }

    /**
     * Passing null key and trust managers makes the TLS context use the platform defaults, so no
     * client certificate is offered. On failure the error is reported and null is returned.
     */
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }

        return ssfFactory;
    }

    private static SSLSocketFactory createSSLSocketFactory2() {
        SSLSocketFactory ssfFactory = null;
        KeyStore keyStore;
        try {
            /*****
             * 使用双向认证所使用的证书
             */
            //证书存放路径
            String CERT_CLIENT = "XXXX.p12";
            //证书密码
            String CERT_PASSWORD = "XXXX";

            keyStore = KeyStore.getInstance("PKCS12");
            // Here context still means the static Context field; the local SSLContext named
            // context declared below shadows it only from that line on.
            InputStream ksIn = context.getAssets().open(CERT_CLIENT);
            // One password both opens the PKCS12 store and, below, unlocks the private key inside
            // it.
            keyStore.load(ksIn, CERT_PASSWORD.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, CERT_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            // Key managers built from the store present the client certificate for two-way TLS.
            // The null trust managers leave server checks to the platform defaults.
            context.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
            ssfFactory = context.getSocketFactory();
        } catch (Exception e) {
            // Any failure, such as a missing asset or a wrong password, is reported and null is
            // returned.
            CollectionTryCatchInfo.collectCatchException(e);
        }

        return ssfFactory;
    }

    /**
     * Lazily creates the shared instance through the Builder with its default settings; once it
     * exists, later Builder changes are not applied.
     */
    public static HttpClient getHttpClient() {
        if (_INST == null) {
            _INST = HttpClient.newBuilder().build();
        }
        return _INST;
    }

    /**
     * Runs once, from the Builder constructor, to set the defaults: 5 s connect and read timeouts,
     * a 30 s write timeout, the custom DNS and cookie handlers, and two interceptors.
     */
    private static void init() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                KLog.d(message);
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Application interceptors run in the order they are added, so GAInterceptor handles each
        // request before the logger, and interceptors added later through Builder.addInterceptor
        // run after both.
        mOkBuilder.connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .dns(new GADnsHanlder())
                .cookieJar(new GACookieHandler())
                .addInterceptor(new GAInterceptor())
                .addInterceptor(logging);
    }

    public static Builder newBuilder() {
        if (mGABuilder == null) {
            mGABuilder = new Builder();
        }
        return mGABuilder;
    }

    /**
     * Cancels only the call stored by the latest request. Before any request, mCall is still null
     * and this throws NullPointerException.
     */
    public void cancel() {
        mCall.cancel();
    }

    /**
     * Blocks the calling thread until the body is read, so on Android it must run off the main
     * thread. It returns the body for any HTTP status, and an empty string on an IOException or a
     * missing body.
     */
    public String get(String url, HashMap<String, String> headerMap, HashMap<String, String> paramsMap) {
        // HttpUrl.parse returns null for a string that is not an http or https URL, so an invalid
        // url makes newBuilder throw. Params {page=2} add the percent-encoded query "?page=2" to
        // the base URL.
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
        if (paramsMap != null && !paramsMap.isEmpty()) {
            for (String key : paramsMap.keySet()) {
                httpBuilder.addQueryParameter(key, paramsMap.get(key));
            }
        }
        Request.Builder builder = new Request.Builder().url(httpBuilder.build());
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key : headerMap.keySet()) {
                builder.addHeader(key, headerMap.get(key));
            }
        }
        Request request = builder.get().build();
        try {
            mCall = mOkHttpClient.newCall(request);
            Response response = mCall.execute();
            if (response != null && response.body() != null) {
                return response.body().string();
            }
        } catch (IOException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the same request as the blocking get but queues it with the listener as its OkHttp
     * callback, so the result arrives on OkHttp's dispatcher thread. onLoading runs on the
     * caller's thread after queueing.
     */
    public void get(String url, HashMap<String, String> headerMap, HashMap<String, String> paramsMap, final GAHttpListener listener) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
        if (paramsMap != null && !paramsMap.isEmpty()) {
            for (String key : paramsMap.keySet()) {
                httpBuilder.addQueryParameter(key, paramsMap.get(key));
            }
        }
        Request.Builder builder = new Request.Builder().url(httpBuilder.build());
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key : headerMap.keySet()) {
                builder.addHeader(key, headerMap.get(key));
            }
        }
        Request request = builder.get().build();
        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(listener);
        listener.onLoading();
    }

    public OkHttpClient getOkhttp3Client() {
        return mOkHttpClient;
    }

    /**
     * Sends json as a UTF-8 JSON body and blocks for the reply; as with the blocking get, the body
     * is returned whatever the HTTP status.
     */
    public String post(String url, HashMap<String, String> headerMap, String json) {
        RequestBody body;
        Request.Builder builder = new Request.Builder().url(url);
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key : headerMap.keySet()) {
                builder.addHeader(key, headerMap.get(key));
            }
        }
        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        builder.post(body);
        Request request = builder.build();
        try {
            mCall = mOkHttpClient.newCall(request);
            Response response = mCall.execute();
            if (response != null && response.body() != null) {
                return response.body().string();
            }
        } catch (IOException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the params as a URL-encoded form. Unlike the JSON overload, a non-2xx status also
     * yields an empty string, the same as an IOException.
     */
    public String post(String url, HashMap<String, String> headerMap, HashMap<String, String> paramsMap) {
        RequestBody body;
        Request.Builder builder = new Request.Builder().url(url);
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key : headerMap.keySet()) {
                builder.addHeader(key, headerMap.get(key));
            }
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (paramsMap != null && !paramsMap.isEmpty()) {
            for (String key : paramsMap.keySet()) {
                formBuilder.add(key, paramsMap.get(key));
            }
        }
        body = formBuilder.build();
        builder.post(body);
        Request request = builder.build();
        try {
            mCall = mOkHttpClient.newCall(request);
            Response response = mCall.execute();
            if (response != null && response.isSuccessful() && response.body() != null) {
                return response.body().string();
            }
        } catch (IOException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Sends the raw file bytes as the whole request body, with no multipart wrapper and no file
     * name.
     */
    public void post(String url, HashMap<String, String> headerMap, File file, final GAHttpListener listener) {
        RequestBody body;
        Request.Builder builder = new Request.Builder().url(url);
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key : headerMap.keySet()) {
                builder.addHeader(key, headerMap.get(key));
            }
        }
        body = RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), file);
        builder.post(body);
        Request request = builder.build();
        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(listener);
        listener.onLoading();
    }

    public void post(String url, HashMap<String, String> headerMap, String json, final GAHttpListener listener) {
        RequestBody body;
        Request.Builder builder = new Request.Builder().url(url);
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key : headerMap.keySet()) {
                builder.addHeader(key, headerMap.get(key));
            }
        }
        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        builder.post(body);
        Request request = builder.build();
        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(listener);
        listener.onLoading();
    }

    public void post(String url, HashMap<String, String> headerMap, HashMap<String, String> paramsMap, final GAHttpListener listener) {
        RequestBody body;
        Request.Builder builder = new Request.Builder().url(url);
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key : headerMap.keySet()) {
                builder.addHeader(key, headerMap.get(key));
            }
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (paramsMap != null && !paramsMap.isEmpty()) {
            for (String key : paramsMap.keySet()) {
                formBuilder.add(key, paramsMap.get(key));
            }
        }
        body = formBuilder.build();
        builder.post(body);
        Request request = builder.build();
        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(listener);
        listener.onLoading();
    }

    /**
     * 上传文件
     *
     * @param url
     * @param headerMap
     * @param path
     * @param file
     * @param listener
     */
    public void uploadFile(String url, HashMap<String, String> headerMap, String path, File file, final GAHttpListener listener) {
        RequestBody body;
        Request.Builder builder = new Request.Builder().url(url);
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key : headerMap.keySet()) {
                builder.addHeader(key, headerMap.get(key));
            }
        }
        // Builds a two-part form: the file under the field name "file" with its own file name,
        // then the text field "path".
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), file));
        multipartBuilder.addFormDataPart("path", path);
        body = multipartBuilder.build();
        builder.post(body);
        Request request = builder.build();
        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(listener);
        listener.onLoading();
    }

    /**
     * 上传文件
     *
     * @param url
     * @param headerMap
     * @param paramsMap
     * @param key       文件 key
     * @param file
     * @param listener
     */
    public void uploadFileForm(String url, HashMap<String, String> headerMap, HashMap<String, String> paramsMap, String key, File file, final GAHttpListener listener) {
        RequestBody body;
        Request.Builder builder = new Request.Builder().url(url);
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key1 : headerMap.keySet()) {
                builder.addHeader(key1, headerMap.get(key1));
            }
        }
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The file part comes first under the caller's key, followed by one text part for each
        // paramsMap entry.
        multipartBuilder.addFormDataPart(key, file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file));
        if (paramsMap != null && !paramsMap.isEmpty()) {
            for (String key2 : paramsMap.keySet()) {
                multipartBuilder.addFormDataPart(key2, paramsMap.get(key2));
            }
        }
        body = multipartBuilder.build();
        builder.post(body);
        Request request = builder.build();
        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(listener);
        listener.onLoading();
    }

    /**
     * 上传文件
     *
     * @param url
     * @param headerMap
     * @param paramsMap
     * @param files
     * @param listener
     */
    public void uploadFileForm(String url, HashMap<String, String> headerMap, HashMap<String, String> paramsMap, UploadFile[] files, final GAHttpListener listener) {
        RequestBody body;
        Request.Builder builder = new Request.Builder().url(url);
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key1 : headerMap.keySet()) {
                builder.addHeader(key1, headerMap.get(key1));
            }
        }
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each UploadFile is passed where OkHttp expects a File, so it supplies both the contents
        // and, through getKey, its own field name. With an empty array and no params the multipart
        // builder has no parts, and build() throws IllegalStateException.
        for (UploadFile file : files) {
            multipartBuilder.addFormDataPart(file.getKey(), file.getName(),
                    RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }
        if (paramsMap != null && !paramsMap.isEmpty()) {
            for (String key2 : paramsMap.keySet()) {
                multipartBuilder.addFormDataPart(key2, paramsMap.get(key2));
            }
        }
        body = multipartBuilder.build();
        builder.post(body);
        Request request = builder.build();
        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(listener);
        listener.onLoading();
    }

    /**
     * 上传多个文件
     *
     * @param url
     * @param headerMap
     * @param path
     * @param files
     * @param listener
     */
    public void uploadFiles(String url, HashMap<String, String> headerMap, String path, File[] files, final GAHttpListener listener) {
        RequestBody body;
        Request.Builder builder = new Request.Builder().url(url);
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key1 : headerMap.keySet()) {
                builder.addHeader(key1, headerMap.get(key1));
            }
        }
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The path field goes first, then every file under the repeated field name "files"; two
        // files a.jpg and b.jpg give three parts: path, files=a.jpg, files=b.jpg.
        multipartBuilder.addFormDataPart("path", path);
        for (File file : files) {
            multipartBuilder.addFormDataPart("files", file.getName(),
                    RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }
        body = multipartBuilder.build();
        builder.post(body);
        Request request = builder.build();
        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(listener);
        listener.onLoading();
    }

    /**
     * Fluent settings for the shared OkHttp builder; every setter returns mGABuilder, which is
     * this same object because newBuilder is the only place a Builder is made.
     */
    public static class Builder {
        private Builder() {
            if (mOkBuilder == null) {
                mOkBuilder = new OkHttpClient.Builder();
                init();
            }
        }

        public Builder addInterceptor(Interceptor interceptor) {
            mOkBuilder.addInterceptor(interceptor);
            return mGABuilder;
        }

        /**
         * Only the first call constructs HttpClient, which fixes the builder's current settings
         * into mOkHttpClient; later calls return that instance and ignore any setters used in
         * between.
         */
        public HttpClient build() {
            if (_INST == null) {
                _INST = new HttpClient();
            }
            return _INST;
        }

        /**
         * Unlike the defaults in init, these setters take milliseconds, so setConnectTimeout(5000)
         * matches the default 5 s.
         */
        public Builder setConnectTimeout(long timeout) {
            mOkBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
            return mGABuilder;
        }

        public Builder setCookieHandler(GACookieHandler hanlder) {
            mOkBuilder.cookieJar(hanlder);
            return mGABuilder;
        }

        public Builder setDnsHandler(GADnsHanlder hanlder) {
            mOkBuilder.dns(hanlder);
            return mGABuilder;
        }

        public Builder setReadTimeout(long timeout) {
            mOkBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS);
            return mGABuilder;
        }

        public Builder setWriteTimeout(long timeout) {
            mOkBuilder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
            return mGABuilder;
        }
    }
}
