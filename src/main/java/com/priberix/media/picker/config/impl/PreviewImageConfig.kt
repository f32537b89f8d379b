/*
 * Preview settings created via Builder; the start index defaults to 0, the list to a new empty
 * list and the mode to NORMAL.
 */
package com.priberix.media.picker.config.impl

import com.priberix.media.picker.config.IPreviewImageConfig
import com.priberix.media.picker.model.GAMediaModel

class PreviewImageConfig private constructor(builder: Builder) : IPreviewImageConfig {
    /**
     * Not checked against imageList's size; a position of 5 with 3 images is passed on as it is.
     */
    override val currentPosition: Int = builder.currentPosition
    override val imageList: ArrayList<GAMediaModel> = builder.imageList
    override val selectModel: IPreviewImageConfig.PreviewModel = builder.selectModel

    class Builder {
        internal var currentPosition = 0
        internal var imageList = arrayListOf<GAMediaModel>()
        internal var selectModel = IPreviewImageConfig.PreviewModel.NORMAL

        fun setCurrentPosition(currentPosition: Int): Builder {
            this.currentPosition = currentPosition
            return this
        }

        /**
         * Stores the caller's list itself rather than a copy, so later changes to that list show
         * up in the config.
         */
        fun setImageList(imageList: ArrayList<GAMediaModel>): Builder {
            this.imageList = imageList
            return this
        }

        fun setSelectModel(selectModel: IPreviewImageConfig.PreviewModel): Builder {
            this.selectModel = selectModel
            return this
        }

        fun build(): PreviewImageConfig = PreviewImageConfig(this)
    }
}
