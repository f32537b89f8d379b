/*
 * Holds a compression config made through Builder. Output goes to targetDir as targetPath, with a
 * SimpleCompressOption unless another option is set. The default folder is priberix_compress under
 * java.io.tmpdir, or under /tmp when that property is absent. build creates the folder before
 * constructing the config.
 */
package com.priberix.compress.image.config.impl

import com.priberix.compress.image.config.CompressConfig
import com.priberix.compress.image.config.CompressOption
import java.io.File
import java.util.concurrent.atomic.AtomicLong

/**
 * 压缩配置；未设置 targetDir 时写入临时目录，未设置 targetPath 时生成一个不重复的文件名
 */
class SimpleCompressConfig private constructor(builder: Builder) : CompressConfig {
    private val targetDir: File = builder.targetDir
    /**
     * Without a set name, each config gets one from the current time and a process-wide counter.
     * Two configs made in the same millisecond therefore still differ, e.g. compress_<ms>_1.jpg
     * and compress_<ms>_2.jpg.
     */
    private val targetPath: String = builder.targetPath ?: "compress_${System.currentTimeMillis()}_${SEQ.incrementAndGet()}.jpg"
    private val compressOption: CompressOption = builder.compressOption

    override fun getTargetDir(): File = targetDir

    override fun getTargetPath(): String = targetPath

    override fun getCompressOption(): CompressOption = compressOption

    class Builder {
        internal var targetDir: File = File(System.getProperty("java.io.tmpdir") ?: "/tmp", "priberix_compress")
        internal var targetPath: String? = null
        internal var compressOption: CompressOption = SimpleCompressOption()

        fun setTargetDir(targetDir: File): Builder {
            this.targetDir = targetDir
            return this
        }

        fun setTargetPath(targetPath: String): Builder {
            this.targetPath = targetPath
            return this
        }

        fun setCompressOption(compressOption: CompressOption): Builder {
            this.compressOption = compressOption
            return this
        }

        fun build(): SimpleCompressConfig {
            targetDir.mkdirs()
            return SimpleCompressConfig(this)
        }

        /**
         * Same as build.
         */
        fun create(): SimpleCompressConfig = build()
    }

    private companion object {
        val SEQ = AtomicLong()
    }
}
