/* Stand-in for the Baidu face SDK (liveness camera engine), which is not served: plain settings and a camera-less liveness screen. */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

/**
 * The SDK's liveness screen. There is no camera engine here, so nothing calls
 * onLivenessCompletion by itself; a completed check comes in through that method.
 */
public class FaceLivenessActivity extends Activity {
    protected boolean mIsCompletion;

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        if (status == FaceStatusEnum.OK) {
            mIsCompletion = true;
        }
    }
}
