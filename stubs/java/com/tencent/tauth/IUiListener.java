/* Stand-in for the QQ open SDK (com.tencent.tauth), which is not served: the code runs, nothing is sent to QQ. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object result);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
