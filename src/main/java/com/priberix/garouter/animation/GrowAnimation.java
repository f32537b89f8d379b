/*
 * Scales a view up from 86% to full size with a slight overshoot, by feeding keyframes and a
 * duration into a KeyframeAnimation started directly on the view.
 */
package com.priberix.garouter.animation;

import android.view.View;

/**
 * 渐渐长大的animation
 */
public class GrowAnimation {
    /**
     * Five frames spaced at 0, 0.25, 0.5, 0.75 and 1.0 of the 1000 ms run.
     */
    private float[] keyframes = new float[]{0.86f, 0.92f, 0.98f, 1.01f, 1.0f};
    private long duration = 1000;

    public static void animate(View view){
        new GrowAnimation().animateView(view);
    }

    public static void animate(View view,float[] frames){
        GrowAnimation animation = new GrowAnimation();
        animation.setKeyframes(frames);
        animation.animateView(view);
    }

    public void animateView(final View view) {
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
        view.startAnimation(keyframeAnimation);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Takes effect on the next animateView; fewer than two frames makes that call throw from
     * KeyframeAnimation.setKeyframes.
     */
    public void setKeyframes(float[] keyframes) {
        this.keyframes = keyframes;
    }
}
