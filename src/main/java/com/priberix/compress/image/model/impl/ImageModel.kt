/*
 * ImageItem as a data class. Without a config argument, each instance builds its own default
 * SimpleCompressConfig, so unnamed outputs get distinct file names.
 */
package com.priberix.compress.image.model.impl

import com.priberix.compress.image.config.CompressConfig
import com.priberix.compress.image.config.impl.SimpleCompressConfig
import com.priberix.compress.image.model.ImageItem

data class ImageModel @JvmOverloads constructor(
    override val sourcePath: String?,
    override val compressConfig: CompressConfig = SimpleCompressConfig.Builder().build()
) : ImageItem
