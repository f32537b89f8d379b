/*
 * Accepts a TLS host only when its name ends with one of two fixed domain suffixes and the
 * platform's default verifier also accepts it for the session.
 */
package com.priberix.ganetwork.http.ssl;

import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 本地验证 主机名是否正确
 */

public class GAHostVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        if (hostname == null) {
            return false;
        }
        // 检测 host 域名后缀
        String host = hostname.toLowerCase(Locale.US);
        return (host.endsWith(".retailer-one.example") || host.endsWith(".retailer-two.example"))
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
