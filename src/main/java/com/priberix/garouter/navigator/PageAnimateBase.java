/*
 * Shared base for page transitions that holds the duration, an optional start delay and the easing
 * curve. It also offers a one-shot timer whose expiry calls delayEndAction on the UI thread. A
 * subclass that wants a delay stores it through setDelay, calls startTimer, and overrides
 * delayEndAction to begin its real animation once the delay ends.
 */
package com.priberix.garouter.navigator;

import android.view.animation.DecelerateInterpolator;

import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.garouter.protocol.GAPageAnimate;

import java.util.Timer;
import java.util.TimerTask;

abstract public class PageAnimateBase implements GAPageAnimate {
    protected long duration      = 400;
    protected long delayTime;
    /**
     * Eases along a quarter circle: with t shifted to t-1 it returns sqrt(1-(t-1)^2), so 0 maps to
     * 0, 0.5 to about 0.866 and 1 to 1, fast at first and flat at the end.
     */
    protected DecelerateInterpolator interpolator = new DecelerateInterpolator() {
        public float getInterpolation(float input) {
            input -= 1.0f;
            return  (float) Math.sqrt(1.0f - input*input);
        }
    };

    protected Timer timer = null;

    @Override
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // 延时动作完成有没有
    public void delayEndAction() {
        cancelTimer();
    }


    @Override
    public void setDelay(long delayTime) {
        // 延时时间
        this.delayTime = delayTime;
    }

    @Override
    public void startTimer() {
        // The task runs on the timer's own thread, so it posts to the UI thread before calling
        // delayEndAction; with no positive delay the timer is created but nothing is scheduled.
        timer = new Timer();
        if (delayTime > 0) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            delayEndAction();
                        }
                    });
                }
            }, delayTime);
        }
    }

}
