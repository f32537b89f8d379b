/*
 * Crop settings that default to a 1:1 frame and a 500 by 500 output.
 */
package com.priberix.media.picker.config.impl

import com.priberix.media.picker.config.CropImageConfig

data class CropImageConfigImpl(
    override val aspectX: Int = 1,
    override val aspectY: Int = 1,
    override val outputX: Int = 500,
    override val outputY: Int = 500
) : CropImageConfig
