/*
 * Works out which version record a login account belongs to and keeps it as the global routing
 * info. confirm asks UserAccount for the account's version list. An empty list closes loading and
 * shows an error toast, a single entry is applied at once, and several entries open a bottom
 * dialog whose ChooseAdapter tracks the picked entry. Applying an entry saves it through
 * saveGlobalInfo, clears cached source files when its editionDomain changed, runs
 * VersionConfirm.logicAfter and then calls callP2. The JSON stored under one GAStorage key backs
 * an in-memory copy that getGlobalInfo fills lazily and saveGlobalInfo resets.
 */
package com.priberix.partner.framework.network.versionconfirm

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gastorage.GAStorage
import com.priberix.gawatchtower.update.UpdateHelper
import com.priberix.partner.framework.R
import com.priberix.partner.framework.model.UserVersionData
import com.priberix.partner.framework.network.bizrequest.UserAccount
import com.priberix.partner.framework.network.bizrequest.UserVersionInfoCallback
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.GsonUtil
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.partner.framework.view.dialog.loading.closeLoading

/**
 * 超级店版本选择
 */
object OSVersion {

    /**
     * Error text toasted when the account comes back with no version entries.
     */
    private const val confirmException = "登录异常(-100)"

    /**
     * 版本选择
     */
    fun confirm(
        context: Context,
        account: String,
        pass: String,
        identifyType: Int = 1,
        callP2: ((dataP: UserVersionData, recreate: Boolean) -> Unit)
    ) {
        UserAccount.getUserVersionInfo(account, pass, identifyType, UserVersionInfoCallback { uvdList ->
            if (uvdList.isEmpty()) {
                DMLog.e("uad empty")
                closeLoading()
                confirmException.toast()
            } else {
                DMLog.d("uvdSize:" + uvdList.size)
                // A single entry needs no choice, so callP2 gets recreate false; only a dialog
                // choice passes true.
                if (uvdList.size == 1) {
                    if (saveGlobalInfo(uvdList[0])) {
                        clearBizData(context)
                    }
                    VersionConfirm.logicAfter(context)
                    callP2(uvdList[0], false)
                } else {
                    // Preselecting the first entry makes onBindViewHolder assign adapter.chosen
                    // when that row binds, so confirm has a value even if the user taps nothing;
                    // chosen is lateinit and reading it before any assignment throws.
                    uvdList[0].selected = true
                    closeLoading()
                    // 存在多个版本时弹出底部弹框供用户选择
                    val view =
                        LayoutInflater.from(context).inflate(R.layout.user_vserion_vender_choose, null)
                    val rvVendor = view.findViewById<RecyclerView>(R.id.user_vendor_list)
                    rvVendor.layoutManager = LinearLayoutManager(context)
                    val adapter = ChooseAdapter(context, uvdList)
                    rvVendor.adapter = adapter
                    val tvClose = view.findViewById<TextView>(R.id.tv_close)
                    val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
                    // Closing only dismisses the sheet: nothing is saved and callP2 is not called.
                    tvClose.setOnClickListener(View.OnClickListener { chooseDialog?.dismiss() })
                    tvConfirm.setOnClickListener(View.OnClickListener {
                        chooseDialog?.dismiss()
                        // The choice is saved, and stale sources are cleared if the domain
                        // changed, before logicAfter and callP2 run.
                        if (saveGlobalInfo(adapter.chosen)) {
                            clearBizData(context)
                        }
                        VersionConfirm.logicAfter(context)
                        callP2(adapter.chosen, true)
                    })
                    val builder = OSDialog.OSDBuilder()
                    builder.setCustomWholeView(view)
                    builder.setAppearStyle(OSDialog.AppearStyle.BOTTOM)
                    // Outside taps cannot cancel, so the sheet ends only through the close or
                    // confirm buttons.
                    builder.setOutCancel(false)
                    // Kept in the object field so both button listeners can dismiss the same
                    // dialog.
                    chooseDialog = builder.dialogBuild()
                    chooseDialog?.show(context)
                }
            }
        })
    }


    /**
     * 清除业务相关的缓存
     */
    private fun clearBizData(context: Context) {
        DMLog.w("clearBizData!")
        // Removes the update source directory when the saved record's editionDomain has changed.
        UpdateHelper.deleteSourceDir(context.applicationContext)
    }

