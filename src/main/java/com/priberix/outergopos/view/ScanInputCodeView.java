/*
 * Manual code-entry panel built on BaseScanView, switched with camera scanning through a
 * ScanSwitchListener. switchIn focuses the input field, shows the keyboard after 200 ms and
 * animates the panel height from the full rect height down to the input height. actionScan hides
 * the keyboard and asks the listener to return to scanning. The confirm button sends the trimmed
 * text and the current card type to the listener. setSwitchListener must be called before the
 * confirm button or actionScan is used, since both call the listener without a null check.
 */
package com.priberix.outergopos.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priberix.outergopos.R;
import com.priberix.outergopos.listener.ScanSwitchListener;
import com.priberix.outergopos.util.CheckUtil;
import com.priberix.outergopos.util.KeyboardUtil;
import com.bradato.ui.widget.cameraview.BaseScanView;

/**
 * 扫码和手工输入切换
 */
public class ScanInputCodeView extends BaseScanView
{

    View mInputRecLayout;//手工输入区域
    EditText mManualInputET;//手工输入输入框
    ImageView mManualInputDeleteIV;//大删除按钮，清空输入框
    Button mSureBTN;//确定按钮
    private ScanSwitchListener switchListener;//切换具体实现接口

    private int mPieceHeight, mWholeHeight;//input高度 rect高度
    private ValueAnimator mHeightChangeAnim;     //高度切换动画
    private int mCardTypeChooseIndex = -1;//选取的卡类型
    private int mCurrrentCardType;       //当前的卡类型

    public ScanInputCodeView(Context context)
    {
        super(context);
        initViews(context);
    }

    public ScanInputCodeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(final Context context)
    {
        // With this view as root, the layout is attached here and the returned view is this view
        // itself.
        View rootView = inflate(context, R.layout.scan_manualinput_view, this);

        mInputRecLayout = rootView.findViewById(R.id.scan_input_layout);
        mManualInputET = (EditText) rootView.findViewById(R.id.scan_input_et);
        mManualInputDeleteIV = (ImageView) rootView.findViewById(R.id.scan_input_delete_iv);
        mManualInputDeleteIV.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                actionDeleteText();
            }
        });

        mSureBTN = (Button) rootView.findViewById(R.id.scan_ware_input_sure_btn);

        mSureBTN.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                actionInputSure();
            }
        });

        // Pixel sizes read once; the up animation runs between these two values.
        mPieceHeight = getResources().getDimensionPixelSize(R.dimen.scan_qr_input_height);
        mWholeHeight = getResources().getDimensionPixelSize(R.dimen.scan_qr_rect_height);

        // The clear icon starts hidden, though its click still empties the field.
        mManualInputDeleteIV.setVisibility(INVISIBLE);
        mManualInputET.setFocusable(true);
        mManualInputET.setFocusableInTouchMode(true);

    }

    /*
     *  切换回扫码
     * */
    private void setInputLayoutAnimatorDown()
    {
        // The switch back to scanning is handed to the listener, along with the current card type.
        switchListener.switchScan(mCurrrentCardType);
    }

    /*
     *  input区域  upanimator ,滑入屏幕
     * */
    private void setInputLayoutAnimatorUp()
    {
        // Posting runs the animation setup on the UI thread after work already queued there.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // Animates over 500 ms from mWholeHeight to mPieceHeight, writing each frame's
                // value into the panel height. The cast needs the panel's parent to be a
                // LinearLayout.
                mHeightChangeAnim = ValueAnimator.ofInt(mWholeHeight, mPieceHeight);
                mHeightChangeAnim.setDuration(500);
                mHeightChangeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        int mCurrentHeight = (int) animation.getAnimatedValue();

                        LinearLayout.LayoutParams rectParams = (LinearLayout.LayoutParams) mInputRecLayout.getLayoutParams();
                        rectParams.height = mCurrentHeight;
                        mInputRecLayout.setLayoutParams(rectParams);
                    }
                });

                mHeightChangeAnim.start();
            }
        });
    }


    /*
     * 清空edittext
     * */
    void actionDeleteText()
    {
        mManualInputET.setText("");
    }

    /*
     * 手工输入模式确认键
     * */
    void actionInputSure()
    {
        // Trimming means input such as " 123 " reaches the listener as "123".
        switchListener.onInputSure(mManualInputET.getText().toString().trim(), mCurrrentCardType);
    }

    public void actionScan()
    {
        // The keyboard hides 200 ms later, while the listener is told to switch at once on the
        // next line.
        mManualInputET.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                KeyboardUtil.hideKeyboard(getContext(), mManualInputET);
            }
        }, 200);
        setInputLayoutAnimatorDown();
    }


    /*
     * input 只能输入电话号码类字符
     * */
    public void setInputType()
    {
        // TYPE_CLASS_PHONE gives a phone-style keypad, so entry is limited to digits and phone
        // symbols.
        mManualInputET.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        mManualInputET.requestFocus();
        mManualInputET.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                KeyboardUtil.showKeyboard(getContext(), mManualInputET);
            }
        }, 200);
    }

    public void setSwitchListener(ScanSwitchListener listener)
    {
        this.switchListener = listener;
    }

    @Override
    public void switchIn()
    {
        // Focus is taken first so the keyboard shown 200 ms later attaches to this field.
        mManualInputET.requestFocus();
        mManualInputET.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                KeyboardUtil.showKeyboard(getContext(), mManualInputET);
            }
        }, 200);

        setInputLayoutAnimatorUp();

    }

    @Override
    public void switchOut()
    {
        // The keyboard is hidden only when both the field and the context are present.
        if (CheckUtil.isNotNull(mManualInputET) && CheckUtil.isNotNull(getContext()))
        {
            KeyboardUtil.hideKeyboard(getContext(), mManualInputET);
        }
    }

}
