package com.priberix.media.picker.image.listener

import com.priberix.media.picker.model.GAMediaModel

/**
 * Gets a copy of the selection, in selection order, called at most once per registration.
 */
interface SelectImageListListener {
    fun selectImageList(imageList: List<GAMediaModel>)
}