    fun clearGlobalInfo() {
        // The next getGlobalInfo call rereads the stored JSON.
        globalVersion = null
    }

    private var globalVersion: UserVersionData? = null

    var chooseDialog: OSDialog? = null

    private const val GLOBAL_USER_ROUTER_INFO = "global_user_router_info"

    /**
     * Returns the cached record and loads it from stored JSON on first use. A missing value leaves
     * the cache null, so later calls try again. A parse failure is reported and returns null.
     */
    fun getGlobalInfo(): UserVersionData? {
        try {
            if (null == globalVersion) {
                globalVersion = GsonUtil.gson().fromJson(
                    GAStorage.getInstance()[GLOBAL_USER_ROUTER_INFO],
                    UserVersionData::class.java
                )
            }
            return globalVersion
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns true only when a record was already stored and its editionDomain differs from uvd's:
     * a stored domain "a" with a new domain "b" gives true, and an empty store gives false. The
     * cache is dropped before the write, so the next getGlobalInfo call rereads the new JSON. If
     * an exception is thrown, it is collected and the flag computed so far is returned.
     */
    fun saveGlobalInfo(uvd: UserVersionData): Boolean {
        var userChanged = false
        try {
            val savedJson: String? = GAStorage.getInstance()[GLOBAL_USER_ROUTER_INFO]
            // A first save (nothing stored yet) reports no change.
            if (!savedJson.isNullOrEmpty()) {
                val saved =
                    GsonUtil.gson().fromJson(savedJson, UserVersionData::class.java)
                if (!saved.editionDomain.equals(uvd.editionDomain)) {
                    userChanged = true
                }
            }
            clearGlobalInfo()
            GAStorage.getInstance()[GLOBAL_USER_ROUTER_INFO] = GsonUtil.gson().toJson(uvd)
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.toString()
        }
        return userChanged
    }

    /**
     * Lists one row per version entry with a selected or unselected icon; chosen holds the entry
     * most recently bound or tapped as selected.
     */
    class ChooseAdapter(var context: Context, private val vendorList: List<UserVersionData>) :
        RecyclerView.Adapter<ChooseAdapter.ChooseHolder>() {
        var filter: String? = null
        lateinit var chosen: UserVersionData

        //这个方法随着我们使用adapter获得一个新的viewHolder的时候被调用。
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.user_vendor_choose_item_layout, null)
            return ChooseHolder(view)
        }

        //这个方法会在我们每次使用了viewholder的时候被调用，我们需要在该方法里动态来将数据显示到我们holder的视图里
        override fun onBindViewHolder(holder: ChooseHolder, position: Int) {
            holder.tvName.text = vendorList[position].venderName
            if (vendorList[position].selected) {
                holder.ivSelect.setBackgroundResource(R.drawable.native_vender_choose_selected)
                // Binding a selected row records it as chosen, which is how the preselected first
                // entry becomes the default.
                chosen = vendorList[position]
            } else {
                holder.ivSelect.setBackgroundResource(R.drawable.native_vender_choose_unselected)
            }
            // A tap clears the selected flag on every entry except the tapped position, then
            // notifyDataSetChanged rebinds all rows so their icons follow the flags.
            holder.llClick.setOnClickListener {
                var hit = 0
                for (uvd in vendorList) {
                    // hit is incremented after the comparison, so hit - 1 is the index of uvd.
                    if (hit++ == position) {
                        holder.ivSelect.setBackgroundResource(R.drawable.native_vender_choose_selected)
                        vendorList[hit - 1].selected = true
                        chosen = uvd
                    } else {
                        holder.ivSelect.setBackgroundResource(R.drawable.native_vender_choose_unselected)
                        vendorList[hit - 1].selected = false
                    }
                }
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return vendorList.size
        }

        //viewholder的设计中应该遵循一个原则：将视图 view 与视图数据 data 分离
        class ChooseHolder     //子项布局里面的view 的实例化
            (itemView: View) : RecyclerView.ViewHolder(itemView) {
            // Views are looked up once per holder and reused on every bind.
            var tvName: TextView = itemView.findViewById(R.id.tv_vendor)
            var ivSelect: ImageView = itemView.findViewById(R.id.iv_select)
            var llClick: LinearLayout = itemView.findViewById(R.id.ll_click)
        }
    }


}
