/*
 * Tracks the current media selection in a shared singleton list, capped by mMaxCount. Single taps
 * toggle a file in or out, while a batch from the preview screen is merged in. Both paths add only
 * while the list is below the cap, so nothing can be selected while mMaxCount is 0. Membership is
 * checked through MediaFile equality via contains.
 */
package com.priberix.gaimagepicker.manager

import com.priberix.gaimagepicker.data.MediaFile
import com.priberix.gaimagepicker.utils.MediaFileUtil

object GASelectionManager {

    /**
     * 选中的图
     */
    var mSelectImageFiles: ArrayList<MediaFile> = ArrayList()

    /**
     * 能够选择的最大的图片数
     */
    var mMaxCount: Int = 0

    /**
     * 将预览界面选中的图片更新到当前的选择图片列表
     * @param mediaFiles 预览界面选中的文件集合
     * 保证图片总数不超过最大限制
     */
    fun addImagePathsToSelectList(mediaFiles: List<MediaFile?>?) {
        if (mediaFiles == null) {
            return
        }
        val nSize = mediaFiles!!.size
        for (i in 0 until nSize) {
            val image = mediaFiles!![i]
            // A file that is already selected is skipped, and files past the cap are dropped: with
            // a cap of 3, two files selected and four new files, only the first new file is added.
            if (!mSelectImageFiles.contains(image)) {
                if (mSelectImageFiles.size < mMaxCount) {
                    mSelectImageFiles.add(image!!)
                }
            }
        }
    }

    /**
     * 已选中则移除，未选中且未达上限则放入到选择列表中
     *
     * @param mediaFile
     */
    fun addImageToSelectList(mediaFile: MediaFile): Boolean {
        if (mSelectImageFiles.contains(mediaFile)) {
            // This branch also returns true on success, so the return value cannot tell an
            // addition from a removal.
            return mSelectImageFiles.remove(mediaFile)
        }
        if (mSelectImageFiles.size < mMaxCount) {
            return mSelectImageFiles.add(mediaFile)
        }
        return false
    }

    /**
     * 两个文件是否同为视频或同为非视频
     */
    fun isCanAddSelectionPaths(currentPath: String?, filePath: String?): Boolean {
        // The result is false only when exactly one of the two paths is a video type.
        return if (MediaFileUtil.isVideoFileType(currentPath) && !MediaFileUtil.isVideoFileType(filePath)) {
            false
        } else if (!MediaFileUtil.isVideoFileType(currentPath) && MediaFileUtil.isVideoFileType(filePath)) {
            false
        } else true
    }

    /**
     * 是否还可以选择更多的图
     */
    val isCanChoose: Boolean
        get() = mSelectImageFiles.size < mMaxCount

    /**
     * 当前的imagePath是否已经被选中
     */
    fun isImageSelect(imagePath: MediaFile?): Boolean {
        return mSelectImageFiles.contains(imagePath)
    }

    /**
     * 移除所有的
     */
    fun removeAll() {
        // This clears the selection but leaves mMaxCount unchanged.
        mSelectImageFiles.clear()
    }

}
