package com.priberix.outergopos.util;

import com.google.gson.Gson;
import com.priberix.ganetwork.GAHttpClient;
import com.priberix.ganetwork.http.respone.GAHttpListener;
import com.priberix.outergopos.net.request.BaseRequest;

import java.util.HashMap;

/**
 * Requests to the POS server (Constants.Urls.gUrl). A BaseRequest is sent as form fields, any
 * other request object as a JSON body. Answers are {"code","message","data"}; "0000" is success.
 */
public class GHttpUtil {
    private static final Gson GSON = new Gson();

    /** Called with the device query's ts; the scheme comes with the host (Constants.Urls), so nothing is set. */
    public static void initHttpOrHttps(Long ts) {
    }

    public static String getGFullUrl(String path) {
        return Constants.Urls.gUrl() + "/" + path;
    }

    public static void get(String path, GAHttpListener listener) {
        getForUrl(getGFullUrl(path), listener);
    }

    public static void getForUrl(String url, GAHttpListener listener) {
        GAHttpClient.getHttpClient().get(url, new HashMap<String, String>(), new HashMap<String, String>(), listener);
    }

    public static void post(String path, Object request, GAHttpListener listener) {
        postForUrl(getGFullUrl(path), request, listener);
    }

    public static void postForUrl(String url, Object request, GAHttpListener listener) {
        if (request instanceof BaseRequest) {
            GAHttpClient.getHttpClient().post(url, new HashMap<String, String>(), ((BaseRequest) request).getParameters(), listener);
        } else {
            GAHttpClient.getHttpClient().post(url, new HashMap<String, String>(), GSON.toJson(request), listener);
        }
    }
}
