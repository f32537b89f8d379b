/*
 * A placeholder view for empty, error or loading states, inflated from R.layout.empty_view into
 * itself. The layout has a picture, a content line, a sub-content line, a button and a separate
 * loading image. showProgress hides the content container and shows the loading image, and
 * hideProgress swaps them back. The setters for text, images and resource ids hide their view
 * whenever the value is empty or the id is not positive, so callers show or hide a part just by
 * what they pass.
 */
package com.priberix.partner.framework.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberix.partner.framework.R;

/**
 * view 加载内容部分分为三层，image，content以及subcontent 顺序从上到下
 */

public class EmptyView extends LinearLayout {

    private TextView tv_content;
    private ImageView iv_pic;
    private TextView tv_sub_content;
    private TextView paper_button;
    private LinearLayout viewEmptyContent;
    private NetImageView mLoadingGifView;

    public EmptyView(Context context) {
        super(context);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the parent attaches the layout's children directly to this LinearLayout.
        // The lookups below therefore search this view's own hierarchy.
        View view = View.inflate(getContext(), R.layout.empty_view, this);
        iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_sub_content = (TextView) view.findViewById(R.id.tv_sub_content);
        paper_button = (TextView) view.findViewById(R.id.paper_button);
        viewEmptyContent = (LinearLayout) view.findViewById(R.id.view_empty_content);
        mLoadingGifView = (NetImageView) view.findViewById(R.id.progress);
    }

    public TextView getContentView() {
        return tv_content;
    }

    /**
     * Despite its name, this returns the action button, the same view that setPbText and
     * setRefreshButtonClickLinstener configure.
     */
    public View getPb() {
        return paper_button;
    }

    public View getSubContentView() {
        return tv_sub_content;
    }

    /**
     * Only the loading image and the content container are toggled. The visibility each setter
     * gave the individual parts inside the container is kept.
     */
    public void hideProgress() {
        mLoadingGifView.setVisibility(View.GONE);
        viewEmptyContent.setVisibility(View.VISIBLE);
    }

    public void setButtonVisible(int visibility) {
        if (paper_button != null) {
            paper_button.setVisibility(visibility);
        }
    }

    /**
     * A resource id of zero or less hides the text view; the text is only set for a positive id.
     */
    public void setContent(int res) {
        if (tv_content != null) {
            if (res > 0) tv_content.setText(res);
            tv_content.setVisibility(res > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null or empty text hides the content line; any other text shows it.
     */
    public void setContent(CharSequence text) {
        if (tv_content != null) {
            tv_content.setText(text);
            tv_content.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        }
    }

    public void setContentVisible(int visibility) {
        if (tv_content != null) {
            tv_content.setVisibility(visibility);
        }
    }

    /**
     * The resource is applied even when it is zero or negative. In that case the picture is
     * hidden, so nothing is drawn.
     */
    public void setImage(int res) {
        if (iv_pic != null) {
            iv_pic.setImageResource(res);
            iv_pic.setVisibility(res > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The button is hidden when the label is null or empty, so passing an empty label also removes
     * the button.
     */
    public void setPbText(String text) {
        if (paper_button != null) {
            paper_button.setText(text);
            paper_button.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        }
    }

    public void setRefreshButtonClickLinstener(View.OnClickListener listener) {
        if (paper_button != null) {
            paper_button.setOnClickListener(listener);
        }
    }

    public void setSubContent(int res) {
        if (tv_sub_content != null) {
            if (res > 0) tv_sub_content.setText(res);
            tv_sub_content.setVisibility(res > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setSubContent(CharSequence text) {
        if (tv_sub_content != null) {
            tv_sub_content.setText(text);
            tv_sub_content.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This behaves the same as the CharSequence overload. Calls made with a String argument
     * resolve here.
     */
    public void setSubContent(String text) {
        if (tv_sub_content != null) {
            tv_sub_content.setText(text);
            tv_sub_content.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        }
    }

    public void setSubContentVisible(int visibility) {
        if (tv_sub_content != null) {
            tv_sub_content.setVisibility(visibility);
        }
    }

    /**
     * The value -1 selects the default R.drawable.loading image in the overload below.
     */
    public void showProgress() {
        showProgress(-1);
    }

    /**
     * Any id of zero or less falls back to R.drawable.loading; a positive id is loaded as the
     * progress image instead.
     */
    public void showProgress(int loadingImageResId) {
        if (loadingImageResId <= 0) {
            mLoadingGifView.setImageUrl(true, R.drawable.loading);
        } else {
            mLoadingGifView.setImageUrl(true, loadingImageResId);
        }
        mLoadingGifView.setVisibility(View.VISIBLE);
        viewEmptyContent.setVisibility(View.GONE);
    }

}
