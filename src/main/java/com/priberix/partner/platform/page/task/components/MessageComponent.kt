/*
 * execute wires the list to MessageUnReadRvAdapter and to an RvPageHelper whose load-more runs
 * loadPage, and initRequest resets the helper and loads again. loadPage requests the page the
 * helper holds on the main dispatcher. It replaces the list for page 1 and appends otherwise, then
 * records the page, whether more remain, and the status view's state. A failure keeps what is
 * listed and shows the failed state only when the list is empty.
 */
package com.priberix.partner.platform.page.task.components

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.model.MessageTaskType
import com.priberix.partner.framework.model.PageMessage
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.network.generateJsonParams
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.platform.page.task.OSTaskPage
import com.priberix.partner.platform.page.task.adapter.MessageUnReadRvAdapter
import com.priberix.partner.platform.view.TaskLoadingComponent
import com.priberix.wm.os.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * 描述  未读消息: the message tab of the task screen, the user's unread messages page by page
 * (more load as the list scrolls to its end); tapping one marks it read and opens it
 * (MessageRvViewHolder).
 */
class MessageComponent(context: Context, private val parentPage: OSTaskPage?) : TaskCommonComponent(context) {

    /**
     * Null until execute runs; loadPage does nothing before that.
     */
    private var pageHelper: RvPageHelper<MessageTaskType>? = null

    override fun acquireViewContainer(): View {
        return View.inflate(context, R.layout.component_task, null)
    }

    override fun execute() {
        // Reload runs initRequest, which starts over from the reset page.
        findViewById<TaskLoadingComponent>(R.id.statusContentLayout)?.setReload { initRequest() }
        findViewById<RecyclerView>(R.id.taskContainer).let {
            it.adapter = MessageUnReadRvAdapter()
            it.layoutManager = LinearLayoutManager(it.context)
            pageHelper = RvPageHelper<MessageTaskType>(it).apply {
                setLoadMoreListener { loadPage() }
            }
        }
    }

    override fun initRequest() {
        DMLog.w(javaClass.simpleName + "  initRequest")
        super.initRequest()
        // loadPage reads helper.page as it starts, so the reset must come first.
        pageHelper?.reset()
        loadPage()
    }

    private fun loadPage() {
        val helper = pageHelper ?: return
        // Read before launching, so each load keeps the page it was asked for even if the helper
        // moves on meanwhile.
        val pageNum = helper.page
        launch(Dispatchers.Main) {
            try {
                val params = generateJsonParams().apply {
                    put("pageNum", pageNum)
                    put("pageSize", helper.pageSize)
                    put("readStatus", 0)
                    put("appTypes", JSONArray().apply {
                        put(0)
                        put(2)
                        put(3)
                    })
                }
                val page = OSNetWork.postSync<PageMessage> {
                    bizType = OSNetWork.RequestType.POST
                    bizUrl = NetMethod.Open.url
                    bizCode = NetMethod.Task.MSG_PAGE_INFO
                    bizJsonParams = params
                }
                // A page with null data counts as empty.
                val list = page.data ?: emptyList()
                // Page 1 replaces the list, so a reload does not duplicate messages.
                if (pageNum == 1) {
                    getAdapter().replaceList(list)
                } else {
                    getAdapter().addList(list)
                }
                // Two loads of the same page (the home's refresh and the tab showing) each advance
                // from the page they loaded, so the next page is not skipped.
                helper.page = pageNum
                // The flag is whether the items up to this page fall short of total: pageNum 2,
                // pageSize 20 and total 45 give 40 < 45; page 3 gives 60, which is not below 45.
                helper.nextPage(pageNum * helper.pageSize < page.total)
                // An empty adapter shows the empty-message state; otherwise the success state
                // shows.
                findViewById<TaskLoadingComponent>(R.id.statusContentLayout).setType(
                    if (getAdapter().itemCount == 0) TaskLoadingComponent.STATUS_LOADING_EMPTY_MSG
                    else TaskLoadingComponent.STATUS_LOADING_SUCCESS
                )
                if (helper.canShowTips()) {
                    parentPage?.showTips()
                }
            } catch (ex: Exception) {
                CollectionTryCatchInfo.collectCatchException(ex)
                ex.printStackTrace()
                // Ends the loading shown for this load.
                helper.closeLoading()
                if (ex is NetException) {
                    ex.defaultHandle()
                }
                // A failed later page keeps the loaded items visible.
                if (getAdapter().itemCount == 0) {
                    findViewById<TaskLoadingComponent>(R.id.statusContentLayout).setType(TaskLoadingComponent.STATUS_LOADING_FAILED)
                }
            }
        }
    }

    private fun getAdapter(): MessageUnReadRvAdapter {
        // Requires execute to have set this adapter.
        return findViewById<RecyclerView>(R.id.taskContainer).adapter as MessageUnReadRvAdapter
    }
}
