package com.priberix.image.okhttp;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class HttpsHelper {

    /*获取主机名校验器*/
    public static HostnameVerifier getHostnameVerifier() {
        return new NormalHostnameVerifier();
    }
    /*使用系统默认的主机名校验*/
    private static class NormalHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The platform default verifier is read on every call, so a default installed later
            // through HttpsURLConnection takes effect here too.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /*获取使用系统默认证书校验的SSLSocketFactory*/
    public static SSLSocketFactory getSSLSocketFactory(){
        return getDefaultContext().getSocketFactory();
    }
    private static SSLContext getDefaultContext() {
        try {
            // Each call builds a new TLS context; nothing is cached between callers of
            // getSSLSocketFactory.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // TrustManager传null时使用平台默认的证书校验
            sslContext.init(null, null,new SecureRandom());
            return sslContext;
        } catch(Exception e) {
            // The failure is recorded before being rethrown unchecked, so callers get no factory
            // and must handle the RuntimeException.
            CollectionTryCatchInfo.collectCatchException(e);
            throw new RuntimeException(e);
        }
    }

}
