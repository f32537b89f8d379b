package com.priberix.outergopos.bean.login;

/**
 * The POS login request: the encrypted UserLoginInfoVo.
 */
public class UserMgrRequest {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
