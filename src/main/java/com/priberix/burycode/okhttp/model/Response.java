/*
 * Serializable record of a response's url, headers, status code and MIME type.
 */
package com.priberix.burycode.okhttp.model;

import java.io.Serializable;

import okhttp3.Headers;

/**
 * 返回值。
 */
public class Response implements Serializable {
    public String url;
    public Headers headers;
    public int status;
    public String mimeType;

    @Override
    public String toString() {
        // headers must be set before printing, or this throws NullPointerException.
        return String.format("[%s %d  %s %s]", url, status, headers.toString(), mimeType);
    }
}
