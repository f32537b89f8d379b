package com.priberix.outergopos.bean.login;

/**
 * What the POS login sends, encrypted as one JSON text: the phone number and the password.
 */
public class UserLoginInfoVo {
    private String mobile;
    private String pwd;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
