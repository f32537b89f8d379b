/*
 * Shows a text message in BaseDialog's container using the dialog_common layout, and widens the
 * window to three quarters of the screen width when shown.
 */
package com.priberix.partner.framework.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.priberix.partner.framework.R;

public class CommonDialog extends BaseDialog {
    private TextView tv_content;

    public CommonDialog(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_common, null);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        setContainerView(view);
    }

    public void setContent(String content) {
        // Null or empty content is ignored, so the previous text stays.
        if (!TextUtils.isEmpty(content) && tv_content != null) {
            tv_content.setText(content);
        }
    }

    public void setContentGratity(int gravity) {
        tv_content.setGravity(gravity);
    }

    @Override
    public void show() {
        super.show();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        // Divides before multiplying, so the result is a multiple of three; a screen 1080 px wide
        // gives 270 * 3 = 810 px.
        int viewWidth = (dm.widthPixels / 4) * 3;
        params.width = viewWidth;
        getWindow().setAttributes(params);
    }

}
