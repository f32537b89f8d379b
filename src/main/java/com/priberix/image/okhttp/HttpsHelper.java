/*
 * Supplies the TLS pieces an HTTPS client needs: a hostname verifier that delegates to the
 * platform default, and a socket factory plus an X509 trust manager, both backed by the platform's
 * default trust store. getSSLSocketFactory builds a fresh TLS context on each call, seeded with
 * the trust manager from getTrustManager. Failures are passed to collectCatchException before
 * being rethrown unchecked.
 */
package com.priberix.image.okhttp;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsHelper {

    /*获取主机名校验器*/
    public static HostnameVerifier getHostnameVerifier() {
        return new NormalHostnameVerifier();
    }
    /*使用系统默认的主机名校验*/
    private static class NormalHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The default verifier is looked up on every call, so one installed later through
            // HttpsURLConnection.setDefaultHostnameVerifier also takes effect here.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /*获取使用系统默认证书校验的SSLSocketFactory*/
    public static SSLSocketFactory getSSLSocketFactory(){
        return getDefaultContext().getSocketFactory();
    }
    /*平台默认的证书校验（OkHttp 需要与 SSLSocketFactory 一起传入）*/
    public static X509TrustManager getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((java.security.KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            // Thrown inside the try, so it is also caught below, reported and rethrown wrapped in
            // a RuntimeException.
            throw new IllegalStateException("no X509TrustManager");
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            throw new RuntimeException(e);
        }
    }

    private static SSLContext getDefaultContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 使用平台默认的证书校验
            sslContext.init(null, new TrustManager[]{getTrustManager()}, new SecureRandom());
            return sslContext;
        } catch(Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            throw new RuntimeException(e);
        }
    }

}
