/*
 * Serializable preview settings that GAImagePick.imagePreview sends as an Intent extra; NORMAL is
 * the only mode.
 */
package com.priberix.media.picker.config

import com.priberix.media.picker.model.GAMediaModel
import java.io.Serializable

/**
 * 大图预览配置：预览的图片列表和从第几张开始
 */
interface IPreviewImageConfig : Serializable {
    val currentPosition: Int
    val imageList: ArrayList<GAMediaModel>
    val selectModel: PreviewModel

    enum class PreviewModel {
        /** 预览时可以选中/取消选中 */
        NORMAL
    }
}
