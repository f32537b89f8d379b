/*
 * Collects video-pick options in a mutable Builder and copies them into an immutable
 * IVideoPickConfig when build() is called. Each setter stores its argument without checks and
 * returns the same Builder, so calls can be chained, and changing the Builder after build() leaves
 * configs already built unchanged.
 */
package com.priberix.media.picker.config.impl

import com.priberix.media.picker.config.IVideoPickConfig
import com.priberix.media.picker.config.MediaPickConfig

/**
 * The private constructor means instances come only from Builder.build(), and each field is read
 * from the Builder once, here.
 */
internal class VideoPickConfig private constructor(builder: Builder) : IVideoPickConfig {
    override val count: Int = builder.count
    override val size: Long = builder.size
    override val duration: Long = builder.duration
    override val recordMessage: String = builder.recordMessage
    override val isRecordVideo: Boolean = builder.isRecordVideo
    override val chooseType: MediaPickConfig.ChooseType = builder.chooseType

    class Builder {
        internal var isRecordVideo = false
        internal var count = 1
        /**
         * Size and duration both default to -1 and are passed through to the config as they are.
         */
        internal var size = -1L
        internal var duration = -1L
        internal var recordMessage: String = "录制视频"
        internal var chooseType = MediaPickConfig.ChooseType.MULTIPLE_CHOOSE_TYPE

        fun setRecordVideo(recordVideo: Boolean): Builder {
            isRecordVideo = recordVideo
            return this
        }

        fun setCount(count: Int): Builder {
            this.count = count
            return this
        }

        fun setSize(size: Long): Builder {
            this.size = size
            return this
        }

        fun setDuration(duration: Long): Builder {
            this.duration = duration
            return this
        }

        fun setRecordMessage(recordMessage: String): Builder {
            this.recordMessage = recordMessage
            return this
        }

        fun setChooseType(chooseType: MediaPickConfig.ChooseType): Builder {
            this.chooseType = chooseType
            return this
        }

        fun build(): VideoPickConfig {
            return VideoPickConfig(this)
        }

        /**
         * Same as build(); each call returns a new instance from the Builder's current values.
         */
        fun create(): VideoPickConfig {
            return build()
        }
    }

}
