package com.priberix.partner.framework.util.unReadInfo

import com.priberix.partner.framework.model.UnReadMessage
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork

/**
 * 未读消息、任务数：从消息中心拉取并缓存，标题栏读取缓存显示红点。
 * loadUnReadNum 经 [TimerDebounceQueue] 防抖，refreshUnReadInfo 立即拉取。
 */
object PullUnReadInfoMessage {

    private val queue = TimerDebounceQueue()

    @Volatile
    private var unReadInfo: UnReadMessage? = null

    @JvmStatic
    fun getUnReadInfo(): UnReadMessage? = unReadInfo

    @JvmStatic
    fun loadUnReadNum() {
        queue.post { refreshUnReadInfo() }
    }

    @JvmStatic
    fun refreshUnReadInfo() {
        OSNetWork.post<UnReadMessage> {
            bizUrl = NetMethod.Open.url
            bizCode = NetMethod.Task.UN_DONE_TASK_NUM_V1
            onSuccess = { unReadInfo = it }
        }
    }
}
