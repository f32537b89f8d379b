package com.priberix.partner.platform.page.task.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.model.TaskType
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.wm.os.R

class TaskRvViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bindView(position: Int, item: TaskType) {
        val titleNameView = itemView.findViewById<TextView>(R.id.typeTaskName)
        val taskOverTime = itemView.findViewById<TextView>(R.id.taskOverTime)
        val taskUnDo = itemView.findViewById<TextView>(R.id.taskUnDo)
        val taskPriority = itemView.findViewById<TextView>(R.id.taskPriorityTv)
        val mContext = titleNameView.context
        //设置taskname的长度
        titleNameView.maxWidth = AndroidUtil.getScreenWidth(mContext) - AndroidUtil.dp2px(mContext, 130)
        taskUnDo.text = item.count.toString()
        // INVISIBLE hides the overtime and priority fields but keeps their space in the layout.
        taskOverTime.visibility = View.INVISIBLE
        taskPriority.visibility = View.INVISIBLE
        titleNameView.text = item.templateName
        //指定跳转的页面
        val url = "rn://TaskPlatform/TaskPlatform.jsbundle/Home"
        // If GANavigator.getInstance() is null, the tap does nothing.
        itemView.setOnClickListener {
            GANavigator.getInstance()?.forward(url)
        }
    }
}
