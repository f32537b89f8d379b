/*
 * Full-screen barcode scanning screen that inflates the scan layout and hands its texture view and
 * top overlay to a ScanManager, then forwards resume, pause and destroy to it.
 */
package com.bradato.ui.as.tool;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bradato.ui.R;
import com.bradato.ui.widget.APTextureView;
import com.bradato.ui.widget.ma.ToolScanTopView;

/**
 * <p>
 * 二维码扫描界面
 */
public class ToolsCaptureActivity extends AppCompatActivity {
    private ScanManager mScanManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.activity_scan);
        // Created in onCreate before any other lifecycle callback, so the later forwards always
        // find it set.
        mScanManager = new ScanManager();
        mScanManager.onCreat((APTextureView) findViewById(R.id.surfaceView), (ToolScanTopView) findViewById(R.id.top_view), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScanManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScanManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mScanManager.onDestroy();
    }

}
