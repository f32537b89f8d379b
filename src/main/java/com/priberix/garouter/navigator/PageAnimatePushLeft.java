/*
 * Pushes a new page in from the right over the current one. The incoming page slides from one
 * width to the right into place, the outgoing page drifts left, and a black layer added inside the
 * outgoing page darkens it from clear to 40%. With a positive delay, the incoming page is hidden
 * and the base timer is started, and delayEndAction then shows it and runs the same animation. The
 * incoming slide's end, or cancel, runs the callback once and removes the layer; the outgoing page
 * must be a ViewGroup.
 */
package com.priberix.garouter.navigator;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class PageAnimatePushLeft extends PageAnimateBase {
    private Runnable callback;
    private View from, to;
    private View cover;
    ViewGroup superView = null;

    public PageAnimatePushLeft() {
        super();
    }

    /**
     * Removes the layer from the outgoing page, so this must run while from is still set.
     */
    private void fireCallbackOnce() {
        if (callback != null) {
            callback.run();
            callback = null;
        }
        if (cover != null) {
            cover.setAlpha(0.0f);
            ((ViewGroup)from).removeView(cover);
            cover = null;
        }
    }

    /**
     * Does the real work for both animate and delayEndAction; the layer is added into the outgoing
     * page and sized to fill it.
     */
    private void _animate(final View from, final View to, final Runnable callback) {
        TranslateAnimation ani;

        // From Lollipop on, the outgoing page moves only a third of its width left, e.g. a 1080 px
        // page moves 360 px; before that it moves a full width off the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ani = new TranslateAnimation(0, -from.getWidth()/3, 0, 0);
        } else {
            ani = new TranslateAnimation(0, -from.getWidth(), 0, 0);
        }

        ani.setDuration(duration);
        ani.setInterpolator(interpolator);
        from.startAnimation(ani);

        cover = new View(to.getContext());
        cover.setBackgroundColor(0xFF000000);
        cover.setAlpha(1.0f);

        ((ViewGroup)from).addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Fades the layer in to 40% rather than out, darkening the page that is being covered.
        AlphaAnimation aniAlpha = new AlphaAnimation(0.0f, 0.4f);
        aniAlpha.setDuration(duration);
        aniAlpha.setInterpolator(interpolator);
        cover.startAnimation(aniAlpha);

        // Kept so the end listener can detach the outgoing slide once the incoming one is done.
        final TranslateAnimation fromAni = ani;
        ani = new TranslateAnimation(to.getWidth(),0,0,0);
        ani.setDuration(duration);
        ani.setInterpolator(interpolator);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Drops the finished outgoing animation from the page before the callback runs.
                if (from != null) {
                    fromAni.setAnimationListener(null);
                    from.setAnimation(null);
                }
                fireCallbackOnce();
            }
        });
        to.startAnimation(ani);
    }

    @Override
    public void animate(final View from, final View to, final Runnable callback) {
        this.callback = callback;
        this.from = from;
        this.to = to;

        // With a delay, the incoming page stays invisible through alpha until delayEndAction
        // restores it; without one, the animation starts at once.
        if (delayTime > 0) {
            to.setAlpha(0.0f);
            startTimer();
        } else {
            _animate(from, to, callback);
        }
    }

    @Override
    public void cancel() {
        if (this.from != null) {
            this.from.clearAnimation();
            this.from.setAnimation(null);
        }

        if (this.cover != null) {
            this.cover.clearAnimation();
            this.cover.setAnimation(null);
        }

        if (this.to != null) {
            this.to.clearAnimation();
            this.to.setAnimation(null);
            // Restores the alpha in case the page was hidden while waiting for a delay.
            this.to.setAlpha(1.0f);
        }
        // Runs before from is nulled, because removing the layer needs the outgoing page. Nulling
        // to afterward makes a timer that fires later return early in delayEndAction.
        fireCallbackOnce();
        this.from = null;
        this.to = null;
    }

    /**
     * Called on the UI thread when the timer fires; the base call cancels the timer, and a null
     * page means cancel has already run.
     */
    public void delayEndAction() {
        super.delayEndAction();
        if (this.to == null) {
            return;
        }
        this.to.setAlpha(1.0f);
        _animate(from, to, callback);
    }
}
