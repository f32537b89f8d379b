/*
 * Share managers build this value object through the four static factories, one for each state
 * constant. Callers test it with shareSuccess and shareOnReq, and the Lark and WeChat subclasses
 * add SDK objects to it. Every field is public and can be changed after building.
 */
package com.priberix.share.bean;

/**
 * Outcome of one share on one platform: success, cancel, fail, or a request coming in from the
 * platform app (onReq), with an optional payload and message.
 */
public class ShareDetailResult {
    /**
     * The factories set only these four codes. Cancel and fail have no helper, so callers read
     * them by comparing state.
     */
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_CANCEL = 1;
    public static final int STATE_FAIL = 2;
    public static final int STATE_ON_REQ = 3;

    public int platform;
    public int state;
    public Object data;
    public String msg;

    protected ShareDetailResult(int platform, int state, Object data, String msg) {
        this.platform = platform;
        this.state = state;
        this.data = data;
        this.msg = msg;
    }

    public static ShareDetailResult buildSuccess(int platform, Object data, String msg) {
        return new ShareDetailResult(platform, STATE_SUCCESS, data, msg);
    }

    public static ShareDetailResult buildCancel(int platform, Object data, String msg) {
        return new ShareDetailResult(platform, STATE_CANCEL, data, msg);
    }

    public static ShareDetailResult buildFail(int platform, Object data, String msg) {
        return new ShareDetailResult(platform, STATE_FAIL, data, msg);
    }

    public static ShareDetailResult buildOnReq(int platform, Object data, String msg) {
        return new ShareDetailResult(platform, STATE_ON_REQ, data, msg);
    }

    public boolean shareSuccess() {
        return state == STATE_SUCCESS;
    }

    /**
     * True for a request that came from the platform app, which is neither a success nor a failure
     * of a share.
     */
    public boolean shareOnReq() {
        return state == STATE_ON_REQ;
    }
}
