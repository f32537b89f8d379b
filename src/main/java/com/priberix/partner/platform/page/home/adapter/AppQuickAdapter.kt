/*
 * Fills a home-screen grid with the modules passed to setData, followed by one extra tile for the
 * full app list. getItemViewType marks the position equal to the list size as that extra tile,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills either a module tile
 * or the extra tile's three preview icons. Module clicks go to the OnItemClickListener, a
 * per-module action or module navigation, and each is then reported through BuryFuc. The extra
 * tile previews modules from BizInfoManager's full list that are not already in the quick list.
 */
package com.priberix.partner.platform.page.home.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberix.image.main.GAImageView
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.DensityUtils
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.HomeModule
import com.priberix.partner.framework.view.guide.AnchorStrategy
import com.priberix.partner.framework.view.guide.ToolGuides
import com.priberix.partner.framework.view.navigation.naviForwardByModuleInfo
import com.priberix.partner.platform.page.home.HomeScreen
import com.priberix.wm.os.R

/**
 * The context is declared nullable, but the init block dereferences it with !!, so constructing
 * with null throws.
 */
class AppQuickAdapter(private val homeScreen: HomeScreen, val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private val APP_ITEM = 1
    private val APP_ITEM_ALL = 2

    /**
     * Only setData replaces the contents of this list, and every position below its size maps to
     * one of its entries.
     */
    private var appQuickList : ArrayList<HomeModule> = ArrayList()
    /**
     * Shared by all bindings of the all-apps tile and refilled with the bound holder's three views
     * at the start of each such bind.
     */
    private val gvAllList:ArrayList<GAImageView> = ArrayList()

    /**
     * Horizontal shift applied by calculateItem to tiles in the second and third of every four
     * columns.
     */
    private var itemOffsetX: Int

    init {
        // w is the width of one of four columns after 40 dp is removed from the screen width,
        // using integer division.
        val w = (AndroidUtil.getScreenWidth(context) - DensityUtils.dp2px(context!!, 40f))/4
        // The screen width left after 264 dp, split into three gaps, minus the spare room in a
        // column beyond 56 dp. Example: on a 1080 px screen where 40, 264 and 56 dp convert to
        // 120, 792 and 168 px, w = 960/4 = 240 and itemOffsetX = 288/3 - (240 - 168) = 96 - 72 =
        // 24.
        itemOffsetX = (AndroidUtil.getScreenWidth(context) - DensityUtils.dp2px(context, 264f))/3 - (w- DensityUtils.dp2px(context, 56f))
    }

    override fun getItemCount(): Int {
        // The extra one is the all-apps tile, so an empty list still yields one item at position
        // 0.
        return appQuickList.size+1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == appQuickList.size)APP_ITEM_ALL else APP_ITEM
    }

    /**
     * Module tiles read appQuickList[position]. The all-apps tile never indexes the list, because
     * its position equals the list size.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if(holder is AppQuickHolder){
            val appInfoEntity = appQuickList[position]
            holder.tvName.text = appInfoEntity.moduleName
            if (appInfoEntity.localModuleIcon>0) {
                holder.ivApp.setImageResource(appInfoEntity.localModuleIcon)
            } else {
                holder.ivApp.setNormalImageUrl(appInfoEntity.moduleIcon)
            }

            // The listener captures the position and entry from bind time, so the data must be
            // rebound after the list changes.
            holder.itemView.setOnClickListener {

                // If modulePath is empty but no listener is set, control falls through to the else
                // branch and still tries the action or the navigation.
                if (TextUtils.isEmpty(appInfoEntity.modulePath) && onItemClickListener != null) {
                    onItemClickListener!!.onItemClick(it, position, appInfoEntity)
                } else {
                    // Only a module whose name matches this exact literal runs its own
                    // clickAction, with a fixed argument, instead of navigating. If clickAction is
                    // null, nothing happens.
                    if (appInfoEntity.moduleName == "学么") {
                        appInfoEntity.clickAction?.invoke(65537)
                    } else {
                        naviForwardByModuleInfo(appInfoEntity)
                    }
                }
                // Runs after whichever branch handled the click, so every module-tile click is
                // reported once.
                BuryFuc.onElementModuleClick(appInfoEntity, hashMapOf("page_title" to "首页工作台"))
            }
        }else if(holder is AppQuickAllHolder){

            gvAllList.clear()
            gvAllList.add(holder.ivAllApp1)
            gvAllList.add(holder.ivAllApp2)
            gvAllList.add(holder.ivAllApp3)

            holder.itemView.setOnClickListener {
                // The all-apps tile passes a null item, so the listener must tell it apart from
                // module tiles by that null or by its position.
                onItemClickListener?.onItemClick(it, position, null)
            }

            if (ToolGuides.canTips("allAppTips")) {
                // A zero delay still defers the anchor until the current main-thread work,
                // including this bind, has finished.
                holder.itemView.postDelayed({
                    ToolGuides.showAnchor(
                        AnchorStrategy(tipsGravity = 1, tips = R.string.str_tips_all_app),
                        holder.itemView
                    )
                    // Called after the anchor is shown, so the next canTips check for the same key
                    // reflects this display.
                    ToolGuides.updateTips("allAppTips")
                }, 0)
            }
            // If the full list is null, nothing is added and the three fallback drawables below
            // are used.
            val allAppInfoList = BizInfoManager.getInstance().appAllList
            val list = ArrayList<HomeModule>()
            allAppInfoList?.forEach{
                // Skips modules already shown as quick tiles (the check relies on HomeModule
                // equality) and modules whose type is 1. Order follows the full list.
                if(!appQuickList.contains(it)&&it.type!=1){
                    list.add(it)
                }
            }
            // Up to three previews are shown, and missing slots are padded with fixed drawables in
            // a set order. Indices 0 to 2 always refer to the views of the tile being bound.
            if (list.size >= 3) {
                gvAllList[0].setNormalImageUrl(list[0].moduleIcon)
                gvAllList[1].setNormalImageUrl(list[1].moduleIcon)
                gvAllList[2].setNormalImageUrl(list[2].moduleIcon)
            } else if (list.size == 2) {
                gvAllList[0].setNormalImageUrl(list[0].moduleIcon)
                gvAllList[1].setNormalImageUrl(list[1].moduleIcon)
                gvAllList[2].setImageResource(R.drawable.ic_app_msg)
            } else if (list.size == 1) {
                gvAllList[0].setNormalImageUrl(list[0].moduleIcon)
                gvAllList[1].setImageResource(R.drawable.ic_app_msg)
                gvAllList[2].setImageResource(R.drawable.ic_app_mission)
            } else {
                gvAllList[0].setImageResource(R.drawable.ic_app_msg)
                gvAllList[1].setImageResource(R.drawable.ic_app_mission)
                gvAllList[2].setImageResource(R.drawable.ic_app_approve)
            }
        }
    }

    /**
     * Sets margins and right alignment on a tile container by its column, pos % 4. Column 0 is
     * left as inflated, column 1 gets a left margin of itemOffsetX, column 2 gets a right margin
     * and is aligned right, and column 3 is only aligned right.
     */
    private fun calculateItem(pos:Int, holder:RecyclerView.ViewHolder){

        // The all-apps position equals the list size, so this guard keeps the lookup inside the
        // list.
        if(pos != appQuickList.size){
            DMLog.d("PPPP "+pos+" "+appQuickList[pos])
        }

        if(holder is AppQuickHolder){
            val layoutParams = holder.itemContainer.layoutParams
            // The cast throws ClassCastException if the container is not inside a RelativeLayout.
            DMLog.d("PPPP1 "+layoutParams as RelativeLayout.LayoutParams)
        }

        when(pos%4){
            1->{
                if(holder is AppQuickHolder){
                    val layoutParams = holder.itemContainer.layoutParams
                    val params = layoutParams as RelativeLayout.LayoutParams
                    params.leftMargin = itemOffsetX
                    holder.itemContainer.layoutParams = params
                }
                if(holder is AppQuickAllHolder){
                    val layoutParams = holder.itemContainer.layoutParams
                    val params = layoutParams as RelativeLayout.LayoutParams
                    params.leftMargin = itemOffsetX
                    holder.itemContainer.layoutParams = params
                }
            }
            2->{
                if(holder is AppQuickHolder){
                    val layoutParams = holder.itemContainer.layoutParams
                    val params = layoutParams as RelativeLayout.LayoutParams
                    params.rightMargin = itemOffsetX
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    holder.itemContainer.layoutParams = params
                }
                if(holder is AppQuickAllHolder){
                    val layoutParams = holder.itemContainer.layoutParams
                    val params = layoutParams as RelativeLayout.LayoutParams
                    params.rightMargin = itemOffsetX
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    holder.itemContainer.layoutParams = params
                }
            }
            3->{
                if(holder is AppQuickHolder){
                    val layoutParams = holder.itemContainer.layoutParams
                    val params = layoutParams as RelativeLayout.LayoutParams
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    holder.itemContainer.layoutParams = params
                }
                if(holder is AppQuickAllHolder){
                    val layoutParams = holder.itemContainer.layoutParams
                    val params = layoutParams as RelativeLayout.LayoutParams
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    holder.itemContainer.layoutParams = params
                }
            }
        }
    }

    /**
     * Any view type other than the two constants falls back to a regular module tile.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder:RecyclerView.ViewHolder

        if(viewType == APP_ITEM){
            val itemView = View.inflate(parent.context, R.layout.item_home_app_quick,null)
            holder = AppQuickHolder(itemView)
        }else if (viewType == APP_ITEM_ALL){
            val itemView = View.inflate(parent.context, R.layout.item_home_app_quick_all,null)
            holder = AppQuickAllHolder(itemView)
        }else{
            val itemView = View.inflate(parent.context, R.layout.item_home_app_quick,null)
            holder = AppQuickHolder(itemView)
        }
        return holder
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen until setData is called again. notifyDataSetChanged then rebinds every tile,
     * including the all-apps tile.
     */
    fun setData(datas: ArrayList<HomeModule>){
        this.appQuickList.clear()
        this.appQuickList.addAll(datas)
        notifyDataSetChanged()
    }

    private var onItemClickListener:OnItemClickListener? = null

    fun getOnItemClickListener(): OnItemClickListener? {
        return onItemClickListener
    }

    fun setOnItemClickListener(listener:OnItemClickListener?){
        this.onItemClickListener = listener
    }

    interface OnItemClickListener{
        /**
         * item is null when the all-apps tile is clicked. For module tiles it is the bound
         * HomeModule and position is its index in the quick list.
         */
        fun onItemClick(v: View?, position: Int, item: HomeModule?)
    }

    /**
     * Views are looked up once when the holder is created and reused on every bind.
     */
    class AppQuickAllHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivAllApp1:GAImageView
        var ivAllApp2:GAImageView
        var ivAllApp3:GAImageView
        var itemContainer : RelativeLayout

        init {
            ivAllApp1 = itemView.findViewById(R.id.iv_all_app1)
            ivAllApp2 = itemView.findViewById(R.id.iv_all_app2)
            ivAllApp3 = itemView.findViewById(R.id.iv_all_app3)
            itemContainer = itemView.findViewById(R.id.rl_item)
        }
    }

    class AppQuickHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView
        var ivApp: GAImageView
        var itemContainer : RelativeLayout

        init {
            tvName = itemView.findViewById(R.id.tv_name)
            ivApp = itemView.findViewById(R.id.gaiv_app_icon)
            itemContainer = itemView.findViewById(R.id.rl_item)
        }
    }

}
