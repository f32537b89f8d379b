/*
 * Lists the log files that Logan reports on a page, and lets the user pick some of them to pass to
 * an upload dialog. Each refresh reads Logan's file map and builds models in reversed key order.
 * It then either fills the adapter and shows the list and submit bar, or shows the empty layout.
 * Refreshes run as coroutines on the page's MainScope at init, on pull-to-refresh and from the
 * empty-state button, and onPageDestroy cancels that scope.
 */
package com.priberix.apmlog.pages

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.priberix.apmlog.R
import com.priberix.apmlog.utils.Utils
import com.priberix.gabridge.page.Page
import com.priberix.garouter.navigator.GANavigator
import com.priberix.sdk.holmes.Logan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class OSApmLogPage(context: Context) : Page(context), CoroutineScope by MainScope() {

    private var apmBack: View? = null
    private var apmTitle: TextView? = null
    private var apmEmptyLayout: View? = null
    private var apmEmptyBtn: View? = null
    private var apmSubmitLayout: View? = null
    private var apmSubmit: View? = null
    internal var rnContentRefresh: SwipeRefreshLayout? = null
    private var apmRvContent: RecyclerView? = null

    private val apmLogAdapter: ApmLogAdapter by lazy { ApmLogAdapter() }

    init {
        // Tops the page's first child with status-bar-height padding and a white background.
        getChildAt(0)?.let {
            it.setPadding(it.left, Utils.getStatusHeight(context), it.right, it.bottom)
            it.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
        }
    }

    private fun loadLocalLogs(): List<ApmLogModel> {
        val filesInfo = Logan.getAllFilesInfo()
        // A key whose map value is null gets 0L.
        val tmp = filesInfo.keys.map { ApmLogModel(it, filesInfo[it] ?: 0L) }.toMutableList()
        // Reversing flips the map's iteration order, so with keys a, b, c the list shows c, b, a.
        tmp.reverse()
        return tmp
    }

    internal fun refreshLocalLogs() {
        val datas = loadLocalLogs()
        // Inside apply, this is the Boolean from isNotEmpty.
        datas.isNotEmpty().apply {
            if (this) {
                showRNContent()
                apmLogAdapter.set(datas)
            } else {
                showEmpty()
            }
        }
    }

    private fun showEmpty() {
        apmEmptyLayout?.visibility = View.VISIBLE
        rnContentRefresh?.visibility = View.GONE
        apmSubmitLayout?.visibility = View.GONE
    }

    private fun showRNContent() {
        apmEmptyLayout?.visibility = View.GONE
        rnContentRefresh?.visibility = View.VISIBLE
        apmSubmitLayout?.visibility = View.VISIBLE
    }

    override fun onPageDestroy() {
        super.onPageDestroy()
        // Cancelling the MainScope stops refresh coroutines that are still pending after the page
        // is gone.
        cancel()
    }

    override fun onPageInit() {
        super.onPageInit()
        apmBack?.setOnClickListener {
            GANavigator.getInstance()?.backward()
        }
        apmTitle?.text = context.getString(R.string.apm_string_title)
        apmEmptyBtn?.setOnClickListener {
            launch {
                refreshLocalLogs()
            }
        }
        apmSubmit?.setOnClickListener {
            // Without a selection, a notification asks the user to choose files to upload.
            val datas = apmLogAdapter.selectModel
            if (datas.isNotEmpty()) {
                ApmProcessDialog(datas as MutableList<ApmLogModel>).show(context)
            } else {
                Utils.showNotify(context, "请选择文件上传")
            }
        }

        apmRvContent?.let {
            it.adapter = apmLogAdapter
            it.layoutManager = LinearLayoutManager(context)
        }
        rnContentRefresh?.let {
            it.setColorSchemeColors(ContextCompat.getColor(it.context, R.color.apm_color_0f62))
            it.setOnRefreshListener {
                launch {
                    refreshLocalLogs()
                    // The refresh runs in full on the main dispatcher first, so the spinner stops
                    // only after the list is updated.
                    rnContentRefresh?.isRefreshing = false
                }
            }
        }
        launch {
            refreshLocalLogs()
        }
    }

}
