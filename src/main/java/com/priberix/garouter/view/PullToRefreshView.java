/*
 * Wraps one content view in a frame whose hidden header slides down when the user drags downward
 * while the content is at its top, and starts a refresh once the header is dragged far enough.
 * Touches are read in dispatchTouchEvent and turned into a pull offset. Every offset change goes
 * through updatePullOffsetY, which lays out content and header by hand and passes the offset to
 * the inner Header for its fade, arrow flip and pull callbacks. On release the view animates
 * either to full header height, then calls onRefresh, or back to zero. After a refresh the caller
 * calls notifyDataLoaded to close the header; the header is child 0 and the content is child 1.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * This view is deprecated.
 * */
@Deprecated
public class PullToRefreshView extends FrameLayout{

    /**
     * Scaled system touch slop; a downward move must exceed it before dispatchTouchEvent treats it
     * as a pull.
     */
    private int touchSlop;
    /**
     * Arrow height and its gap above the header's bottom edge, in pixels; Header.onLayout reads
     * both when placing the arrow.
     */
    private int arrowHeight = DMViewUtil.dip2px(30);
    private int arrowMarginBottom = DMViewUtil.dip2px(10);
    private int headerHeight = DMViewUtil.dip2px(300);//默认header高度;
    private float downY = 0;
    private float downSY = 0;

    private Header header;

    /**
     * Cleared while expand or unexpand animates and set again once the posted runnable runs; while
     * false, dispatchTouchEvent returns false for every event.
     */
    private boolean touchEnable = true;
    private int paddingTop = 0;//TODO 不能支持该属性
    /**
     * Current downward shift of the content and of the header's bottom edge, in pixels; 0 at rest
     * and capped at the header's height by updatePullOffsetY.
     */
    private int pullOffsetY = 0;

    public PullToRefreshView(Context context) {
        super(context);
        createInnerViews();
    }

    public PullToRefreshView(Context context, AttributeSet attrs){
        super(context, attrs);
        createInnerViews();
    }

    private PullToRefreshViewListener pullToRefreshViewListener;
    private PullToRefreshViewScrollChangeListener pullToRefreshViewScrollChangeListener;

    /**
     * Setup your listener for refresh.
     * @param pullToRefreshViewListener the listener
     */
    public void setPullToRefreshViewListener(PullToRefreshViewListener pullToRefreshViewListener) {
        this.pullToRefreshViewListener = pullToRefreshViewListener;
    }

    /**
     * Setup your listener for scroll changed.
     * @param pullToRefreshViewScrollChangeListener the listener
     */
    public void setPullToRefreshViewScrollChangeListener(PullToRefreshViewScrollChangeListener pullToRefreshViewScrollChangeListener) {
        this.pullToRefreshViewScrollChangeListener = pullToRefreshViewScrollChangeListener;
    }

