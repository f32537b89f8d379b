package com.priberix.outergopos.bean.login;

/**
 * The POS login answer: who logged in.
 */
public class UserMgrResult {
    private String mobile;
    private Long userId;

    public String getMobile() {
        return mobile;
    }

    public Long getUserId() {
        return userId;
    }
}
