/*
 * A plain TextureView subclass with the three standard view constructors, so it can be created in
 * code or inflated from layout XML, with or without a default style attribute.
 */
package com.bradato.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 扫码相机预览的 TextureView，由扫码服务设置为预览显示
 */
public class APTextureView extends TextureView {

    public APTextureView(Context context) {
        super(context);
    }

    public APTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
