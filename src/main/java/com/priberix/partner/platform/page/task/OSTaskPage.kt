/*
 * Hosts a two-tab task page: a pager whose TaskPageAdapter holds the page components, and a
 * TabLayout of custom tabs bound to that pager. Every refresh goes through the adapter's
 * components list by index: index 0 receives refreshTask commands, and index 1 receives message
 * and tab-1 commands via parentCmd. execute must run before any refresh method, since the adapter
 * getter reads whatever adapter the pager holds. Message refreshes pass through a debounce queue
 * tied to the page's MainScope, and detaching the page cancels that scope's children.
 */
package com.priberix.partner.platform.page.task

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.priberix.partner.framework.business.databury.BuryField
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.extensionkit.setDoubleClickListener
import com.priberix.partner.framework.util.unReadInfo.TimerDebounceQueue
import com.priberix.partner.framework.view.guide.ToolGuides
import com.priberix.partner.platform.page.home.DesktopDocker
import com.priberix.partner.platform.page.task.adapter.TaskPageAdapter
import com.priberix.partner.platform.page.task.components.TaskCommonComponent
import com.priberix.partner.platform.view.AutoDateComponent
import com.priberix.partner.platform.view.ScrollViewPager
import com.priberix.wm.os.R
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

/**
 * 任务check
 */

class OSTaskPage(context: Context) : DesktopDocker(context), CoroutineScope by MainScope() {
    private val delayTime = 1000L * 5 // 消息刷新防抖延时5秒
    /**
     * The queue takes this page as its coroutine scope, so the pending refresh is dropped when
     * onDetachedFromWindow cancels the scope's jobs.
     */
    private val messageRefreshQueue = TimerDebounceQueue(this, delayTime)

    /**
     * Page index the pager is put on, without animation, when execute installs the adapter; set it
     * before execute runs.
     */
    var selectTab = 0

    override fun acquireLayoutRes(): Int = R.layout.ostaskpage

    /**
     * Adds the status bar height to the top padding so the content starts below the status bar.
     * Before layout, an inflated view's left and top are 0, so the top padding is the status bar
     * height alone, e.g. 0 + 72 = 72 px.
     */
    override fun acquireViewContainer(): View {
        val view = View.inflate(context, acquireLayoutRes(), null)
        if (view is ViewGroup) {
            view.setPadding(
                view.left,
                view.top + AndroidUtil.getStatusBarHeight(context),
                right,
                bottom
            )
        }
        return view
    }

    override fun loadData() {

    }

