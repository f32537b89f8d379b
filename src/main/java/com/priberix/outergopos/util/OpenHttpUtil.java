package com.priberix.outergopos.util;

import com.priberix.ganetwork.GAHttpClient;
import com.priberix.ganetwork.http.respone.GAHttpListener;

import java.util.HashMap;

/**
 * Calls to a named service of the open proxy (Constants.Urls.openUrl() + service)
 * with a JSON body.
 */
public class OpenHttpUtil {

    public static void initHttpOrHttps(Long ts) {
        GHttpUtil.initHttpOrHttps(ts);
    }

    public static void postForUrl(String service, String json, GAHttpListener listener) {
        String url = Constants.Urls.openUrl() + service;
        GAHttpClient.getHttpClient().post(url, new HashMap<String, String>(), json, listener);
    }
}
