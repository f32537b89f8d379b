// Stand-in for yhaolpz FloatWindow (com.github.yhaolpz:FloatWindow, not served): one app-wide
// floating view added to the window manager above the app, kept until destroy().
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public final class FloatWindow {
    private static Window window;

    private FloatWindow() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** The floating window, or null when none is shown. */
    public static Window get() {
        return window;
    }

    public static void destroy() {
        if (window != null) {
            window.remove();
            window = null;
        }
    }

    public static class Window {
        private final WindowManager windowManager;
        private final View view;

        Window(WindowManager windowManager, View view) {
            this.windowManager = windowManager;
            this.view = view;
        }

        public View getView() {
            return view;
        }

        void remove() {
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private View view;
        private float yRatio;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** How the window moves when dragged (3: slides to the nearer edge); not draggable here. */
        public Builder setMoveType(int moveType) {
            return this;
        }

        /** Vertical position as a ratio of the screen height (screenType 1: height). */
        public Builder setY(int screenType, float ratio) {
            this.yRatio = ratio;
            return this;
        }

        public void build() {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.y = (int) (context.getResources().getDisplayMetrics().heightPixels * yRatio);
            wm.addView(view, lp);
            window = new Window(wm, view);
        }
    }
}
