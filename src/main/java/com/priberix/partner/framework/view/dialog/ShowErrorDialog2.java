/*
 * Shows error text in BaseDialog's container using the dialog_error_info layout, with the title
 * line and button divider hidden. On show, the window is sized to four fifths of the screen width
 * and three quarters of its height.
 */
package com.priberix.partner.framework.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.priberix.partner.framework.R;

public class ShowErrorDialog2 extends BaseDialog {
    private TextView tv_content;

    public ShowErrorDialog2(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_error_info, null);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        // These can reappear later, since setTitle shows the title line for a non-empty title.
        line.setVisibility(View.GONE);
        v_btn_line.setVisibility(View.GONE);
        setContainerView(view);
    }

    public void setContent(String content) {
        if (!TextUtils.isEmpty(content) && tv_content != null) {
            tv_content.setText(content);
        }
    }

    @Override
    public void show() {
        super.show();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        int viewWidth = (dm.widthPixels / 5) * 4;
        // On a 1080 x 1920 screen this gives 216 * 4 = 864 px wide and 480 * 3 = 1440 px high.
        int viewHeight = (dm.heightPixels / 4) * 3;
        params.width = viewWidth;
        params.height = viewHeight;
        getWindow().setAttributes(params);
    }

}
