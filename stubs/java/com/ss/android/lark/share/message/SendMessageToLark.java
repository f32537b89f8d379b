/* Stand-in for the Lark (Feishu) open share SDK, which is not served: the code runs, nothing is sent to another app. */
package com.ss.android.lark.share.message;

public class SendMessageToLark {
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public LarkMediaMessage mMediaMessage;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
