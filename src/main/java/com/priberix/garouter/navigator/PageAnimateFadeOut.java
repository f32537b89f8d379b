/*
 * Fades the outgoing page out while it grows from full size to one and a half times its size about
 * its centre, leaving the incoming page untouched. Either the end of the animation set or a call
 * to cancel runs the caller's callback, and it runs at most once per animate call.
 */
package com.priberix.garouter.navigator;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class PageAnimateFadeOut extends PageAnimateBase {
    private Runnable callback;
    private View from, to;

    public PageAnimateFadeOut () {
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
        // Both pages are kept so cancel can clear them later; only the outgoing page is animated.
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

        AlphaAnimation alphaAni = new AlphaAnimation(1.0f,0.0f);
        // Scales from 1.0 to 1.5 on both axes with the pivot at the view's centre; e.g. a 1080 px
        // wide page grows by 270 px on each side.
        ScaleAnimation scaleAni = new ScaleAnimation(1.0f,1.5f,1.0f,1.5f, ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        aniSet.addAnimation(alphaAni);
        aniSet.addAnimation(scaleAni);

        from.startAnimation(aniSet);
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
