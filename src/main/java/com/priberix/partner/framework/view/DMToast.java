package com.priberix.partner.framework.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 应用内的短提示：普通、成功、失败三种状态，可显示在顶部、中间或底部；同一时间只保留一个
 */
public class DMToast {

    public enum TState {
        NORMAL, SUCCESS, FAILED
    }

    public static class ShortToast {

        private static Toast sToast;

        public static void show(Context context, String message, int gravity, TState state) {
            cancelToast();
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            TextView text = new TextView(appContext);
            float density = appContext.getResources().getDisplayMetrics().density;
            int padH = (int) (16 * density);
            int padV = (int) (10 * density);
            text.setPadding(padH, padV, padH, padV);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setGravity(Gravity.CENTER);
            text.setText(message);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(6 * density);
            bg.setColor(colorOf(state));
            text.setBackground(bg);

            Toast toast = new Toast(appContext);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(text);
            int yOffset = gravity == Gravity.CENTER ? 0 : (int) (64 * density);
            toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, yOffset);
            sToast = toast;
            toast.show();
        }

        public static void cancelToast() {
            if (sToast != null) {
                sToast.cancel();
                sToast = null;
            }
        }

        private static int colorOf(TState state) {
            if (state == TState.SUCCESS) {
                return 0xE0198C4A;
            } else if (state == TState.FAILED) {
                return 0xE0C62828;
            }
            return 0xCC1A1A1A;
        }
    }
}
