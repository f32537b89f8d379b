/*
 * Adds the Lark SDK's BaseResp or BaseReq to a share result. The static builders hide the
 * parent's, so callers get this type back. The setUp methods return this, so one chain can build
 * the result and attach the SDK object, for example buildSuccess(platform, null,
 * msg).setUpBaseResp(resp).
 */
package com.priberix.share.bean;

import com.ss.android.lark.share.message.BaseReq;
import com.ss.android.lark.share.message.BaseResp;

/**
 * A Lark result, carrying the SDK's response or request as Lark handed it back.
 */
public class LarkShareDetailResult extends ShareDetailResult {
    /**
     * Both stay null until the matching setUp method is called.
     */
    public BaseResp baseResp;
    public BaseReq baseReq;

    /**
     * Protected, so results are made through the builders below or by a subclass.
     */
    protected LarkShareDetailResult(int platform, int state, Object data, String msg) {
        super(platform, state, data, msg);
    }

    public static LarkShareDetailResult buildSuccess(int platform, Object data, String msg) {
        return new LarkShareDetailResult(platform, STATE_SUCCESS, data, msg);
    }

    public static LarkShareDetailResult buildCancel(int platform, Object data, String msg) {
        return new LarkShareDetailResult(platform, STATE_CANCEL, data, msg);
    }

    public static LarkShareDetailResult buildFail(int platform, Object data, String msg) {
        return new LarkShareDetailResult(platform, STATE_FAIL, data, msg);
    }

    public static LarkShareDetailResult buildOnReq(int platform, Object data, String msg) {
        return new LarkShareDetailResult(platform, STATE_ON_REQ, data, msg);
    }

    public LarkShareDetailResult setUpBaseResp(BaseResp baseResp) {
        this.baseResp = baseResp;
        return this;
    }

    public LarkShareDetailResult setUpBaseReq(BaseReq baseReq) {
        this.baseReq = baseReq;
        return this;
    }
}
