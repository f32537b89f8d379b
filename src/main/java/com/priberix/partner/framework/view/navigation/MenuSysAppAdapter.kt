/*
 * Adapter for the fixed function items in the title bar menu. It shows each item's icon and name
 * and an unread badge on the message and task centre items, and reports taps through the callback
 * given to setFunctionCall. updateMsgInfo swaps in new unread counts and rebinds every row.
 */
package com.priberix.partner.framework.view.navigation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberix.partner.framework.R
import com.priberix.partner.framework.model.UnReadMessage
import com.priberix.partner.framework.util.biz.HomeModule

/**
 * 标题栏菜单里的固定功能（刷新、帮助、消息中心、任务中心、分享），消息中心和任务中心显示未读数
 */
class MenuSysAppAdapter(
    var context: Context,
    var menuList: List<HomeModule>,
    private var unReadMessage: UnReadMessage?
) : RecyclerView.Adapter<MenuSysAppAdapter.MenuSysAppHolder>() {

    /**
     * Set by setFunctionCall; until then, taps on items do nothing.
     */
    private var callP1: ((HomeModule) -> Unit)? = null

    override fun getItemCount() = menuList.size

    override fun onBindViewHolder(holder: MenuSysAppHolder, position: Int) {
        val module = menuList[position]
        // Only items with a local icon resource set one here.
        if (module.localModuleIcon > 0) {
            holder.ivIcon?.setImageResource(module.localModuleIcon)
        }
        holder.tvTitle?.text = module.moduleName
        val num = unReadNum(module)
        // The badge is hidden for zero or fewer; 150 shows as "99+".
        holder.tvNum?.visibility = if (num > 0) View.VISIBLE else View.GONE
        holder.tvNum?.text = if (num > 99) "99+" else num.toString()
        holder.llApp?.setOnClickListener { callP1?.invoke(module) }
    }

    /**
     * 消息中心(-1002)显示未读消息数，任务中心(-1000)显示未读与待办任务数
     */
    private fun unReadNum(module: HomeModule): Int {
        // Without unread data, no item shows a badge.
        val info = unReadMessage ?: return 0
        // Task centre adds two counts: 3 unread tasks and 4 to-do tasks show 7.
        return when (module.id) {
            -1002 -> info.unread
            -1000 -> info.untask + info.undone
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuSysAppHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.menu_sys_app_item, parent, false)
        return MenuSysAppHolder(view)
    }

    fun setFunctionCall(callp1: (menu: HomeModule) -> Unit) {
        this.callP1 = callp1
    }

    fun updateMsgInfo(unReadMessage: UnReadMessage?) {
        this.unReadMessage = unReadMessage
        // Rebinds all rows because any badge may have changed.
        notifyDataSetChanged()
    }

    class MenuSysAppHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llApp: LinearLayout? = itemView.findViewById(R.id.menu_app)
        var ivIcon: ImageView? = itemView.findViewById(R.id.menu_app_icon)
        var tvTitle: TextView? = itemView.findViewById(R.id.menu_app_title)
        var tvNum: TextView? = itemView.findViewById(R.id.menu_app_num)
    }
}
