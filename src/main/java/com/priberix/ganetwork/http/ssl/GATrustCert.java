/*
 * X509TrustManager that passes every client and server check to the platform's default trust
 * manager. That manager is looked up on first use and cached. If none is found, both checks throw
 * and platform stays null, so the lookup is tried again on the next call.
 */
package com.priberix.ganetwork.http.ssl;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the server certificates the platform's default trust store trusts.
 */
public class GATrustCert implements X509TrustManager {

    private X509TrustManager platform;

    /**
     * synchronized so that threads checking at the same time do not build the manager twice.
     */
    private synchronized X509TrustManager platform() throws CertificateException {
        if (platform == null) {
            try {
                // A null KeyStore makes the factory use the system's default trust store.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        platform = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (Exception e) {
                // Setup errors are wrapped as CertificateException, so a check rejects the chain
                // rather than failing with another kind of exception.
                throw new CertificateException(e);
            }
            if (platform == null) {
                throw new CertificateException("no X509TrustManager");
            }
        }
        return platform;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platform().getAcceptedIssuers();
        } catch (CertificateException e) {
            // getAcceptedIssuers cannot throw CertificateException, so an unavailable platform
            // manager yields an empty array.
            return new X509Certificate[0];
        }
    }
}
