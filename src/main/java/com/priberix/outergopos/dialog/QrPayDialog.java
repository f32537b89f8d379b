/*
 * A bottom-anchored, full-width payment sheet that shows a QR code and three amounts, and keeps a
 * pay-result poll running while it is open. show(...) starts QueryPayResultTask for the order with
 * the caller's listener, then shows the dialog. It lets the window draw behind the system bars,
 * then fills in the amounts and the generated QR image. While the sheet is visible, the hosting
 * activity's screen brightness is forced to maximum. dismiss and hide both stop the shared task
 * and hand brightness back to the system setting. The close icon is the only built-in way out,
 * since BaseDialog turns off cancelling.
 */
package com.priberix.outergopos.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.priberix.outergopos.OuterGoApp;
import com.priberix.outergopos.QueryPayResultTask;
import com.priberix.outergopos.R;
import com.priberix.outergopos.util.AmountUtils;
import com.priberix.outergopos.util.Utils;
import com.priberix.outergopos.util.ZxingUtils;

public class QrPayDialog extends BaseDialog {

        public QrPayDialog(@NonNull Context context) {
            super(context);
        }

        /**
         * On API 21+ this lays content out under the status and navigation bars. The translucent
         * flags are cleared so the bar colors take effect, the window draws the bar backgrounds,
         * and the navigation bar is made transparent.
         */
        private void fullScreenImmersive() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                // 一定要将 FLAG_TRANSLUCENT_STATUS flag 清除掉
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                  | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        }

        /**
         * Changes the activity's window, not the dialog's: 1f is full brightness, and -1f drops
         * the override so the user's system setting applies again.
         */
        private void setWindowBrightness(Activity context, float brightness) {
            Window window = context.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = brightness;
            window.setAttributes(lp);
        }

        @Override
        public void dismiss() {
            // The poll stops before the window goes away, so no result is delivered to a closed
            // sheet. Brightness is restored only when an activity is available.
            QueryPayResultTask.getInstance().stop();
            super.dismiss();
            Activity activity = OuterGoApp.getInstance().getActivity();
            if(null!=activity) {
                setWindowBrightness(activity, -1f);
            }
        }

        @Override
        public void hide() {
            QueryPayResultTask.getInstance().stop();
            super.hide();
            Activity activity = OuterGoApp.getInstance().getActivity();
            if(null!=activity) {
                setWindowBrightness(activity, -1f);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_qr_pay);
            Window window = this.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            //获取窗口管理器
            android.view.WindowManager m = getWindow().getWindowManager();
            // The width is the default display's width in pixels, so the sheet spans the screen,
            // while the height keeps the dialog default.
            Display d = m.getDefaultDisplay();
            //获取window窗口的属性
            android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
            // 设置dialog的宽度为屏幕的宽度
            p.width = d.getWidth();
            //设置属性
            getWindow().setAttributes(p);

            // Closing goes through dismiss, which also stops the poll and restores brightness.
            findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

        @Override
        public void show() {
            super.show();
            Activity activity = OuterGoApp.getInstance().getActivity();
            if(null!=activity) {
                setWindowBrightness(activity, 1f);
            }

        }

        public void show(Long price, Long oPrice, Long cheapPrice, String qrContent, String orderId, QueryPayResultTask.PayResultListener payResultListener) {
            // Polling for orderId starts before the dialog appears, and the listener receives
            // whatever QueryPayResultTask reports.
            QueryPayResultTask.getInstance().start(orderId,payResultListener);
            show();
            // Called after show, so the flags apply to the window as displayed, after onCreate has
            // set its layout. The three Long amounts below are formatted by AmountUtils.changeF2Y.
            fullScreenImmersive();
            ((TextView) findViewById(R.id.tv_price)).setText(AmountUtils.changeF2Y(price));
            ((TextView) findViewById(R.id.tv_o_price)).setText(AmountUtils.changeF2Y(oPrice));
            ((TextView) findViewById(R.id.tv_cheap_price)).setText(AmountUtils.changeF2Y(cheapPrice));
            // 118 × 2.04 is 240.72, cast to 240 dp and then converted to pixels, so the QR bitmap
            // is a square of that size.
            Bitmap bitmapqr = ZxingUtils.createQrcode(qrContent, Utils.dip2px((int) (118 * 2.04f)), Utils.dip2px((int) (118 * 2.04f)));
            ((ImageView) findViewById(R.id.iv_qr)).setImageBitmap(bitmapqr);
        }
    }
