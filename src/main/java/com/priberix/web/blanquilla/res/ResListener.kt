/*
 * Four no-argument callbacks for a download's start, finish, failure and success.
 */
package com.priberix.web.blanquilla.res

/**
Function :资源更新监听
 */
interface ResListener {
    fun onDownloadFinish()

    fun onDownloadStart()

    fun onDownloadFailure()

    fun onDownloadSuccess()
}
