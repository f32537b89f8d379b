/*
 * Draws the layer above the camera preview: a dark translucent mask with a centred square frame,
 * plus a line across the frame while scanning. The frame is recomputed from the current view size
 * on each draw or query, so it follows layout changes without any stored state. getScanRect maps
 * that frame into the camera's preview-image coordinates for the recognition area. The callback,
 * manager and activity are held only as references and are cleared together by detachActivity, and
 * the engine's proportion and gray reports are stored as they arrive.
 */
package com.bradato.ui.widget.ma;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.bradato.ui.as.tool.ScanManager;

/**
 * 扫码预览上层：半透明遮罩中间留出正方形扫码框，扫码中在框内画扫描线。
 * 扫码框换算成相机预览图像坐标后作为识别区域。
 */
public class ToolScanTopView extends View {

    /**
     * 扫码框边长占视图短边的比例
     */
    private static final float FRAME_RATIO = 0.65f;

    /**
     * 顶层视图需要的相机操作，由 ScanManager 提供
     */
    public interface TopViewCallback {
        boolean turnTorch();

        void startPreview();

        void stopPreview(boolean isUserRelease);

        void scanSuccess();

        void clearSurface();

        void turnEnvDetection(boolean isOn);
    }

    /**
     * The mask colour is ARGB black at alpha 0x99, about 60% opacity, so the preview still shows
     * through.
     */
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TopViewCallback topViewCallback;
    private ScanManager scanManager;
    private Activity activity;
    private boolean scanning;
    private float maProportion;
    /**
     * Stays -1 until the engine first reports a gray value.
     */
    private int avgGray = -1;

    public ToolScanTopView(Context context) {
        this(context, null);
    }

    public ToolScanTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolScanTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        // The same 4 px green stroke draws both the frame border and the scan line.
        framePaint.setStrokeWidth(4);
    }

    public void setTopViewCallback(TopViewCallback topViewCallback) {
        this.topViewCallback = topViewCallback;
    }

    public void setScanManager(ScanManager scanManager) {
        this.scanManager = scanManager;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void detachActivity() {
        // All three references are dropped together, so the view no longer points at the activity
        // or its scan objects.
        activity = null;
        scanManager = null;
        topViewCallback = null;
    }

    public void onStartScan() {
        scanning = true;
        // invalidate makes onDraw run again, so the scan line appears or disappears.
        invalidate();
    }

    public void onStopScan() {
        scanning = false;
        invalidate();
    }

    /**
     * 码在画面中所占比例（识别引擎上报）
     */
    public void onGetMaProportion(float proportion) {
        maProportion = proportion;
    }

    /**
     * 画面平均灰度（识别引擎上报）
     */
    public void onGetAvgGray(int gray) {
        avgGray = gray;
    }

    /**
     * @return 扫码框边长（像素），视图未布局时为 0
     */
    public float getCropWidth() {
        // Before layout, getWidth and getHeight are both 0, so the side is 0.
        return frameRect().width();
    }

    /**
     * 扫码框在相机预览图像中的区域。预览图像是横向的，竖屏时视图的 y 对应图像的 x。
     *
     * @param camera      当前相机，为 null 时返回视图坐标下的扫码框
     * @param previewWidth  预览视图宽
     * @param previewHeight 预览视图高
     */
    public Rect getScanRect(Camera camera, int previewWidth, int previewHeight) {
        Rect frame = frameRect();
        // With no camera or an unknown view size, the frame is returned in view coordinates
        // without scaling.
        if (camera == null || previewWidth <= 0 || previewHeight <= 0) {
            return frame;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size == null) {
            return frame;
        }
        // Example: a portrait 1080x1920 view with a 1920x1080 preview gives scaleX = 1920/1920 and
        // scaleY = 1080/1080, both 1. The frame (189, 609, 891, 1311) then becomes (609, 189,
        // 1311, 891).
        boolean portrait = previewHeight > previewWidth;
        double scaleX = (double) size.width / (portrait ? previewHeight : previewWidth);
        double scaleY = (double) size.height / (portrait ? previewWidth : previewHeight);
        if (portrait) {
            // In portrait the axes swap: the view's top and bottom become the image's left and
            // right, and the view's left and right become the image's top and bottom.
            return new Rect((int) (frame.top * scaleX), (int) (frame.left * scaleY),
                    (int) (frame.bottom * scaleX), (int) (frame.right * scaleY));
        }
        return new Rect((int) (frame.left * scaleX), (int) (frame.top * scaleY),
                (int) (frame.right * scaleX), (int) (frame.bottom * scaleY));
    }

    private Rect frameRect() {
        // The side comes from the shorter edge and is truncated. For a 1080-wide view: 1080 * 0.65
        // = 702.
        int side = (int) (Math.min(getWidth(), getHeight()) * FRAME_RATIO);
        // Integer halving centres the square. An odd leftover pixel goes to the right or bottom
        // margin.
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = frameRect();
        // The four bands cover the top, the bottom, and the left and right strips only between the
        // frame rows. They never overlap, so the mask is equally dark everywhere.
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
        if (scanning) {
            // The line stays at the frame's vertical middle, because nothing here moves it between
            // draws.
            int y = frame.top + frame.height() / 2;
            canvas.drawLine(frame.left, y, frame.right, y, framePaint);
        }
    }
}
