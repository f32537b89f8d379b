package com.priberix.partner.framework.view.navigation

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.Main
import com.priberix.partner.framework.R
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.business.databury.BuryPointApi
import com.priberix.partner.framework.model.OSPageConfig
import com.priberix.partner.framework.model.UnReadMessage
import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.HomeModule
import com.priberix.partner.framework.util.share.OSShare
import com.priberix.partner.framework.util.share.ShareData
import com.priberix.partner.framework.util.speedmode.SpeedUtil
import com.priberix.partner.framework.util.unReadInfo.PullUnReadInfoMessage
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.partner.framework.view.guide.AnchorStrategy
import com.priberix.partner.framework.view.guide.ToolGuides

class OSTitle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    :
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private lateinit var root: LinearLayout

    private lateinit var leftRoot: FrameLayout
    private lateinit var leftL1: LinearLayout
    private lateinit var leftTitle: TextView
    private lateinit var leftSelectTv: TextView
    private lateinit var leftL2: RelativeLayout
    private lateinit var leftBack: ImageView
    private lateinit var leftLlBack: LinearLayout
    lateinit var home: ImageView
    private lateinit var homell: LinearLayout
    private lateinit var backHomeLine: ImageView

    private lateinit var middle: LinearLayout
    private lateinit var middleTitle: TextView
    private lateinit var middleSelectTv: TextView

    private lateinit var placeHolder1: FrameLayout
    private lateinit var placeHolder2: FrameLayout

    private lateinit var menu: View

    private var bottomLine: View? = null

    private var sysListView: RecyclerView? = null

    private var recordListView: RecyclerView? = null

    private var recordAppAdapter: RecordAppAdapter? = null

    private var sysAppAdapter: MenuSysAppAdapter? = null
    private lateinit var sysAppList: MutableList<HomeModule>
    private lateinit var recordAppList: MutableList<HomeModule>

    private var unReadMessage: UnReadMessage? = null

    private var homeUrl: String? = null
    private lateinit var currentUrl: String
    lateinit var navigator: GANavigator

    private var step = 0
    private var styleStep = 0

    private var menuDialog: OSDialog? = null

    private var show = true

    private var backFun: (() -> Unit)? = null
    private var refreshFun: (() -> Unit)? = null

    private var shareData: ShareData? = null

    private fun init() {
        root =
            LayoutInflater.from(getContext()).inflate(R.layout.os_navigation_root, null) as LinearLayout

        initView()
        initListener()
        addView(root)
    }

    private fun initListener() {
        leftBack.setOnClickListener(this)
        leftLlBack.setOnClickListener(this)
        home.setOnClickListener(this)
        homell.setOnClickListener(this)
        leftSelectTv.setOnClickListener(this)
        middleSelectTv.setOnClickListener(this)
    }

    private fun initRecordAppInfo() {
        var isSpeedMode = SpeedUtil.isSpeedMode(context)
        DMLog.d(tag, "speedMode: $isSpeedMode")
        recordAppList.clear()
        recordAppList.addAll(HistoryModule.mergeHistoryAndRights(isSpeedMode).toMutableList())
    }

    private fun initSysAppInfo(){
        sysAppList.clear()
        sysAppList.addAll(QuickEntryModule.stableList)
        sysAppList.addAll(QuickEntryModule.getNeedRightModule())
        shareData?.let {
            sysAppList.add(1,QuickEntryModule.getShareModule())
        }
        sysAppList[0].modulePath = currentUrl

    }

    private fun initView() {
        DMLog.d(tag,"view titleInit")
        leftRoot = root.findViewById<FrameLayout>(R.id.fl_left_root)

        leftL1 = root.findViewById(R.id.ll_left_l1)
        leftTitle = root.findViewById(R.id.tv_left_title)
        leftSelectTv = root.findViewById(R.id.tv_left_select)

        leftL2 = root.findViewById(R.id.ll_left_l2)
        leftBack = root.findViewById(R.id.iv_left_back)
        leftLlBack = root.findViewById(R.id.ll_left_back)
        home = root.findViewById(R.id.iv_home)
        homell = root.findViewById(R.id.ll_home)
        backHomeLine = root.findViewById(R.id.back_home_line)

        middle = root.findViewById<LinearLayout>(R.id.ll_middle_root)
        middleTitle = root.findViewById(R.id.tv_center_title)
        middleSelectTv = root.findViewById(R.id.tv_center_select)

        placeHolder1 = root.findViewById<FrameLayout>(R.id.fl_place_holder)
        placeHolder2 = root.findViewById<FrameLayout>(R.id.fl_place_holder2)
    }

    private fun isTitleShow(pageUrl: String, showTitle: String?): Boolean {
        val isH5 = pageIsH5(pageUrl)
        return if (isH5) {
            //h5 默认显示
            showTitle.isNullOrEmpty() || showTitle != "false"
        } else {
            //原生和小程序默认不显示
            !showTitle.isNullOrEmpty() && showTitle == "true"
        }
    }

    /**
     * 小标题切换门店
     */
    private fun selectStore(v: TextView) {
        titleSwitchStore(this, v) {
            GANavigator.rootNavigator.forward("rn://personalcenter/personalcenter.jsbundle/PCStore?@animate=pushtop&barType=closeBar&changeVender=YES")
        }
    }

    private var config = defPageConfig

    companion object {
        private const val DEF_TITLE = ""
        const val SELECT_STABLE = 1//稳定的小标题
        const val NO_SELECT = 0//去除小标题
        const val SELECT_SWTICH = 2//可以点击的小标题
        val defTitleConfig = OSTitleConfig(Title(DEF_TITLE), changeType = NO_SELECT, useDefaultStyle = false)
        val defPageConfig = OSPageConfig(defTitleConfig, false, false)
    }

    private val tag = "OSTitle"

    init {
        init()
    }

    fun getOSPageConfig(): OSPageConfig = config

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_left_back, R.id.ll_left_back -> {
                if (pageIsH5(currentUrl)) {
                    this.backFun?.let {
                        it.invoke()
                    } ?: run {
                        navigator.backward()
                    }
                } else {
                    navigator.backward()
                }
            }
            R.id.iv_home, R.id.ll_home -> {
                navigator.gohome(null, null)
                if (BizInfoManager.getInstance().isAgree()) {
                    val thirdData = HashMap<String, String>()
                    thirdData["page_title"] = "通用导航栏"
                    BuryPointApi.onElementClick("", "os_app_navbar_home", "首页", thirdData, null)
                }
            }
            R.id.tv_left_title, R.id.tv_left_select, R.id.tv_center_title, R.id.tv_center_select -> {
                if (config.titleBar.changeType == SELECT_SWTICH && styleStep == 0) {
                    GANavigator.rootNavigator.forward("rn://personalcenter/personalcenter.jsbundle/PCStore?@animate=pushtop&barType=closeBar&changeVender=YES")
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * @param page:当前页面
     * @param showTitle:控制是否显示头部栏
     * @param pageConfig:原生中原生组件配置
     * @param backCall:H5页面中点击返回时的回调
     * @param refreshCall:菜单中点击刷新时的回调
     */
    @JvmOverloads
    fun osTitleConfig(
        page: BasePage,
        showTitle: String? = null,
        pageConfig: String? = null,
        backCall: (() -> Unit)? = null,
        refreshCall: (() -> Unit)? = null
    ) {
        DMLog.d(tag,"showTitle:$showTitle pageConfig: $pageConfig ")
        show = isTitleShow(page.pageUrl, showTitle)
        val pageConfig = getPageConfig(pageConfig).also {
            config = it
        }
        if (!show) {
            config.dmShowTitleBar = false
            visibility = View.GONE
            return
        }

        config.dmShowTitleBar = true
        visibility = View.VISIBLE
        if (pageIsRn(page.pageUrl)) {
            root.setPadding(0, AndroidUtil.getStatusBarHeight(context), 0, 0)
        }
        backFun = backCall
        refreshFun = refreshCall
        navigator = page.navigator
        DMLog.d(tag,"pagePos: ${page.pagePos}")
        step = if (page.pagePos > 0) page.pagePos - 1 else 0
        updateMsg()
        currentUrl = page.pageUrl
        /**
         *小程序容器内部跳转
         * 纯h5 h5默认作为根节点
         */
        styleStep =
            if (pageConfig.dmOSIsInnerNav || pageConfig.titleBar.useDefaultStyle) 1.also {
                DMLog.d(tag,"defaultStep:$it")
            } else {
                //非主容器内
                if (!isRootNavigator(navigator)) step.also {
                    DMLog.d(tag,"autoStep:$it")
                } else 1.also { DMLog.d(tag,"defaultStep:$it") }
            }
        sysAppList = mutableListOf()
        recordAppList = mutableListOf()
        styleUpdate(pageConfig)
    }

    fun setTitleText(text: String) {
        DMLog.d(tag,"titleTextUpdate:$text,  $styleStep")
        if (!show) return
        val titleView = if (styleStep == 0) {
            leftTitle
        } else {
            middleTitle
        }
        titleView.text = text
    }


    fun showBottomMenu() {
        if (!show) return
        initSysAppInfo()
        menu = LayoutInflater.from(getContext()).inflate(R.layout.os_title_bottom_menu, null)
        sysListView = menu.findViewById<RecyclerView>(R.id.sysListView)?.also { listView ->
            sysAppAdapter = MenuSysAppAdapter(context, sysAppList, unReadMessage).apply {
                setFunctionCall {
                    menuDialog?.close()
                    menuDialog = null

                    if (refreshFun != null && it.id == -99999) {
                        refreshFun?.invoke()
                        if (BizInfoManager.getInstance().isAgree()) {
                            val thirdData = HashMap<String, String>()
                            thirdData["page_title"] = "快捷功能"
                            BuryPointApi.onElementClick("", "os_app_navbar_menu_refresh", "刷新", thirdData, null)
                        }
                    } else if (it.id == -99997) {
                        if (shareData?.shareModuleName.isNullOrEmpty()) {
                            shareData?.let {
                                it.shareModuleName=findModuleNameById(navigator.identifier)
                            }
                        }
                        OSShare.shareDialog(context, shareData)
                    } else {
                        naviForwardByModuleInfo(it)
                        val thirdData = HashMap<String, String>()
                        thirdData["page_title"] = "快捷功能"
                        BuryFuc.onElementModuleClick(it,thirdData)

                    }
                }
            }
            listView.layoutManager = GridLayoutManager(context, 5)
            listView.adapter = sysAppAdapter
        }

        initRecordAppInfo()
        bottomLine = menu.findViewById<View>(R.id.bottom_line)
        recordListView = menu.findViewById<RecyclerView>(R.id.hisListView)
        if (recordAppList.size > 0) {
            bottomLine?.visibility = View.VISIBLE
            recordListView?.visibility = View.VISIBLE
            recordListView?.let {
                recordAppAdapter = RecordAppAdapter(context, recordAppList).apply {
                    setFunctionCall {
                        menuDialog?.close()
                        menuDialog = null

                        if (it.moduleName == "学么") {
                            it.clickAction?.invoke(65538)
                        } else {
                            if (!isRootNavigator(navigator)) {
                                GANavigator.rootNavigator?.openContainer(
                                    it.id.toString(),
                                    it.modulePath,
                                    null,
                                    true,
                                    null,
                                    null,
                                    Main.getInstance()
                                )
                            } else {
                                navigator.openContainer(
                                    it.id.toString(),
                                    it.modulePath,
                                    null,
                                    true,
                                    null,
                                    null,
                                    Main.getInstance()
                                )
                            }
                        }
                        val thirdData = HashMap<String, String>()
                        thirdData["page_title"] = "缓存历史"
                        BuryFuc.onElementModuleClick(it,thirdData)
                    }
                }
                it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                it.adapter = recordAppAdapter
            }
        } else {
            recordListView?.visibility = View.GONE
            bottomLine?.visibility = View.GONE
        }


        OSDialog.OSDBuilder().apply {
            setAppearStyle(OSDialog.AppearStyle.BOTTOM)
            setBgResources(R.drawable.bg_f5f5f5gray_radius_top_4dp)
            setRightBg(R.drawable.dialog_left_right_btn_white_selector)
            setCustomMidView(menu)
            setRightColor(R.color.gray_mm)
            setOutCancel(true)
            setRightTitle(context.getString(R.string.negative))
            setRightCall {
                menuDialog = null
            }
        }.dialogBuild().also {
            menuDialog = it
        }?.show(context)


        PullUnReadInfoMessage.loadUnReadNum()
    }

    /***
     * 展示导航栏的相关引导
     */
    fun showTitleAboutGuide() {
        if (!show) return
        try {
            if (ToolGuides.canTips("osTitleTips")) {//右侧快捷功能入口
                navigator.getContainerBarViewLayout()?.let {
                    it.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            it.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                            ToolGuides.showAnchor(
                                AnchorStrategy(
                                    padding = AndroidUtil.dip2px(context, 5),
                                    tips = R.string.os_title_tips1
                                ), navigator.getContainerBarViewLayout()
                            )
                        }
                    })
                }
                ToolGuides.updateTips("osTitleTips")
            }

            if (styleStep == 2) {
                if (ToolGuides.canTips("osTitleTips2")) {
                    home.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            home.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                            val moduleName =
                                findModuleWithIdentifierId(navigator.identifier)?.moduleName ?: context.getString(R.string.os_module_name)
                            val msg = context.getString(R.string.os_title_tips2, moduleName)
                            ToolGuides.showAnchor(
                                AnchorStrategy(
                                    padding = AndroidUtil.dip2px(context, 10), tipsString = msg
                                ), home
                            )
                        }
                    })
                    ToolGuides.updateTips("osTitleTips2")
                }
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
    }

    fun styleUpdate(config: OSPageConfig) {
        if (!show) return
        this.config = config
        val titleData = config.titleBar
        val changeType = titleData.changeType
        val title = titleData.title?.text

        when (styleStep) {
            0 -> {
                leftL1.visibility = View.VISIBLE
                leftTitle.visibility = View.VISIBLE

                leftL2.visibility = View.GONE
                leftBack.visibility = View.GONE
                leftLlBack.visibility = View.GONE

                home.visibility = View.GONE
                homell.visibility = View.GONE
                backHomeLine.visibility = View.GONE
                middle.visibility = View.GONE
                middleTitle.visibility = View.GONE

                middleSelectTv.visibility = View.GONE
                placeHolder2.visibility = View.INVISIBLE
                placeHolder1.visibility = View.GONE

                leftTitle.text = title
                when (changeType) {
                    SELECT_STABLE -> {
                        leftSelectTv.visibility = View.VISIBLE
                        leftSelectTv.setCompoundDrawables(null, null, null, null)
                        leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
                        selectStore(leftSelectTv)
                    }
                    SELECT_SWTICH -> {
                        leftSelectTv.visibility = View.VISIBLE
                        leftTitle.setOnClickListener(this)
                        leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
                        selectStore(leftSelectTv)
                    }
                    else -> {//设置TEXT大小
                        leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                        leftSelectTv.visibility = View.GONE
                    }
                }

                leftSelectTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            }
            1 -> {
                leftL1.visibility = View.GONE
                leftTitle.visibility = View.GONE

                leftL2.visibility = View.VISIBLE
                leftBack.visibility = View.VISIBLE
                leftLlBack.visibility = View.VISIBLE

                home.visibility = View.GONE
                homell.visibility = View.GONE
                backHomeLine.visibility = View.GONE
                middle.visibility = View.VISIBLE
                middleTitle.visibility = View.VISIBLE

                leftSelectTv.visibility = View.GONE
                /**
                 * 单纯留给一个占位的位子
                 */
                placeHolder2.visibility = View.INVISIBLE
                placeHolder1.visibility = View.INVISIBLE

                /**
                 * 设置titleText 和小标题
                 * 默认字体大小18 限制样式
                 */
                middleTitle.text = title
                when (changeType) {
                    SELECT_STABLE -> {
                        middleSelectTv.visibility = View.VISIBLE
                        middleSelectTv.setCompoundDrawables(null, null, null, null)
                        selectStore(middleSelectTv)
                    }
                    SELECT_SWTICH -> {
                        middleSelectTv.visibility = View.VISIBLE
                        middleSelectTv.setCompoundDrawables(null, null, null, null)
                        selectStore(middleSelectTv)
                    }
                    else -> {
                        middleSelectTv.visibility = View.GONE
                    }
                }

                middleSelectTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
                middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            }
            else -> {
                leftL2.visibility = View.VISIBLE
                leftLlBack.visibility = View.VISIBLE
                backHomeLine.visibility = View.VISIBLE

                leftBack.visibility = View.VISIBLE

                home.visibility = View.VISIBLE
                homell.visibility = View.VISIBLE
                middle.visibility = View.VISIBLE
                middleTitle.visibility = View.VISIBLE

                leftL1.visibility = View.GONE
                leftTitle.visibility = View.GONE
                leftSelectTv.visibility = View.GONE
                /**
                 * 单纯留给一个占位的位子
                 */
                placeHolder2.visibility = View.INVISIBLE
                placeHolder1.visibility = View.INVISIBLE

                /**
                 * 设置titleText 和小标题
                 */
                middleTitle.text = title
                when (changeType) {
                    SELECT_STABLE -> {
                        middleSelectTv.visibility = View.VISIBLE
                        middleSelectTv.setCompoundDrawables(null, null, null, null)
                        selectStore(middleSelectTv)
                    }
                    SELECT_SWTICH -> {
                        middleSelectTv.visibility = View.VISIBLE
                        middleSelectTv.setCompoundDrawables(null, null, null, null)
                        selectStore(middleSelectTv)
                    }
                    else -> {
                        middleSelectTv.visibility = View.GONE
                    }
                }

                middleSelectTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
                middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            }
        }
    }

    fun updateMsg() {
        if (!show) return
        DMLog.d(tag, "openContainer: ${config.openContainer} titleShow: $show")
        val unReadInfo = PullUnReadInfoMessage.getUnReadInfo()
        if (config.openContainer && menuDialog != null) {
            sysAppAdapter?.updateMsgInfo(unReadInfo)
        } else {
            unReadMessage = unReadInfo
        }

        unReadMessage?.let {
            DMLog.d(tag,"unReadMessage: $it")
            navigator.showBarPoint(
                it.unread > 0 || it.untask > 0 || it.undone > 0
            )
        }
    }

    fun updateShareContent(shareData: ShareData) {
        this.shareData = shareData
    }
}
