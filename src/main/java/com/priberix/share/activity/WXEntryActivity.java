/*
 * Receives WeChat callbacks: it passes each incoming intent to the IWXAPI held by GAShare's WeChat
 * manager and closes if the API does not handle it. Every request or response goes to that
 * manager, and the screen then finishes without animation, so it is never left visible.
 */
package com.priberix.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.share.GAShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private final String TAG = "WXEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the manager under key 1, so GAShare needs an activity from init before WeChat calls
        // back.
        api = GAShare.getInstance().getWXShareManager().mWXApi;
        try {
            boolean ret = api.handleIntent(getIntent(), this);
            if (!ret) {
                finish();
            }
        } catch (Exception e) {
            // If handleIntent throws, the exception is reported and printed, and the activity
            // stays open.
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // No catch here, unlike onCreate, so an exception from handleIntent propagates.
        boolean ret = api.handleIntent(intent, this);
        if (!ret) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e(TAG, "onReq is called,reqType==" + baseReq.getType());
        GAShare.getInstance().getWXShareManager().onReq(baseReq);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Logs the error code, error text and transaction so failed shares can be traced before
        // the manager handles them.
        Log.e(TAG, "onResp is called,reqType==" + baseResp.getType() + ",errCode:"
                + baseResp.errCode + ",errStr:" + baseResp.errStr
                + ",transaction:" + baseResp.transaction);
        GAShare.getInstance().getWXShareManager().onResp(baseResp);
        finish();
        overridePendingTransition(0, 0);
    }
}
