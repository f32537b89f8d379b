/*
 * Extension functions that turn compressed image items and picked media into ProcessBase64Model
 * entries, and picked media into ImageModel items. An ImageItem's source path is its compress
 * config's target directory joined with its target path, while a GAMediaModel's source is its own
 * path. Each entry starts with a null target, which parse later fills. The list versions convert
 * element by element, keeping order and duplicates.
 */
package com.priberix.media.picker.image.deal

import android.util.Log
import com.priberix.compress.image.model.ImageItem
import com.priberix.compress.image.model.impl.ImageModel
import com.priberix.handle.task.config.ProcessModel
import com.priberix.media.picker.model.GAMediaModel

fun List<ImageItem>.imageItemToBase64ModelList(): List<ProcessModel> {
    val base64ModelList = mutableListOf<ProcessModel>()
    forEach {
        // Logs only the bare targetPath, not the joined path that is used as the source.
        Log.d("target的path", it.compressConfig.targetPath)
        base64ModelList.add(it.toBase64Model())
    }
    return base64ModelList
}

fun ImageItem.toBase64Model(): ProcessModel {
    with(this.compressConfig) {
        // Joins with a slash, so a targetDir of /data/out and a targetPath of a.jpg give
        // /data/out/a.jpg.
        val targetPathStr = "${this.targetDir.absolutePath}/$targetPath"
        Log.d("目标路径：", targetPathStr)
        return ProcessBase64Model(targetPathStr, null)
    }
}

fun GAMediaModel.toBase64Model(): ProcessModel {
    return ProcessBase64Model(this.path, null)
}

fun List<GAMediaModel>.toBase64ModelList(): List<ProcessModel> {
    val base64ModelList = mutableListOf<ProcessModel>()
    forEach {
        base64ModelList.add(it.toBase64Model())
    }
    return base64ModelList
}

/**
 * Only the media path is carried over into the ImageModel.
 */
fun GAMediaModel.toImageItem(): ImageItem {
    return ImageModel(this.path)
}

fun List<GAMediaModel>.toImageItemList(): List<ImageItem> {
    val imageItemList = mutableListOf<ImageItem>()
    forEach {
        imageItemList.add(it.toImageItem())
    }
    return imageItemList
}
