/*
 * Shows a task list: the layout holds a RecyclerView and a loading-status view, execute wires the
 * adapter and the reload action, and initRequest fetches TaskType items and moves the status view
 * to success, empty or failed. Reload reruns initRequest, so the same fetch serves the first load
 * and retries.
 */
package com.priberix.partner.platform.page.task.components

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.handle.task.util.LogUtil
import com.priberix.partner.framework.model.TaskType
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.network.generateJsonParams
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.platform.page.task.adapter.TaskRvAdapter
import com.priberix.partner.platform.view.TaskLoadingComponent
import com.priberix.wm.os.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 功能描述: 任务列表
 *
 */
class TaskComponent(context: Context) : TaskCommonComponent(context) {

    override fun acquireViewContainer(): View {
        return inflate(context, R.layout.component_task, null)
    }

    /**
     * Reads the adapter back from the RecyclerView, so it finds the one execute installed.
     */
    private fun getAdapter(): TaskRvAdapter? {
        return findViewById<RecyclerView>(R.id.taskContainer).adapter as TaskRvAdapter
    }

    /**
     * Must run before initRequest so that getAdapter finds the TaskRvAdapter installed here.
     */
    override fun execute() {
        (findViewById<TaskLoadingComponent>(R.id.statusContentLayout))?.setReload { initRequest() }

        val rvTaskContainers = findViewById<RecyclerView>(R.id.taskContainer)
        val rvAdapter = TaskRvAdapter()
        rvTaskContainers.apply {
            adapter = rvAdapter
            layoutManager = LinearLayoutManager(context)
        }

        LogUtil.d(javaClass.simpleName, "============》task execute")
    }

    override fun initRequest() {
        DMLog.w("${javaClass.simpleName}  initRequest")
        super.initRequest()
        // Runs on the main dispatcher, so the view and adapter updates after the suspending
        // network call happen on the UI thread.
        launch(Dispatchers.Main) {
            try {
                val params = generateJsonParams()
                params.put("inputSource", 1)
                JSONObject().put("request", params)
                // Suspends until the POST to the Open endpoint returns, with the result parsed as
                // a list of TaskType.
                val list = OSNetWork.postSync<MutableList<TaskType>> {
                    bizUrl = NetMethod.Open.url
                    bizCode = "priberix-task-app-WorkBeachService-getInitialTemplateParam"
                    bizJsonParams = params
                }
                // A null result and an empty list both lead to the empty state.
                if (!list.isNullOrEmpty()) {
                    findViewById<TaskLoadingComponent>(R.id.statusContentLayout).setType(TaskLoadingComponent.STATUS_LOADING_SUCCESS)
                    getAdapter()?.submitList(list)
                } else {
                    // Clears the adapter so rows from an earlier successful load do not stay
                    // visible under the empty status.
                    getAdapter()?.submitList(arrayListOf())
                    findViewById<TaskLoadingComponent>(R.id.statusContentLayout).setType(TaskLoadingComponent.STATUS_LOADING_EMPTY)
                }
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
                // Only network exceptions get their own default handling; every exception is still
                // recorded and printed above.
                if (e is NetException) {
                    e.defaultHandle()
                }
                getAdapter()?.let {
                    // The failed status appears only when nothing is displayed, so a failed reload
                    // keeps the last loaded list on screen.
                    if (it.itemCount == 0) {
                        findViewById<TaskLoadingComponent>(R.id.statusContentLayout).setType(TaskLoadingComponent.STATUS_LOADING_FAILED)
                    }
                }
            }
        }
    }
}
