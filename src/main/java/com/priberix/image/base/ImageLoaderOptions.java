/*
 * Builder collects the load parameters, and build copies them into an options object whose fields
 * are all final. Each Builder constructor sets one image source: a url (optionally with a lowUrl
 * preview), a resource id, or a file. The other sources stay null or 0. Unset drawables and loop
 * count default to -1, the corner mask to ALL, sizes, radius and border width to 0, and the border
 * color to null.
 */
package com.priberix.image.base;

import android.view.View;

import java.io.File;

/**
 * 一次图片加载的参数：加载到哪个 View、图片来源（资源id、文件或网络地址，可带低分辨率预览图）、尺寸、圆形或圆角、描边、占位图和错误图
 */
public class ImageLoaderOptions {

    private final View container;
    private final String url;
    private final String lowUrl;
    /**
     * This stays 0 when the builder was made from a url or a file.
     */
    private final int resource;
    private final File file;
    /**
     * The width and height stay 0 unless imageSize was called.
     */
    private final int imageWidth;
    private final int imageHeight;
    private final int holderDrawable;
    private final int errorDrawable;
    private final boolean isCircle;
    private final int imageRadius;
    /**
     * For example, ALL stores 0b1111, which is 15.
     */
    private final int imageCornerType;
    private final String borderColor;
    private final int borderWidth;
    private final int loopCount;
    /**
     * This is null unless setOnImageLoaderListener was called.
     */
    private final OnImageLoaderListener imageLoaderListener;

    /**
     * Every field is copied once here, so later builder changes do not affect options that were
     * already built.
     */
    private ImageLoaderOptions(Builder builder) {
        this.container = builder.container;
        this.url = builder.url;
        this.lowUrl = builder.lowUrl;
        this.resource = builder.resource;
        this.file = builder.file;
        this.imageWidth = builder.imageWidth;
        this.imageHeight = builder.imageHeight;
        this.holderDrawable = builder.holderDrawable;
        this.errorDrawable = builder.errorDrawable;
        this.isCircle = builder.isCircle;
        this.imageRadius = builder.imageRadius;
        this.imageCornerType = builder.imageCornerType;
        this.borderColor = builder.borderColor;
        this.borderWidth = builder.borderWidth;
        this.loopCount = builder.loopCount;
        this.imageLoaderListener = builder.imageLoaderListener;
    }

    public View getContainer() {
        return container;
    }

    public String getUrl() {
        return url;
    }

    public String getLowUrl() {
        return lowUrl;
    }

    public int getResource() {
        return resource;
    }

    public File getFile() {
        return file;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * 占位图资源id，-1 为未设置
     */
    public int getHolderDrawable() {
        return holderDrawable;
    }

    /**
     * 错误图资源id，-1 为未设置
     */
    public int getErrorDrawable() {
        return errorDrawable;
    }

    public boolean isCircle() {
        return isCircle;
    }

    public int getImageRadius() {
        return imageRadius;
    }

    /**
     * 圆角位置的位掩码，见 {@link ImageCornerType}
     */
    public int getImageCornerType() {
        return imageCornerType;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * 动图播放次数，-1 为未设置
     */
    public int getLoopCount() {
        return loopCount;
    }

    public OnImageLoaderListener getImageLoaderListener() {
        return imageLoaderListener;
    }

    public static class Builder {
        /**
         * Every constructor sets this; it is the only field every builder has.
         */
        private final View container;
        private String url;
        private String lowUrl;
        private int resource;
        private File file;
        private int imageWidth;
        private int imageHeight;
        /**
         * -1 marks the holder and error drawables as not set.
         */
        private int holderDrawable = -1;
        private int errorDrawable = -1;
        private boolean isCircle;
        private int imageRadius;
        /**
         * This stays ALL when radius is never called, or is called with a null corner type.
         */
        private int imageCornerType = ImageCornerType.ALL.getCornerPos();
        private String borderColor;
        private int borderWidth;
        private int loopCount = -1;
        private OnImageLoaderListener imageLoaderListener;

        public Builder(View container, String url) {
            this.container = container;
            this.url = url;
        }

        /**
         * Delegates to the url constructor, then adds the low-resolution preview address.
         */
        public Builder(View container, String url, String lowUrl) {
            this(container, url);
            this.lowUrl = lowUrl;
        }

        /**
         * url stays null here, and the resource id is the source.
         */
        public Builder(View container, int resource) {
            this.container = container;
            this.resource = resource;
        }

        public Builder(View container, File file) {
            this.container = container;
            this.file = file;
        }

        public Builder imageSize(int width, int height) {
            this.imageWidth = width;
            this.imageHeight = height;
            return this;
        }

        public Builder holderDrawable(int holderDrawable) {
            this.holderDrawable = holderDrawable;
            return this;
        }

        public Builder errorDrawable(int errorDrawable) {
            this.errorDrawable = errorDrawable;
            return this;
        }

        public Builder isCircle(boolean isCircle) {
            this.isCircle = isCircle;
            return this;
        }

        public Builder radius(int radius, ImageCornerType cornerType) {
            this.imageRadius = radius;
            // For example, radius(8, null) stores radius 8 with mask 0b1111.
            this.imageCornerType = (cornerType == null ? ImageCornerType.ALL : cornerType).getCornerPos();
            return this;
        }

        /**
         * The color string is stored as given; no parsing happens here.
         */
        public Builder border(String borderColor, int borderWidth) {
            this.borderColor = borderColor;
            this.borderWidth = borderWidth;
            return this;
        }

        public Builder setOnImageLoaderListener(OnImageLoaderListener listener) {
            this.imageLoaderListener = listener;
            return this;
        }

        /**
         * Each call returns a new snapshot, so one builder can produce several options objects.
         */
        public ImageLoaderOptions build() {
            return new ImageLoaderOptions(this);
        }
    }
}
