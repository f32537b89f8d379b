/*
 * A loading overlay with a centred spinner, hidden until showLoading. When mask is true it
 * swallows touches so the page beneath cannot be used.
 */
package com.priberix.partner.framework.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 页面上的加载中遮罩；mask 为 true 时拦截触摸，页面不可操作
 */
public class LoadingView extends FrameLayout {

    private boolean mask;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden; only showLoading makes it visible.
        setVisibility(GONE);
    }

    public void showLoading(boolean mask) {
        this.mask = mask;
        setClickable(mask);
        setVisibility(VISIBLE);
        // Moves above siblings added later so the overlay covers them.
        bringToFront();
    }

    public void dismissLoading() {
        setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With mask on, every touch is consumed here and none reaches the views below.
        return mask || super.onTouchEvent(event);
    }
}
