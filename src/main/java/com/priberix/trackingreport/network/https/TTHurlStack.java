package com.priberix.trackingreport.network.https;

import com.android.volley.toolbox.HurlStack;

import javax.net.ssl.SSLSocketFactory;

/**
 * Volley's URL-connection stack, with the report's own TLS socket factory.
 */
public class TTHurlStack extends HurlStack {

    /**
     * Both go to HurlStack as given; a null factory leaves Volley's default factory in place.
     */
    public TTHurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        super(urlRewriter, sslSocketFactory);
    }
}
