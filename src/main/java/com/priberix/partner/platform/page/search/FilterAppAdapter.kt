/*
 * Binds HomeModule entries into square icon-and-name cells of a RecyclerView grid. The icon size
 * is worked out once, at construction, from the screen width and column. Each bind sizes the icon,
 * loads it from a local resource or a URL, and highlights filter within the name. It also sets a
 * click handler that opens the module and records a click event.
 */
package com.priberix.partner.platform.page.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.HomeModule
import com.priberix.partner.framework.util.extensionkit.fillColorIndex
import com.priberix.partner.framework.view.common.NetImageView
import com.priberix.partner.framework.view.navigation.naviForwardByModuleInfo
import com.priberix.wm.os.R

class FilterAppAdapter(var context: Context, private var appList: List<HomeModule>, var column: Int) :
        RecyclerView.Adapter<FilterAppAdapter.AppHolder>() {
    /**
     * When null or empty, names are shown plain; otherwise the matching text is coloured.
     */
    var filter: String? = null
    private var appIconSize = 0

    init {
        resetAppIconSize()
    }

    /**
     * For example, on a 1080 px wide screen with dip2px giving 372 for 124 and column 3, the size
     * is (1080 - 372) / 3 = 236 px. It runs only in init, so a later change to column does not
     * resize the icons, and a column of 0 throws.
     */
    private fun resetAppIconSize() {
        val screenWidth = AndroidUtil.getScreenWidth(context)
        appIconSize = (screenWidth - AndroidUtil.dip2px(context, 124)) / column
    }

    override fun getItemCount(): Int {
        return appList.size
    }

    override fun onBindViewHolder(holder: AppHolder, position: Int) {
        //设置模块icon宽高
        holder.ivAppIcon?.layoutParams = holder.ivAppIcon?.layoutParams?.apply {
            width = appIconSize
            // Height copies the width, so the icon stays square.
            height = width
        }
        // A positive local resource id takes precedence over the remote icon URL.
        if (appList[position].localModuleIcon > 0) {
            holder.ivAppIcon?.setImageResource((appList[position].localModuleIcon))
        } else {
            holder.ivAppIcon?.setImageUrl(appList[position].moduleIcon)
        }

        val moduleName = appList[position].moduleName
        // Copied to a local value so the null check below also covers its use inside apply.
        val filter = this.filter

        holder.tvName?.apply {
            if (filter?.isNotEmpty() == true) {
                //根据输入内容高亮显示
                fillColorIndex(this, "#4165FC", filter, moduleName)
            } else {
                text = moduleName
            }
        }

        holder.llRoot?.setOnClickListener {
            DMLog.d("modulePath>>>>>>" + appList[position].modulePath + "     " + appList[position].moduleIcon)
            // The one module matched by this display name invokes its clickAction with this
            // argument instead of navigating; all other modules are opened through
            // naviForwardByModuleInfo.
            if(appList[position].moduleName== "学么"){
                appList[position].clickAction?.invoke(65537)
            }else{
                naviForwardByModuleInfo(appList[position])
            }

            BuryFuc.onElementModuleClick(appList[position], hashMapOf("page_title" to "全部应用页"))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder {
        // With no parent given, layout params declared on the item's root in XML are not applied.
        val view = LayoutInflater.from(context).inflate(R.layout.search_app_item_layout, null)
        return AppHolder(view)
    }

    class AppHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivAppIcon: NetImageView? = null
        var tvName: TextView? = null
        var llRoot: LinearLayout? = null

        init {
            ivAppIcon = itemView.findViewById(R.id.iv_app_icon)
            tvName = itemView.findViewById(R.id.tv_app_name)
            llRoot = itemView.findViewById(R.id.ll_app_root)
        }
    }
}
