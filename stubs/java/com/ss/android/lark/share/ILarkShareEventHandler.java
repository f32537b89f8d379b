/* Stand-in for the Lark (Feishu) open share SDK, which is not served: the code runs, nothing is sent to another app. */
package com.ss.android.lark.share;

import com.ss.android.lark.share.message.BaseReq;
import com.ss.android.lark.share.message.BaseResp;

public interface ILarkShareEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
