/* Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), whose API is not served: the code runs, nothing is sent to Weibo. */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
