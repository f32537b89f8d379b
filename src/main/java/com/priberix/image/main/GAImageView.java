package com.priberix.image.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.image.base.ImageCornerType;
import com.priberix.image.base.ImageLoaderManager;
import com.priberix.image.base.ImageLoaderOptions;
import com.priberix.image.base.OnImageLoaderListener;
import com.priberix.image.base.Utils;

import java.io.File;

/**
 * 图片组件类，所有的类型的图片都直接在这个类里面传递参数进行加载；
 * 包含：网络圆形图、网络圆角图、网络普通图、网络高分辨率图、网络低分辨率图、带描边的圆形网络图、本地图
 */
public class GAImageView extends AppCompatImageView {

    public static final String TAG = "GAImageView";

    public GAImageView(Context context) {
        this(context, null);
    }

    public GAImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //默认的FIT_CENTER改为FIT_XY(拉伸图片填充整个view)，其他scaleType保持不变
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER) {
            setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // A drawing exception is collected and logged instead of thrown, so the view draws nothing
        // that frame rather than crashing the app.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            Utils.printStackTrace(TAG);
        }
    }

    /**
     * 播放gif/webp动图
     *
     * @param count 播放次数
     */
    public void play(int count) {
        // Animated images that are still loading are not started, so call this after the load has
        // finished.
        if (getDrawable() instanceof GifDrawable) {
            ((GifDrawable) getDrawable()).setLoopCount(count);
            ((GifDrawable) getDrawable()).start();
        }

        if (getDrawable() instanceof WebpDrawable) {
            ((WebpDrawable) getDrawable()).setLoopCount(count);
            ((WebpDrawable) getDrawable()).start();
        }
    }

    /**
     * 加载网络圆形图
     *
     * @param url 网络路径
     */
    public void setCircleImageUrl(String url) {
        // A width and height of 0 are passed as "no size given"; how 0 is read is up to
        // ImageLoaderOptions.
        setCircleImageUrl(url, 0, 0);
    }

    /**
     * 加载网络圆形图
     *
     * @param url             网络路径
     * @param placeholderResId 占位图ID
     */
    public void setCircleImageUrl(String url, int placeholderResId) {
        setCircleImageUrl(url, 0, 0, placeholderResId);
    }

    /**
     * 加载网络圆形图
     *
     * @param url       网络路径
     * @param width     宽度
     * @param height    高度
     */
    public void setCircleImageUrl(String url, int width, int height) {
        setCircleImageUrl(url, width, height, null, 0, 0);
    }

    /**
     * 加载网络圆形图(带占位图)
     *
     * @param url             网络路径
     * @param width           宽度
     * @param height          高度
     * @param placeholderResId 占位图ID
     */
    public void setCircleImageUrl(String url, int width, int height, int placeholderResId) {
        setCircleImageUrl(url, width, height, null, 0, placeholderResId);
    }

    /**
     * 加载网络圆形图(带描边)
     *
     * @param url         网络路径
     * @param width       宽度
     * @param height      高度
     * @param strokeColor 描边的色值
     * @param strokeSize  描边的大小(单位px)
     */
    public void setCircleImageUrl(String url, int width, int height, String strokeColor, int strokeSize) {
        // A null colour and a zero size mean no border; the circle overloads without a stroke end
        // up here.
        setCircleImageUrl(url, width, height, strokeColor, strokeSize, 0, null);
    }

    /**
     * 加载网络圆形图(带描边 + 占位图)
     *
     * @param url             网络路径
     * @param width           宽度
     * @param height          高度
     * @param strokeColor     描边的色值
     * @param strokeSize      描边的大小(单位px)
     * @param placeholderResId 占位图ID
     */
    public void setCircleImageUrl(String url, int width, int height, String strokeColor, int strokeSize, int placeholderResId) {
        setCircleImageUrl(url, width, height, strokeColor, strokeSize, placeholderResId, null);
    }

    /**
     * 加载网络圆形图(带描边 + 占位图 + 状态回调)
     *
     * @param url             网络路径
     * @param width           宽度
     * @param height          高度
     * @param strokeColor     描边的色值
     * @param strokeSize      描边的大小(单位px)
     * @param placeholderResId 占位图ID
     * @param listener        状态回调
     */
    public void setCircleImageUrl(String url, int width, int height, String strokeColor, int strokeSize, int placeholderResId, OnImageLoaderListener listener) {
        // Every circle overload ends up here, so defaults for stroke, placeholder and listener
        // come from the callers above it.
        ImageLoaderOptions options = new ImageLoaderOptions.Builder(this, url)
                .imageSize(width, height)
                .border(strokeColor, strokeSize)
                .holderDrawable(placeholderResId)
                .isCircle(true)
                .setOnImageLoaderListener(listener)
                .build();
        ImageLoaderManager.getInstance().loadImage(options);
    }

    /**
     * 加载网络圆形图(带描边)
     *
     * @param url         网络路径
     * @param strokeColor 描边的色值
     * @param strokeSize  描边的大小(单位px)
     */
    public void setCircleImageUrl(String url, String strokeColor, int strokeSize) {
        setCircleImageUrl(url, 0, 0, strokeColor, strokeSize, 0);
    }

    /**
     * 加载网络圆形图(带描边 + 占位图)
     *
     * @param url             网络路径
     * @param strokeColor     描边的色值
     * @param strokeSize      描边的大小(单位px)
     * @param placeholderResId 占位图ID
     */
    public void setCircleImageUrl(String url, String strokeColor, int strokeSize, int placeholderResId) {
        setCircleImageUrl(url, 0, 0, strokeColor, strokeSize, placeholderResId);
    }

    /**
     * 加载网络圆角图(带统一圆角，全圆角)
     *
     * @param url           网络路径
     * @param cornerRadius  圆角大小(单位px)
     */
    public void setCornerImageUrl(String url, int cornerRadius) {
        setCornerImageUrl(url, 0, 0, cornerRadius);
    }

    /**
     * 加载网络圆角图(带统一圆角，全圆角；带占位图)
     *
     * @param url             网络路径
     * @param cornerRadius    圆角大小(单位px)
     * @param placeholderResId 占位图ID
     */
    public void setCornerImageUrl(String url, int cornerRadius, int placeholderResId) {
        setCornerImageUrl(url, 0, 0, cornerRadius, placeholderResId);
    }

    /**
     * 加载网络圆角图(带统一圆角，全圆角)
     *
     * @param url          网络路径
     * @param width        宽度
     * @param height       高度
     * @param cornerRadius 圆角大小(单位px)
     */
    public void setCornerImageUrl(String url, int width, int height, int cornerRadius) {
        // Without a corner type, all four corners are rounded.
        setCornerImageUrl(url, width, height, cornerRadius, ImageCornerType.ALL);
    }

    /**
     * 加载网络圆角图(带统一圆角 + 占位图，全圆角)
     *
     * @param url             网络路径
     * @param width           宽度
     * @param height          高度
     * @param cornerRadius    圆角大小(单位px)
     * @param placeholderResId 占位图ID
     */
    public void setCornerImageUrl(String url, int width, int height, int cornerRadius, int placeholderResId) {
        setCornerImageUrl(url, width, height, cornerRadius, ImageCornerType.ALL, placeholderResId);
    }

    /**
     * 加载网络圆角图
     *
     * @param url          网络路径
     * @param width        宽度
     * @param height       高度
     * @param cornerRadius 圆角大小(单位px)
     * @param cornerType   圆角位置，或着叫图片局部圆角化，详情看 {@link ImageCornerType}
     */
    public void setCornerImageUrl(String url, int width, int height, int cornerRadius, ImageCornerType cornerType) {
        setCornerImageUrl(url, width, height, cornerRadius, cornerType, 0);
    }

    /**
     * 加载网络圆角图(带占位图)
     *
     * @param url             网络路径
     * @param width           宽度
     * @param height          高度
     * @param cornerRadius    圆角大小(单位px)
     * @param cornerType      圆角位置，或着叫图片局部圆角化，详情看 {@link ImageCornerType}
     * @param placeholderResId 占位图ID
     */
    public void setCornerImageUrl(String url, int width, int height, int cornerRadius, ImageCornerType cornerType, int placeholderResId) {
        setCornerImageUrl(url, width, height, cornerRadius, cornerType, placeholderResId, null);
    }

    /**
     * 加载网络圆角图(带占位图和状态回调)
     *
     * @param url             图片地址
     * @param width           宽度(单位px)
     * @param height          高度(单位px)
     * @param cornerRadius    圆角大小(单位px)
     * @param cornerType      圆角位置，或着叫图片局部圆角化，详情看 {@link ImageCornerType}
     * @param placeholderResId 占位图ID
     * @param listener        图片加载状态回调
     */
    public void setCornerImageUrl(String url, int width, int height, int cornerRadius, ImageCornerType cornerType, int placeholderResId, OnImageLoaderListener listener) {
        // Every network corner-image overload ends up here; the radius goes to the options as
        // given, including 0.
        ImageLoaderOptions options = new ImageLoaderOptions.Builder(this, url)
                .imageSize(width, height)
                .radius(cornerRadius, cornerType)
                .holderDrawable(placeholderResId)
                .setOnImageLoaderListener(listener)
                .build();
        ImageLoaderManager.getInstance().loadImage(options);
    }

    /**
     * 加载普通图
     * @param options 加载参数配置
     */
    public void setImageUrl(@NonNull ImageLoaderOptions options) {
        // The options fix the target view themselves, so this view may not be the one that gets
        // the image.
        ImageLoaderManager.getInstance().loadImage(options);
    }

    /**
     * 加载本地普通图
     *
     * @param id 本地资源id
     */
    public void setLocalImageUrl(int id) {
        // A radius of 0 is passed for a plain image; the builder decides whether 0 means no corner
        // rounding.
        setLocalImageUrl(id, 0);
    }

    /**
     * 加载本地圆角图(全圆角)
     *
     * @param id           本地资源id
     * @param cornerRadius 图片圆角大小
     */
    public void setLocalImageUrl(int id, int cornerRadius) {
        ImageLoaderOptions options = new ImageLoaderOptions.Builder(this, id)
                .radius(cornerRadius, ImageCornerType.ALL)
                .build();
        ImageLoaderManager.getInstance().loadImage(options);
    }

    /**
     * 加载本地普通图
     *
     * @param file 本地文件
     */
    public void setLocalImageUrl(File file) {
        setLocalImageUrl(file, 0);
    }

    /**
     * 加载本地圆角图(全圆角)
     *
     * @param file         本地文件
     * @param cornerRadius 图片圆角大小
     */
    public void setLocalImageUrl(File file, int cornerRadius) {
        ImageLoaderOptions options = new ImageLoaderOptions.Builder(this, file)
                .radius(cornerRadius, ImageCornerType.ALL)
                .build();
        ImageLoaderManager.getInstance().loadImage(options);
    }

    /**
     * 加载网络图(高分辨率图 + 低分辨率图)
     *
     * @param highlevelUrl 高分辨率图
     * @param lowlevelUrl  低分辨率图
     * @param width        宽度
     * @param height       高度
     */
    public void setLowResImageUrl(String highlevelUrl, String lowlevelUrl, int width, int height) {
        // Both addresses go to one builder; which one is shown first and when the other replaces
        // it is decided by ImageLoaderManager.
        ImageLoaderOptions options = new ImageLoaderOptions.Builder(this, highlevelUrl, lowlevelUrl)
                .imageSize(width, height)
                .build();
        ImageLoaderManager.getInstance().loadImage(options);
    }

    /**
     * 加载普通网络图
     *
     * @param url 网络地址
     */
    public void setNormalImageUrl(String url) {
        setNormalImageUrl(url, 0, 0);
    }

    /**
     * 加载普通网络图
     *
     * @param url      网络地址
     * @param width    宽度
     * @param height   高度
     */
    public void setNormalImageUrl(String url, int width, int height) {
        setNormalImageUrl(url, width, height, 0);
    }

    /**
     * 加载普通网络图(带占位图)
     *
     * @param url              网络地址
     * @param width            宽度
     * @param height           高度
     * @param placeholderResId 占位图ID
     */
    public void setNormalImageUrl(String url, int width, int height, int placeholderResId) {
        setNormalImageUrl(url, width, height, placeholderResId, 0);
    }

    /**
     * 加载普通网络图(带占位图和错误图)
     *
     * @param url              网络地址
     * @param width            宽度
     * @param height           高度
     * @param placeholderResId 占位图ID
     * @param errorResId       错误提示图ID
     */
    public void setNormalImageUrl(String url, int width, int height, int placeholderResId, int errorResId) {
        setNormalImageUrl(url, width, height, placeholderResId, errorResId, null);
    }

    /**
     * 加载普通网络图(带占位图、错误图和状态回调)
     *
     * @param url              网络地址
     * @param width            宽度
     * @param height           高度
     * @param placeholderResId 占位图ID
     * @param errorResId       错误提示图ID
     * @param listener         图片加载状态回调
     */
    public void setNormalImageUrl(String url, int width, int height, int placeholderResId, int errorResId, OnImageLoaderListener listener) {
        // Every network plain-image overload ends up here; 0 resource IDs mean no placeholder or
        // error image.
        ImageLoaderOptions options = new ImageLoaderOptions.Builder(this, url)
                .imageSize(width, height)
                .holderDrawable(placeholderResId)
                .errorDrawable(errorResId)
                .setOnImageLoaderListener(listener)
                .build();
        ImageLoaderManager.getInstance().loadImage(options);
    }

    /**
     * 加载普通网络图(带状态回调)
     *
     * @param url      网络地址
     * @param width    宽度
     * @param height   高度
     * @param listener 图片加载状态回调
     */
    public void setNormalImageUrl(String url, int width, int height, OnImageLoaderListener listener) {
        setNormalImageUrl(url, width, height, 0, 0, listener);
    }

    /**
     * 停止播放gif/webp动图
     */
    public void stop() {
        if (getDrawable() instanceof GifDrawable) {
            ((GifDrawable) getDrawable()).stop();
        }

        if (getDrawable() instanceof WebpDrawable) {
            ((WebpDrawable) getDrawable()).stop();
        }
    }
}
