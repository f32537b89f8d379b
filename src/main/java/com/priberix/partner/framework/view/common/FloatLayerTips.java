/*
 * Shows a tip banner whose text, optional jump action and lifetime come from each show() call.
 * show() stores the action and navigator that the banner's own click listener reads later, cancels
 * any pending auto-hide, and shows the enter icon only when an action is present. Tapping the
 * banner forwards the action and hides it, while the close button only hides it.
 */
package com.priberix.partner.framework.view.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.R;

public class FloatLayerTips extends RelativeLayout {

    private Handler handler;
    private TextView tips;
    private View enterIcon;
    private GANavigator navigator;
    /**
     * 可跳转则不为空
     */
    private String action;

    private String eventFlag;

    public FloatLayerTips(Context context) {
        super(context);
        init(context);
    }

    public FloatLayerTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.float_layer_tips, null);
        addView(rootView);

        // The no-argument Handler binds to the looper of the thread that builds the view, so the
        // auto-hide runnable runs on that thread.
        handler = new Handler();

        this.tips = findViewById(R.id.tips);
        this.enterIcon = findViewById(R.id.enter);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no action or no navigator a tap does nothing and the banner stays visible.
                if (!TextUtils.isEmpty(action) && navigator != null) {
                    navigator.forward(action);
                    setVisibility(GONE);
                }
            }
        });
        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    public void show(final GANavigator navigator, String tips, String action, long showTime, String eventFlag) {
        this.action = action;
        this.navigator = navigator;
        this.tips.setText(tips);
        this.eventFlag = eventFlag;

        // Drops the hide timer of an earlier show() so that it cannot hide this newer tip before
        // its own showTime runs out.
        handler.removeCallbacksAndMessages(null);

        setVisibility(VISIBLE);
        if (TextUtils.isEmpty(action)) {
            enterIcon.setVisibility(INVISIBLE);
        } else {
            enterIcon.setVisibility(VISIBLE);
        }

        // A showTime of zero or less keeps the banner up until it is tapped or closed.
        if (showTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            }, showTime);
        }
    }
}
