/*
 * Pops the current page off to the right. The outgoing page slides right by its width while the
 * incoming page slides in from the left, and a black layer inside the incoming page fades from 40%
 * to clear. The incoming page's slide carries the end listener, so its end, or cancel, runs the
 * callback once and removes the layer. The incoming page must be a ViewGroup to hold the layer.
 */
package com.priberix.garouter.navigator;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class PageAnimatePopRight extends PageAnimateBase {
    private Runnable callback;
    private View to, from;
    private View cover;
    /**
     * A shared instance is created lazily by getInstance; the public constructor still allows
     * separate instances.
     */
    private static PageAnimatePopRight gInstance = null;

    public PageAnimatePopRight() {
        super();
    }

    /**
     * Runs the callback at most once, then removes the layer from the incoming page if it is still
     * there.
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

    public static PageAnimatePopRight getInstance() {
        if (gInstance == null) gInstance = new PageAnimatePopRight();
        return gInstance;
    }

    @Override
    public void animate(final View from, final View to, final Runnable callback) {
        this.callback = callback;
        this.to = to;
        this.from = from;

        // Has no end listener; it shares the duration and interpolator of the incoming slide, so
        // both finish together.
        TranslateAnimation ani = new TranslateAnimation(0, from.getWidth(), 0, 0);
        ani.setStartTime(delayTime);
        ani.setDuration(duration);
        ani.setInterpolator(interpolator);

        from.startAnimation(ani);

        cover = new View(to.getContext());
        cover.setBackgroundColor(0xFF000000);
        cover.setAlpha(1.0f);

        ((ViewGroup)to).addView(cover, new ViewGroup.LayoutParams(from.getWidth(), from.getHeight()));

        AlphaAnimation aniAlpha = new AlphaAnimation(0.4f,0.0f);
        aniAlpha.setDuration(duration);
        aniAlpha.setInterpolator(interpolator);
        cover.startAnimation(aniAlpha);

        // From Lollipop on, the incoming page starts a third of its width to the left, e.g. a 1080
        // px page starts at -360; on older versions it starts a full width away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ani = new TranslateAnimation(-to.getWidth()/3, 0, 0, 0);
        } else {
            ani = new TranslateAnimation(-to.getWidth(), 0, 0, 0);
        }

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
        to.startAnimation(ani);
    }

    @Override
    public void cancel() {
        if (this.from != null) {
            this.from.clearAnimation();
            this.from.setAnimation(null);
        }
        if (this.to != null) {
            this.to.clearAnimation();
            this.to.setAnimation(null);
        }
        if (this.cover != null) {
            this.cover.clearAnimation();
            this.cover.setAnimation(null);
        }
        fireCallbackOnce();
    }
}
