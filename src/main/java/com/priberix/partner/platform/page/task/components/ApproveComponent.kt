/*
 * Loads approval task groups over the network and shows them in a RecyclerView, switching a
 * loading-status view between empty, success and failed states. execute installs the adapter and
 * layout manager and makes the status view's reload action re-run initRequest. initRequest must
 * run only after execute, because getAdapter casts the adapter that execute installs. The request
 * runs in a coroutine on the main dispatcher, which then updates the list and status view.
 */
package com.priberix.partner.platform.page.task.components

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.handle.task.util.LogUtil
import com.priberix.partner.framework.model.TaskApproveType
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.network.generateJsonParams
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.platform.page.task.adapter.ApproveTaskRvAdapter
import com.priberix.partner.platform.view.TaskLoadingComponent
import com.priberix.wm.os.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 *  描述  审核任务
 */
class ApproveComponent constructor(context: Context) : TaskCommonComponent(
    context
){
    override fun acquireViewContainer(): View {
        return View.inflate(context, R.layout.component_task, null)
    }

    override fun execute() {
        findViewById<TaskLoadingComponent>(R.id.statusContentLayout)?.let {
            // Reload re-runs the whole request, so a failed or empty load can be retried from the
            // status view.
            it.setReload {
                initRequest()
            }
        }
        findViewById<RecyclerView>(R.id.taskContainer).let {
            // getAdapter depends on this assignment; if the adapter is missing or of another type,
            // its cast fails.
            it.adapter = ApproveTaskRvAdapter()
            it.layoutManager = LinearLayoutManager(it.context)
        }
        LogUtil.d(javaClass.simpleName, "============》ApproveComponent execute")
    }

    override fun initRequest() {
        DMLog.w(javaClass.simpleName + "  initRequest")
        super.initRequest()
        // The list and status updates in this block run on the main thread.
        launch(Dispatchers.Main) {
            try {
                val param = generateJsonParams().apply {
                    put("nodeStatus",2)
                }
                // The generated params, with nodeStatus set to 2, are nested under a "request" key
                // in the body.
                val req = JSONObject().apply {
                    put("request", param)
                }
                val data = OSNetWork.postSync<List<TaskApproveType>>{
                    bizType = OSNetWork.RequestType.POST
                    bizUrl = NetMethod.Open.url
                    bizCode = "priberix-task-app-ApprovalTaskQueryService-getApprovalCenterGroupList"
                    bizJsonParams = req
                    initRequestConfig()
                }

                // An empty result still clears the list, so items from an earlier load do not stay
                // on screen.
                if (data.isEmpty()) {
                    getAdapter().submitList(ArrayList())
                    // empty state
                    findViewById<TaskLoadingComponent>(R.id.statusContentLayout).setType(TaskLoadingComponent.STATUS_LOADING_EMPTY)
                } else {
                    // content state
                    findViewById<TaskLoadingComponent>(R.id.statusContentLayout).setType(TaskLoadingComponent.STATUS_LOADING_SUCCESS)
                    // Submits a mutable copy of the response rather than the list returned by
                    // postSync.
                    getAdapter().submitList(data.toMutableList())
                }
            }catch (ex:Exception){
                CollectionTryCatchInfo.collectCatchException(ex)
                ex.printStackTrace()
                // Every exception is recorded and printed. Only a NetException also gets its
                // default handling.
                if(ex is NetException){
                    ex.defaultHandle()
                }
                getAdapter().let {
                    // The failed state is shown only when the list is empty. For example, if 5
                    // items are on screen and a reload fails, those 5 items stay visible.
                    if (it.itemCount == 0) {
                        // error state when nothing is shown yet
                        findViewById<TaskLoadingComponent>(R.id.statusContentLayout).setType(TaskLoadingComponent.STATUS_LOADING_FAILED)
                    }
                }
            }
        }
    }

    private fun getAdapter(): ApproveTaskRvAdapter{
        return findViewById<RecyclerView>(R.id.taskContainer).adapter as ApproveTaskRvAdapter
    }
}
