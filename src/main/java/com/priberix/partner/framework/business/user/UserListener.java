/*
 * Callbacks for login success, failure with code and message, progress, and logout.
 */
package com.priberix.partner.framework.business.user;

public interface UserListener {

    void onUserLogin(Object bean);
    void onUserLoginFailed(int errorCode, String errorMessage);
    void onUserLoginInProgress();
    void onUserLogout();
}
