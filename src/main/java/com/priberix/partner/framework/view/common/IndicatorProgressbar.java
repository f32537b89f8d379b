/*
 * Draws a horizontal progress bar with a percentage label that slides along to sit over the end of
 * the filled part. updateProgress() takes a percent, turns it into pixels of the bar's current
 * width and moves the label to match. Above 99 it swaps the bar's drawable and hides the label.
 */
package com.priberix.partner.framework.view.common;

import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.partner.framework.R;

public class IndicatorProgressbar extends LinearLayout {
    ImageView mImageView;
    TextView mTextView;
    ProgressBar mProgressBar;
    RelativeLayout mRelativeLayoutTextView;
    View rootlayout;

    public IndicatorProgressbar(Context context){
        super(context);
    }

    /**
     * Only this constructor inflates the layout and looks up the child views that updateProgress()
     * uses.
     */
    public IndicatorProgressbar(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public IndicatorProgressbar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context){
        rootlayout = LayoutInflater.from(context).inflate(R.layout.indicatorbarlayout, this);
        mProgressBar  = rootlayout.findViewById(R.id.progressbar);
        mRelativeLayoutTextView = (RelativeLayout)rootlayout.findViewById(R.id.textlayout);
        mTextView = (TextView)rootlayout.findViewById(R.id.indicatorview);
        mImageView = (ImageView)rootlayout.findViewById(R.id.line1);
        mProgressBar.setProgress(0);
        mRelativeLayoutTextView.setVisibility(INVISIBLE);
    }

    public void updateProgress(int value){
        // The maximum is the bar's width in pixels, so progress is counted in pixels and can
        // double as the label's left margin; before layout the width is 0 and progress stays 0.
        mProgressBar.setMax(mProgressBar.getWidth());
        Log.d(ContentValues.TAG, "progress0: " + mProgressBar.getWidth());
        // Multiplying before dividing keeps integer precision: width 400 and value 25 give
        // 400*25/100 = 100.
        int progress = mProgressBar.getWidth() * value / 100;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRelativeLayoutTextView.getLayoutParams();
        mProgressBar.setProgress(progress);
        // Centres the label on the end of the fill: progress 100 with a label 40 wide gives a
        // margin of 100 - 20 - 1 = 79.
        layoutParams.leftMargin = mProgressBar.getProgress() - mRelativeLayoutTextView.getWidth() / 2 - 1;
        Log.d(ContentValues.TAG, "progress1: " + mProgressBar.getProgress());
        Log.d(ContentValues.TAG, "" + layoutParams.leftMargin);
        Log.d(ContentValues.TAG, "" + mRelativeLayoutTextView.getWidth());
        mTextView.setText(value + "%");
        mRelativeLayoutTextView.setLayoutParams(layoutParams);
        // Any value of 100 or more counts as finished.
        if (value > 99){
            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_drawable2));
            mRelativeLayoutTextView.setVisibility(INVISIBLE);
        }else{
            mRelativeLayoutTextView.setVisibility(VISIBLE);
        }
    }

}
