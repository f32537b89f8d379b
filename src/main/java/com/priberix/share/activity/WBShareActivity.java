/*
 * Invisible screen for Weibo sharing. onCreate sets up the Weibo SDK's share handler with the
 * incoming intent, then starts the share through GAShare. Results come back through
 * onActivityResult or onNewIntent and reach the WbShareCallback methods; each of these reports a
 * ShareDetailResult for platform 3 and finishes the screen. As on the QQ screen, shareCompleted
 * closes it on the second resume if no callback has finished it first.
 */
package com.priberix.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.share.GAShare;
import com.priberix.share.bean.ShareDetailResult;
import com.priberix.share.bean.ShareInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBShareActivity extends Activity implements WbShareCallback {
    /**
     * True after the first resume or when no share info arrived; the next resume then finishes.
     */
    private boolean shareCompleted;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.share.activity.WBShareActivity", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        GAShare.getInstance().getWBShareManager().doResultIntent(data, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new RelativeLayout(this));
        shareCompleted = false;
        ShareInfo shareInfo = getIntent().getParcelableExtra("shareInfo");
        if (shareInfo == null) {
            shareCompleted = true;
        } else {
            // The SDK and the share handler are set up before share runs, so that a result can
            // reach this callback.
            GAShare.getInstance().getWBShareManager().installSdk().initShareHandler(getIntent(), this);
            GAShare.getInstance().share(shareInfo);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareCompleted = false;
        // Hands the returned intent to the manager, which can end in one of the three callbacks
        // below.
        GAShare.getInstance().getWBShareManager().handleWbResponse(this, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shareCompleted) {
            finish();
        }
        shareCompleted = true;
    }

    // 3 is the Weibo platform id
    public void onWbShareCancel() {
        // A cancel counts as a result, so the manager's shareComplete and both listeners still
        // run.
        GAShare.getInstance().processShareDetailResult(ShareDetailResult.buildCancel(3, null, "取消分享"));
        finish();
        overridePendingTransition(0, 0);
    }

    public void onWbShareFail() {
        // No detail is attached to a failure; listeners only see the failed status.
        GAShare.getInstance().processShareDetailResult(ShareDetailResult.buildFail(3, null, null));
        finish();
        overridePendingTransition(0, 0);
    }

    public void onWbShareSuccess() {
        GAShare.getInstance().processShareDetailResult(ShareDetailResult.buildSuccess(3, null, null));
        finish();
        overridePendingTransition(0, 0);
    }
}
