/*
 * Drives a RecyclerView grid of HomeModule app tiles in one of two roles. With no
 * topAppQuickEditDragAdapter, it is the quick-app row itself. Otherwise it is a source list whose
 * taps copy items into that top adapter's list. In the quick role, outside edit mode and with more
 * than four modules, it inserts a fold/expand tile at position 3 and animates the RecyclerView
 * height between one row and all rows. In edit mode (pageStatus 1), taps add or remove items and
 * report through AppEditorCallback, and onItemMove reorders the shared list for dragging. The row
 * heights are computed in onAttachedToRecyclerView, so every height change depends on that call
 * having run first.
 */
package com.priberix.partner.platform.page.home.adapter

import android.animation.ValueAnimator
import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.priberix.image.main.GAImageView
import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.model.deepCopy
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.util.biz.HomeModule
import com.priberix.partner.framework.view.navigation.naviForwardByModuleInfo
import com.priberix.wm.os.R

import tyrantgit.explosionfield.ExplosionField

class AppQuickEditDragAdapter constructor(
    var appQuickListEdit: ArrayList<HomeModule>,
    var topAppQuickEditDragAdapter: AppQuickEditDragAdapter? = null
) :
    RecyclerView.Adapter<AppQuickEditDragAdapter.AppQuickHolder>(), IOnItemMoveListener {
    /**
     * Minimum gap in milliseconds that doubleClick enforces between accepted taps.
     */
    val CLICK_THRESHOLD = 1000

    //app item 高度
    var quickItemHeight = 0f

    //底部padding高度
    var quicktemPadding = 0f
    var lastTime: Long = 0 //上一次点击的时间
    /**
     * Set on attach and null before it; every height change goes through safe calls, so before
     * attach those calls do nothing.
     */
    var mRecyclerView: RecyclerView? = null
    /**
     * Set by setData. A value of 0 binds navigation clicks, 1 binds edit clicks, and any other
     * value binds no click listener on module tiles.
     */
    var pageStatus = 0


    /**
     * Starts at 0, so the first bind shows the folded state with the expand icon.
     */
    var foldToggleCount = 0
    /**
     * 4个以下不需要折叠
     */
    val isSimpleQuickApp: Boolean
        get() = appQuickListEdit.size <= 4

    /**
     * Ceiling of itemCount / 4. It uses itemCount, so in folded quick mode the toggle tile is
     * counted: 7 modules give 8 items, which is 2 rows, and 9 items give 3 rows.
     */
    fun calculateRows(): Int {
        return if (itemCount % 4 == 0) itemCount / 4 else itemCount / 4 + 1
    }

    /**
     * 防双击
     */
    fun doubleClick(): Boolean {
        // Only an accepted tap updates lastTime, so a burst of fast taps is measured from the last
        // accepted one. With lastTime at 0, the first tap always passes.
        if (System.currentTimeMillis() - lastTime < CLICK_THRESHOLD) {
            return true
        }
        lastTime = System.currentTimeMillis()
        return false
    }

    /**
     * The adapter with no top adapter is the quick list; the other instance keeps a reference to
     * it so it can push added items into its data.
     */
    val isQuickApp: Boolean
        get() = topAppQuickEditDragAdapter == null

    val isQuickAppEdit: Boolean
        get() = isQuickApp && pageStatus == 1 //正在编辑快捷应用

    val isQuickAppNotEdit: Boolean
        get() = isQuickApp && pageStatus != 1 //非编辑模式下的快捷应用

    /**
     * In the quick role, converts 84dp per row and 24dp of padding to pixels and collapses the
     * view to one row; at density 2 that is 168 + 48 = 216px. Other adapters leave both sizes at 0
     * and the layout untouched.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
        if (isQuickApp) {
            val resources =  mRecyclerView?.context?.resources
            this.quickItemHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 84.0f,
                resources?.displayMetrics
            )
            this.quicktemPadding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24.0f,
                resources?.displayMetrics
            )
            mRecyclerView?.layoutParams?.height = (quickItemHeight + quicktemPadding).toInt()
            mRecyclerView?.requestLayout()
        }
    }
    
    /**
     * Jumps without animation to the full height; 3 rows at density 2 give 168*3 + 48 = 552px.
     * editExtend below computes the same value.
     */
    fun downExtend() {
        mRecyclerView?.layoutParams?.height = (quickItemHeight * calculateRows() + quicktemPadding).toInt()
        mRecyclerView?.requestLayout()
    }

    fun editExtend() {
        mRecyclerView?.layoutParams?.height = (quickItemHeight * calculateRows() + quicktemPadding).toInt()
        mRecyclerView?.requestLayout()
    }

    /**
     * Animates layoutParams.height over 300 ms between the one-row height and the all-rows height.
     * The row count is read once, when the animator is built, from the current itemCount.
     */
    fun extend(extend: Boolean) {
        val animator: ValueAnimator
        if (extend) {
            animator = ValueAnimator.ofInt((quickItemHeight + quicktemPadding).toInt(), (quickItemHeight * calculateRows() + quicktemPadding).toInt())
        } else {
            animator = ValueAnimator.ofInt((quickItemHeight * calculateRows() + quicktemPadding).toInt(), (quickItemHeight  + quicktemPadding).toInt())
        }
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            mRecyclerView?.layoutParams?.height = value
            mRecyclerView?.requestLayout()

        }
        animator.duration = 300
        animator.start()
    }

    /**
     * Receives status 3 after an item is added to the top list, and status 2 with allAppRefresh 1
     * after a removal.
     */
    var mAppEditorCallback: AppEditorCallback? = null

    override fun onBindViewHolder(holder: AppQuickHolder, position: Int) {
        var appModule: HomeModule
        // Positions 0–2 map straight to the list, position 3 is the toggle tile, and later
        // positions shift back by one. For example, with 6 modules there are 7 items, and position
        // 6 shows module 5.
        if (isQuickAppNotEdit && !isSimpleQuickApp) { //非编辑模式下的快捷应用
            appModule = if (position < 3) {
                appQuickListEdit[position] //前3个
            } else {
                appQuickListEdit[position - 1] //包含收起和展开
            }

            if (position == 3) {
                val iconRes: Int
                // An even count means folded, odd means expanded; the counter is shared by the
                // whole adapter, grows on toggle clicks, and OSAppAllPage sets it to EDIT_STATUS
                // (1, expanded) when it leaves edit mode.
                if (foldToggleCount % 2 == 0) {
                    iconRes = R.drawable.icon_app_more
                    holder.tvName.text = "展开"
                } else {
                    iconRes = R.drawable.icon_app_fold
                    holder.tvName.text = "收起"
                }
                holder.ivApp.setImageResource(iconRes)
                holder.ivEditIc.visibility = View.GONE
                // Both branches play the same rotate animation and swap the icon only when it
                // ends. extend runs before the counter increments, so the parity check still
                // reflects the state before the tap.
                holder.itemView.setOnClickListener {
                    //展开收起动画
                    if (foldToggleCount % 2 == 0) {
                        val animation = AnimationUtils.loadAnimation(mRecyclerView?.context, R.anim.anim_rotate_arrow_up)
                        animation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationEnd(animation: Animation?) {
                                holder.ivApp.setLocalImageUrl(R.drawable.icon_app_fold)
                            }

                            override fun onAnimationRepeat(animation: Animation?) {}

                            override fun onAnimationStart(animation: Animation?) {}
                        })
                        holder.ivApp.startAnimation(animation)
                        holder.tvName.text = "收起"
                        extend(true)
                    } else {
                        val animation = AnimationUtils.loadAnimation(mRecyclerView?.context, R.anim.anim_rotate_arrow_up)
                        animation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationEnd(animation: Animation?) {
                                holder.ivApp.setLocalImageUrl(R.drawable.icon_app_more)
                            }
                            override fun onAnimationRepeat(animation: Animation?) {}

                            override fun onAnimationStart(animation: Animation?) {}
                        })
                        holder.ivApp.startAnimation(animation)
                        holder.tvName.text = "展开"
                        extend(false)
                    }

                    foldToggleCount++
                }
                // Returning here skips module binding, so the toggle tile keeps its own listener
                // and its hidden edit icon.
                return
            }
        } else {
            appModule = appQuickListEdit[position]
            DMLog.e(" item moduleName ${appModule.moduleName}")
        }

        // A positive local drawable id takes priority over the remote icon URL.
        holder.tvName.text = appModule.moduleName
        if (appModule.localModuleIcon > 0) {
            holder.ivApp.setImageResource(appModule.localModuleIcon)
        } else {
            holder.ivApp.setNormalImageUrl(appModule.moduleIcon)
        }

        // Each listener captures the appModule resolved at bind time, not at tap time.
        if (pageStatus == 0) {
            holder.itemView.setOnClickListener {
                // One module, matched by name, invokes its clickAction with a fixed code instead
                // of navigating; both paths log the click with the same page title.
                if (appModule.moduleName == "学么") {
                    appModule.clickAction?.invoke(65537)
                } else {
                    naviForwardByModuleInfo(appModule)
                }
                BuryFuc.onElementModuleClick(appModule, hashMapOf("page_title" to "全部应用页"))

            }
        } else if (pageStatus == 1) {
            holder.itemView.setOnClickListener {
                // Status 1 items can be added and status 2 items can be removed; status 3 (already
                // added) has no branch, so a tap on it does nothing and an item cannot be added
                // twice.
                when (appModule.localStatus) {
                    1 ->
                        run {
                            var size = topAppQuickEditDragAdapter?.getData()?.size!!
                            // The size is checked before adding, so the top list tops out at 11
                            // entries.
                            if (size >= 11) {
                                toast("最多只能添加11个快捷应用")
                                return@setOnClickListener
                            }

                            // The source item is marked 3 in place, while the copy gets 2 so it
                            // shows the remove icon in the top list and is independent of the
                            // source.
                            appModule.localStatus = 3
                            val deepCopy = appModule.deepCopy()
                            deepCopy.localStatus = 2
                            topAppQuickEditDragAdapter?.getData()?.add(deepCopy)
                            mAppEditorCallback?.edit(appModule, 3)
                        }

                    2 -> {
                        val position = holder.adapterPosition
                        DMLog.d("APP_STATUS_REMOVE size =${appQuickListEdit.size} position = $position")
                        // The position is read at tap time, so it still holds after a drag; the
                        // checks skip a holder being removed, and the one-second double-click
                        // guard stops a second tap removing the next item.
                        if (position != RecyclerView.NO_POSITION && appQuickListEdit.size > position && !doubleClick()) {
                            // Plays the particle effect over the window of MainActivity.mContext,
                            // using the tapped view as the source.
                            val explosionField: ExplosionField = ExplosionField.attach2Window(MainActivity.mContext as Activity)
                            explosionField.explode(it)
                            notifyItemRemoved(position)
                            notifyItemRangeChanged(position, appQuickListEdit.size - position)
                            appQuickListEdit.removeAt(position)
                            mAppEditorCallback?.edit(appModule, 2, 1)
                        }
                    }
                }
            }
        }

        // Sets the corner badge from localStatus: add for 1, added for 3, remove for 2, hidden for
        // 0 and -1. Any other value leaves whatever visibility the recycled holder had.
        when (appModule.localStatus) {
            0, -1 ->
                holder.ivEditIc.visibility = View.GONE

            1 -> {
                holder.ivEditIc.visibility = View.VISIBLE
                holder.ivEditIc.setImageResource(R.drawable.ic_app_add)
            }
            3 -> {
                holder.ivEditIc.visibility = View.VISIBLE
                holder.ivEditIc.setImageResource(R.drawable.ic_app_added)
            }
            2 -> {
                holder.ivEditIc.visibility = View.VISIBLE
                holder.ivEditIc.setImageResource(R.drawable.ic_app_sub)
            }
        }
    }

    /**
     * The view is inflated with a null parent, so the root layout parameters from the XML are not
     * applied by this call.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppQuickHolder {
        val view = View.inflate(parent.context, R.layout.item_home_app_editable, null)
        return AppQuickHolder(view)
    }

    /**
     * Only the quick role, outside edit mode and with more than four modules, adds one slot for
     * the toggle tile; 5 modules give 6 items. Every other case returns the list size.
     */
    override fun getItemCount(): Int {
        if (isQuickApp) { //快捷应用
            if (!isSimpleQuickApp) {
                return if (pageStatus == 1) {
                    DMLog.e("编辑状态 getItemCount appQuickListEdit ${appQuickListEdit.size}")
                    appQuickListEdit.size
                } else {
                    DMLog.e("非编辑状态 getItemCount appQuickListEdit ${appQuickListEdit.size}")
                    appQuickListEdit.size + 1 //展开和收起
                }
            }
            return appQuickListEdit.size
        }
        return appQuickListEdit.size
    }

    /**
     * Returns the live list rather than a copy; the source adapter mutates it directly when adding
     * items.
     */
    fun getData(): ArrayList<HomeModule> {
        return appQuickListEdit
    }

    /**
     * Removes the item and reinserts it at toPosition, so [A,B,C] moved from 0 to 2 becomes
     * [B,C,A], matching notifyItemMoved.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        DMLog.d("onItemMove fromPosition = $fromPosition toPosition = $toPosition")
        val deleteItem = appQuickListEdit.get(fromPosition)
        appQuickListEdit.removeAt(fromPosition)
        appQuickListEdit.add(toPosition, deleteItem)
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Sets pageStatus before notifying, so getItemCount and binding already use the new mode. The
     * contents are replaced inside the existing list instance, which keeps references held
     * elsewhere valid.
     */
    fun setData(datas: List<HomeModule>, status: Int = 0) {
        pageStatus = status
        appQuickListEdit.clear()
        appQuickListEdit.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Implemented by the hosting page; status follows the localStatus codes used above.
     */
    interface AppEditorCallback {
        fun edit(item: HomeModule?, status: Int, allAppRefresh: Int = 0) //allAppRefresh  0：不需要刷新 1：刷新
    }

    interface AppEditorIconLoadCompleteCallback {
        fun finish()
    }

    /**
     * Holds the name, icon and edit-badge views; the drag selection callbacks are empty, so
     * dragging adds no visual feedback here.
     */
    class AppQuickHolder(itemView: View) : RecyclerView.ViewHolder(itemView), IOnDragVHListener {
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var ivApp: GAImageView = itemView.findViewById(R.id.gaiv_app_icon)
        var ivEditIc: ImageView = itemView.findViewById(R.id.iv_edit_ic)

        override fun onItemSelected() {

        }

        override fun onItemFinish() {

        }
    }
}
