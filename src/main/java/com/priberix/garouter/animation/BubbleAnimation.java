/*
 * Pulses a view's scale through a list of keyframes, swinging above and below normal size before
 * settling at 1.0. The static animate helpers build an instance, optionally swap in custom frames,
 * and call animateView. animateView wraps the frames, duration and fill setting in a
 * KeyframeAnimation and posts its start to the UI thread after a random wait.
 */
package com.priberix.garouter.animation;

import android.view.View;

import com.priberix.gacommon.base.ThreadUtils;

import java.util.Random;

public class BubbleAnimation {
    /**
     * Six evenly spaced frames, so each segment spans a fifth of the run; at time 0.1 the scale is
     * 1.0 + (1.2 - 1.0) * 0.5 = 1.1.
     */
    private float[] keyframes = new float[]{1.0f, 1.2f, 0.8f, 1.1f, 0.9f, 1.0f};
    private int nextRandom = 500;
    private boolean fillAfter = false;
    private long beginTime = System.currentTimeMillis();
    private long duration = 1200;

    public static void animate(final View view) {
        BubbleAnimation animation = new BubbleAnimation();
        // Java's % keeps the sign of nextInt(), so this offset ranges from -499 to 499 ms.
        animation.setBeginTime(System.currentTimeMillis() + new Random().nextInt() % 500);
        animation.animateView(view);
    }

    public static void animate(final View view, float[] frames) {
        BubbleAnimation animation = new BubbleAnimation();
        animation.setKeyframes(frames);
        animation.setBeginTime(System.currentTimeMillis() + new Random().nextInt() % 500);
        animation.animateView(view);
    }

    public void animateView(final View view) {
        if (null == view) return;

        KeyframeAnimation keyframeAnimation = new KeyframeAnimation() {
            @Override
            protected void applyKeyframe(float time, float frame) {
                view.setPivotX(view.getWidth() / 2);
                view.setPivotY(view.getHeight() / 2);
                view.setScaleX(frame);
                view.setScaleY(frame);
            }
        };
        keyframeAnimation.setKeyframes(keyframes);
        keyframeAnimation.setDuration(duration);
        keyframeAnimation.setFillAfter(fillAfter);
        // Random.nextInt(bound) throws for a bound of zero or less, so such values give a wait of
        // 0; otherwise the wait is 0 to nextRandom - 1, which is 0 to 499 by default.
        ThreadUtils.postOnUIThread(() -> view.startAnimation(keyframeAnimation),
                nextRandom <= 0 ? 0 : new Random().nextInt(nextRandom));
    }


    public long getBeginTime() {
        return beginTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFillAfter(boolean fillAfter) {
        this.fillAfter = fillAfter;
    }

    public void setKeyframes(float[] keyframes) {
        this.keyframes = keyframes;
    }

    public void setNextRandom(int nextRandom) {
        this.nextRandom = nextRandom;
    }
}
