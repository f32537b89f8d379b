/*
 * Slides views into place vertically when a list position moves forward, remembering the last
 * position between calls to pick the slide direction.
 */
package com.priberix.garouter.animation;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.priberix.garouter.view.DMViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻转动画
 */
public class FlipAnimation {

    private long duration = 600;
    private int lastCellPosition = 0;
    private boolean directionDown = true;

    public FlipAnimation(long duration) {
        this.duration = duration;
    }

    public void animate(View view, int currentPosition) {
        animate(view, currentPosition, true);
    }

    public void animate(View view, int currentPosition, boolean withAnimation) {
        List<View> views = new ArrayList<>();
        views.add(view);
        animate(views, currentPosition, withAnimation);
    }

    /**
     * A smaller position only sets directionDown to false and records the position, with no
     * animation; an equal position keeps the previous direction, so after moving from 5 to 3, a
     * second call with 3 animates with the negative offset.
     */
    public void animate(List<View> views, int currentPosition, boolean withAnimation) {
        // 上滑
        if (currentPosition < lastCellPosition) {
            directionDown = false;
            lastCellPosition = currentPosition;
            return;
        }
        // 下滑
        if (currentPosition > lastCellPosition) {
            directionDown = true;
        }

        if (withAnimation) {
            float dy = DMViewUtil.dip2px(50);
            if (!directionDown) {
                dy = -1 * dy;
            }
            // Starts dy away on y and ends at 0; the one instance is shared by every view so they
            // all move together.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, dy, 0);
            translateAnimation.setDuration(duration);
            for (View view : views) {
                view.startAnimation(translateAnimation);
            }
        }
        lastCellPosition = currentPosition;
    }
}
