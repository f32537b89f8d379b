/*
 * Generic listener that receives a finished media scan as a list of T.
 */
package com.priberix.media.picker.callback

/**
 * 媒体扫描完成的回调（只在扫到文件时回调）
 */
interface ScanMediaSource<T> {
    fun onMediaLoaded(mediaList: List<T>)
}
