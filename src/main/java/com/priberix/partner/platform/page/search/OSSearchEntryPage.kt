/*
 * A search entry page with two panels: a grid of shortcut tiles shown while the query is empty,
 * and a result panel listing matching app modules plus goods and order query rows once text is
 * typed. onPageInit builds the grid adapter and sizes and hides tiles, and onPageDidLoad focuses
 * the field, raises the keyboard, attaches listeners and registers for keyboard events, which
 * onPageDestroy removes again. Every text change goes through filterUpdate, where the showResult
 * flag decides whether to animate between panels or only refresh the list. Clicks open other pages
 * through the navigator, each followed by a BuryFuc click record.
 */
package com.priberix.partner.platform.page.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.KeyboardListener
import com.priberix.partner.framework.Main
import com.priberix.partner.framework.business.databury.BuryField
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.HomeModule
import com.priberix.partner.framework.util.extensionkit.clearShowLogic
import com.priberix.partner.framework.util.extensionkit.yDownToUpAppear
import com.priberix.partner.framework.util.extensionkit.yUpToDownDisappear
import com.priberix.partner.framework.util.hideKeyBoard
import com.priberix.partner.framework.util.showKeyBoard
import com.priberix.partner.framework.view.navigation.findModuleBySourceCode
import com.priberix.partner.platform.page.NavigationURL
import com.priberix.wm.os.R

class OSSearchEntryPage(context: Context) : BaseStatusBarPage(context), View.OnClickListener,KeyboardListener {

    /**
     * A dp value, converted to pixels in updateRightUIStatus and subtracted from the screen width
     * before the rest is split among the columns.
     */
    private val itemsPadding = 70
    private val iconSize = AndroidUtil.dip2px(context,40)
    private val itemInnerPadding = AndroidUtil.dip2px(context,10)
    private val column = 4
    /**
     * Stays zero until updateRightUIStatus sets it, so resizeItem must run after that assignment.
     */
    private var itemSize = 0
    private var filterAdapter:FilterAppAdapter? = null
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private val filterList = mutableListOf<HomeModule>()
    /**
     * True from the moment the result panel starts sliding in until the query becomes empty again;
     * filterUpdate uses it to choose between animating and refreshing.
     */
    private var showResult = false
    /**
     * Kept current by keyboardDidShow and keyboardDidHide, so cancel only tries to hide the
     * keyboard when it is up.
     */
    private var showKeyBoard = false

    override fun onPageInit() {
        super.onPageInit()
        filterAdapter = FilterAppAdapter(context,filterList, column)

        findViewById<RecyclerView>(R.id.rv_filter_app).layoutManager = GridLayoutManager(context,column)
        findViewById<RecyclerView>(R.id.rv_filter_app).adapter = filterAdapter

        // Tiles are sized and disabled modules hidden during init, before the page is shown.
        updateRightUIStatus()
    }

    override fun onPageDidLoad() {
        super.onPageDidLoad()
        findViewById<EditText>(R.id.et_search).requestFocus()
        showKeyBoard(context,findViewById<EditText>(R.id.et_search))
        initListener()
        // Paired with removeKeyBoardListener in onPageDestroy.
        Main.getInstance().addKeyBoardListener(this)

    }

    override fun onPageWillBeHidden() {
        super.onPageWillBeHidden()

        hideKeyBoard(context,findViewById<EditText>(R.id.et_search))
    }

    override fun onPageDidHidden() {
        super.onPageDidHidden()

        DMLog.d("onPageDidHidden")
    }

