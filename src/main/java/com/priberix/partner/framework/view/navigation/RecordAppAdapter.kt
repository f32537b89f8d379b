/*
 * Shows a list of HomeModule entries as tiles of equal width, each with an icon, a title and a
 * cache marker. Taps are passed to the callback set through setFunctionCall. The tile width is
 * worked out once, at construction, from the screen width and the number of items. Replacing
 * menuList later does not recompute it.
 */
package com.priberix.partner.framework.view.navigation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberix.image.main.GAImageView
import com.priberix.partner.framework.R
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.HomeModule

class RecordAppAdapter(var context: Context, var menuList: List<HomeModule>) : RecyclerView.Adapter<RecordAppAdapter.RecordAppHolder>() {

    /**
     * Null until setFunctionCall is called; taps before that do nothing.
     */
    private var callP1: ((HomeModule) -> Unit)? = null
    private var itemSize = 0

    init {
        resetItemLayout()
    }

    private fun resetItemLayout() {
        // Five or fewer items take a fifth of the screen each; more items take 1/5.5 of it. On a
        // 1080 px screen, 5 items are 216 px wide, and 6 items are 1080/5.5 = 196.36, truncated to
        // 196 px.
        val iSize = if (menuList.size <= 5) AndroidUtil.getScreenWidth(context) / 5 else (AndroidUtil.getScreenWidth(context) / 5.5).toInt()
        itemSize = iSize
        DMLog.d("itemSize: $iSize")
    }

    override fun getItemCount() = menuList.size

    override fun onBindViewHolder(holder: RecordAppHolder, position: Int) {
        // When the computed width is zero or less, the tile keeps the width from the inflated
        // layout.
        if (itemSize > 0) {
            val params = holder.llApp?.layoutParams
            params?.width = itemSize
            holder.llApp?.layoutParams = params
        }

        // A local drawable id above zero takes precedence; otherwise the remote moduleIcon is
        // loaded.
        if (menuList[position].localModuleIcon > 0) {
            holder.ivIcon?.setImageResource(menuList[position].localModuleIcon)
        } else {
            holder.ivIcon?.setNormalImageUrl(menuList[position].moduleIcon)
        }
        holder.ivTitle?.text = menuList[position].moduleName
        holder.llApp?.setOnClickListener {
            callP1?.invoke(menuList[position])
        }
        val cacheApp = menuList[position].cacheApp
        // GONE rather than INVISIBLE, so the marker takes no space on items that are not cached.
        holder.vCache?.visibility = if (cacheApp) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordAppHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.record_menu_item, parent, false)
        return RecordAppHolder(view)
    }


    fun setFunctionCall(callp1: (menu: HomeModule) -> Unit) {
        this.callP1 = callp1
    }


    /**
     * The views are nullable because findViewById returns null when the layout lacks an id;
     * binding uses safe calls throughout.
     */
    class RecordAppHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llApp: LinearLayout? = itemView.findViewById(R.id.menu_app)
        var ivIcon: GAImageView? = itemView.findViewById(R.id.menu_app_icon)
        var ivTitle: TextView? = itemView.findViewById(R.id.menu_app_title)
        var vCache: View? = itemView.findViewById(R.id.menu_cache_tag)
    }
}
