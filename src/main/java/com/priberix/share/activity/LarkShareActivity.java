/*
 * Receives Lark share callbacks: on create and on each new intent it passes the intent to the API
 * object held by GAShare's Lark manager, and closes if the API does not handle it. Each request or
 * response is forwarded to that manager, and the activity then finishes with no animation.
 */
package com.priberix.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.share.GAShare;
import com.ss.android.lark.share.ILarkShareApi;
import com.ss.android.lark.share.ILarkShareEventHandler;
import com.ss.android.lark.share.message.BaseReq;
import com.ss.android.lark.share.message.BaseResp;

public class LarkShareActivity extends Activity implements ILarkShareEventHandler {
    private final String TAG = "LarkShareActivity";

    private ILarkShareApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLarkShareManager creates the manager if needed, so GAShare must have an activity from
        // init before this runs.
        api = GAShare.getInstance().getLarkShareManager().shareApi;
        try {
            boolean ret = api.handleIntent(getIntent(), this);
            if (!ret) {
                finish();
            }
        } catch (Exception e) {
            // After a caught exception the activity stays open, since finish is not reached.
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Unlike onCreate, this call has no catch, so an exception here propagates.
        boolean ret = api.handleIntent(intent, this);
        if (!ret) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e(TAG, "onReq is called,reqType==" + baseReq.getType());
        GAShare.getInstance().getLarkShareManager().onReq(baseReq);
        finish();
        // Turns off the close animation so the screen vanishes at once.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e(TAG, "onResp is called,reqType==" + baseResp.getType());
        GAShare.getInstance().getLarkShareManager().onResp(baseResp);
        finish();
        overridePendingTransition(0, 0);
    }
}