    override fun onPageDestroy() {
        super.onPageDestroy()

        Main.getInstance().removeKeyBoardListener(this)

        hideKeyBoard(context,findViewById<EditText>(R.id.et_search))
        // Stops any panel slide still running on either root when the page goes away.
        findViewById<LinearLayout>(R.id.ll_result_root).clearAnimation()
        findViewById<LinearLayout>(R.id.ll_result_root).animation = null
        findViewById<LinearLayout>(R.id.ll_choose_root).clearAnimation()
        findViewById<LinearLayout>(R.id.ll_choose_root).animation = null
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_cancel_search).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_app_search).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_order_search).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_ware_search).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_order).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_ware).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_search_clear).setOnClickListener(this)
        findViewById<EditText>(R.id.et_search).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_search).onFocusChangeListener = focusChange
    }

    /**
     * Property initializers run during construction, so this watcher and focusChange already exist
     * when initListener attaches them in onPageDidLoad.
     */
    private val textWatcher = object :TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            filterUpdate(s?.toString())
        }
    }

    /**
     * Shows or hides the clear icon by focus state, but only for the search field.
     */
    private val focusChange = View.OnFocusChangeListener { v, hasFocus ->
        if (v == findViewById<EditText>(R.id.et_search)){
            findViewById<EditText>(R.id.et_search).clearShowLogic(findViewById<ImageView>(R.id.iv_search_clear),hasFocus)
        }
    }

    /**
     * Example: typing "a" into an empty field takes the non-empty branch with showResult false, so
     * the tiles slide out, the result panel slides in and the list fills when that slide ends;
     * typing "ab" next calls updateContent("ab") at once; deleting back to empty slides the result
     * panel out, clears it after the slide, and brings the tiles back.
     */
    private fun filterUpdate(search:String?) {
        // Called without a focus argument, so the clear icon is refreshed on every edit.
        findViewById<EditText>(R.id.et_search).clearShowLogic(findViewById<ImageView>(R.id.iv_search_clear))
        if (search.isNullOrEmpty()){
            if (showResult){
                findViewById<LinearLayout>(R.id.ll_result_root).yUpToDownDisappear(500,aAlpha = 0.8F){
                    // Clearing waits for the slide-out to finish so the panel does not empty while
                    // still visible.
                    clearContent()
                }
                findViewById<LinearLayout>(R.id.ll_choose_root).yDownToUpAppear(500)
            }else {
                // No result panel is showing, so the content is cleared at once.
                clearContent()
            }
            showResult = false
        }else {
            if (!showResult){
                findViewById<LinearLayout>(R.id.ll_choose_root).yUpToDownDisappear(500,aAlpha = 0.8F)
                // The first non-empty text fills the list when the slide-in ends, using the field's
                // text at the time it ends. Later edits go through the else branch while showResult
                // is true.
                findViewById<LinearLayout>(R.id.ll_result_root).yDownToUpAppear(500, aEnd = {
                     updateContent(findViewById<EditText>(R.id.et_search).text?.toString())
                })
            }else {
                updateContent(search)
            }
            showResult = true
        }
    }

    private fun clearContent() {
        filterList.clear()
        filterAdapter?.notifyDataSetChanged()

        findViewById<TextView>(R.id.tv_order_value).text = ""
        findViewById<TextView>(R.id.tv_ware_value).text = ""
    }

    private fun updateContent(search:String?) {
        filterList.clear()
        // A null query is looked up as an empty string.
        filterList.addAll(BizInfoManager.getInstance().searchAppByNameFilter(search ?: ""))
        // The adapter's filter keeps the last query; onClick reads it back to build the goods and
        // order URLs.
        filterAdapter?.filter = search
        // The grid is hidden when no module matches.
        findViewById<RecyclerView>(R.id.rv_filter_app).visibility = if (filterList.size == 0) View.GONE else View.VISIBLE
        filterAdapter?.notifyDataSetChanged()

        // Both query rows echo the raw search text.
        findViewById<TextView>(R.id.tv_order_value).text = search
        findViewById<TextView>(R.id.tv_ware_value).text = search
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel_search -> {
                if(showKeyBoard) {
                    AndroidUtil.isShowKeyboard(context, findViewById<EditText>(R.id.et_search), false)
                }
                // The magicmove option pairs with the shared view that magicMoveSet returns.
                navigator.backward("@animate=magicmove")
            }
            R.id.ll_app_search -> {
                // Opens the app search result page with an empty initial filter.
                navigator.forward(NavigationURL.searchResultUrL + "?initFilterName=")

                BuryFuc.onElementClick(NavigationURL.searchResultUrL + "?initFilterName=",BuryField.mElementClickReg["os_app_search_application"])
            }
            R.id.ll_ware_search -> {
                navigator.forward("rn://sssinquiry/sssinquiry.jsbundle/SIHome")

                BuryFuc.onElementClick("rn://sssinquiry/sssinquiry.jsbundle/SIHome",BuryField.mElementClickReg["os_app_search_good"])
            }
            R.id.ll_ware -> {
                // 商品信息查询
                var url = "rn://sssinquiry/sssinquiry.jsbundle/SIHome?goodsName="+filterAdapter?.filter
                navigator.forward(url)

                BuryFuc.onElementClick(url,BuryField.mElementClickReg["os_app_search_good"])
            }
            R.id.ll_order -> {
                // If no module has this source code, the click does nothing and records nothing.
                val homeModule = findModuleBySourceCode("sss_station_order_inquiry") ?: return
                // Built only for the click record; openContainer below receives the same string.
                var url: String = homeModule.modulePath + ":search=" + filterAdapter?.filter
                // The container cached for this module id is cleared before it is reopened with
                // the search path.
                GANavigator.clearContainerCache("${homeModule.id}")
                navigator.openContainer("${homeModule.id}", homeModule.modulePath + ":search=" + filterAdapter?.filter,
                        null, false, null, null, Main.getInstance())

                BuryFuc.onElementClick(url,BuryField.mElementClickReg["os_app_search_order"])
            }
            R.id.ll_order_search -> {
                val homeModule = findModuleBySourceCode("sss_station_order_inquiry") ?: return

                // Opens the order module at its plain path, with no search parameter.
                navigator.openContainer("${homeModule.id}", homeModule.modulePath,
                        null, false, null, null, Main.getInstance())

                BuryFuc.onElementClick(homeModule.modulePath,BuryField.mElementClickReg["os_app_search_order"])
            }
            R.id.iv_search_clear -> {
                // Setting empty text fires textWatcher, which runs filterUpdate down its empty
                // branch.
                findViewById<EditText>(R.id.et_search).setText("")
            }
        }

    }

    // 处理右边,两侧快捷菜单的间距适配
    private fun updateRightUIStatus() {
        // Example: with a 1080 px screen at density 3, 70 dp is 210 px, so each tile is (1080 -
        // 210) / 4 = 217 px wide.
        itemSize = (AndroidUtil.getScreenWidth(context) - AndroidUtil.dip2px(context,itemsPadding)) / column
        resizeItem(findViewById(R.id.ll_app_search),findViewById(R.id.text_app_search))
        resizeItem(findViewById(R.id.ll_ware_search),findViewById(R.id.text_ware_search))
        resizeItem(findViewById(R.id.ll_order_search),findViewById(R.id.text_order_search))
        // The placeholder tile is sized too, so the row keeps four equal columns.
        resizeItem(findViewById(R.id.ll_place_holder),findViewById(R.id.text_place_holder))

        // 检查商品,订单模块开启状态
        val closeGood = BizInfoManager.getInstance().specRsCodeInModule("sss_inquiry")
        val closeOrder = BizInfoManager.getInstance().specRsCodeInModule("sss_station_order_inquiry")
        if (closeGood){
            findViewById<LinearLayout>(R.id.ll_ware_search).visibility = View.GONE
            // The tile uses GONE and drops out of the grid, while the result row and its divider
            // use INVISIBLE and keep their space.
            findViewById<LinearLayout>(R.id.ll_ware).visibility = View.INVISIBLE
            findViewById<View>(R.id.line_ll_ware).visibility = View.INVISIBLE
        }
        if (closeOrder){
            findViewById<LinearLayout>(R.id.ll_order_search).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_order).visibility = View.INVISIBLE
            findViewById<View>(R.id.line_ll_order).visibility = View.INVISIBLE
        }
    }

    private fun resizeItem(itemLL: LinearLayout, itemText: TextView) {
        val layoutParams: LinearLayout.LayoutParams = itemLL.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = itemSize
        // The height adds the icon, the inner padding and the label's laid-out height as it stands
        // when this runs.
        layoutParams.height = iconSize + itemInnerPadding + itemText.height
        // The gap is only logged, never applied.
        val gap = (itemSize - iconSize - itemInnerPadding).toFloat()
        DMLog.d("resizeItem:$itemSize  $iconSize  $itemInnerPadding  $gap")
        itemLL.layoutParams = layoutParams
    }

    override fun magicMoveSet(): MutableMap<String, Any> {
        val addMap = HashMap<String, Any>()
        // The search bar root is offered under "home_search" for the magicmove transition.
        addMap["home_search"] = findViewById<RelativeLayout>(R.id.ll_et_root)
        return addMap;
    }


    override fun keyboardDidShow(params: HashMap<String, Any?>?) {
        showKeyBoard = true
    }

    override fun keyboardDidHide(params: HashMap<String, Any?>?) {
        showKeyBoard = false
    }

    override fun onEnableBackPressed(): Boolean {
        // Leaves the page the same way cancel does, but without the keyboard check.
        navigator.backward("@animate=magicmove")
        return false
    }
}
