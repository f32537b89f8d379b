/*
 * Builds a signed request. The constructor fills the product key, the device serial as external
 * code, and the secret. When BaseRequest collects parameters it calls each non-transient field's
 * getter, and getSign passes the key, code and secret joined together to MD5enc.MD5_2, storing the
 * result in sign.
 */
package com.priberix.outergopos.net.request;

import android.os.Build;

import com.priberix.outergopos.util.MD5enc;

public class TestRequest extends BaseRequest {
    private String externalCode;

    private String productKey;

    /** Only signs the request (getSign); transient keeps it out of the sent parameters. */
    private transient String productSecret;
    private String sign;

    public TestRequest() {
        productKey = "YOUR_PRODUCT_KEY";
        externalCode = Build.SERIAL;
        productSecret = "YOUR_PRODUCT_SECRET";
    }

    public String getExternalCode() {
        return externalCode;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductSecret() {
        return productSecret;
    }

    /**
     * Recomputed on every call from the current fields, so a value given to setSign is replaced
     * whenever parameters are collected.
     */
    public String getSign() {
        sign = MD5enc.MD5_2(productKey + externalCode + productSecret);
        return sign;
    }

    public void setExternalCode(String externalCode) {
        this.externalCode = externalCode;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductSecret(String productSecret) {
        this.productSecret = productSecret;
    }


    public void setSign(String sign) {
        this.sign = sign;
    }
}
