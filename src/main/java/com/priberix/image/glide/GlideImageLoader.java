/*
 * Loads images into ImageView containers through Glide, turning one ImageLoaderOptions object into
 * a Glide request. loadImage first checks that the host activity is still alive. It then builds
 * RequestOptions for placeholder, error image, size and a border circle or rounded-corner
 * transformation, and takes a source-specific builder from getRequestBuilder. A listener reports
 * success or failure and sets the animation loop count, and into() starts the load. The cache,
 * pause and resume methods forward to the Glide singleton or to a context's request manager,
 * keeping to the thread Glide needs for each call.
 */
package com.priberix.image.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.priberix.image.base.ImageLoaderConfig;
import com.priberix.image.base.ImageLoaderOptions;
import com.priberix.image.base.ImageLoaderStrategy;
import com.priberix.image.base.Utils;
import com.priberix.image.glide.transform.BorderCircleTransformation;
import com.priberix.image.glide.transform.BorderCornerTransformation;

/**
 * ImageLoaderStrategy backed by Glide. Configuration lives in PriberixGlideModule, which is why init
 * does nothing.
 */
public class GlideImageLoader implements ImageLoaderStrategy {

    public static final String TAG = GlideImageLoader.class.getSimpleName();

    @Override
    public void init(Context context, ImageLoaderConfig imageLoaderConfig) {
        //Glide可手动配置，可使用DmallGlideModule拓展配置；
    }

    /**
     * Uses one source only, so a URL is ignored whenever a resource id or file is also set; e.g.
     * resource 0, file null and a URL set loads the URL. Both request managers come from the same
     * container, so the thumbnail request shares the main request's lifecycle.
     */
    private RequestBuilder<Drawable> getRequestBuilder(ImageLoaderOptions options) {
        RequestManager requestManager = Glide.with(options.getContainer());
        RequestBuilder<Drawable> requestBuilder;
        if (options.getResource() != 0) {
            //url、文件、资源id，优先加载资源id，其次是文件，最后是网络url
            requestBuilder = requestManager.load(options.getResource());
        } else if (options.getFile() != null) {
            requestBuilder = requestManager.load(options.getFile());
        } else {
            requestBuilder = requestManager.load(options.getUrl());
        }
        //异步预览图
        if (!TextUtils.isEmpty(options.getLowUrl())) {
            // The low-resolution URL runs as a thumbnail request beside the main one, and its
            // image shows until the full image is ready.
            requestBuilder.thumbnail(Glide.with(options.getContainer()).load(options.getLowUrl()));
        }
        return requestBuilder;
    }

    @Override
    public void loadImage(final ImageLoaderOptions options) {
        // Runs before anything else so no request is started against a destroyed activity; the
        // method just logs and returns.
        if (Utils.isActivityDestory(options.getContainer())) {
            Log.e(TAG, "You cannot start a load for a destroyed activity");
            return;
        }
        // Only ImageView containers are loaded; for any other container the method does nothing.
        if (options.getContainer() instanceof ImageView) {
            ImageView imageView = (ImageView) options.getContainer();
            // An empty source is only logged with a stack trace; the request is still built and
            // sent.
            if (TextUtils.isEmpty(options.getUrl())
                    && options.getResource() == 0
                    && options.getFile() == null) {
                Log.e(TAG, "request url/resource/file empty");
                Utils.printStackTrace(TAG);
            }
            // A new unlocked RequestOptions, so the setter calls below change this instance in
            // place.
            RequestOptions requestOptions = new RequestOptions();
            // -1 means no placeholder; any other value goes to Glide as a drawable resource id.
            // The error drawable below follows the same -1 rule.
            if (options.getHolderDrawable() != -1) {
                requestOptions.placeholder(options.getHolderDrawable());
            }
            if (options.getErrorDrawable() != -1) {
                requestOptions.error(options.getErrorDrawable());
            }
            // Size is overridden only when both sides are nonzero; 300 by 0 leaves sizing to the
            // view.
            if (options.getImageWidth() != 0 && options.getImageHeight() != 0) {
                requestOptions.override(options.getImageWidth(), options.getImageHeight());
            }

            // Kept in a variable because the same transformation is wrapped again below for
            // animated WebP.
            BitmapTransformation transformation;
            if (options.isCircle()) {
                //全圆模式
                transformation = new BorderCircleTransformation(Utils.checkBorderColor(options.getBorderColor()), options.getBorderWidth());
                requestOptions.transform(transformation);
            } else {
                //圆角模式
                transformation = new BorderCornerTransformation(options.getImageRadius(), options.getImageCornerType(), Utils.checkBorderColor(options.getBorderColor()), options.getBorderWidth());
                // Once any transform is set, into(ImageView) adds no crop of its own for the scale
                // type, so CenterCrop is listed first and the corners are drawn on the cropped
                // image.
                if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                    //先居中裁剪，再做圆角
                    requestOptions.transform(new CenterCrop(), transformation);
                } else {
                    requestOptions.transform(transformation);
                }
            }

            //WEBP动图同样应用变换
            requestOptions.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation));

            // Options are applied before the listener and into(); into() is the call that starts
            // the load.
            RequestBuilder<Drawable> requestBuilder = getRequestBuilder(options);
            requestBuilder.apply(requestOptions);
            requestBuilder.listener(new RequestListener<Drawable>() {
                // Returning false lets Glide go on to put the error drawable on the view. The
                // exception is null-checked because Glide can report a failure without one.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (options.getImageLoaderListener() != null) {
                        options.getImageLoaderListener().onError();
                    }
                    if (e != null) {
                        e.printStackTrace();
                        Log.e(TAG, "url:" + options.getUrl() + " message:" + e.getMessage());
                    }
                    return false;
                }

                // Also returns false, so Glide still sets the drawable on the view; Glide calls
                // this listener before doing so, so the loop count is in place before the image
                // shows.
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (options.getImageLoaderListener() != null) {
                        options.getImageLoaderListener().onSuccess();
                    }
                    //动画设置循环次数
                    if (options.getLoopCount() != -1) {
                        // -1 keeps the drawable's own loop setting. Other values go to GifDrawable
                        // or WebpDrawable, and still images are left alone.
                        int loopCount = options.getLoopCount();
                        if (resource instanceof GifDrawable) {
                            GifDrawable gifDrawable = (GifDrawable) resource;
                            gifDrawable.setLoopCount(loopCount);
                        }
                        if (resource instanceof WebpDrawable) {
                            WebpDrawable webpDrawable = (WebpDrawable) resource;
                            webpDrawable.setLoopCount(loopCount);
                        }
                    }
                    return false;
                }
            });
            requestBuilder.into(imageView);
        }
    }

    /**
     * 清除磁盘缓存
     */
    @Override
    public void clearDiskCache(final Context context) {
        // Glide needs the disk cache cleared off the main thread, so a main-thread call starts a
        // new thread. Any other thread clears directly and blocks until done. The application
        // context keeps the worker thread from holding an activity.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(context.getApplicationContext()).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(context.getApplicationContext()).clearDiskCache();
        }
    }

    /**
     * 清除内存缓存
     */
    @Override
    public void clearMemory(Context context) {
        // Glide needs the memory cache cleared on the main thread; a call from any other thread
        // does nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        }
    }

    /**
     * 暂停加载
     */
    @Override
    public void pause(Context context) {
        // Pauses only the requests of this context's request manager; resume with the same context
        // to restart them.
        Glide.with(context).pauseRequests();
    }

    /**
     * 继续加载
     */
    @Override
    public void resume(Context context) {
        Glide.with(context).resumeRequests();
    }
}
