/*
 * Turns a list of keyframe values into a tween. On each frame the animation finds the keyframe
 * segment holding the interpolated time, blends its two values linearly and hands the result to
 * applyKeyframe, which subclasses use to set view properties. setKeyframes must be called before
 * the animation runs, otherwise no frame is applied.
 */
package com.priberix.garouter.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Android prop动画系统是给予关键帧的，本类就是利用这个关键帧来实现补间动画。
 */

public abstract class KeyframeAnimation extends Animation {

    //关键帧序列
    private float[] keyframes;
    //关键帧时间序列
    private float[] keytimes;


    protected abstract void applyKeyframe(float time, float frame);


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        //data is not legal
        if (keyframes == null || keytimes == null) return;

        // Segments are half-open, [from, to), so time 1.0 with evenly spaced times matches none
        // and applyKeyframe is not called for it; a match also guarantees to > from, so the
        // division is never by zero.
        for (int i = 0; i < keytimes.length; i++) {
            //获得当前关键帧
            float from = keytimes[i];
            float fromFrame = keyframes[i];
            float to;
            float toFrame;

            if (i < keytimes.length - 1) {
                to = keytimes[i + 1];
                toFrame = keyframes[i + 1];
            } else {
                to = 1.0f;
                toFrame = keyframes[i];
            }
            if (interpolatedTime >= from && interpolatedTime < to) {
                // With times 0 and 0.2 and values 1.0 and 1.2, time 0.1 yields 1.0 + 0.2 * 0.1 /
                // 0.2 = 1.1.
                float frame = fromFrame + (toFrame - fromFrame) * (interpolatedTime - from) / (to - from);
                applyKeyframe(interpolatedTime, frame);
                break;
            }
        }
    }


    /**
     * frames 是一个float数组，每一个item代表一个关键帧的（相对）值，关键帧之间时间（相对）间隔相同。
     */

    public void setKeyframes(float[] frames) {
        setKeyframes(null, frames);
    }


    /**
     * times(时间) frames(帧) 是两个float数组，分别代表关键帧的（相对）时间序列和（相对）值
     */
    public void setKeyframes(float[] times, float[] frames) {
        if (frames == null || frames.length < 2) throw new RuntimeException("frames size should larger than 1");
        keyframes = frames;

        //未指定时间时按等间隔生成
        if (times == null) {
            int len = frames.length;
            times = new float[len];
            for (int i = 0; i < len; i++) {
                // Evenly spaced: four frames give times 0, 1/3, 2/3 and 1.
                times[i] = i / (float) (len - 1);
            }
        }

        keytimes = times;
        if (keytimes.length != keyframes.length) {
            throw new RuntimeException("times length should equals to frames length");
        }

    }

}