    /**
     * Adds the header as the first child with a negative top margin equal to its height, so
     * ordinary FrameLayout layout keeps it just above the visible area; a content view added later
     * becomes child 1.
     */
    private void createInnerViews(){
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        int headerHeight0 = dip2px(getContext(), 140);
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight0);
        lps.topMargin = -headerHeight0;
        header = new Header(getContext());
        header.setBackgroundColor(Color.RED);
        addView(header, lps);
    }

    /**
     * The +0.5 before truncation rounds to the nearest pixel; e.g. 140dp at density 1.5 gives 210.
     */
    public static int dip2px(Context context, float dip){
        return (int)(dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private boolean pulling = false;//是否正在下拉
    /**
     * Set when a release starts a refresh and cleared by notifyDataLoaded; while it is set, a new
     * pull that starts from rest re-expands on release regardless of distance.
     */
    private boolean loading = false;//是否正在加载
    private boolean pullEnable = true;

    /**
     * Reference point of the current gesture. It is recorded again on ACTION_DOWN and on every
     * event while the content is scrolled away from its top, so a pull is measured from where the
     * content reached the top.
     */
    private int touchDownY = 0;
    private int touchDownX = 0;
    private int touchDownPullOffsetY = 0;

    /**
     * Animates pullOffsetY from its current value to the header's height over 400 ms, routing each
     * frame through updatePullOffsetY; touch is off meanwhile, and a handler posted for the same
     * duration clears the animation, runs the callback, then turns touch back on.
     */
    private void expand(final Runnable runable){
        final float y0 = pullOffsetY;
        final float y1 = header.getHeight();
        Animation anim = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float y = y0 + (y1 - y0) * interpolatedTime;
                updatePullOffsetY((int)y);
            }
        };

        anim.setInterpolator(new DecelerateInterpolator(1.2f));
        anim.setDuration(400);
        touchEnable = false;
        startAnimation(anim);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                clearAnimation();
                runable.run();
                touchEnable = true;
            }
        }, anim.getDuration());
    }

    /**
     * The header is child 0, so child 1 is the first view added after construction, such as one
     * declared in XML.
     */
    private View getContentView(){
        return getChildAt(1);
    }

    /**
     * Get contentView's scroll y. Works even if it's an ListView.
     * @return y
     */
    private int getContentViewScrollY(){
        View contentView = getContentView();
        if(contentView instanceof AbsListView){
            AbsListView listView = (AbsListView)contentView;
            // For lists the scroll is estimated from the first visible row, taking every row to be
            // as tall as that one; e.g. position 3, row height 100, top -20 gives 3*100 - (-20) =
            // 320. An empty list counts as at the top.
            int firstPosition = listView.getFirstVisiblePosition();
            View firstView = listView.getChildAt(0);
            if(firstView == null)
                return 0;
            int height = firstView.getHeight();
            int top = firstView.getTop();
            return firstPosition * height - top;
        }else{
            return contentView.getScrollY();
        }
    }

    private int getHeaderHeight(){
        // With a background bitmap the header keeps the bitmap's aspect ratio at the full view
        // width; e.g. a 720x360 bitmap in a 1080-pixel-wide view gives 540. Without one it uses
        // the 140dp set at construction.
        if(header.backgroundImage != null){
            float ratio = header.backgroundImage.getHeight() * 1.0f / header.backgroundImage.getWidth();
            return (int)(getWidth() * ratio);
        }else{
            return dip2px(getContext(), 140);
        }
    }

    /**
     * Shifts the content down by pullOffsetY at its last laid-out size, and places the header so
     * its bottom edge sits at pullOffsetY, just above the content; only l and r affect the result,
     * as the header width.
     */
    private void layoutMePlease(int l, int t, int r, int b){
        //Layout contentView.
        View contentView = getContentView();
        if(null != contentView){
            contentView.layout(0, pullOffsetY, 0 + contentView.getWidth(), pullOffsetY + contentView.getHeight());
        }

        //Layout header
        int headerHeight = getHeaderHeight();
        header.layout(0, -headerHeight + pullOffsetY, r - l, pullOffsetY);
        // The header derives its fade, arrow direction and pull callbacks from this offset.
        header.setPullLength(pullOffsetY);
    }

    /**
     * Same 400 ms animation as expand but towards 0, closing the header; touch stays off until the
     * callback has run.
     */
    private void unexpand(final Runnable runable){
        final float y0 = pullOffsetY;
        Animation anim = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float y = y0 + (0 - y0) * interpolatedTime;
                updatePullOffsetY((int)y);
            }
        };

        anim.setInterpolator(new DecelerateInterpolator(1.2f));
        anim.setDuration(400);
        touchEnable = false;
        startAnimation(anim);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                clearAnimation();
                runable.run();
                touchEnable = true;
            }
        }, anim.getDuration());
    }

    /**
     * Moves header and content to the given pull offset, capped at the header's height.
     * @param y the pull offset
     */
    private void updatePullOffsetY(int y){
        // The cap uses the header's current laid-out height, which layoutMePlease sets from
        // getHeaderHeight.
        if(y >= header.getHeight()) y = header.getHeight();
        this.pullOffsetY = y;
        int l = 0;
        int t = 0;
        int r = getWidth();
        int b = getHeight();
        // Positions are set directly here rather than through a layout request; onLayout keeps
        // this manual layout while the offset is positive.
        layoutMePlease(l, t, r, b);

        if(pullToRefreshViewScrollChangeListener != null){
            // The listener receives the capped offset.
            pullToRefreshViewScrollChangeListener.onScrollChange(y);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false during animations leaves the gesture unhandled by this view and its
        // children.
        if(!touchEnable)
            return false;

        if(!pullEnable){
            return super.dispatchTouchEvent(event);
        }

        boolean intercept = false;

        int x = (int)event.getX();
        int y = (int)event.getY();
        // A move counts as a downward drag when it lies more than the touch slop below the
        // reference point and has gone further vertically than horizontally.
        boolean isDyFinger = y - touchDownY > touchSlop && Math.abs(x - touchDownX) < Math.abs(y - touchDownY);

        // Pull handling applies only with the content at its top and after ACTION_DOWN; in every
        // other case the reference point is recorded again.
        if(getContentViewScrollY() <= 0 && event.getAction() != MotionEvent.ACTION_DOWN){
            // A gesture that began with the header already partly open keeps being intercepted, so
            // the user can push the header back up.
            if(isDyFinger || touchDownPullOffsetY > 0){
                intercept = true;
            }else if(pullOffsetY != 0){
                // A move at the top that is not a pull snaps an open header shut without
                // animation.
                updatePullOffsetY(0);
            }
        }else{
            touchDownY = y;
            touchDownX = x;
            touchDownPullOffsetY = pullOffsetY;
        }
        if(intercept){
            pulling = true;
            // The finger's travel is scaled by 0.3 for resistance; e.g. starting closed and
            // dragging 200 pixels down gives an offset of 60.
            int pullOffset = (int)(touchDownPullOffsetY + 0.3f * (y - touchDownY));
            updatePullOffsetY(pullOffset);

            if(event.getAction() == MotionEvent.ACTION_UP){
                // The release threshold is two thirds of the header height, computed in integers;
                // e.g. a header of 420 gives 280. The loading clause keeps a running refresh open
                // when the user pulls again from rest.
                float yD = header.getHeight() * 2 / 3;
                boolean expand;
                if(pullOffsetY > yD || (loading && touchDownPullOffsetY == 0)){
                    expand = true;
                    loading = true;
                }else{
                    expand = false;
                }
                if(expand){
                    expand(new Runnable() {
                        public void run() {
                            if(pullToRefreshViewListener != null){
                                pullToRefreshViewListener.onRefresh();
                            }
                        }
                    });
                }else{
                    // Closing needs no follow-up work, so the callback is empty.
                    unexpand(new Runnable(){
                        public void run() {

                        }
                    });
                }
                pulling = false;
            }
            //截拦
            MotionEvent ev = MotionEvent.obtain(event);
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
        }

        // When intercepting, the short-circuit skips passing the original event on and reports it
        // as consumed.
        return intercept || super.dispatchTouchEvent(event);
    }

    public int getPullOffsetY(){
        return pullOffsetY;
    }

    public boolean isPullEnable() {
        return pullEnable;
    }

    /**
     * Here comes to the function you notifyDataLoaded when you wanna end your loading.
     */
    public void notifyDataLoaded(){
        notifyDataLoaded(null);
    }

    /**
     * Here comes to the function you notifyDataLoaded when you wanna end your loading.
     * @param runable The runable to run after data loaded.
     */
    public void notifyDataLoaded(final Runnable runable){
        // With the content scrolled away from its top, the header stays at its offset: only the
        // gif stops, the callback runs and touch is turned on. Otherwise the header animates
        // closed first, and those steps run after the animation ends.
        loading = false;
        if(getContentViewScrollY() > 0){
            header.stopAnimation();
            if(null != runable){
                runable.run();
            }
            touchEnable = true;
        }else{
            unexpand(new Runnable(){
                public void run() {
                    header.stopAnimation();
                    if(null != runable){
                        runable.run();
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While pulled, each layout pass applies the manual offsets again so a relayout does not
        // snap the header back; at rest the FrameLayout layout, with the header's negative margin,
        // applies.
        if(pullOffsetY > 0){
            layoutMePlease(l, t, r, b);
        }else{
            super.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * Setup arrow's height to let arrow show perfectly
     * @param height the height of arrow
     */
    public void setArrowHeight(int height){
        this.arrowHeight = height;
    }

    /**
     * Setup arrow's margin bottom to let arrow show perfectly
     * @param marginBottom the margin bottom of arrow
     */
    public void setArrowMarginBottom(int marginBottom){
        this.arrowMarginBottom = marginBottom;
    }

    /**
     * Setup your image bitmap of pulling arrow.
     * @param bitmap arrow bitmap
     */
    public void setHeaderArrowImage(Bitmap bitmap){
        header.setArrowImage(bitmap);
    }

    /**
     * Setup your gif inputstream as header's background.
     */
    public void setHeaderBackgroundGif(InputStream is){
        header.setBackgroundGif(is);
    }

    /**
     * Setup your bitmap as header's background.
     */
    public void setHeaderBackgroundImage(Bitmap bitmap){
        header.setBackgroundImage(bitmap);
    }

    /**
     * Set pull function enabled or disabled.
     */
    public void setPullEnable(boolean enable){
        this.pullEnable = enable;
    }

    /**
     * Stacks a background image, a gif view and a pull arrow, adding the arrow last so it draws on
     * top; each background setter shows one of the first two and hides the other.
     */
    private class Header extends FrameLayout{

        private ImageView backgroundImageView;
        private ImageView arrowImageView;
        private GifView gifView;

        /**
         * Bitmap whose aspect ratio sets the header height in getHeaderHeight; for a gif
         * background it is the first frame.
         */
        private Bitmap backgroundImage;
        private Bitmap arrowImage;

        public Header(Context context, AttributeSet attrs) {
            super(context, attrs);
            createInnerViews();
        }

        public Header(Context context) {
            super(context);
            createInnerViews();
        }

        private void createInnerViews(){
            backgroundImageView = new ImageView(getContext());
            backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(backgroundImageView, lps);

            gifView = new GifView(getContext());
            addView(gifView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            arrowImageView = new ImageView(getContext());
            addView(arrowImageView);
        }

        private int getArrowWidth(){
            if(arrowImage != null){
                float ratio = arrowImage.getHeight() * 1.0f / arrowImage.getWidth();
                // The arrow width is derived from arrowHeight and the bitmap's aspect ratio.
                // With no arrow bitmap, the width is a fixed 30 raw pixels.
                return (int) (arrowHeight / ratio);
            }else{
                return 30;
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Background and gif fill the header; the arrow is centred horizontally with its
            // bottom arrowMarginBottom above the header's bottom. E.g. width 1080 and arrow width
            // 60 give left 510; height 420, margin 30 and arrow height 90 give top 300.
            backgroundImageView.layout(0, 0, r-l, b-t);
            gifView.layout(0, 0, r-l, b-t);
            int arrowHeight2 = arrowHeight;
            int arrowWidth = getArrowWidth();
            int arrowLeft = (int)(((r - l) / 2f) - arrowWidth / 2);
            int arrowTop = (int)((b - t) - arrowMarginBottom - arrowHeight2);
            arrowImageView.layout(arrowLeft, arrowTop, arrowLeft + arrowWidth, arrowTop + arrowHeight2);
        }

        public void setArrowImage(Bitmap bitmap){
            arrowImage = bitmap;
            arrowImageView.setImageBitmap(bitmap);
        }

        public void setBackgroundGif(InputStream is){
            gifView.setVisibility(VISIBLE);
            backgroundImageView.setVisibility(INVISIBLE);
            gifView.loadSrc(is);
            // The first frame's size then drives the header height in getHeaderHeight.
            this.backgroundImage = gifView.getFirstFrameBitmap();
        }

        public void setBackgroundImage(Bitmap bitmap){
            gifView.setVisibility(INVISIBLE);
            backgroundImageView.setVisibility(VISIBLE);
            this.backgroundImage = bitmap;
            backgroundImageView.setImageBitmap(bitmap);
        }

        private int pullLength = 0;

        private boolean isPulled(){
            return pullLength > 0;
        }

        private boolean isPulledOut(){
            // The arrow flips at half the header height, below the two-thirds release threshold in
            // dispatchTouchEvent.
            return pullLength > getHeight() / 2;
        }

        /**
         * Tracks the arrow's direction so a rotation starts only when the pulled-out state
         * changes.
         */
        private boolean isArrowDown = true;

        private void rotateArrowDown(){
            // Rotations keep their end state, so the arrow stays pointing the new way.
            RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500);
            rotateAnimation.setFillAfter(true);
            arrowImageView.startAnimation(rotateAnimation);
        }

        private void rotateArrowUp(){
            RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500);
            rotateAnimation.setFillAfter(true);
            arrowImageView.startAnimation(rotateAnimation);
        }

        public void setPullLength(int length){
            this.pullLength = length;

            float pullRatio = 0;
            // Alpha reaches full opacity at two thirds of the header height, the point past which
            // a release refreshes; e.g. a header of 420 and a pull of 140 give alpha 0.5. header
            // here is the outer field, which is this same view.
            float f = header.getHeight() * 2 / 3;
            pullRatio = pullLength / f;

            invalidate();
            float alphaFraction = pullRatio;
            if(alphaFraction > 1) alphaFraction = 1;
            setAlpha(alphaFraction);

            boolean isPulledOut = isPulledOut();
            // isArrowDown is kept opposite to isPulledOut; when the two match, the state has just
            // changed and the arrow turns.
            if(isPulledOut == isArrowDown){
                isArrowDown = !isPulledOut;
                if(isArrowDown){
                    rotateArrowDown();
                }else{
                    rotateArrowUp();
                }
            }

            // The two flags make onPullBegin and onPullEnd fire once per change between open and
            // closed, starting the gif loop on opening and stopping it on closing.
            if(length > 0){
                if(!pullBeginNotified){
                    pullBeginNotified = true;
                    if(pullToRefreshViewListener != null){
                        pullToRefreshViewListener.onPullBegin();
                    }

                    header.startAnimation();
                }
                pullEndNotified = false;
            }else{
                if(!pullEndNotified){
                    pullEndNotified = true;
                    if(pullToRefreshViewListener != null){
                        pullToRefreshViewListener.onPullEnd();
                    }
                    header.stopAnimation();
                }
                pullBeginNotified = false;
            }
        }

        public void startAnimation() {
            gifView.playLoop();
        }

        public void stopAnimation(){
            gifView.stop();
        }

        /**
         * Each flag is cleared by the opposite branch of setPullLength.
         */
        private boolean pullBeginNotified = false;
        private boolean pullEndNotified = false;
    }

    /**
     * The listener interface for the pull function.
     */
    public interface PullToRefreshViewListener {
        /**
         * Callback while header was pulled enough to trigger your loading.
         */
        void onRefresh();

        /**
         * Callback while header's pulling began.
         */
        void onPullBegin();

        /**
         * Callback while header's pulling ended.
         */
        void onPullEnd();
    }

    /**
     * The listener interface for pull offset changes.
     */
    public interface PullToRefreshViewScrollChangeListener{
        /**
         * on scroll changed.
         * @param scrollValue scroll value.
         */
        public void onScrollChange(int scrollValue);
    }
}
