/*
 * Fades the incoming page in while it grows from half size to full size about its centre, leaving
 * the outgoing page untouched. Either the end of the animation set or a call to cancel runs the
 * caller's callback, and it runs at most once per animate call.
 */
package com.priberix.garouter.navigator;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class PageAnimateFadeIn extends PageAnimateBase {
    private Runnable callback;
    private View from, to;

    public PageAnimateFadeIn() {
        super();
    }

    /**
     * Clears the callback after running it, so the end listener and cancel together fire it only
     * once.
     */
    private void fireCallbackOnce() {
        if (callback != null) {
            callback.run();
            callback = null;
        }
    }

    @Override
    public void animate(final View from, final View to, final Runnable callback) {
        // Both pages are kept so cancel can clear them later; only the incoming page is animated.
        this.callback = callback;
        this.from = from;
        this.to = to;

        AnimationSet aniSet = new AnimationSet(true);
        aniSet.setStartTime(delayTime);
        aniSet.setDuration(duration);
        aniSet.setInterpolator(interpolator);
        aniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("PageAni","PushLeft end callback");
                fireCallbackOnce();
            }
        });

        AlphaAnimation alphaAni = new AlphaAnimation(0.0f,1.0f);
        // Scales from 0.5 to 1.0 on both axes with the pivot at 50% of the view's own width and
        // height, so the page grows out of its centre.
        ScaleAnimation scaleAni = new ScaleAnimation(0.5f,1.0f,0.5f,1.0f, ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        aniSet.addAnimation(alphaAni);
        aniSet.addAnimation(scaleAni);

        to.startAnimation(aniSet);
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
        fireCallbackOnce();
    }
}
