/*
 * Abstract RelativeLayout base for scan views, adding no behavior beyond the two inherited
 * constructors and the ScanUI contract.
 */
package com.bradato.ui.widget.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseScanView extends RelativeLayout implements ScanUI {

    public BaseScanView(Context context) {
        super(context);
    }

    public BaseScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
