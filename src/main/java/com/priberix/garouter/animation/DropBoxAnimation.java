/*
 * Flies an oval snapshot of a source view along a curved arc into a target view, then gives the
 * target a springy scale bounce. animateDropView picks a container, either the given parent or the
 * parent of the nearest GANavigator up the source's view tree, and adds the snapshot from copy to
 * it. It then builds a two-segment quadratic path between both centers, each expressed in
 * container coordinates through convertPoint. A PathAnimation moves and shrinks the snapshot along
 * that path on a custom timing curve, and its end listener removes the snapshot and calls
 * startBoxSpringAnimation on the target.
 */
package com.priberix.garouter.animation;

import android.content.Context;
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
 * 抛物线+弹性效果
 */

public class DropBoxAnimation {
    public static void animate(View source, View target) {
        animate(source, target, null);
    }

    public static void animate(View source, View target, View parent) {
        DropBoxAnimation dropBoxAnimation = new DropBoxAnimation();
        dropBoxAnimation.animateDropView(source, target, parent);
    }

    /**
     * Maps a point from self's coordinate space into parent's by adding self's on-screen offset
     * and subtracting parent's; with self at (100, 300), parent at (0, 80) and point (20, 40), the
     * result is (120, 260).
     */
    private PointF convertPoint(View parent, View self, PointF pointF) {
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
     * Renders the view into a new ARGB bitmap of its own size, clipped to the inscribed oval so
     * the corners stay transparent, and wraps it in an ImageView that has no parent yet.
     */
    private ImageView copy(View from) {
            Bitmap bitmap = Bitmap.createBitmap(from.getWidth(), from.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Path path = new Path();
            /* 剪切成椭圆:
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

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating; 50 dp
     * at density 2.625 gives 131.25 + 0.5, cast to 131.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private PointF getCenter(View view) {
        return new PointF(getCenterX(view), getCenterY(view));
    }

    /**
     * getX includes translation and is relative to the view's parent, which is why callers convert
     * the result with the parent view as the source space.
     */
    private float getCenterX(View view) {
        return view.getX() + view.getWidth() / 2;
    }

    private float getCenterY(View view) {
        return view.getY() + view.getHeight() / 2;
    }

    /**
     * Walks up the parents until it meets a GANavigator and returns that navigator's own parent;
     * it returns null if the chain reaches a non-View parent first. The start view itself is
     * tested, so a GANavigator source yields its direct parent.
     */
    private ViewGroup getContainer(View child) {
        if (child == null) {
            return null;
        }
        boolean isTop = (child instanceof GANavigator);
        ViewParent parent = child.getParent();
        if (isTop) {
            return (ViewGroup) parent;
        } else if (parent instanceof View) {
            return getContainer((View) parent);
        } else {
            return null;
        }
    }

    /**
     * Uses the same six-frame bounce as BubbleAnimation's default, compressed into 600 ms and
     * started at once on the box.
     */
    public static void startBoxSpringAnimation(final View box) {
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

    public void animateDropView(final View source, final View target, View parent) {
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
        tempView.setAlpha(0.8f);
        final Path path = new Path();
        // Both centers are measured in their parents' space, so each is converted with its parent
        // as self to land in the container's space, where the snapshot is positioned.
        PointF center = convertPoint(container, ((View) source.getParent()), getCenter(source));
        PointF targetCenter = convertPoint(container, (View) (target.getParent()), getCenter(target));
        PointF mid = new PointF();
        // Screen y grows downward, so this branch is a source above its target: the peak sits a
        // quarter of the way across and 50 dp above the source; otherwise it sits a quarter of the
        // way back from the target and 30 dp above it.
        if (center.y < targetCenter.y) {
            mid.set(center.x + (targetCenter.x - center.x) / 4, center.y - dip2px(source.getContext(), 50));
        } else {
            mid.set(targetCenter.x - (targetCenter.x - center.x) / 4, targetCenter.y - dip2px(source.getContext(), 30));
        }
        // Worked case at density 2: source center (100, 200) and target (300, 600) give mid (150,
        // 100); the first curve rises through control (100, 150) to mid, the second uses control
        // (210, 100) and drops to the target.
        path.moveTo(center.x, center.y);
        path.quadTo(center.x, mid.y + (center.y - mid.y) / 2, mid.x, mid.y);
        path.quadTo(targetCenter.x - (targetCenter.x - mid.x) * 3 / 5, mid.y, targetCenter.x, targetCenter.y);

        // Smallest scale the snapshot reaches, leaving it about 10 dp wide; at density 2 and a
        // source 80 px wide it is 20 / 80 = 0.25.
        final float toScale = (float) dip2px(source.getContext(), 10) / source.getWidth();

        PathAnimation pathAnimation = new PathAnimation() {
            @Override
            public void applyAnimate(PointF points, float frame) {
                // Offsets by half the size so the snapshot's center, not its corner, sits on the
                // path point, which is in container coordinates like the snapshot's own position.
                tempView.setX(points.x - tempView.getWidth() / 2);
                tempView.setY(points.y - tempView.getHeight() / 2);
                tempView.setPivotX(tempView.getWidth() / 2);
                tempView.setPivotY(tempView.getHeight() / 2);
                // 缩放不小于 toScale
                float scale = 1 - frame;
                if (scale < toScale) {
                    scale = toScale;
                }
                tempView.setScaleX(scale);
                tempView.setScaleY(scale);
            }

        };
        final ViewGroup finalContainer = container;
        pathAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The snapshot leaves the container only in this callback, and the target bounce
                // starts as the flight ends.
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
                // The exponent is 1 + (input - 0.2) * 1.1, under 1 before 0.2, so motion starts
                // ahead of linear (0.1 maps to about 0.13), then lags through the middle (0.5 maps
                // to about 0.40) and speeds up to reach 1.0 at the end.
                result = (float) Math.pow(input, 1 + (input - 0.2f) * 1.1);
                return result;
            }
        });
        pathAnimation.setPath(path);
        pathAnimation.setDuration(520);
        tempView.startAnimation(pathAnimation);
    }
}
