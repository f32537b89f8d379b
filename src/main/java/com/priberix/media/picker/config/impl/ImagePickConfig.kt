/*
 * Image pick settings, created only through Builder, with defaults of count 9, size -1 (no limit)
 * and the camera entry shown.
 */
package com.priberix.media.picker.config.impl

import com.priberix.media.picker.config.IImagePickConfig

class ImagePickConfig private constructor(builder: Builder) : IImagePickConfig {
    override val count: Int = builder.count
    override val size: Long = builder.size
    /**
     * Kept private because the interface exposes showCamera as a function.
     */
    private val showCamera: Boolean = builder.showCamera

    override fun showCamera(): Boolean = showCamera

    class Builder {
        internal var count = 9
        internal var size = -1L
        internal var showCamera = true

        fun setCount(count: Int): Builder {
            this.count = count
            return this
        }

        fun setSize(size: Long): Builder {
            this.size = size
            return this
        }

        fun setShowCamera(showCamera: Boolean): Builder {
            this.showCamera = showCamera
            return this
        }

        /**
         * The builder's values are read once here, so changing the builder later does not affect
         * configs already built.
         */
        fun build(): ImagePickConfig = ImagePickConfig(this)
    }
}
