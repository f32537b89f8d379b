package com.priberix.trackingreport.network.https;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The TLS setup the tracking requests use: the platform's trusted certificates over TLS.
 */
public class VolleyHelper {

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final VolleyHelper instance = new VolleyHelper();

    private SSLSocketFactory sslSocketFactory;

    public static VolleyHelper getInstance() {
        return instance;
    }

    /**
     * Null when no TLS context can be made; Volley then keeps the default factory.
     */
    public synchronized SSLSocketFactory getSSLSocketFactory() {
        // Built once and cached. After a failure it stays null, and the next call tries again.
        if (sslSocketFactory == null) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null key store makes the factory use the platform's installed certificates.
                tmf.init((KeyStore) null);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, tmf.getTrustManagers(), null);
                sslSocketFactory = context.getSocketFactory();
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
            }
        }
        return sslSocketFactory;
    }
}
