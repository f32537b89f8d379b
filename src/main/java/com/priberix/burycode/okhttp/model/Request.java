package com.priberix.burycode.okhttp.model;

import java.io.Serializable;

import okhttp3.Headers;

/**
 * 请求信息。
 */
public class Request implements Serializable {
    public String url;
    public String method;
    public Headers headers;
    /**
     * The body as text; encode tells whether it is compressed.
     */
    public String postData;
    /** Content-Encoding of the body (gzip, deflate), null when plain. */
    public String encode;
}
