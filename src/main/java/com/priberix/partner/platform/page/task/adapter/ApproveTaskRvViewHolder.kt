package com.priberix.partner.platform.page.task.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.model.TaskApproveType
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.wm.os.R

class ApproveTaskRvViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bindView(position: Int, item: TaskApproveType) {
        val titleNameView = itemView.findViewById<TextView>(R.id.typeTaskName)
        val taskOverTime = itemView.findViewById<TextView>(R.id.taskOverTime)
        val taskUnDo = itemView.findViewById<TextView>(R.id.taskUnDo)
        val taskPriority = itemView.findViewById<TextView>(R.id.taskPriorityTv)
        val mContext = titleNameView.context
        //设置taskname的长度
        titleNameView.maxWidth = AndroidUtil.getScreenWidth(mContext) - AndroidUtil.dp2px(mContext, 130)
        taskUnDo.text = item.waitNum.toString()
        taskOverTime.text = item.overTimeNum.toString()
        // Both branches set visibility because a recycled row keeps the previous item's state; an
        // empty priority removes the badge and its space.
        if (item.priority.isNotEmpty()) {
            taskPriority.text = item.priority
            taskPriority.visibility = View.VISIBLE
        } else {
            taskPriority.visibility = View.GONE
        }
        titleNameView.text = item.taskTypeName
        val forwardRNPage =
            "rn://personalcenter/personalcenter.jsbundle/PCApplyList?selectTabIndex=0&taskNodeId=${item.taskTypeId}&modelName=${item.taskTypeName}"
        // Each bind replaces the listener, so a tap uses the current item; a null navigator
        // instance makes the tap do nothing.
        itemView.setOnClickListener {
            GANavigator.getInstance()?.forward(forwardRNPage)
        }
    }
}
