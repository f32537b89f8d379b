/*
 * Adds the WeChat SDK's BaseResp or BaseReq to a share result. The static builders hide the
 * parent's, so callers get this type back. The setUp methods return this, so one chain can build
 * the result and attach the SDK object, for example buildFail(platform, null,
 * msg).setUpBaseResp(resp).
 */
package com.priberix.share.bean;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * A WeChat result, carrying the SDK's response or request as WeChat handed it back.
 */
public class WXShareDetailResult extends ShareDetailResult {
    /**
     * Both stay null until the matching setUp method is called.
     */
    public BaseResp baseResp;
    public BaseReq baseReq;

    /**
     * Protected, so results are made through the builders below or by a subclass.
     */
    protected WXShareDetailResult(int platform, int state, Object data, String msg) {
        super(platform, state, data, msg);
    }

    public static WXShareDetailResult buildSuccess(int platform, Object data, String msg) {
        return new WXShareDetailResult(platform, STATE_SUCCESS, data, msg);
    }

    public static WXShareDetailResult buildCancel(int platform, Object data, String msg) {
        return new WXShareDetailResult(platform, STATE_CANCEL, data, msg);
    }

    public static WXShareDetailResult buildFail(int platform, Object data, String msg) {
        return new WXShareDetailResult(platform, STATE_FAIL, data, msg);
    }

    public static WXShareDetailResult buildOnReq(int platform, Object data, String msg) {
        return new WXShareDetailResult(platform, STATE_ON_REQ, data, msg);
    }

    public WXShareDetailResult setUpBaseResp(BaseResp baseResp) {
        this.baseResp = baseResp;
        return this;
    }

    public WXShareDetailResult setUpBaseReq(BaseReq baseReq) {
        this.baseReq = baseReq;
        return this;
    }
}
