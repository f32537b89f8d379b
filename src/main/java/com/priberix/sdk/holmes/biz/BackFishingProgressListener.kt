/*
 * Upload listener whose callbacks do nothing; LogBizManager passes it for strategy-driven uploads,
 * so their progress and results are not observed.
 */
package com.priberix.sdk.holmes.biz

import com.priberix.sdk.holmes.OkHttpSendLogRunnable
import com.priberix.sdk.holmes.protocol.UploadTaskResult

/**
 * 退到后台捞鱼信息进度回调
 */
internal class BackFishingProgressListener : OkHttpSendLogRunnable.MutiFileUpLoadListener{
    override fun onProgress(totalCount: Int, currentCount: Int) {
    }

    override fun onSingleProgress(
            totalCount: Int,
            currentCount: Int,
            currentTotalBytes: Long,
            currentRemainingBytes: Long,
            done: Boolean
    ) {

    }

    /**
     * Upload results are dropped here.
     */
    override fun onComplete(list: List<UploadTaskResult>?) {
    }
}
