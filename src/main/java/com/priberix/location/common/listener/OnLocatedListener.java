/*
 * Callback that receives either a location result or an error code with its message.
 */
package com.priberix.location.common.listener;

import com.priberix.location.common.bean.GALocationResult;

public interface OnLocatedListener {
    void onLocated(GALocationResult location);

    void onError(int errCode, String errInfo);
}
