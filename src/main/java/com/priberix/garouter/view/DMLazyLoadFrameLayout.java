/*
 * Defers creating its child until the layout is first drawn, then asks a populator to fill it. On
 * a draw with no inner view, dispatchDraw gets one from the ViewLoader and adds it full size. Each
 * load spends one unit of the static maxLazyLoadCount, which every instance shares, and once that
 * is spent the layout retries 200 ms later. setViewLoader must be called before the first draw.
 * clear drops the view and both populators, so the next draw loads again.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priberix.gacommon.log.GALog;

public class DMLazyLoadFrameLayout extends FrameLayout {
    private static GALog logger = new GALog(DMLazyLoadFrameLayout.class);

    public interface ViewLoader {
        View loadView();
    }

    public interface ViewPopulator {
        void populate();
    }

    private View innerView;
    private ViewLoader viewLoader;

    private ViewPopulator populator;
    private ViewPopulator lastPopulator;

    public DMLazyLoadFrameLayout(Context context) {
        super(context);
    }

    public DMLazyLoadFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        removeView(innerView);
        innerView = null;
        populator = null;
        lastPopulator = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (innerView == null) {
            GALog.d("innerView is null try load view => tag:%s", getTag());
            // Returning here also skips the populate step until a later draw loads the view.
            if (maxLazyLoadCount <= 0) {
                /*加载次数已用尽, 延迟后重绘再尝试加载*/
                postInvalidateDelayed(200);
                return;
            }
            maxLazyLoadCount -= 1;
            innerView = viewLoader.loadView();
            addView(innerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /*populator有变化时, 再进行一次填充数据的通知*/
        if (lastPopulator != populator) {
            GALog.d("populate data => tag:%s", getTag());
            populator.populate();
            lastPopulator = populator;
        }
    }

    public View getInnerView() {
        return innerView;
    }

    public void setViewLoader(ViewLoader viewLoader) {
        this.viewLoader = viewLoader;
    }

    public void setViewPopulator(ViewPopulator viewPopulator) {
        this.populator = viewPopulator;
        // Forces a draw, which is where a newly set populator gets run.
        invalidate();
    }

    /**
     * Static, so changing it limits all instances together; set to 1, only the first layout to
     * draw loads, and the rest retry every 200 ms until it is raised.
     */
    public static int maxLazyLoadCount = Integer.MAX_VALUE;
}
