/*
 * Slides the incoming page up from below its own height into place while the outgoing page, if
 * there is one, is darkened by a black cover view added inside it that fades toward 40% opacity.
 * animate stores the callback and both views in fields. When the incoming slide ends, or when
 * cancel is called, fireCallbackOnce runs the callback and removes the cover. Because it clears
 * both fields after use, a later cancel or end event does nothing more. The outgoing view must be
 * a ViewGroup, since the cover is added to it as a child.
 */
package com.priberix.garouter.navigator;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class PageAnimatePushTop extends PageAnimateBase {

    private Runnable callback;
    private View from;
    private View to;
    private View cover;

    /**
     * Runs the stored callback at most once per animate call, then detaches the cover from the
     * outgoing page; both fields are nulled so repeated calls are no-ops.
     */
    private void fireCallbackOnce() {
        if (callback != null) {
            callback.run();
            callback = null;
        }
        if (cover != null) {
            cover.setAlpha(0);
            ((ViewGroup) from).removeView(cover);
            cover = null;
        }
    }

    @Override
    public void animate(final View from, final View to, Runnable callback) {
        this.callback = callback;

        this.from = from;
        this.to = to;

        // Moves the outgoing page from y=1 to y=0, at most one pixel, so it stays visually still
        // while an animation runs on it.
        TranslateAnimation fromAni = new TranslateAnimation(0, 0, 1, 0);
        fromAni.setStartTime(this.delayTime);
        fromAni.setDuration(this.duration);
        fromAni.setInterpolator(this.interpolator);
        if (from != null) {
            from.startAnimation(fromAni);

            // The cover is built from to's context, so to must be non-null even though only from
            // is checked here.
            cover = new View(to.getContext());
            cover.setBackgroundColor(Color.BLACK);
            cover.setAlpha(1.0f);
            ((ViewGroup) from).addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            AlphaAnimation coverAnimation = new AlphaAnimation(0, 0.4f);
            coverAnimation.setDuration(this.duration);
            coverAnimation.setInterpolator(this.interpolator);
            cover.startAnimation(coverAnimation);
        }

        // Starts the incoming page offset by its own measured height and slides it to 0; a page
        // 1920 px tall begins 1920 px below its resting spot, and an unmeasured page with height 0
        // shows no slide.
        TranslateAnimation toAnimation = new TranslateAnimation(0, 0, to.getHeight(), 0);
        toAnimation.setDuration(this.duration);
        toAnimation.setInterpolator(this.interpolator);
        toAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Drops the outgoing page's animation before reporting completion so it is not
                // left holding the finished translate.
                if (from != null) {
                    fromAni.setAnimationListener(null);
                    from.setAnimation(null);
                }
                fireCallbackOnce();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        to.startAnimation(toAnimation);
    }

    @Override
    public void cancel() {
        if (from != null) {
            from.clearAnimation();
            from.setAnimation(null);
        }
        if (to != null) {
            to.clearAnimation();
            to.setAnimation(null);
        }
        if (cover != null) {
            cover.clearAnimation();
            cover.setAnimation(null);
        }
        // Completion is reported on cancel too, unless the end listener already reported it.
        fireCallbackOnce();
    }
}
