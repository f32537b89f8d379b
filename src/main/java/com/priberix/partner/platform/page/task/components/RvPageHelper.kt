/*
 * Tracks paging state for a RecyclerView list and starts loading the next page when scrolling
 * stops near its end. The caller registers a fetch callback with setLoadMoreListener, then calls
 * nextPage when a page arrives or closeLoading when it fails, and reset to start again from page
 * 1. getPageList gathers each fetched page into one list.
 */
package com.priberix.partner.platform.page.task.components

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.view.guide.ToolGuides
import com.priberix.partner.platform.page.task.adapter.MessageUnReadRvAdapter

import java.util.ArrayList

class RvPageHelper<T>(private val recyclerView: RecyclerView) {

    /**
     * getPageList appends into this list in place, so it must hold a mutable list.
     */
    var pageList: List<T> = ArrayList<T>()

    //页数
    var page = 1

    // 每页数量
    val pageSize = 20

    // 是否还有下一页数据
    var hasNextPage = true

    // 是否加载中
    var loading = false

    /**
     * 重置分页信息
     */
    fun reset() {
        page = 1
        hasNextPage = true
        loading = false
    }

    /**
     * 进入下一页
     */
    fun nextPage(nextPage: Boolean = true) {
        // The caller passes false when the fetched page was the last, which stops further load
        // triggers.
        page++
        this.hasNextPage = nextPage
        loading = false
    }

    fun startLoading() {
        loading = true
    }

    fun closeLoading() {
        loading = false
    }

    fun isLoading(): Boolean = loading

    fun getPageList(data: List<T>): List<T> {
        (pageList as MutableList<T>).addAll(data)
        return pageList
    }

    fun canShowTips(): Boolean{
        // page reaches 3 only after two nextPage calls since the last reset.
        return ToolGuides.canTips("messageTips") && page == 3

    }
    /**
     * 自动处理下一页的逻辑
     */
    fun setLoadMoreListener(listener: () -> Unit) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Skips while a fetch is running or no page remains, so one scroll burst cannot
                // start duplicate requests.
                if (!hasNextPage || loading) {
                    return
                }
                val adapter = recyclerView.adapter as MessageUnReadRvAdapter
                val totalItemCount = adapter.itemCount
                val lm = recyclerView.layoutManager
                if (lm is LinearLayoutManager) {
                    val lastVisibleItemPosition: Int = lm.findLastCompletelyVisibleItemPosition()
                    DMLog.d(javaClass.simpleName, "============》MessageComponent execute: findLastVisibleItemPosition： $lastVisibleItemPosition   itemCount:$totalItemCount")
                    if (totalItemCount > 0 ) {
                        // Loads when the last fully visible position is the final item: with 20
                        // items, position 19 gives 1 and loads, while 18 gives 2 and does not.
                        // When no item is fully visible the position is -1, which gives 21 and
                        // does not load.
                        if(totalItemCount - lastVisibleItemPosition < 2) {
                            // loading stays set until the fetch ends: nextPage clears it when
                            // the page arrives, closeLoading when the fetch fails.
                            startLoading()
                            listener()
                        }
                    }
                }
            }
        })
    }
}
