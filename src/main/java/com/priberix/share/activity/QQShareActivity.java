/*
 * Invisible screen that starts a share and waits for the result. onCreate reads the ShareInfo
 * extra, attaches this activity to it and starts the share through GAShare; onActivityResult hands
 * the returned data to the share manager. The shareCompleted flag finishes the screen on the
 * second resume, once the user comes back from the other app.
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
import com.priberix.share.bean.ShareInfo;

public class QQShareActivity extends Activity {

    /**
     * First onResume sets it true; the next onResume finishes. If no share info arrives it starts
     * true, so the first resume closes the screen.
     */
    private boolean shareCompleted;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.share.activity.QQShareActivity", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        GAShare.getInstance().getQQShareManager().onActivityResult(data);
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
            // The share info carries this activity to the manager before the share starts.
            shareInfo.callBackActivity = this;
            GAShare.getInstance().share(shareInfo);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once, with no animation.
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
        // Reset so the resume after a new intent does not close the screen.
        shareCompleted = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shareCompleted) {
            finish();
        }
        shareCompleted = true;
    }
}
