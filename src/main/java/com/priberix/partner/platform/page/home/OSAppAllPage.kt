/*
 * Shows the user's quick-access apps in a top grid and the full app catalogue below it, grouped
 * into one grid per top-level module, and lets the user add, remove and reorder quick apps. The
 * top grid (rv_edit) reads its list from BizInfoManager. buildAllAppModuleUI adds one section per
 * module, each with its own AppQuickEditDragAdapter. statusSwitch moves every adapter between
 * default and edit mode by rewriting each item's localStatus, and enables drag on the top grid
 * only in edit mode. mOriginalAppModuleMap keeps a snapshot for each adapter: Done replaces the
 * quick snapshot and the shared quick list, while Cancel, or Back in edit mode, restores every
 * snapshot through resolveData.
 */
package com.priberix.partner.platform.page.home

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.priberix.burycode.CollectionGalleonAction
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.partner.framework.business.databury.BuryField
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.model.deepCopy
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.TypeLiteral
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.HomeModule
import com.priberix.partner.framework.view.guide.AnchorStrategy
import com.priberix.partner.framework.view.guide.ToolGuides
import com.priberix.partner.platform.page.NavigationURL
import com.priberix.partner.platform.page.home.adapter.AppQuickEditDragAdapter
import com.priberix.partner.platform.page.home.adapter.DragItemHelperCallBack
import com.priberix.partner.platform.view.TaskLoadingComponent
import com.priberix.wm.os.R

class OSAppAllPage(context: Context) : BaseStatusBarPage(context) {
    //状态 0默认 1编辑
    var pageStatus = 0
    /**
     * Adapter of the top quick-app grid. It is created in onPageDidLoad and is the key of the
     * quick snapshot in mOriginalAppModuleMap, so the later `!!` uses depend on onPageDidLoad
     * having run first.
     */
    var mAppQuickEditDragAdapter: AppQuickEditDragAdapter? = null
    /**
     * Drag support for the top grid. It is attached only on entering edit mode and detached with
     * attachToRecyclerView(null) on returning to default.
     */
    var mItemTouchHelper: ItemTouchHelper? = null
    var fInit = true //首次onChildViewAttachedToWindow变更可见性


    /**
     * The APP_STATUS values are written into HomeModule.localStatus. DEFAULT_STATUS and
     * EDIT_STATUS are the page modes passed to statusSwitch and to each adapter's pageStatus.
     */
    companion object {
        //应用状态 默认
        const val APP_STATUS_DEFAULT = 0

        //应用状态 可添加
        const val APP_STATUS_ADD = 1

        //应用状态 可移除
        const val APP_STATUS_REMOVE = 2

        //应用状态 已添加
        const val APP_STATUS_ADDED = 3

        //应用状态 不可操作
        const val APP_STATUS_UNEDITABLE = -1

        //默认模式
        const val DEFAULT_STATUS = 0

        //编辑模式
        const val EDIT_STATUS = 1
    }