    override fun execute() {
        // Gives the adapter a reference back to this page before attaching it, so its components
        // can reach the page.
        findViewById<ScrollViewPager>(R.id.taskViewPager)?.run {
            val adapter = TaskPageAdapter()
            adapter.parentPage = this@OSTaskPage
            this.adapter = adapter
            offscreenPageLimit = 0
            setCurrentItem(selectTab, false)
        }
        findViewById<TabLayout>(R.id.taskTabLayout)?.run {
            // setupWithViewPager fills the layout with tabs from the adapter; removeAllTabs then
            // clears them so only the two custom tabs built below are shown.
            this.setupWithViewPager(this@OSTaskPage.findViewById<ScrollViewPager>(R.id.taskViewPager))
            removeAllTabs()
            val approve = createTab(this, R.string.str_task_approve_title,select = true)
            val message = createTab(this, R.string.str_msg_title,tabIndex = 2)
            // The selection listener is registered only after this addTab(..., true), so the
            // initial selection styles the tab in createTab but does not call refreshTab.
            addTab(approve, true)
            addTab(message, false)
        }
        // Tapping the selected tab again reloads its page with CMD_RE_FRESH, while switching to a
        // tab reloads with CMD_RE_CHANGE_FRESH.
        findViewById<TabLayout>(R.id.taskTabLayout)!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {
                findViewById<TabLayout>(R.id.taskTabLayout)?.let { tabLayout ->
                    tabLayout.selectedTabPosition.takeIf { it >= 0 }?.let {
                        refreshTab(it,TaskCommonComponent.CMD_RE_FRESH)
                    }
                }
            }

            // Restyles the newly selected tab like createTab's selected branch, and
            // onTabUnselected restores the unselected look, so exactly the current tab looks
            // highlighted.
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tabItemTitle)?.run {
                    setTextColor(ContextCompat.getColor(context, R.color.color00))
                    paint.isFakeBoldText = true
                }
                tab.customView?.setBackgroundResource(R.drawable.bg_task_tab_select)
                findViewById<TabLayout>(R.id.taskTabLayout)?.let { tabLayout ->
                    tabLayout.selectedTabPosition.takeIf { it >= 0 }?.let {
                        refreshTab(it,TaskCommonComponent.CMD_RE_CHANGE_FRESH)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tabItemTitle)?.run {
                    setTextColor(ContextCompat.getColor(context, R.color.color6680))
                    paint.isFakeBoldText = false
                }
                tab.customView?.setBackgroundResource(R.drawable.bg_task_tab_unselect)
            }
        })
    }

    /**
     * Must only be read once the pager holds a TaskPageAdapter; the non-null cast throws if the
     * pager or its adapter is missing.
     */
    val adapter: TaskPageAdapter
        get() = findViewById<ScrollViewPager>(R.id.taskViewPager)?.adapter as TaskPageAdapter


    //刷新时间
    fun refreshTime() {
        // Throws if the layout has no taskAutoDateLayout.
        findViewById<AutoDateComponent>(R.id.taskAutoDateLayout)!!.refreshTime()
    }

    /**
     * 刷新审批数据
     *
     * @param cmd 刷新指令
     */
    private fun refreshApprove(cmd: Int = TaskCommonComponent.CMD_RE_FRESH) {
        adapter?.takeIf { it.components.size >= 2 }?.run {
            val approve = components[1]
            approve.parentCmd(cmd)
        }
    }

    /**
     * 显示tips提示
     */
    fun showTips() {
        // The guide is anchored to the first tab's custom view; nothing is shown if there are no
        // tabs or that tab has no custom view.
        if (findViewById<TabLayout>(R.id.taskTabLayout)!!.tabCount >= 1) {
            val anchor: View? = findViewById<TabLayout>(R.id.taskTabLayout)!!.getTabAt(0)?.customView
            if (anchor != null) {
                ToolGuides.showAnchor(anchorView = anchor)
                ToolGuides.updateTips("messageTips")
            }
        }
    }

    /**
     * 延时合并后刷新消息数据
     */
    fun refreshMessage() {
        messageRefreshQueue.post {
            // The size check runs when the queued block executes, not when refreshMessage is
            // called, so it sees the adapter's components at that later time.
            adapter?.takeIf { it.components.size >= 2 }?.run {
                val message = components[1]
                message.parentCmd(TaskCommonComponent.CMD_RE_FRESH)
            }
        }
    }

    /**
     * Builds a tab with a custom view whose background, bold state and colour match the listener's
     * selected or unselected styling, then sets its title.
     */
    private fun createTab(
        tabLayout: TabLayout,
        textId: Int,
        dotNum:Int = 0,
        select: Boolean = false,
        tabIndex: Int = 0
    ): TabLayout.Tab {
        var tab = tabLayout.newTab()
        tab.setCustomView(R.layout.task_tab_item)
        tab.customView?.setBackgroundResource( if (select) R.drawable.bg_task_tab_select else R.drawable.bg_task_tab_unselect )
        tab.customView?.findViewById<TextView>(R.id.tabItemTitle)?.run {
            paint.isFakeBoldText = select
            setTextColor(ContextCompat.getColor(context, if (select) R.color.color00 else R.color.color6680))
        }
        updateTab(tab, dotNum, textId, tabIndex);

        // Selects the tab and logs a click event for tabIndex 0 or 1 only. The approve tab passes
        // 0 and the message tab passes 2, so only the approve tab logs an event. Returns true.
        val onClick: () -> Boolean = {
            tab.select()
            when (tabIndex) {
                0 -> {
                    BuryFuc.onElementClick(
                        null,
                        BuryField.mElementClickReg.get("os_app_home_tab_task")
                    )
                }
                1->{
                    BuryFuc.onElementClick(
                        null,
                        BuryField.mElementClickReg.get("os_app_home_tab_massage")
                    )
                }
            }
            true
        }
        // onClick is passed as the first handler, and a lambda that only returns true as the
        // second.
        tab.customView?.setDoubleClickListener(onClick, { true})
        return tab
    }
    private fun updateTab(tab: TabLayout.Tab, dotNum:Int, textId: Int = -1, tabIndex: Int=0) {
        tab.customView?.run {
            // Resource ids are positive, so the default -1 leaves the title as it is.
            if (textId > 0) {
                findViewById<TextView>(R.id.tabItemTitle)?.run {
                    setText(textId)
                }
            }
        }
    }
    /**
     * 刷新Tab数据
     *
     * @param index 下标
     * @param cmd   刷新指令
     */
    fun refreshTab(index: Int = 0, cmd: Int = TaskCommonComponent.CMD_RE_FRESH) {
        // Index 0 goes to components[0] and index 1 to components[1]; any other index does
        // nothing.
        when (index) {
            0 -> {
                refreshTask(cmd)
            }
            1 -> {
                adapter?.takeIf { it.components.size >= 2 }?.run {
                    val message = components[1]
                    message.parentCmd(cmd)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the refresh still pending in the debounce queue; the scope itself stays, as the home
        // pager attaches this same page again when the user comes back to it.
        coroutineContext.cancelChildren()
    }
    /**
     * 刷新待办数据
     *
     * @param cmd 刷新指令
     */
    fun refreshTask(cmd: Int = TaskCommonComponent.CMD_RE_FRESH) {
        // Needs at least one component; with an empty list, no command is sent.
        adapter?.takeIf { it.components.size >= 1 }?.run {
            val todo = components[0]
            todo.parentCmd(cmd)
        }
    }
}
