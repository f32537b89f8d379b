/*
 * Abstract RelativeLayout base for scan screens. Subclasses must implement ScanUI's switch
 * callbacks, and both standard view constructors pass straight to the parent class.
 */
package com.priberix.partner.framework.page.scan.scanview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 定义扫码界面的相关行为
 */
public abstract class BaseScanView extends RelativeLayout implements ScanUI {

    public BaseScanView(Context context) {
        super(context);
    }

    public BaseScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