    /**
     * Sends the system back key through goBack, so in edit mode it cancels the edit instead of
     * leaving the page. The lifecycle event is recorded first.
     */
    override fun onEnableBackPressed(): Boolean {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.partner.platform.page.home.OSAppAllPage",
            "onEnableBackPressed"
        )
        goBack()
        return false
    }

    override fun onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.partner.platform.page.home.OSAppAllPage",
            "onPageDidLoad"
        )
        super.onPageDidLoad()

        // The `!!` requires the quick list to be loaded before this page opens. This same list
        // object is handed to the top adapter.
        val quickAppList = BizInfoManager.getInstance().quickAppList!!
        // Add, remove and change animations on the top grid all last 200 ms.
        val defaultItemAnimator = DefaultItemAnimator()
        defaultItemAnimator.addDuration = 200
        defaultItemAnimator.removeDuration = 200
        defaultItemAnimator.changeDuration = 200
        findViewById<RecyclerView>(R.id.rv_edit).itemAnimator = defaultItemAnimator
        findViewById<RecyclerView>(R.id.rv_edit).layoutManager =
            GridLayoutManager(context, 4)
        mAppQuickEditDragAdapter = AppQuickEditDragAdapter(quickAppList)
        findViewById<RecyclerView>(R.id.rv_edit).adapter = mAppQuickEditDragAdapter
        findViewById<RecyclerView>(R.id.rv_edit).setBackgroundResource(R.drawable.bg_corners_transparent)
        // Created here but not yet attached; statusSwitch attaches it to rv_edit on entering edit
        // mode.
        mItemTouchHelper = ItemTouchHelper(DragItemHelperCallBack())
        // An edit action in the top grid enters edit mode and passes allAppRefresh through; a
        // non-zero value skips re-marking the quick items as removable.
        mAppQuickEditDragAdapter!!.mAppEditorCallback = object :
            AppQuickEditDragAdapter.AppEditorCallback {
            override fun edit(item: HomeModule?, status: Int, allAppRefresh: Int) {
                statusSwitch(EDIT_STATUS, allAppRefresh)
            }
        }

        findViewById<RecyclerView>(R.id.rv_edit).addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                if (fInit) {
                    findViewById<TextView>(R.id.tv_edit_app).visibility = View.VISIBLE
                    fInit = false
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })

        //所有保存一份原始数据，resolve用
        val homeModuleList = ArrayList<HomeModule>()
        // The snapshot is a new list holding the same HomeModule objects, so reordering or removal
        // in the adapter's list does not change it.
        for (homeModule in quickAppList) {
            homeModuleList.add(homeModule)
        }
        mOriginalAppModuleMap[mAppQuickEditDragAdapter!!] = homeModuleList

        // Three cases. A null catalogue shows the load-error text, an empty one shows the
        // no-permission text, and otherwise the sections are built. Both empty states offer a
        // reload through getAllAppModule.
        if (BizInfoManager.getInstance().appAllList == null) {
            findViewById<TaskLoadingComponent>(R.id.tlc).setType(
                TaskLoadingComponent.STATUS_LOADING_EMPTY,
                R.string.error_all_app
            )
            findViewById<TaskLoadingComponent>(R.id.tlc).setReload {
                findViewById<TaskLoadingComponent>(R.id.tlc).setType(TaskLoadingComponent.STATUS_LOADING)
                getAllAppModule()
            }
        } else {
            if (BizInfoManager.getInstance().appAllList?.size!! > 0) {
                buildAllAppModuleUI()
            } else {
                findViewById<TaskLoadingComponent>(R.id.tlc).setType(
                    TaskLoadingComponent.STATUS_LOADING_EMPTY,
                    R.string.no_permission_app
                )
                findViewById<TaskLoadingComponent>(R.id.tlc).setReload {
                    findViewById<TaskLoadingComponent>(R.id.tlc).setType(TaskLoadingComponent.STATUS_LOADING)
                    getAllAppModule()
                }
            }
        }

        // Only this button sets pageStatus to edit, and goBack reads that field to decide whether
        // to cancel or leave.
        findViewById<TextView>(R.id.tv_edit_app).setOnClickListener {
            pageStatus = EDIT_STATUS
            statusSwitch(pageStatus)
            BuryFuc.onElementClick(
                "",
                BuryField.mElementClickReg["os_app_all_application_edit"]
            )
        }

        // Posted so the guide anchors to the button after layout. canTips and updateTips with the
        // key editAppTips show the guide only when allowed and then mark it as shown. The cast
        // requires the page to be a FrameLayout.
        findViewById<TextView>(R.id.tv_edit_app).post {
            //引导
            if (ToolGuides.canTips("editAppTips")) {
                ToolGuides.showAnchor(
                    AnchorStrategy(
                        tips = R.string.str_tips_edit_app,
                        rootView = (this as FrameLayout)
                    ),
                    findViewById<TextView>(R.id.tv_edit_app)
                )
                ToolGuides.updateTips("editAppTips")
            }
        }

        // Done: leaves edit mode and flags the quick list as edited. It stores deep copies of the
        // top grid's current items as both the new shared quick list and the new quick snapshot,
        // so a later Cancel returns to this saved order.
        findViewById<TextView>(R.id.tv_edit_down).setOnClickListener {
            statusSwitch(DEFAULT_STATUS)
            BizInfoManager.getInstance().editor = true
            val quickAppList = ArrayList<HomeModule>()
            for (homeModule in mAppQuickEditDragAdapter!!.getData()) {
                quickAppList.add(homeModule.deepCopy())
            }
            BizInfoManager.getInstance().quickAppList = quickAppList
            mOriginalAppModuleMap[mAppQuickEditDragAdapter!!] = quickAppList
            pageStatus = DEFAULT_STATUS
        }

        // Cancel restores every grid from its snapshot and returns to default mode.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            resolveData()
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            goBack()
        }

        findViewById<LinearLayout>(R.id.ll_app_search).setOnClickListener {
            // Opens search with an empty initial filter.
            navigator.forward("${NavigationURL.searchResultUrL}?initFilterName=")
        }
    }

    /**
     * Fetches the full app catalogue. On success it stores the result in BizInfoManager before
     * switching to the UI thread. There it shows the empty state for a null or empty result, or
     * marks loading done and builds the sections. On failure it shows the error state. Each reload
     * button calls this method again.
     */
    private fun getAllAppModule() {
        val moduleListConfig = OSNetWork.Config<ArrayList<HomeModule>>().also {
            it.bizType = OSNetWork.RequestType.POST
            it.bizUrl = NetMethod.Open.url
            it.bizCode = "priberix-lighthouse-partner-PartnerAppModulesClient-queryModulesByUserIdAndStoreIdNewWithoutSys"
            // appVersion is the installed version name; platform is always sent as 0.
            it.bizMapParams =
                hashMapOf(
                    "appVersion" to AndroidUtil.getAppVersionName(),
                    "platform" to 0
                )
            it.onSuccess = { result: ArrayList<HomeModule>? ->
                BizInfoManager.getInstance().appAllList = result
                ThreadUtils.postOnUIThread {
                    if (BizInfoManager.getInstance().appAllList == null || BizInfoManager.getInstance()
                            .appAllList?.size!! <= 0

                    ) {
                        findViewById<TaskLoadingComponent>(R.id.tlc).setType(
                            TaskLoadingComponent.STATUS_LOADING_EMPTY,
                            R.string.no_permission_app
                        )
                        findViewById<TaskLoadingComponent>(R.id.tlc).setReload {
                            findViewById<TaskLoadingComponent>(R.id.tlc).setType(TaskLoadingComponent.STATUS_LOADING)
                            getAllAppModule()
                        }
                    } else {
                        findViewById<TaskLoadingComponent>(R.id.tlc).setType(TaskLoadingComponent.STATUS_LOADING_SUCCESS)
                        buildAllAppModuleUI()
                    }
                }
            }
            it.onFailed = { _, _ ->
                ThreadUtils.postOnUIThread {
                    findViewById<TaskLoadingComponent>(R.id.tlc).setType(
                        TaskLoadingComponent.STATUS_LOADING_EMPTY,
                        R.string.error_all_app
                    )
                    findViewById<TaskLoadingComponent>(R.id.tlc).setReload {
                        findViewById<TaskLoadingComponent>(R.id.tlc).setType(TaskLoadingComponent.STATUS_LOADING)
                        getAllAppModule()
                    }
                }
            }
            // Runs after all the fields above are assigned, so it sees the full configuration.
            it.initRequestConfig()
        }
        // The TypeLiteral subclass keeps the generic ArrayList<HomeModule> type at runtime for
        // parsing the response.
        moduleListConfig.buildGACallback(object :
            TypeLiteral<ArrayList<HomeModule>>() {}.type)
        // With a null gaClient the ?. call sends nothing and neither callback runs.
        moduleListConfig.gaClient?.post(
            moduleListConfig.requestUrl,
            moduleListConfig.requestHeader,
            moduleListConfig.requestParams,
            moduleListConfig.gaCallback
        )
    }

    /**
     * One adapter per catalogue section, in the order the sections were added; statusSwitch
     * updates every one of them.
     */
    var mMenuAdapterList = mutableListOf<AppQuickEditDragAdapter>()

    /**
     * Top-level modules are those with type 1, ordered by priorityNum, and each gets a section of
     * the items whose parentId equals its id. Example: B(id 5, priority 1) and A(id 10, priority
     * 2) give section B first, then A, and an item with parentId 10 appears under A. Sections are
     * appended to ll_rv_app.
     */
    private fun buildAllAppModuleUI() {
        val moduleList =
            BizInfoManager.getInstance().appAllList?.filter { it.type == 1 }
                ?.sortedBy { it.priorityNum }
        moduleList?.forEach {
            val childModuleList =
                BizInfoManager.getInstance().appAllList?.filter { f -> f.parentId == it.id }
            val menuView = View.inflate(context, R.layout.rv_app_menu, null)
            val tvMenuName = menuView.findViewById<TextView>(R.id.tv_menu_name)
            val rvAppMenu = menuView.findViewById<RecyclerView>(R.id.rv_app_menu)
            tvMenuName.text = it.moduleName
            rvAppMenu.layoutManager = GridLayoutManager(context, 4)
            // Each section adapter also receives the top adapter. The cast expects filter to have
            // returned an ArrayList.
            val mAppAllDragAdapter =
                AppQuickEditDragAdapter(childModuleList as ArrayList<HomeModule>, mAppQuickEditDragAdapter)
            // Edits in a section call statusSwitch with the default allAppRefresh of 0, so the
            // quick items are re-marked as removable too.
            mAppAllDragAdapter.mAppEditorCallback = object :
                AppQuickEditDragAdapter.AppEditorCallback {
                override fun edit(item: HomeModule?, status: Int, allAppRefresh: Int) {
                    statusSwitch(EDIT_STATUS)
                }
            }
            rvAppMenu.adapter = mAppAllDragAdapter
            mMenuAdapterList.add(mAppAllDragAdapter)
            findViewById<LinearLayout>(R.id.ll_rv_app).addView(menuView)
            //首次刷新使原始数据置入可复原画布,第二次刷新后recycleView中的数据同步为编辑后的数据，所以引入原始集合
            val originalArray = ArrayList<HomeModule>()
            for (home in childModuleList) {
                originalArray.add(home)
            }
            mOriginalAppModuleMap[mAppAllDragAdapter] = originalArray
        }
    }

    /**
     * Maps each adapter to the list resolveData restores it to. It is filled for the top grid in
     * onPageDidLoad and for each section as it is built, and the top grid's entry is replaced on
     * Done.
     */
    val mOriginalAppModuleMap = mutableMapOf<AppQuickEditDragAdapter, ArrayList<HomeModule>>()

    private fun goBack() {
        if (pageStatus == EDIT_STATUS) {
            resolveData()
        } else {
            backward("@animate=null")
        }
    }

    /**
     * 还原所有app的状态
     */
    private fun resolveData() {
        // Restores each grid, then points BizInfoManager back at the quick snapshot so the shared
        // quick list matches what the top grid shows.
        mOriginalAppModuleMap.forEach { (adapter, list) ->
            adapter.setData(list)
        }
        BizInfoManager.getInstance().quickAppList = mOriginalAppModuleMap[mAppQuickEditDragAdapter!!]
        pageStatus = DEFAULT_STATUS
        statusSwitch(DEFAULT_STATUS)
    }

    /**
     * allAppRefresh only matters in edit mode: 0 re-marks the editable quick items as removable,
     * and any other value leaves them unchanged. Section items are recomputed on every entry into
     * edit mode.
     */
    private fun statusSwitch(status: Int, allAppRefresh: Int = 0) {
        when (status) {
            DEFAULT_STATUS -> {
                // Returning to default sets foldToggleCount to EDIT_STATUS, which is 1.
                mAppQuickEditDragAdapter?.foldToggleCount = EDIT_STATUS
                findViewById<RelativeLayout>(R.id.ll_down).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.ll_edit).visibility = View.GONE
                findViewById<TextView>(R.id.tv_edit_label).visibility = View.GONE
                findViewById<TextView>(R.id.tv_edit_app).visibility = View.VISIBLE
                // Detaching stops drag reordering outside edit mode.
                mItemTouchHelper?.attachToRecyclerView(null)

                mAppQuickEditDragAdapter?.getData()?.let {
                    for (item in it) {
                        // UNEDITABLE quick items keep their status in both modes, while section
                        // items below are reset without that check.
                        if (item.localStatus != APP_STATUS_UNEDITABLE) {
                            item.localStatus = APP_STATUS_DEFAULT
                        }
                    }
                }
                mAppQuickEditDragAdapter?.pageStatus = DEFAULT_STATUS
                mAppQuickEditDragAdapter?.notifyDataSetChanged()

                for (item: AppQuickEditDragAdapter in mMenuAdapterList) {
                    item.getData().forEach { e ->
                        e.localStatus = APP_STATUS_DEFAULT
                    }
                    item.pageStatus = DEFAULT_STATUS
                    item.notifyDataSetChanged()
                }
                mAppQuickEditDragAdapter?.downExtend()
            }
            EDIT_STATUS -> {
                findViewById<RelativeLayout>(R.id.ll_down).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_edit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_edit_label).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_edit_app).visibility = View.GONE
                mItemTouchHelper?.attachToRecyclerView(findViewById(R.id.rv_edit))

                if (allAppRefresh == 0) {
                    mAppQuickEditDragAdapter?.getData()?.let {
                        for (item in it) {
                            if (item.localStatus != APP_STATUS_UNEDITABLE) {
                                item.localStatus = APP_STATUS_REMOVE
                            }
                        }
                    }
                    mAppQuickEditDragAdapter?.pageStatus = EDIT_STATUS
                    mAppQuickEditDragAdapter?.notifyDataSetChanged()
                }

                for (adapter in mMenuAdapterList) {
                    for (item in adapter.getData()) {
                        // Membership is checked with contains, so the result depends on HomeModule
                        // equality. Example: a section item equal to one in the top grid becomes
                        // ADDED, and any other becomes ADD.
                        if (mAppQuickEditDragAdapter?.getData()?.contains(item)!!) {
                            item.localStatus = APP_STATUS_ADDED
                        } else {
                            item.localStatus = APP_STATUS_ADD
                        }
                    }
                    adapter.pageStatus = EDIT_STATUS
                    adapter.notifyDataSetChanged()
                }
                mAppQuickEditDragAdapter?.editExtend()
            }
        }
    }


    /**
     * Gives the base page the top grid under the key quick.
     */
    override fun magicMoveSet(): Map<String, Any>? {
        val map: MutableMap<String, Any> = HashMap()
        map["quick"] = findViewById<RecyclerView>(R.id.rv_edit)
        return map
    }

    override fun onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.partner.platform.page.home.OSAppAllPage",
            "onPageDidShown"
        )
        super.onPageDidShown()
        // After the base class handles the event, clears BizInfoManager's page temp cache each
        // time the page is shown.
        BizInfoManager.getInstance().clearPageBizTempCache()
    }
}
