/*
 * Activity hosting a DMCommonScanLayout that prints every scan, picture and video callback to
 * standard output. onCreate wires the layout to this activity and starts scanning. onResume
 * switches the scanner in when a switch-in is pending. onPause switches it out unless the extra
 * camera is active, and marks a switch-in as pending. camera and scanCameraType decide what
 * follows a switch-in.
 */
package com.priberix.outergopos;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bradato.ui.as.tool.HandleCameraResult;
import com.bradato.ui.widget.cameraview.DMCommonScanLayout;

public class TestActivity extends AppCompatActivity implements HandleCameraResult {


    /**
     * 是否需要切换key:(true切入，false切出).
     */
    private boolean mIsNeedSwithIn = true;
    /**
     * 扫描相机类型 1:切换普通，2:切换商品，3:两种切换.
     */
    private int scanCameraType = 2;

    /**
     * 是否是商品的摄像头.
     */
    private boolean isExtraCamera() {
        // True only when camera equals 1. With camera at its default of 0, it is false.
        return camera == 1;
    }


    /**
     * 当前相机 默认base.
     */
    private int camera = 0;

    private DMCommonScanLayout mScanLayout;

    @Override
    public void handleCameraError() {
        System.out.println("handleCameraError");
    }

    @Override
    public void handleResult(String code) {
        System.out.println(code);
    }

    @Override
    public void handleResultBase64(String base64) {
        System.out.println(base64);
    }

    @Override
    public void handleResultError() {
        System.out.println("handleResultError");
    }

    @Override
    public void handleResultPictureError(String url) {
        System.out.println(url);
    }

    @Override
    public void handleResultPictureUrl(String path) {
        System.out.println(path);
    }

    @Override
    public void handleResultPictureUrlAndCode(String pictureUrl, String code) {
        System.out.println(pictureUrl + ",,,," + code);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mScanLayout = findViewById(R.id.scan);
        mScanLayout.setHandleScanResult(this);
        mScanLayout.initScan();
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Switches in only when a switch-in is pending and the layout exists. The flag is then
        // cleared, so several resumes without a pause switch in once.
        if (mIsNeedSwithIn)
            if (mScanLayout != null) {
                mScanLayout.switchIn();
                mIsNeedSwithIn = false;
                // With the default scanCameraType of 2 this block is skipped. For 1 or 3, the
                // extra camera gets initBaseExtra; otherwise the top tool view is hidden and
                // colosedScan is called on the scan manager, if one exists.
                if (scanCameraType == 1 || scanCameraType == 3) {
                    if (isExtraCamera()) {
                        mScanLayout.initBaseExtra();
                    } else {
                        mScanLayout.mToolScanTopView.setVisibility(View.GONE);
                        if (mScanLayout.mScanManager != null) {
                            mScanLayout.mScanManager.colosedScan();
                        }
                    }
                }
            }
    }


    @Override
    public void onPause() {
        super.onPause();
        //切换到其他摄像头不能停止
        if (!isExtraCamera()) {
            // Switches out only if the layout reports that it is switched in, and sets the flag so
            // the next onResume switches back in. While the extra camera is active nothing is
            // switched out.
            if (mScanLayout != null && mScanLayout.isSwithIn()) {
                mIsNeedSwithIn = true;
                mScanLayout.switchOut();
            }
        }
    }


    @Override
    public void takeVideoError(String errorValue) {
        System.out.println(errorValue);
    }

    @Override
    public void takeVideoSuccess(String videoPath) {
        System.out.println(videoPath);
    }
}
