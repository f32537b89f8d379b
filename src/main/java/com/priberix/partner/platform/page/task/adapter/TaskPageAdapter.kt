/*
 * Supplies a ViewPager page for each tab title, using TaskCommonComponent views directly as the
 * page objects. destroyItem puts pages into a pool of up to three, and instantiateItem prefers a
 * pooled page of the right kind before creating a new one. Position 1 takes a MessageComponent and
 * the other positions a TaskComponent. parentPage is read when page 1 is first created, so it
 * needs to be set before then.
 */
package com.priberix.partner.platform.page.task.adapter

import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pools
import androidx.viewpager.widget.PagerAdapter
import com.priberix.partner.platform.page.task.OSTaskPage
import com.priberix.partner.platform.page.task.components.MessageComponent
import com.priberix.partner.platform.page.task.components.TaskCommonComponent
import com.priberix.partner.platform.page.task.components.TaskComponent

class TaskPageAdapter : PagerAdapter() {
    var componentPools = Pools.SimplePool<TaskCommonComponent>(3)
    var tabs = ArrayList<String>()
    val components = mutableListOf<TaskCommonComponent>()
    var parentPage:OSTaskPage? = null

    init {
        this.tabs.add("任务中心")
        this.tabs.add("消息")
    }

    override fun getCount(): Int {
        return this.tabs.size
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        // The identity check works because instantiateItem returns the added view itself.
        return view === any
    }

    override fun instantiateItem(container: ViewGroup, position: Int): TaskCommonComponent {
        // A pooled component is reused only when its kind matches the position; one of the other
        // kind goes back to the pool.
        var component = componentPools.acquire()
        if (component != null && (component is MessageComponent) != (position == 1)) {
            val other = component
            component = componentPools.acquire()
            componentPools.release(other)
        }
        if (component == null) {
            component = createComponent(position, container)
        }
        container.addView(component)
        return component
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        val itemView = any as TaskCommonComponent
        container.removeView(itemView)
        // SimplePool.release throws if the component is already pooled; when the pool is full it
        // returns false and the component is dropped.
        componentPools.release(itemView)
    }

    private fun createComponent(position: Int = 0,parent: ViewGroup): TaskCommonComponent {
        val newComponent: TaskCommonComponent = when(position) {
            0-> TaskComponent(parent.context)
            1->MessageComponent(parent.context,this.parentPage)
            else->TaskComponent(parent.context)
        }
        // Inserting is clamped to the list size, and reuse from the pool never adds here.
        components.add(minOf(position, components.size),newComponent)
        return  newComponent
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
        super.setPrimaryItem(container, position, any)
        if (any is TaskCommonComponent) {
            // ViewPager may call this repeatedly for the current page; only true is sent from
            // here.
            any.onVisibleToUser(true)
        }
    }
}
