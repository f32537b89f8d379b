/*
 * Flies an oval snapshot of a source view in a straight line to a target view, shrinking it while
 * it fades in and back out, then bounces the target. animate passes a null parent, so getContainer
 * always chooses where the snapshot goes. The path runs between the two centers after each is
 * converted into container coordinates, and the end listener removes the snapshot and starts the
 * spring on the target.
 */
package com.priberix.garouter.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.priberix.garouter.navigator.GANavigator;

/**
 * 沿直线飞入目标的动画
 */
public class FlyDirectAnimation {
    public static void animate(View source, View target) {
        FlyDirectAnimation upDropAnimation = new FlyDirectAnimation();
        upDropAnimation.animateUpDropView(source, target, null);
    }

    /**
     * 把self坐标系中的pointF
     * 转变成parent的坐标系
     *
     * @param parent 目标坐标系所属的view
     * @param self   pointF所在坐标系所属的view
     * @param pointF self坐标系中的点
     * @return parent坐标系中的点
     */
    private PointF convertPoint(View parent, View self, PointF pointF) {
        // Adds self's screen offset and subtracts parent's: self at (40, 500) and parent at (0,
        // 100) turn (10, 10) into (50, 410).
        int[] location = new int[2];
        self.getLocationOnScreen(location);
        int x1 = location[0];
        int y1 = location[1];

        parent.getLocationOnScreen(location);
        int x2 = location[0];
        int y2 = location[1];
        PointF result = new PointF();
        result.set(pointF.x + x1 - x2, pointF.y + y1 - y2);
        return result;
    }

    /**
     * The fresh ARGB bitmap starts transparent, so after clipping to the inscribed oval only the
     * oval holds the view's pixels; the returned ImageView has no parent yet.
     */
    private ImageView copy(View from) {
        Bitmap bitmap = Bitmap.createBitmap(from.getWidth(), from.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        /*
         * 剪切成椭圆:
         * 中心为(from.getWidth() / 2, from.getHeight() / 2), 外接矩形为整个view
         * */
        RectF rectF = new RectF(0, 0, from.getWidth(), from.getHeight());
        path.addOval(rectF, Path.Direction.CCW);
        canvas.clipPath(path);
        from.draw(canvas);
        ImageView imageView = new ImageView(from.getContext());
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    private PointF getCenter(View view) {
        return new PointF(getCenterX(view), getCenterY(view));
    }

    /**
     * getX is relative to the parent and includes translation, so the center is in the parent's
     * space and must be converted with the parent as the source coordinate space.
     */
    private float getCenterX(View view) {
        return view.getX() + view.getWidth() / 2;
    }

    private float getCenterY(View view) {
        return view.getY() + view.getHeight() / 2;
    }

    /**
     * Climbs the parents until a GANavigator is found and returns its parent; a non-View parent
     * before that yields null, and the caller then skips the animation.
     */
    private ViewGroup getContainer(View child) {
        if (child == null) {
            return null;
        }
        boolean isTop = (child instanceof GANavigator);
        ViewParent parent = child.getParent();
        if (isTop) {
            return (ViewGroup) parent;
        } else {
            return parent instanceof View ? getContainer((View) parent) : null;
        }
    }

    /**
     * Six evenly spaced frames over 600 ms swing the scale to 1.2, 0.8, 1.1 and 0.9 before ending
     * at 1.0.
     */
    private void startBoxSpringAnimation(final View box) {
        KeyframeAnimation keyframeAnimation = new KeyframeAnimation() {
            @Override
            protected void applyKeyframe(float time, float frame) {
                box.setPivotX(box.getWidth() / 2);
                box.setPivotY(box.getHeight() / 2);
                box.setScaleX(frame);
                box.setScaleY(frame);
            }
        };
        keyframeAnimation.setKeyframes(new float[]{1.0f, 1.2f, 0.8f, 1.1f, 0.9f, 1.0f});
        keyframeAnimation.setDuration(600);
        box.startAnimation(keyframeAnimation);
    }

    public void animateUpDropView(final View source, final View target, View parent) {
        if (source == null || target == null) return;
        ViewGroup container;
        if (parent == null) {
            container = getContainer(source);
        } else {
            container = (ViewGroup) parent;
        }

        if (container == null) {
            return;
        }

        final ImageView tempView = copy(source);

        container.addView(tempView, new ViewGroup.LayoutParams(source.getWidth(), source.getHeight()));
        // 生成path
        final Path path = new Path();
        PointF center = convertPoint(container, ((View) source.getParent()), getCenter(source));
        PointF targetCenter = convertPoint(container, (View) (target.getParent()), getCenter(target));
        path.moveTo(center.x, center.y);
        // A straight segment; the only curvature in the motion comes from the timing interpolator
        // below.
        path.lineTo(targetCenter.x, targetCenter.y);

        PathAnimation pathAnimation = new PathAnimation() {
            @Override
            public void applyAnimate(PointF points, float frame) {
                // Centers the snapshot on the path point, which, like the snapshot's X and Y, is
                // in container coordinates.
                tempView.setX(points.x - tempView.getWidth() / 2);
                tempView.setY(points.y - tempView.getHeight() / 2);
                tempView.setPivotX(tempView.getWidth() / 2);
                tempView.setPivotY(tempView.getHeight() / 2);
                // frame is the interpolated fraction, so scale falls linearly to 0 while alpha
                // rises to 1 at 0.5 and back to 0; at 0.25, scale is 0.75 and alpha 0.5.
                tempView.setScaleX(1 - frame);
                tempView.setScaleY(1 - frame);
                tempView.setAlpha(1 - Math.abs(2 * frame - 1));
            }

        };
        final ViewGroup finalContainer = container;
        pathAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finalContainer.removeView(tempView);
                startBoxSpringAnimation(target);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // 自定义抛物线
        pathAnimation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float result;
                // The exponent 1 + (input - 0.2) * 1.1 is below 1 before 0.2 and grows to 1.88 at
                // the end, so 0.1 maps to about 0.13, 0.5 to about 0.40, and 1 to 1.
                result = (float) Math.pow(input, 1 + (input - 0.2f) * 1.1);
                return result;
            }
        });
        pathAnimation.setPath(path);
        pathAnimation.setDuration(600);
        tempView.startAnimation(pathAnimation);
    }
}
