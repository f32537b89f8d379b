/*
 * Cross-fades two pages and, when both pages expose magic-move maps, moves each shared element
 * from its place and size on one page to those on the other. animate first lays out the incoming
 * page at the outgoing page's size and starts the two fades. It then pairs map entries by key and
 * starts two linked animations per pair: the old element moves and scales onto the new one, while
 * the new element starts at the old one's spot and settles into its own. Every animated view is
 * remembered so cancel can strip their animations, and the callback rides on the incoming fade and
 * fires at most once. The delay and timer methods do nothing here.
 */
package com.priberix.garouter.navigator;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.priberix.garouter.protocol.GAMagicMoveSet;
import com.priberix.garouter.protocol.GAPageAnimate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageAnimateMagicMove implements GAPageAnimate {
    private Runnable callback;
    /**
     * Grows with each animated view across animate calls until cancel empties it.
     */
    private ArrayList<View> animatedViewList = new ArrayList<>();
    private static final long DURATION       = 400;
    /**
     * Passed to DecelerateInterpolator; a factor above 1 makes the slowdown stronger than the
     * default curve.
     */
    private static final float FACTOR         = 1.4f;

    public PageAnimateMagicMove() {
    }

    private void fireCallbackOnce() {
        if (callback != null) {
            callback.run();
            callback = null;
        }
    }

    /**
     * Returns a fresh instance per animation, giving 1-(1-t)^2.8; e.g. t = 0.5 gives about 0.86.
     */
    private Interpolator getInterpolator() {
        return new DecelerateInterpolator(FACTOR);
    }

    /**
     * Rotates the view in 3D with a Camera from the start angle to the end angle about the X axis,
     * the Y axis, both or neither. It also pushes the view along Z by depthZ, shrinking toward
     * zero, or growing from zero when reversed.
     */
    public class Rotate3dAnimation extends Animation {
        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mCenterX;
        private final float mCenterY;
        private final float mDepthZ;
        private final boolean mReverse;
        private Camera mCamera;

        private final boolean mAxisX;
        private final boolean mAxisY;

        public Rotate3dAnimation(boolean axisX, boolean axisY, float fromDegrees, float toDegrees,
                                 float centerX, float centerY, float depthZ, boolean reverse) {
            mAxisX = axisX;
            mAxisY = axisY;
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterX = centerX;
            mCenterY = centerY;
            mDepthZ = depthZ;
            mReverse = reverse;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The Camera is created here, so applyTransformation relies on the framework calling
            // initialize before the first frame.
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = mFromDegrees;
            // Linear in the interpolated time; e.g. going from -180 to 0, t = 0.5 gives -90.
            float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

            final float centerX = mCenterX;
            final float centerY = mCenterY;
            final Camera camera = mCamera;

            final Matrix matrix = t.getMatrix();

            // save and restore keep each frame's rotation from piling onto the camera state left
            // by earlier frames.
            camera.save();
            if (mReverse) {
                camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
            }
            if (mAxisX) {
                camera.rotateX(degrees);
            }
            if (mAxisY) {
                camera.rotateY(degrees);
            }
            camera.getMatrix(matrix);
            camera.restore();

            // The pre and post translations move the rotation pivot from the view's top-left
            // corner to (centerX, centerY).
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    private static class Rect {
        public int x, y;
        public int width, height;
    }

    /**
     * Describes one matched pair: the values stored under the same key in both maps, each either a
     * plain View or a MagicMoveCell. Its getters unwrap them and work out the offsets and scale
     * ratios that the two paired animations need.
     */
    private static class MagicCell {
        public String key;
        public Object fromView;
        public Object toView;

        /**
         * Returns how far sourceView sits from targetView on screen; e.g. a source at (100, 300)
         * and a target at (40, 120) give (60, 180).
         */
        private static Point convertLocation(View sourceView, View targetView) {
            int[] location = new int[2];

            sourceView.getLocationOnScreen(location);

            int sourceX = location[0];
            int sourceY = location[1];

            targetView.getLocationOnScreen(location);

            int targetX = location[0];
            int targetY = location[1];

            return new Point(sourceX - targetX, sourceY - targetY);
        }

        /**
         * Unwraps a MagicMoveCell to its view; any other non-View value yields null.
         */
        public View getFromView() {
            if (fromView instanceof View) {
                return (View) fromView;
            } else if (fromView instanceof MagicMoveCell) {
                return ((MagicMoveCell)fromView).getView();
            }

            return null;
        }

        public View getToView() {
            if (toView instanceof View) {
                return (View) toView;
            } else if (toView instanceof MagicMoveCell) {
                return ((MagicMoveCell)toView).getView();
            }

            return null;
        }

        /**
         * Ratio that brings the old element to the new one's width; e.g. going from 200 px to 100
         * px gives 0.5.
         */
        public float getFromScaleX() {
            return 1.0f * getToView().getWidth() / getFromView().getWidth();
        }

        public float getFromScaleY() {
            return 1.0f * getToView().getHeight() / getFromView().getHeight();
        }

        /**
         * The old element starts at zero offset and ends at getFromTargetLocation, the new
         * element's offset relative to it.
         */
        public Point getFromSourceLocation() {
            return new Point(0, 0);
        }

        public Point getFromTargetLocation() {
            return convertLocation(getToView(), getFromView());
        }

        public float getToScaleX() {
            return 1.0f * getFromView().getWidth() / getToView().getWidth();
        }

        public float getToScaleY() {
            return 1.0f * getFromView().getHeight() / getToView().getHeight();
        }

        /**
         * The new element starts offset to where the old one sits relative to it and ends at zero,
         * so both travel the same screen path in opposite roles.
         */
        public Point getToSourceLocation() {
            return convertLocation(getFromView(), getToView());
        }

        public Point getToTargetLocation() {
            return new Point(0, 0);
        }

        /**
         * The old side's flag wins when it is a MagicMoveCell, and the new side is asked only
         * otherwise, so both animations of a pair always use the same axes.
         */
        public boolean getNeedRotate3DByX() {
            if (fromView instanceof MagicMoveCell) {
                return ((MagicMoveCell) fromView).isRotate3DByX();
            } else if (toView instanceof MagicMoveCell) {
                return ((MagicMoveCell) toView).isRotate3DByX();
            }

            return false;
        }

        public boolean getNeedRotate3DByY() {
            if (fromView instanceof MagicMoveCell) {
                return ((MagicMoveCell) fromView).isRotate3DByY();
            } else if (toView instanceof MagicMoveCell) {
                return ((MagicMoveCell) toView).isRotate3DByY();
            }

            return false;
        }
    }

    /**
     * Every call overwrites the shared callback field; animate passes null for the outgoing page
     * first and the real callback second, so the real one is kept. The listener is attached only
     * when a callback is given.
     */
    private void startAlphaAnimation(final View animateView, float fromAlpha, float toAlpha, long duration, final Runnable callback) {
        animatedViewList.add(animateView);

        this.callback = callback;

        AlphaAnimation a = new AlphaAnimation(fromAlpha, toAlpha);
        a.setDuration(duration);
        a.setInterpolator(getInterpolator());

        if (callback != null) {
            a.setAnimationListener(new AlphaAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 动画结束时回调
                    fireCallbackOnce();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        animateView.startAnimation(a);
    }

    private void startTranlateAndScaleAnimation(View animateView, Point fromLocation, Point toLocation,
                                                float fromDegrees, boolean rotate3DByX, boolean rotate3DByY, float fromScaleX, float toScaleX,
                                                float fromScaleY, float toScaleY, long duration) {

        animatedViewList.add(animateView);

        // Built with a shared interpolator, so the scale, rotation and move all ease alike.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(duration);
        animationSet.setInterpolator(getInterpolator());

        // With no pivot this scales from the view's top-left corner, which matches the top-left
        // based screen offsets used for the move.
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScaleX, toScaleX, fromScaleY, toScaleY);
        scaleAnimation.setDuration(duration);
        animationSet.addAnimation(scaleAnimation);

        // Makes a half turn starting at fromDegrees, with the pivot at the view's centre and zero
        // depth; when neither axis flag is set, no rotation is applied and only the scale and move
        // show.
        Animation rotationAnimation = new Rotate3dAnimation(rotate3DByX, rotate3DByY, fromDegrees, fromDegrees + 180, animateView.getWidth()/2, animateView.getHeight()/2, 0, false);
        animationSet.addAnimation(rotationAnimation);

        // Offsets are in pixels relative to the view's own laid-out position.
        TranslateAnimation translationAnimation = new TranslateAnimation(fromLocation.x, toLocation.x, fromLocation.y, toLocation.y);
        translationAnimation.setDuration(duration);
        animationSet.addAnimation(translationAnimation);

        animateView.startAnimation(animationSet);
    }

    @Override
    public void animate(View from, final View to, final Runnable callback) {
        // The incoming page is measured and laid out at the outgoing page's exact size, so its
        // elements have real sizes and screen positions before any offset or ratio is computed.
        int width = from.getWidth();
        int height   = from.getHeight();

        to.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

        to.layout(0, 0, width, height);

        // The outgoing fade carries no callback; the incoming fade does, so the callback fires
        // when the incoming page finishes fading in.
        startAlphaAnimation(from, 1, 0, DURATION, null);
        startAlphaAnimation(to, 0, 1, DURATION, callback);

        Map<String, Object> fromGMSet = from instanceof GAMagicMoveSet ? ((GAMagicMoveSet) from).magicMoveSet() : null;
        Map<String, Object> toGMSet = to instanceof GAMagicMoveSet ? ((GAMagicMoveSet) to).magicMoveSet() : null;

        // Without both maps, only the cross-fade runs.
        if (fromGMSet == null || toGMSet == null) {
            // 无需动画。
            return ;
        }

        // 找出匹配项。
        Map<String, MagicCell> pairs = new HashMap<>();

        for (Map.Entry<String, Object> item : fromGMSet.entrySet()) {
            String key = item.getKey();

            Object fromItem = item.getValue();
            Object toItem = toGMSet.get(key);

            // Keys present in only one map, or holding null on either side, get no element
            // animation and simply fade with their page.
            if (fromItem != null && toItem != null) {
                // Matched

                MagicCell pair = new MagicCell();

                pair.key = key;
                pair.fromView = fromItem;
                pair.toView = toItem;

                pairs.put(key, pair);
            }
        }

        // 执行matched动画
        for (Map.Entry<String, MagicCell> entry : pairs.entrySet()) {
            MagicCell pair = entry.getValue();

            // The old element turns from 0 to 180 while shrinking or growing to the new size and
            // moving onto the new spot. The new element turns from -180 to 0 while going from the
            // old size back to 1 and from the old spot to its own, so the two swap places like the
            // faces of one card.
            startTranlateAndScaleAnimation(pair.getFromView(), pair.getFromSourceLocation(), pair.getFromTargetLocation(), 0, pair.getNeedRotate3DByX(), pair.getNeedRotate3DByY(), 1, pair.getFromScaleX(), 1, pair.getFromScaleY(), DURATION);
            startTranlateAndScaleAnimation(pair.getToView(), pair.getToSourceLocation(), pair.getToTargetLocation(), -180, pair.getNeedRotate3DByX(), pair.getNeedRotate3DByY(), pair.getToScaleX(), 1, pair.getToScaleY(), 1, DURATION);
        }
    }

    @Override
    public void cancel() {
        // cancel所有view的animation
        for (View animatedView : animatedViewList) {
            animatedView.setAnimation(null);
        }
        animatedViewList.clear();

        fireCallbackOnce();
    }

    /**
     * The timing hooks are empty: this transition starts at once and ignores any delay.
     */
    @Override
    public void setDelay(long delayTime) {

    }

    @Override
    public void startTimer() {

    }

    @Override
    public void cancelTimer() {

    }

    @Override
    public void delayEndAction() {

    }
}
