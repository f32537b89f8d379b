package com.priberix.media.picker.model

/**
 * 一个文件夹里的媒体文件；cover 为第一张图片的路径
 */
class GAMediaFolder(
    val name: String,
    val path: String,
    val mediaList: ArrayList<GAMediaModel> = arrayListOf()
) {
    /**
     * Worked out on every read, so it follows changes to the list. It is empty when there is no
     * media, and the folder list then skips loading.
     */
    val cover: String get() = mediaList.firstOrNull()?.path ?: ""
}
