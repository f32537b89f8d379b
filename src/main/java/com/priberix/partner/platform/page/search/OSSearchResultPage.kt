/*
 * Shows a search page where each edit of the search field filters apps through
 * BizInfoManager.searchAppByNameFilter and shows the matches in a four-column grid with fade
 * animations. onPageInit builds the adapter over the shared filterList and runs a first filter
 * with initFilterName. onPageDidLoad then focuses the field, opens the keyboard and attaches the
 * listeners, so typed text only reaches filterApp after load. The clear icon empties the field,
 * which runs the same filter path, and the cancel text navigates back.
 */
package com.priberix.partner.platform.page.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberix.burycode.CollectionGalleonAction
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.HomeModule
import com.priberix.partner.framework.util.extensionkit.alphaAppear
import com.priberix.partner.framework.util.extensionkit.alphaDisappear
import com.priberix.partner.framework.util.extensionkit.clearShowLogic
import com.priberix.partner.framework.util.showKeyBoard
import com.priberix.wm.os.R

/**
 * 搜索结果页面页面
 */
class OSSearchResultPage(context: Context): BaseStatusBarPage(context), View.OnClickListener {
    private var initFilterName: String? = null
    private var filterAdapter: FilterAppAdapter? = null
    /**
     * Used both as the grid's span count and as the adapter's column count, so the two stay equal.
     */
    private val column: Int = 4
    /**
     * One list instance handed to FilterAppAdapter, so results are changed in place and each
     * change is followed by notifyDataSetChanged for the grid to see it.
     */
    private val filterList: MutableList<HomeModule> = mutableListOf()

    private val searchWatcher = object : TextWatcher {
        // Runs after every edit, including setText("") from the clear icon, so clearing the field
        // also goes through filterApp with an empty query.
        override fun afterTextChanged(s: Editable?) {
            filterApp(s?.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    /**
     * Shows or hides the clear icon as the search field gains or loses focus.
     */
    private val focusChange = View.OnFocusChangeListener { v, hasFocus ->
        if (v == findViewById(R.id.et_result_search)) {
            findViewById<EditText>(R.id.et_result_search).clearShowLogic(findViewById(R.id.iv_clear), hasFocus)
        }
    }

    private fun clearContent() {
        //调用此方法，清除所有数据
        filterList.clear()
        // The list is emptied before the refresh so the adapter does not bind rows that are gone.
        filterAdapter?.notifyDataSetChanged()
        filterAdapter?.filter = ""
        findViewById<RecyclerView>(R.id.rv_app).visibility = View.GONE
    }

    private fun filterApp(filter: String?) {
        //根据过滤字段，显示动画
        findViewById<EditText>(R.id.et_result_search).clearShowLogic(findViewById(R.id.iv_clear))
        // An empty or null query clears the list; when rows are showing they fade out over 500 ms
        // first and are cleared when the fade ends, provided the field is still empty then; else
        // the grid stays shown with the new results.
        if (filter == null || filter.isEmpty()) {
            if (filterList.size > 0) {
                // The field is read again when the fade ends because typing may continue during
                // the 500 ms; if it is no longer empty and rows exist, the grid is shown again
                // instead of cleared.
                findViewById<RecyclerView>(R.id.rv_app).alphaDisappear(500, finalBlock = {
                    if (findViewById<EditText>(R.id.et_result_search).text.isEmpty()) clearContent()
                    else if (filterList.isNotEmpty()) findViewById<RecyclerView>(R.id.rv_app).visibility = View.VISIBLE
                })
                return
            } else {
                clearContent()
                return
            }
        }

        // The branch depends on whether rows were already shown: typing "c" into an empty grid
        // fades it in with alphaAppear, while a later "ca" only refreshes the visible grid.
        if (filterList.size > 0) {
            filterList.clear()
            // The non-null assertion holds because empty and null queries returned above.
            filterList.addAll(BizInfoManager.getInstance().searchAppByNameFilter(filter!!))
            filterAdapter?.filter = filter
            if (filterList.size > 0) {
                filterAdapter?.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_app).visibility = View.VISIBLE
            } else {
                // With no matches the adapter is refreshed at once, and the emptied grid then
                // fades out.
                filterAdapter?.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_app).alphaDisappear(500, finalBlock = {
                    filterAdapter?.notifyDataSetChanged()
                })
            }
        } else {
            filterList.clear()
            filterList.addAll(BizInfoManager.getInstance().searchAppByNameFilter(filter!!))
            filterAdapter?.filter = filter
            if (filterList.size > 0) {
                filterAdapter?.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_app).alphaAppear(500)
            } else {
                filterAdapter?.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_app).visibility = View.GONE
            }
        }

    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel_search).setOnClickListener(this)
        findViewById<EditText>(R.id.et_result_search).addTextChangedListener(searchWatcher)
        findViewById<EditText>(R.id.et_result_search).onFocusChangeListener = focusChange
    }

    /**
     * Clearing the text here relies on searchWatcher to reset the list.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_clear -> {
                findViewById<EditText>(R.id.et_result_search).setText("")
            }
            R.id.tv_cancel_search -> {
                navigator.backward()
            }
        }
    }

    /**
     * requestFocus runs before initListener, so focusChange is not called for this first focus.
     */
    override fun onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.search.OSSearchResultPage", "onPageDidLoad")
        super.onPageDidLoad()
        findViewById<EditText>(R.id.et_result_search).requestFocus()
        showKeyBoard(context, findViewById(R.id.et_result_search))
        initListener()
    }

    /**
     * The layout manager and adapter are set before filterApp so its refresh reaches the grid;
     * with a null initFilterName the call takes the empty-query branch and leaves the grid hidden.
     */
    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.search.OSSearchResultPage", "onPageInit")
        super.onPageInit()
        filterAdapter = FilterAppAdapter(context, filterList, column)
        findViewById<RecyclerView>(R.id.rv_app).layoutManager = GridLayoutManager(context, column)
        findViewById<RecyclerView>(R.id.rv_app).adapter = filterAdapter
        //点击之后执行默认过滤的应用
        filterApp(initFilterName)
    }


}
