package com.priberix.web.blanquilla.loader.utils

import com.priberix.web.blanquilla.loader.BlanLoader

/**
 * 下载回调
 */
interface IBlaner {
    /**
     * 开始下载
     */
    fun onDownloadStart(loader: BlanLoader)

    /**
     * 下载中，百分比
     */
    fun onDownloading(loader: BlanLoader, percent: Int)

    /**
     * 下载完成
     */
    fun onDownloadFinish(loader: BlanLoader)

    /**
     * 下载失败
     */
    fun onDownloadFailure(loader: BlanLoader)

    /**
     * 当获取包名报错时的回调
     */
    fun onLoadHNUrlFail(url: String, loader: BlanLoader): Boolean
}
