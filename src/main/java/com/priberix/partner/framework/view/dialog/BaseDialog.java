/*
 * Builds a dialog from one inflated layout that holds an optional title with a divider line, a
 * content container, and two bottom buttons with divider views. Subclasses place their own view in
 * the container through setContainerView, and callers reveal buttons with setLeftButton and
 * setRightButton. show() then installs the layout as the window content and fixes the button
 * divider and single-button background. Showing first passes AndroidUtil.canShowDialog and then
 * the dialog manager gate in DMAlertDialog.
 */
package com.priberix.partner.framework.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberix.partner.framework.R;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.view.dialog.manager.DMAlertDialog;

public class BaseDialog extends DMAlertDialog {
    private static final String TAG = "BaseDialog";
    private View viewRoot;
    private LinearLayout llContainer;
    private Context mContext;
    private TextView mTitle;
    private LinearLayout ll_button; // 用来标记按钮的容器
    private TextView button1, button2;
    /**
     * Left public so subclasses can hide the title line and button divider line, as
     * ShowErrorDialog2 does in its constructor.
     */
    public View line, v_btn_div, v_btn_line;

    public BaseDialog(Context context) {
        super(context, R.style.base_alertdialog_style);
        mContext = context;
        viewRoot = View.inflate(context, R.layout.base_dialog, null);
        mTitle = viewRoot.findViewById(R.id.tv_title);
        line = viewRoot.findViewById(R.id.line);
        llContainer = viewRoot.findViewById(R.id.llContainer);
        ll_button = viewRoot.findViewById(R.id.ll_button);
        v_btn_div = viewRoot.findViewById(R.id.v_btn_div);
        v_btn_line = viewRoot.findViewById(R.id.v_btn_line);
        button1 = viewRoot.findViewById(R.id.btn1);
        button2 = viewRoot.findViewById(R.id.btn2);
        // Both buttons start hidden and only become visible once the matching setLeftButton or
        // setRightButton is called.
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
    }

    /**
     * A bgColor of zero or below leaves the current background, and the public overload passes -1
     * for that. A null listener keeps any listener set earlier.
     */
    private void setLeftButton(int bgColor, String text, View.OnClickListener listener) {
        if (bgColor > 0) {
            button1.setBackgroundResource(bgColor);
        }

        button1.setText(text);
        button1.setVisibility(View.VISIBLE);
        if (listener != null) {
            button1.setOnClickListener(listener);
        }
        // The divider between the buttons shows only when the right button is already visible;
        // show() decides it again anyway.
        v_btn_div.setVisibility(button2.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    private void setRightButton(int bgColor, String text, View.OnClickListener listener) {
        if (bgColor > 0) {
            button2.setBackgroundResource(bgColor);
        }

        button2.setText(text);
        button2.setVisibility(View.VISIBLE);
        if (listener != null) {
            button2.setOnClickListener(listener);
        }
        v_btn_div.setVisibility(button1.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置按钮上文字上下各多少dp的Padding值
     */
    public void setBottomPaddingTopAndBottom(final float dp) {
        if (button1 == null || button2 == null) {
            return;
        }
        // Converts dp to pixels for the current density, truncating; 10 dp at density 2.0 gives 20
        // px.
        final int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources()
                        .getDisplayMetrics());
        button1.setPadding(0, padding, 0, padding);
        button2.setPadding(0, padding, 0, padding);
    }

    /**
     * 设置两个button容器的padding值，间距为15dp
     */
    public void setButtonContainerPadding() {
        final int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources()
                        .getDisplayMetrics());
        // The bottom stays at zero, so only the left, top and right sides get 15 dp.
        ll_button.setPadding(padding, padding, padding, 0);
    }

    public void setContainerView(View view) {
        // Clears earlier content so the container holds exactly one child view.
        llContainer.removeAllViews();
        llContainer.addView(view);
        llContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 设置对话框的内部padding为12dp
     */
    public void setDialogPadding() {
        int dip = 12;
        final int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dip, getContext().getResources()
                        .getDisplayMetrics());
        // The same local is reused for the 20 dp horizontal value; at density 3.0 this gives 36 px
        // vertical and 60 px horizontal padding.
        dip = 20;
        final int paddL = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dip, getContext().getResources()
                        .getDisplayMetrics());
        //水平方向padding
        viewRoot.setPadding(paddL, padding, paddL, padding);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        setLeftButton(-1, text, listener);
    }

    public void setLeftButtonBackgroundColor(int color) {
        if (button1 != null) {
            button1.setBackgroundColor(color);
        }
    }

    public void setLeftButtonColor(int intcolor) {
        if (button1 != null) {
            button1.setTextColor(intcolor);
        }
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        setRightButton(-1, text, listener);
    }

    public void setRightButtonBackgroundColor(int color) {
        if (button2 != null) {
            button2.setBackgroundColor(color);
        }
    }

    public void setRightButtonBackgroundDrawable(int resId) {
        if (button2 != null) {
            button2.setBackground(getContext().getResources().getDrawable(resId));
        }
    }

    public void setRightButtonColor(int intcolor) {
        if (button2 != null) {
            button2.setTextColor(intcolor);
        }
    }

    /**
     * A null or empty title only hides the divider line; otherwise the text is set and both the
     * title and the line are shown.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            line.setVisibility(View.VISIBLE);
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
    }

    /**
     * 设置弹窗底下的两个按钮间是否显示分割线
     *
     * @param isDraw
     */
    public void setViewButtonDividerLine(boolean isDraw) {
        v_btn_line.setVisibility(isDraw ? View.VISIBLE : View.GONE);
        // The background also switches to transparent when hidden and to the divider color when
        // drawn.
        v_btn_line.setBackgroundResource(isDraw ? R.color.color_divider : android.R.color.transparent);
    }

    @Override
    public void show() {
        // Returns without showing when AndroidUtil rejects the context.
        if (!AndroidUtil.canShowDialog(mContext)) {
            return;
        }
        super.show();
        // The custom layout is installed after super.show() because the AlertDialog sets its own
        // content when first created, and this call replaces it.
        getWindow().setContentView(viewRoot);
        // With exactly one visible button, the divider is hidden and that button gets the
        // single-button selector, replacing any background set earlier. With both buttons visible,
        // or neither, the divider is shown.
        if (button1.getVisibility() == View.VISIBLE && button2.getVisibility() != View.VISIBLE) {
            v_btn_div.setVisibility(View.GONE);
            button1.setBackgroundResource(R.drawable.selector_common_dialog_bottom_btn);
        } else if (button2.getVisibility() == View.VISIBLE && button1.getVisibility() != View.VISIBLE) {
            v_btn_div.setVisibility(View.GONE);
            button2.setBackgroundResource(R.drawable.selector_common_dialog_bottom_btn);
        } else {
            v_btn_div.setVisibility(View.VISIBLE);
        }
    }
}
