/*
 * RelativeLayout that calls a registered listener after every layout pass. Measuring and size
 * changes pass straight to the parent class, and detecting the keyboard is left to the listener.
 */
package com.priberix.partner.framework.page.web;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardRelativeLayout extends RelativeLayout {


    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // With no listener set, layouts proceed silently. Otherwise every pass calls the listener,
        // even when changed is false.
        if (mSoftKeyboardListener != null) {
            mSoftKeyboardListener.onSoftKeyboardChange();
        }
    }

    public void setSoftKeyboardListener(OnSoftKeyboardListener softKeyboardListener) {
        this.mSoftKeyboardListener = softKeyboardListener;
    }

    private OnSoftKeyboardListener mSoftKeyboardListener;

    public interface OnSoftKeyboardListener {

        void onSoftKeyboardChange();

    }
}
