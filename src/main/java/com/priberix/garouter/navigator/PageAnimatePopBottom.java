/*
 * Slides the outgoing page down off the screen by its own height while a black layer added inside
 * the incoming page fades from 40% to clear. The incoming page must be a ViewGroup, because the
 * layer is added into it. The end of the slide, or cancel, runs the callback once and removes the
 * layer.
 */
package com.priberix.garouter.navigator;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class PageAnimatePopBottom extends PageAnimateBase {
    private Runnable callback;
    /**
     * A shared instance is created lazily by getInstance; the constructor stays public, so
     * separate instances can exist as well.
     */
    private static PageAnimatePopBottom gInstance = null;
    private View animateHost;
    private View cover;
    private View to;

    public PageAnimatePopBottom() {
        super();
    }

    /**
     * The layer is removed only while cover is set, so a second call after cleanup does nothing.
     */
    private void fireCallbackOnce() {
        if (callback != null) {
            callback.run();
            callback = null;
        }
        if (cover != null) {
            cover.setAlpha(0.0f);
            ((ViewGroup)to).removeView(cover);
            cover = null;
        }
    }

    public static PageAnimatePopBottom getInstance() {
        if (gInstance == null) gInstance = new PageAnimatePopBottom();
        return gInstance;
    }

    @Override
    public void animate(View from, final View to, final Runnable callback) {
        this.callback = callback;
        this.to = to;

        // Moves from no offset to one full height of the outgoing page downward; e.g. a 1920 px
        // page ends 1920 px lower.
        TranslateAnimation ani = new TranslateAnimation(0, 0, 0, from.getHeight());
        ani.setStartTime(delayTime);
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
                fireCallbackOnce();
            }
        });

        from.startAnimation(ani);
        animateHost = from;

        cover = new View(to.getContext());
        cover.setBackgroundColor(0xFF000000);
        // The view's own alpha is 1, and the AlphaAnimation scales it, so the layer shows at 0.4
        // and falls to 0 over the duration.
        cover.setAlpha(1.0f);

        ((ViewGroup)to).addView(cover, new ViewGroup.LayoutParams(from.getWidth(), from.getHeight()));

        AlphaAnimation aniAlpha = new AlphaAnimation(0.4f, 0.0f);
        aniAlpha.setDuration(duration);
        aniAlpha.setInterpolator(interpolator);
        cover.startAnimation(aniAlpha);
    }

    @Override
    public void cancel() {
        // Only the outgoing page's animation is stopped here; the layer goes away through the
        // removal in fireCallbackOnce.
        if (animateHost != null) {
            if (animateHost.getAnimation() != null) {
                animateHost.clearAnimation();
                animateHost.setAnimation(null);
            }
        }
        fireCallbackOnce();
    }
}
