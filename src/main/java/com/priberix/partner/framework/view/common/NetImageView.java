/*
 * Wraps a Fresco drawee view for loading network, resource and bitmap images. A default hierarchy
 * is built when none exists, and exceptions thrown while drawing are reported and logged rather
 * than rethrown. The rounding helpers replace the hierarchy's rounding params. The setImageUrl
 * overloads mostly funnel into ImageUtils.loadImage, optionally setting a placeholder first, while
 * the bitmap variant fetches through FrescoUtils and assigns the result directly.
 */
package com.priberix.partner.framework.view.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.partner.framework.BuildInfo;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.util.ImageUtils;
import com.priberix.partner.framework.util.fresco.FrescoUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class NetImageView extends SimpleDraweeView {

    /**
     * Each size maps to a placeholder drawable through getDefaultId().
     */
    public enum NetImageType {
        DEFAULT_SQUARE_150,
        DEFAULT_SQUARE_300,
        DEFAULT_SQUARE_600
    }

    static GALog log = new GALog(NetImageView.class);

    public NetImageView(Context context) {
        this(context, null);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A null type makes the enum switch throw NullPointerException, so the default branch is
     * reached by no non-null value.
     */
    private int getDefaultId(NetImageType netImageType) {
        int id = 0;
        switch (netImageType) {
            case DEFAULT_SQUARE_150:
                id = R.drawable.icon_default_150;
                break;
            case DEFAULT_SQUARE_300:
                id = R.drawable.icon_default_300;
                break;
            case DEFAULT_SQUARE_600:
                id = R.drawable.icon_default_600;
                break;
            default:
                id = R.drawable.icon_default_150;
                break;

        }
        return id;
    }

    private void init() {
        // A hierarchy built from XML attributes is kept; a plain default is built only when none
        // was set.
        if (getHierarchy() == null) {
            log.debug("NetImageView set Hierarchy");
            setHierarchy(new GenericDraweeHierarchyBuilder(getContext().getResources()).build());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A failed draw is reported through collectCatchException and logged, so the view skips
        // that frame's content instead of throwing.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            log.debug("NetImageView NetImageView onDraw error");
        }
    }

    public boolean performClick() {
        return super.performClick();
    }

    public void playGifAgain() {
        // A static image has no animatable, and then nothing happens.
        Animatable animatable = getController().getAnimatable();
        if (animatable != null) {
            animatable.start();
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. Each rounding
     * helper builds fresh params, so the last call wins.
     */
    public void setCircle(String borderColor, float borderWidth) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        RoundingParams params = new RoundingParams();
        params.setRoundAsCircle(true);
        params.setBorder(Color.parseColor(borderColor), borderWidth);
        getHierarchy().setRoundingParams(params);
    }

    public void setCornersBottomRadius(float cornersRadius) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Radii run top-left, top-right, bottom-right, bottom-left, so only the bottom corners are
        // rounded.
        RoundingParams params = RoundingParams.fromCornersRadii(0, 0, cornersRadius, cornersRadius);
        // In overlay mode the corners are painted white rather than clipped, so the rounding
        // blends in only over a white background.
        params.setOverlayColor(Color.WHITE);
        getHierarchy().setRoundingParams(params);
    }

    public void setCornersRadius(float cornersRadius) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        RoundingParams params = RoundingParams.fromCornersRadius(cornersRadius);
        params.setOverlayColor(Color.WHITE);
        getHierarchy().setRoundingParams(params);
    }

    public void setCornersTopRadius(float cornersRadius) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        RoundingParams params = RoundingParams.fromCornersRadii(cornersRadius, cornersRadius, 0, 0);
        params.setOverlayColor(Color.WHITE);
        getHierarchy().setRoundingParams(params);
    }

    public void setImageUrl(String url) {
        // Width and height of 0 are passed through to loadImage, and the chain ends in the int
        // overload with defaultRes 0.
        setImageUrl(url, 0, 0);
    }

    public void setImageUrl(String url, int width, int height) {
        // The literal 0 picks the int overload, meaning the current placeholder is left unchanged.
        setImageUrl(url, width, height, 0);
    }

    public void setImageUrl(String url, int width, int height, NetImageType netImageType) {
        setImageUrl(url, width, height, getDefaultId(netImageType));
    }

    public void setImageUrl(String url, int width, int height, int defaultRes) {
        // Zero leaves whatever placeholder the hierarchy already has.
        if (defaultRes != 0) {
            getHierarchy().setPlaceholderImage(defaultRes);
        }
        ImageUtils.getInstance().loadImage(this, url, width, height, null);
    }

    public void setImageUrl(String url, int width, int height, ImageUtils.OnControlListener listener) {
        ImageUtils.getInstance().loadImage(this, url, width, height, listener);
    }

    public void setImageUrl(String url, int width, int height, BasePostprocessor postprocessor, ImageUtils.OnControlListener listener) {
        ImageUtils.getInstance().loadImage(this, url, width, height, postprocessor, listener);
    }

    public void setImageUrl(String imageUrl, int width, int height, boolean getBitmap) {/** getBitmap 则是异步获取bitmap再赋值 */
        // With getBitmap the decoded bitmap is set directly, bypassing the controller; a failure
        // leaves the view unchanged and a recycled bitmap is ignored.
        if (getBitmap) {
            FrescoUtils.getInstance().loadImageBitmap(imageUrl, width, height, new FrescoUtils.FrescoBitmapCallback<Bitmap>() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            // Without getBitmap this is the normal load with no placeholder change.
            setImageUrl(imageUrl, width, height);
        }
    }

    public void setImageUrl(String url, String cacheKey, int width, int height) {
        ImageUtils.getInstance().loadImage(this, url, cacheKey, width, height, null);
    }

    public void setImageUrl(boolean isRes, int resId) {
        if (isRes) {
            String uri = new StringBuilder("res://").append(BuildInfo.APPLICATION_ID).append("/").append(resId).toString();
            setImageUrl(uri);
        } else {
            // When isRes is false nothing is loaded; the call only logs.
            log.debug("setImageUrl do not support");
        }
    }

    public void setPlaceholderImage(int resId) {
        getHierarchy().setPlaceholderImage(resId);
    }

    public void setScaleType(ScalingUtils.ScaleType scaleType) {
        // This sets the scale type of the loaded image only, not of the placeholder.
        getHierarchy().setActualImageScaleType(scaleType);
    }

    public void stopGif() {
        // Pairs with playGifAgain(); a static image has no animatable and is left alone.
        Animatable animatable = getController().getAnimatable();
        if (animatable != null) {
            animatable.stop();
        }
    }
}
