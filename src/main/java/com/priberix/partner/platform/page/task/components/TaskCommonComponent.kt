/*
 * Base class for task page components docked on the desktop, giving each a coroutine scope on the
 * main thread. The first onVisibleToUser call runs initRequest once, guarded by the init flag.
 * parentCmd handles commands from the parent container: it scrolls the taskContainer list to the
 * top, reloads through initRequest, or does both.
 */
package com.priberix.partner.platform.page.task.components

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priberix.partner.platform.page.home.DesktopDocker
import com.priberix.wm.os.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

abstract class TaskCommonComponent(context: Context) : DesktopDocker(context),CoroutineScope by MainScope(){

    companion object {
        /**
         * 滚动到最顶部
         */
        const val CMD_SCROLL_TOP = 1

        /**
         * 刷新组件
         */
        const val CMD_RE_FRESH = 2

        /**
         * 刷新组件，且重置组件容器scroll到最顶部
         */
        const val CMD_RE_CHANGE_FRESH = 3
    }

    /**
     * 是否已经初始化调用了请求，避免重复请求
     */
    var init = false

    /**
     * Runs block only while init is false and then sets it, so block runs at most once unless init
     * is set back to false.
     */
    private fun initCompat(block: () -> Unit) {
        if (!init) {
            block()
        }

        if (!init) {
            init = true
        }
    }

    /**
     * 该方法适用于组件不需要被懒加载
     */
    override fun loadData() {

    }

    /**
     * 该方法适用于组件需求被懒加载
     */
    open fun onVisibleToUser(isVisibleToUser:Boolean){
        // The visibility argument is not checked, so the first call with either value starts the
        // request.
        initCompat { initRequest() }
    }

    /**
     * Subclasses put their data request here; parentCmd calls it directly, without the init guard.
     */
    open fun initRequest(){

    }

    /**
     * 为兼容处理父容器发送的信号
     */
    open fun parentCmd(cmd: Int) {
        when (cmd) {
            // Reloads only when the list already shows position 0 fully. Otherwise nothing
            // happens, and this includes an empty list, where the position is -1.
            CMD_RE_CHANGE_FRESH -> {
                val vs =  findViewById<RecyclerView>(R.id.taskContainer)
                vs?.let {
                    if (vs.layoutManager is LinearLayoutManager) {
                        val layoutManager: LinearLayoutManager =
                                vs.layoutManager as LinearLayoutManager
                        // 判断是否滚动到顶部
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            initRequest()
                        }else{
                            return
                        }

                    }
                }

            }
            CMD_RE_FRESH ->{
                val vs =  findViewById<RecyclerView>(R.id.taskContainer)
                vs?.let {
                    if (vs.layoutManager is LinearLayoutManager) {
                        it.adapter?.let {
                            if(it.itemCount > 0) {
                                val firstItemPosition: Int = (vs.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition();
                                // Scrolls up only when the first fully visible item is past
                                // position 0. A -1 result, when no item is fully visible, also
                                // skips the scroll.
                                if (firstItemPosition > 0) {
                                    (vs.layoutManager as LinearLayoutManager).smoothScrollToPosition(vs,
                                            RecyclerView.State(), 0)
                                }
                            }
                        }
                    }
                }
                // Runs after the scroll check even when taskContainer is missing or its layout
                // manager is not linear, so a refresh always requests data.
                initRequest()
            }
            // Scrolls to the top without reloading; nothing happens for an empty adapter.
            CMD_SCROLL_TOP -> {
                val vs =  findViewById<RecyclerView>(R.id.taskContainer)
                vs?.let {
                    if(vs.layoutManager is LinearLayoutManager) {
                       it.adapter?.let {
                           if(it.itemCount > 0) {
                               (vs.layoutManager as LinearLayoutManager).smoothScrollToPosition(vs,
                                       RecyclerView.State(), 0)
                           }
                       }
                    }
                }
            }
            else -> {
            }
        }
    }

}
