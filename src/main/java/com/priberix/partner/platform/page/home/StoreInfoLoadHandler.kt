/*
 * Handles a store-info load result on HomeScreen by closing the loading dialog first. It then
 * writes a matching string into tv_store_name for states 1, 3 and 4.
 */
package com.priberix.partner.platform.page.home

import android.widget.TextView
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.wm.os.R

internal class StoreInfoLoadHandler(private val screen: HomeScreen) : (Int) -> Unit {
    override fun invoke(state: Int) {
        closeLoading()
        // Any other state leaves the store name unchanged, so the handler only closes the dialog.
        when (state) {
            1 -> {
                screen.findViewById<TextView>(R.id.tv_store_name).text = screen.resources.getString(R.string.no_permission_vender)
            }
            3 -> {
                screen.findViewById<TextView>(R.id.tv_store_name).text = screen.resources.getString(R.string.no_permission_store)
            }
            4 -> {
                screen.findViewById<TextView>(R.id.tv_store_name).text = screen.resources.getString(R.string.net_error_store)
            }
        }
    }
}
