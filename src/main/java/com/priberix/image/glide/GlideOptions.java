/*
 * Subclass of Glide's RequestOptions in which each setter returns GlideOptions instead of the base
 * type, so chained option calls keep this type. Each override calls the base method and casts the
 * result. The cast holds because the base returns either this object or, with auto-clone on, a
 * clone of it, and clone keeps the runtime class. The static ...Of factories each start from a new
 * instance and set one option. The center crop, center inside, fit center, circle crop,
 * no-transformation and no-animation presets are built once, kept in static fields and marked
 * autoClone. Later changes made through a preset therefore go to a copy and never reach the shared
 * instance.
 */
package com.priberix.image.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Preset for centerCropTransform; null until that method first runs.
     */
    private static GlideOptions centerCropTransform2;

    @NonNull
    @CheckResult
    public static GlideOptions bitmapTransform(@NonNull Transformation<Bitmap> transformation) {
        // A new instance per call, not cached, because the transformation differs with each
        // argument.
        return (new GlideOptions()).transform(transformation);
    }

    /**
     * Preset for centerInsideTransform; null until first use.
     */
    private static GlideOptions centerInsideTransform1;

    /**
     * Preset for fitCenterTransform; null until first use.
     */
    private static GlideOptions fitCenterTransform0;

    @NonNull
    @CheckResult
    public static GlideOptions centerCropTransform() {
        // The first call builds and stores the preset, and later calls return the same object.
        // autoClone makes each setter on it return a changed copy, so one caller's tweaks never
        // reach another caller.
        if (centerCropTransform2 == null) {
            centerCropTransform2 = (new GlideOptions())
                    .centerCrop()
                    .autoClone();
        }
        return centerCropTransform2;
    }

    /**
     * Preset for circleCropTransform; null until first use.
     */
    private static GlideOptions circleCropTransform3;

    @NonNull
    @CheckResult
    public static GlideOptions centerInsideTransform() {
        if (centerInsideTransform1 == null) {
            centerInsideTransform1 = (new GlideOptions())
                    .centerInside()
                    .autoClone();
        }
        return centerInsideTransform1;
    }

    /**
     * Preset for noTransformation; null until first use.
     */
    private static GlideOptions noTransformation4;

    @NonNull
    @CheckResult
    public static GlideOptions circleCropTransform() {
        if (circleCropTransform3 == null) {
            circleCropTransform3 = (new GlideOptions())
                    .circleCrop()
                    .autoClone();
        }
        return circleCropTransform3;
    }

    @NonNull
    @CheckResult
    public static GlideOptions decodeTypeOf(@NonNull Class<?> clazz) {
        // Limits the decoded resource to the given class, e.g. GifDrawable.class for animated GIFs
        // only.
        return (new GlideOptions()).decode(clazz);
    }

    /**
     * Preset for noAnimation; null until first use.
     */
    private static GlideOptions noAnimation5;

    @NonNull
    @CheckResult
    public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy strategy) {
        return (new GlideOptions()).diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    public static GlideOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
        return (new GlideOptions()).downsample(strategy);
    }

    @NonNull
    @CheckResult
    public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        return (new GlideOptions()).encodeFormat(format);
    }

    @NonNull
    @CheckResult
    public static GlideOptions fitCenterTransform() {
        if (fitCenterTransform0 == null) {
            fitCenterTransform0 = (new GlideOptions())
                    .fitCenter()
                    .autoClone();
        }

        return fitCenterTransform0;
    }

    @NonNull
    @CheckResult
    public static GlideOptions encodeQualityOf(int quality) {
        // Quality handed to Bitmap compression when Glide encodes a result, on the 0 to 100 scale
        // that compression uses.
        return (new GlideOptions()).encodeQuality(quality);
    }

    @NonNull
    @CheckResult
    public static GlideOptions errorOf(int resourceId) {
        return (new GlideOptions()).error(resourceId);
    }

    @NonNull
    @CheckResult
    public static GlideOptions errorOf(@Nullable Drawable drawable) {
        return (new GlideOptions()).error(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideOptions formatOf(@NonNull DecodeFormat format) {
        return (new GlideOptions()).format(format);
    }

    @NonNull
    @CheckResult
    public static GlideOptions frameOf(long value) {
        // Picks the video frame at this time, in microseconds, when the source is a video.
        return (new GlideOptions()).frame(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions noAnimation() {
        // Same build-once pattern as the crop presets, with animation turned off.
        if (noAnimation5 == null) {
            noAnimation5 = (new GlideOptions()).dontAnimate().autoClone();
        }
        return noAnimation5;
    }

    @NonNull
    @CheckResult
    public static <T> GlideOptions option(@NonNull Option<T> option, @NonNull T value) {
        return (new GlideOptions()).set(option, value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions noTransformation() {
        if (noTransformation4 == null) {
            // Same build-once pattern; the preset removes every transformation.
            noTransformation4 = (new GlideOptions()).dontTransform().autoClone();
        }
        return noTransformation4;
    }

    @NonNull
    @CheckResult
    public static GlideOptions overrideOf(int value) {
        // One value sets both sides, e.g. 120 gives 120 by 120 pixels.
        return (new GlideOptions()).override(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions overrideOf(int width, int height) {
        return (new GlideOptions()).override(width, height);
    }

    @NonNull
    @CheckResult
    public static GlideOptions placeholderOf(int resourceId) {
        return (new GlideOptions()).placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    public static GlideOptions placeholderOf(@Nullable Drawable drawable) {
        return (new GlideOptions()).placeholder(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideOptions priorityOf(@NonNull Priority priority) {
        return (new GlideOptions()).priority(priority);
    }

    @NonNull
    @CheckResult
    public static GlideOptions signatureOf(@NonNull Key signature) {
        return (new GlideOptions()).signature(signature);
    }

    @NonNull
    @CheckResult
    public static GlideOptions sizeMultiplierOf(float value) {
        // Scales the target size, e.g. 0.5 against a 400 by 300 target decodes at about 200 by
        // 150. Glide throws IllegalArgumentException for values outside 0 to 1.
        return (new GlideOptions()).sizeMultiplier(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions skipMemoryCacheOf(boolean skip) {
        // true skips the memory cache only; the disk cache still follows its strategy.
        return (new GlideOptions()).skipMemoryCache(skip);
    }

    @NonNull
    @CheckResult
    public static GlideOptions timeoutOf(int value) {
        // Sets Glide's HTTP timeout option, in milliseconds.
        return (new GlideOptions()).timeout(value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        // With true the load uses memory or disk cache only, and fails rather than fetching the
        // source when nothing is cached.
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions disallowHardwareConfig() {
        // Keeps decoded Bitmaps out of hardware config, so their pixels stay readable in code.
        return (GlideOptions) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y y) {
        // Stores one typed option value; setting the same Option again replaces the earlier value.
        return (GlideOptions) super.set(option, y);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions timeout(int timeout) {
        return (GlideOptions) super.timeout(timeout);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions format(@NonNull DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions frame(long value) {
        return (GlideOptions) super.frame(value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions encodeQuality(int quality) {
        return (GlideOptions) super.encodeQuality(quality);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions error(@Nullable Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions error(int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions signature(@NonNull Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions theme(@Nullable Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @NonNull
    @Override
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Copies every option set in the argument onto this instance, and those values win over
        // any already set here.
        return (GlideOptions) super.apply(options);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions placeholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions fallback(int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions fallback(@Nullable Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions lock() {
        // After lock, any setter throws IllegalStateException unless auto-clone is on.
        return (GlideOptions) super.lock();
    }

    @NonNull
    @Override
    public GlideOptions autoClone() {
        // Locks this instance and turns on auto-clone, so each later setter works on and returns a
        // copy; the static presets rely on this.
        return (GlideOptions) super.autoClone();
    }

    @CheckResult
    @Override
    public GlideOptions clone() {
        // Returns a copy with its own option and transformation maps, neither locked nor
        // auto-cloning, so it can be changed freely.
        return (GlideOptions) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions override(int width, int height) {
        // Decodes at this pixel size instead of the size measured from the target.
        return (GlideOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions override(int size) {
        return (GlideOptions) super.override(size);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalCenterCrop() {
        // Optional variants apply only to resource types that have a matching transform and skip
        // the rest, where the plain variants make the load fail.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideOptions transform(@NonNull Class<Y> resourceClass,
                                      @NonNull Transformation<Y> transformation) {
        // Binds the transformation to one resource class; a load whose resource has no matching
        // transformation fails.
        return (GlideOptions) super.transform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideOptions optionalTransform(@NonNull Class<Y> resourceClass,
                                              @NonNull Transformation<Y> transformation) {
        // Like the method above, but a resource with no matching transformation loads
        // untransformed instead of failing.
        return (GlideOptions) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.optionalTransform(transformation);
    }

    @SafeVarargs
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        // final is required because @SafeVarargs is allowed only on methods that cannot be
        // overridden.
        return (GlideOptions) super.transform(transformations);
    }

    @SafeVarargs
    @Deprecated
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transforms(transformations);
    }


    @NonNull
    @CheckResult
    @Override
    public GlideOptions dontTransform() {
        // Clears every transformation and blocks the default one that into(ImageView) would add
        // from the view's scale type.
        return (GlideOptions) super.dontTransform();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions dontAnimate() {
        // Sets Glide's option that turns off GIF animation, so such images load as stills.
        return (GlideOptions) super.dontAnimate();
    }
}
