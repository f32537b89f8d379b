/*
 * Shows PermissionInfo rows in a RecyclerView and refreshes them when the user comes back from the
 * app settings screen. The supplier is first called lazily, on the first count or bind, to build
 * the backing list. It is called again after each return from settings, and its entries replace
 * the old ones in the same list object before every row is rebound. Name, description and state
 * text are all rendered from HTML.
 */
package com.priberix.partner.platform.page.permission

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.priberix.partner.framework.MainActivity
import com.priberix.wm.os.R

class PermissionAdapter(
    val action: () -> List<PermissionInfo>
) : RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder>() {

    private val mutableList by lazy {
        // The supplier must return a mutable list, such as createPermissionList's mutableListOf,
        // or this cast and the later clear() and addAll() fail.
        action() as MutableList<PermissionInfo>
    }

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        val permissionInfo = mutableList[position]
        with(holder.itemView) {
            findViewById<TextView>(R.id.permissionTvContent).text =
                HtmlCompat.fromHtml(permissionInfo.pName, HtmlCompat.FROM_HTML_MODE_COMPACT)
            findViewById<TextView>(R.id.pDescTv).text =
                HtmlCompat.fromHtml(permissionInfo.pDesc, HtmlCompat.FROM_HTML_MODE_COMPACT)
            val permissionTvState = findViewById<TextView>(R.id.permissionTvState)
            permissionTvState.text = HtmlCompat.fromHtml(permissionInfo.stateStr, HtmlCompat.FROM_HTML_MODE_COMPACT)
            permissionTvState.setOnClickListener {
                // Reload the permission states once the app settings screen is left
                MainActivity.getMainActivity()?.ensurePermission()?.openAppSetting {
                    // Calling action() again rechecks each permission group, so a permission
                    // granted in settings turns its row's state from the settings link to the
                    // granted label.
                    val newList = action()
                    mutableList.clear()
                    mutableList.addAll(newList)
                    notifyDataSetChanged()
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.permission_item_layout, parent, false)
        return PermissionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mutableList.size
    }

    class PermissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
