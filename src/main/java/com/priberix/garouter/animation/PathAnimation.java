/*
 * Moves something along a Path. setPath measures the path once, and on each frame the interpolated
 * time is mapped to a distance along it. The point at that distance goes, with the time, to the
 * subclass's applyAnimate.
 */
package com.priberix.garouter.animation;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 沿着path移动的动画
 */
public abstract class PathAnimation extends Animation {

    private Path path;
    private PathMeasure pathMeasure;
    private float totolLength;
    private float[] currentPosition = new float[2];

    public abstract void applyAnimate(PointF points, float frameRate);

    /**
     * interpolatedTime：0-1，按比例得到path上的xy坐标点
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        PointF pointF = evaluate(interpolatedTime);
        applyAnimate(pointF, interpolatedTime);
    }

    public PointF evaluate(float fraction) {
        // Fraction of the cached length; with a 200 px path, 0.25 reads the point 50 px from the
        // start. Without a path this returns null, and applyAnimate then receives null.
        float distance = totolLength * fraction;
        if (pathMeasure != null) {
            //得到当前的xy坐标
            pathMeasure.getPosTan(distance, currentPosition, null);
            return new PointF(currentPosition[0], currentPosition[1]);
        }
        return null;
    }

    public void setPath(Path path) {
        this.path = path;
        //设置path路径
        if (this.path != null) {
            // forceClosed is false, so the length covers only the drawn segments, with no closing
            // line back to the start.
            pathMeasure = new PathMeasure(this.path, false);
        } else {
            pathMeasure = null;
        }
        totolLength = pathMeasure != null ? pathMeasure.getLength() : 0;
    }
}
