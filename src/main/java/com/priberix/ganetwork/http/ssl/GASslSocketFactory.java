/*
 * Pins TLS server certificates to RSA public keys loaded from certificate streams. initPublicKeys
 * must run first to fill a static list shared by every trust manager from getX509TrustManager.
 * getSSLSocketFactoryForPay installs one such manager in a new SSL context. A server chain passes
 * when its certificates up to the first match are in date and each signs the one before, and some
 * RSA key in it equals a pinned key by modulus and exponent.
 */
package com.priberix.ganetwork.http.ssl;

import android.content.Context;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * ssl证书校验工厂
 */

public class GASslSocketFactory {
    /**
     * Prefix on each CertificateException this class constructs, so callers can recognise pinning
     * failures by their message.
     */
    public static final String CERT_ERR_PREFIX = "SHOP_CertificateException: ";

    /**
     * 公钥列表
     */
    private static List<RSAPublicKey> pkListForPay = new ArrayList<>();

    /**
     * Closes the stream on every path. A non-RSA certificate fails the cast, and that error is
     * collected and rethrown; context is not read.
     */
    public static RSAPublicKey getPublicKey(Context context, InputStream inputStream) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        try {
            Certificate ca = cf.generateCertificate(inputStream);
            return ((RSAPublicKey) ca.getPublicKey());
        } catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException(e);
            throw e;
        } finally {
            inputStream.close();
        }
    }


    /**
     * 获取SSLSocketFactory
     */
    public static SSLSocketFactory getSSLSocketFactoryForPay() {
        try {
            TrustManager[] trustManagers = new TrustManager[]{getX509TrustManager()};
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            // Any setup failure becomes an unchecked AssertionError, so callers never receive a
            // null factory.
            throw new AssertionError(e);
        }
    }

    /**
     * 获取 X509TrustManager
     */
    public static X509TrustManager getX509TrustManager() {
        X509TrustManager trustManager = new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // An empty chain or an empty pin list is rejected before any certificate is
                // examined.
                if (chain == null || chain.length <= 0) {
                    throw new CertificateException(CERT_ERR_PREFIX + "server chain is emptey!");
                }
                if (pkListForPay == null || pkListForPay.size() <= 0) {
                    System.out.println("GAHttpClient: please initPublicKeys first. Basically call GASslSocketFactory.initPublicKeys(context, key,key1,key2)");
                    throw new CertificateException(CERT_ERR_PREFIX + "Can not found public key in APP!");
                }
                for (int i = 0; i < chain.length; i++) {
                    X509Certificate x509Certificate = chain[i];
                    // Each certificate's dates are checked as it is reached; an out-of-date one
                    // throws from checkValidity without the prefix.
                    x509Certificate.checkValidity();
                    if (i > 0) {
                        try {
                            // Certificate i must have signed certificate i-1, so the chain must
                            // run from the leaf toward the root.
                            chain[i - 1].verify(x509Certificate.getPublicKey());
                        } catch (GeneralSecurityException e) {
                            throw new CertificateException(CERT_ERR_PREFIX + "server chain is invalid!", e);
                        }
                    }
                    // Non-RSA keys are still checked for dates and signatures but are never
                    // compared with the pins.
                    if (!(x509Certificate.getPublicKey() instanceof RSAPublicKey)) {
                        continue;
                    }
                    BigInteger module = ((RSAPublicKey) x509Certificate.getPublicKey()).getModulus();
                    BigInteger exponent = ((RSAPublicKey) x509Certificate.getPublicKey()).getPublicExponent();
                    for (RSAPublicKey rsaPublicKey : pkListForPay) {
                        if (module.compareTo(rsaPublicKey.getModulus()) == 0 && exponent.compareTo(rsaPublicKey.getPublicExponent()) == 0) {
                            // The first match ends the check, so later certificates are not
                            // examined; a match on the certificate at index 1 leaves the one at
                            // index 2 unchecked.
                            return;
                        }
                    }
                }
                // Reached only when no RSA certificate in the chain matched a pin.
                throw new CertificateException(CERT_ERR_PREFIX + "checkServerTrusted fail!");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Acceptance rests on key matching, so no issuers are advertised.
                return new X509Certificate[0];
            }
        };
        return trustManager;
    }

    /**
     * 初始化公钥，必须在使用前调用
     *
     * @param inputStreams InputStream数组
     */
    public static void initPublicKeys(Context context, InputStream... inputStreams) {
        try {
            // Reads exactly the first three streams. With fewer, the index error is caught after
            // the earlier keys were added, and extra streams are neither read nor closed. Each
            // call appends, so repeated calls add duplicates.
            RSAPublicKey rsaPublicKey = getPublicKey(context, inputStreams[0]);
            pkListForPay.add(rsaPublicKey);
            rsaPublicKey = getPublicKey(context, inputStreams[1]);
            pkListForPay.add(rsaPublicKey);
            rsaPublicKey = getPublicKey(context, inputStreams[2]);
            pkListForPay.add(rsaPublicKey);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            // Failures are only reported here, so an empty pin list surfaces later as a handshake
            // failure.
            e.printStackTrace();
        }
    }

}
