/* Stand-in for the Lark (Feishu) open share SDK, which is not served: the code runs, nothing is sent to another app. */
package com.ss.android.lark.share;

import android.content.Intent;

import com.ss.android.lark.share.message.BaseReq;

public interface ILarkShareApi {
    boolean isLarkAppInstalled();

    boolean isLarkSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, ILarkShareEventHandler handler);
}
