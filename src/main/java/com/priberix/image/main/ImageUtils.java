/*
 * Loads a remote image through Glide as a Bitmap, Drawable, downloaded File or GifDrawable and
 * hands the outcome to an OnImageStateListener instead of a view. Each load builds its request on
 * the application context and targets a CustomTarget sized by width and height. Each
 * three-argument overload passes Target.SIZE_ORIGINAL for both. Failure and clearing of the target
 * both map to onError. Success maps to onSuccess, except that loadBitmap skips recycled bitmaps.
 */
package com.priberix.image.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.priberix.image.base.OnImageStateListener;

import java.io.File;

/**
 * 图片加载工具类，结果通过回调返回
 */
public class ImageUtils {

    public static void loadBitmap(@NonNull Context context, @NonNull String imgUrl, int width, int height, @NonNull OnImageStateListener<Bitmap> listener) {
        // Built on the application context, the request is not tied to an Activity or Fragment, so
        // the listener can still be called after the calling screen is gone.
        Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(imgUrl)
                .into(new CustomTarget<Bitmap>(width, height) {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Clearing can also happen after a successful load, when Glide releases
                        // the resource, so one request can reach the listener as onSuccess and
                        // later as onError; the listener should stop using the delivered resource
                        // at that point.
                        listener.onError();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        listener.onError();
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // A recycled bitmap is dropped without any callback, so in that case the
                        // listener hears neither onSuccess nor onError.
                        if(!resource.isRecycled()){
                            listener.onSuccess(resource);
                        }
                    }
                });
    }

    public static void loadBitmap(@NonNull Context context, @NonNull String imgUrl, @NonNull OnImageStateListener<Bitmap> listener) {
        // SIZE_ORIGINAL asks Glide not to downscale, so a large image is decoded at its full size.
        loadBitmap(context, imgUrl, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, listener);
    }

    public static void loadDrawable(@NonNull Context context, @NonNull String imgUrl, int width, int height, @NonNull OnImageStateListener<Drawable> listener) {
        Glide.with(context.getApplicationContext())
                .asDrawable()
                .load(imgUrl)
                .into(new CustomTarget<Drawable>(width, height) {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        listener.onError();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        listener.onError();
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        listener.onSuccess(resource);
                    }
                });
    }

    public static void loadDrawable(@NonNull Context context, @NonNull String imgUrl, @NonNull OnImageStateListener<Drawable> listener) {
        loadDrawable(context, imgUrl, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, listener);
    }

    public static void loadFile(@NonNull Context context, @NonNull String imgUrl, int width, int height, @NonNull OnImageStateListener<File> listener) {
        Glide.with(context.getApplicationContext())
                .asFile()
                .load(imgUrl)
                .into(new CustomTarget<File>(width, height) {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        listener.onError();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        listener.onError();
                    }

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        // The File is the download Glide keeps in its disk cache for the URL, so
                        // the requested width and height do not resize it.
                        listener.onSuccess(resource);
                    }
                });
    }

    public static void loadFile(@NonNull Context context, @NonNull String imgUrl, @NonNull OnImageStateListener<File> listener) {
        loadFile(context, imgUrl, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, listener);
    }

    public static void loadGif(@NonNull Context context, @NonNull String imgUrl, int width, int height, @NonNull OnImageStateListener<GifDrawable> listener) {
        Glide.with(context.getApplicationContext())
                .asGif()
                .load(imgUrl)
                .into(new CustomTarget<GifDrawable>(width, height) {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        listener.onError();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        listener.onError();
                    }

                    @Override
                    public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                        // Nothing here calls start on the GifDrawable, unlike a load into an
                        // ImageView, so the caller must start it for it to animate.
                        listener.onSuccess(resource);
                    }
                });
    }

    public static void loadGif(@NonNull Context context, @NonNull String imgUrl, @NonNull OnImageStateListener<GifDrawable> listener) {
        loadGif(context, imgUrl, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, listener);
    }
}
