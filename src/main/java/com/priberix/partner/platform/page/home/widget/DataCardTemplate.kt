/*
 * Shows a titled grid of data cards from a list, linking through the url that is passed to
 * DataCardAdapter. The init block sets the adapter and the title, and executeModuleDocker adds the
 * two-column layout.
 */
package com.priberix.partner.platform.page.home.widget

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priberix.partner.framework.model.CommercialCard
import com.priberix.partner.platform.page.home.ModuleDocker
import com.priberix.partner.platform.page.home.adapter.DataCardAdapter
import com.priberix.wm.os.R

class DataCardTemplate(context: Context, var mCardList: ArrayList<CommercialCard>?, var mTitle: String?, var mSubTitle: String?, var mUrl: String?) : ModuleDocker(context) {
    lateinit var recyclerView: RecyclerView

    init {
        dataCardTemplateInit()
    }

    /**
     * A new adapter is created on each call, using the current list and url.
     */
    private fun dataCardTemplateInit() {
        val mAdapter = DataCardAdapter(context, mCardList, mUrl)
        findViewById<RecyclerView>(R.id.rv_data).setAdapter(mAdapter)
        // Hides the whole title row when the title is null or empty. The subtitle is shown only
        // when a title exists.
        if (TextUtils.isEmpty(mTitle)) {
            findViewById<LinearLayout>(R.id.ll_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title).text = mTitle
            findViewById<TextView>(R.id.tv_sub_title).text = mSubTitle
        }
    }

    override fun acquireViewContainer(): View {
        return inflate(context, R.layout.module_data_table_template, null)
    }

    override fun executeModuleDocker() {
        // RecyclerView lays out no items until it has a layout manager, so the cards appear only
        // after this runs.
        findViewById<RecyclerView>(R.id.rv_data).layoutManager = GridLayoutManager(context, 2)
    }
}
