/*
 * Builds the home desktop screen: a header with date, avatar and store name, a notice banner, and
 * a four-column grid of quick-access modules. execute wires the click handlers and shows skeleton
 * placeholders. It then starts a main-thread coroutine that checks the login on the IO dispatcher,
 * fetches the full module list into BizInfoManager, and refreshes the grid, avatar, vendor-change
 * listener and store name. The grid comes from one of two paths: buildQuickApp assembles it fresh
 * from fixed entries, role entries and server modules, or, when BizInfoManager's editor flag is
 * set, refreshQuickApp reconciles the saved quickAppList against the server list and the current
 * role permissions. BizInfoManager holds the shared state: appAllList, quickAppList and the
 * vendor/store callbacks.
 */
package com.priberix.partner.platform.page.home

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberix.burycode.CollectionGalleonAction
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.garouter.navigator.GANavigator
import com.priberix.image.main.GAImageView
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.business.databury.BuryField
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.manager.VersionManager
import com.priberix.partner.framework.model.NoticeMsgInfo
import com.priberix.partner.framework.model.NoticeMsgInfoBanner
import com.priberix.partner.framework.model.Stores
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.model.deepCopy
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.page.web.WebCookieUtil
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.Constants
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.HomeModule
import com.priberix.partner.framework.util.venderutil.VenderStoreInit
import com.priberix.partner.framework.view.dialog.loading.showLoading
import com.priberix.partner.framework.view.navigation.clearCacheWithSwitchStore
import com.priberix.partner.platform.model.event.MagicMoveHomeEvent
import com.priberix.partner.platform.model.event.ScmStudioEvent
import com.priberix.partner.platform.page.NavigationURL
import com.priberix.partner.platform.page.home.adapter.AppQuickAdapter
import com.priberix.partner.platform.utils.DateUtils
import com.priberix.partner.platform.view.banner.ImageTextAdapter
import com.priberix.wm.os.R
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.SkeletonScreen
import com.google.gson.Gson
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.transformer.ZoomOutPageTransformer
import de.greenrobot.event.EventBus
import java.util.Observable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The calls run in this order: execute sets up views and starts loading, while
 * onPageDidBackwardToMe and the Observable update both re-run refreshQuickApp. updateDataByPage
 * only reloads the avatar, and loadData does nothing.
 */
class HomeScreen(context: Context) : DesktopDocker(context) {
    /**
     * Assigned at the start of execute; setNotice, getNotice and buildDefaultBanner read it, so
     * none of them may run before execute.
     */
    private lateinit var banner: Banner<*, *>
    /**
     * Stays null until execute creates it; refreshQuickApp returns before calling setData while it
     * is null.
     */
    var appQuickAdapter: AppQuickAdapter? = null
    /**
     * Set by the host; it is invoked when the last grid position is tapped.
     */
    var appAllModuleClickListener: AppAllClickListener? = null
    /**
     * Placeholder over the quick-app grid, hidden once the module list request in execute has
     * finished, whether it succeeded or failed.
     */
    var mSkeletonScreen: SkeletonScreen? = null
    /**
     * Placeholder over the banner, hidden in every getNotice callback, success or failure.
     */
    var mSkeletonBanner: SkeletonScreen? = null

    init {
        // Registers this screen with BizInfoManager at construction; addVendorChangeListener and
        // actionStoreInfo later pass the same instance to addVenderStorage and getVenderStorage.
        BizInfoManager.getInstance().addVenderStorageKey(this)
    }

    /**
     * 检验登录是否失效  true  登录失效
     */
    private suspend fun verifyLoginInvalidated(): Boolean = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher so the verification does not block the main thread. Its result
        // is later handed to addVendorChangeListener, where it decides whether vendor changes
        // trigger a version check.
        VerifyLoginInvalidated(Ref.BooleanRef(), Ref.BooleanRef(), this@HomeScreen).verify()
    }

    /**
     * Callback for the "all apps" entry; it receives the tapped grid item view, which may be null.
     */
    interface AppAllClickListener {
        fun onAppAllClick(view: View?)
    }

    interface DMCollegeURLListener {
        fun collegeURL(url: String)
    }

    /**
     * Layout inflated by acquireViewContainer.
     */
    override fun acquireLayoutRes(): Int {
        return R.layout.screen_home
    }

    override fun acquireViewContainer(): View {
        val view = View.inflate(context, acquireLayoutRes(), null)
        // 顶部留出状态栏高度
        if (view is ViewGroup) {
            view.setPadding(
                view.getLeft(),
                view.getTop() + AndroidUtil.getStatusBarHeight(getContext()),
                right,
                bottom
            )
        }
        return view
    }

    override fun execute() {
        // Must come first, because setNotice and getNotice at the end of this method read banner.
        banner = findViewById(R.id.banner)
        //刷新时间
        refreshTime()
        //用户信息界面
        findViewById<RelativeLayout>(R.id.rl_user_head).setOnClickListener {
            // Posts the tapped view under the key "home_head" before navigating. The same URL is
            // then used both for navigation and as the click-tracking target.
            EventBus.getDefault().post(MagicMoveHomeEvent(mapOf("home_head" to it)))
            val url = NavigationURL.personCenterUrl + "?@animate=magicmove"
            GANavigator.getInstance()?.forward(url)
            // The tracking id is looked up in mElementClickReg by key, so an unregistered key
            // passes null.
            BuryFuc.onElementClick(url, BuryField.mElementClickReg["os_app_home_personalcenter"])
        }
        //扫一扫
        findViewById<ImageView>(R.id.iv_scan).setOnClickListener {
            // The query string only configures the scan page's options; the same URL is also
            // passed to click tracking.
            val url = "scan://personalcenter/personalcenter.jsbundle/ScanCommonPage?&swithGoodsScan=1&pageBtnTextSwitch=1&pageFlashSwitch=1&pageTopTipsText=请将二维码或者条形码放入框内&pageNavBarMaskColor=transparent&pageNavBarTitleColor=white&pageNavBarLeftType=white"
            GANavigator.getInstance()?.forward(url)
            BuryFuc.onElementClick(url, BuryField.mElementClickReg["os_app_home_scan"])
        }

        // 校验登录并拉取应用列表
        GlobalScope.launch(Dispatchers.Main) {
            val otherVerification = verifyLoginInvalidated()
            try {
                // This replaces the shared module list; addScmStudioScreenIfNeed runs right after
                // because it reads this list.
                BizInfoManager.getInstance().appAllList =
                    OSNetWork.postSync<ArrayList<HomeModule>> {
                        bizType = OSNetWork.RequestType.POST
                        bizUrl = NetMethod.Open.getUrl()
                        bizCode = "priberix-lighthouse-partner-PartnerAppModulesClient-queryModulesByUserIdAndStoreIdNewWithoutSys"
                        bizMapParams = hashMapOf(
                            "appVersion" to AndroidUtil.getAppVersionName(),
                            "platform" to 0
                        )
                    }
                addScmStudioScreenIfNeed()
            } catch (e: Exception) {
                // The exception is only reported; the skeleton is still hidden and the grid still
                // refreshed below.
                CollectionTryCatchInfo.collectCatchException(e)
            }
            mSkeletonScreen?.hide()
            // Builds or reconciles the grid from the freshly stored appAllList; the adapter
            // already exists because execute created it synchronously before this coroutine body
            // resumed.
            refreshQuickApp()
            VenderStoreInit.initPost()
            updateUserAvatar()
            // Passes the login result so the vendor-change callback can decide whether to check
            // the app version.
            addVendorChangeListener(otherVerification)
            // Fills the store name through BizInfoManager's vendor storage callback.
            actionStoreInfo()
        }
        findViewById<LinearLayout>(R.id.ll_home_search).setOnClickListener {
            //搜索页面
            EventBus.getDefault().post(MagicMoveHomeEvent(mapOf("home_search" to it)))
            val url = NavigationURL.searchPageUrl + "?@animate=magicmove"
            GANavigator.getInstance()?.forward(url)
            BuryFuc.onElementClick(url, BuryField.mElementClickReg["os_app_home_search"])
        }
        // 快捷应用
        val rv_quick: RecyclerView = findViewById(R.id.rv_quick)
        rv_quick.run {
            // The grid uses four columns, so eight modules fill two rows.
            layoutManager = GridLayoutManager(context, 4)
            // The adapter is stored in the field before the skeleton is bound below, so
            // Skeleton.bind receives the real adapter, not null.
            AppQuickAdapter(this@HomeScreen, getContext()).let {
                appQuickAdapter = it
            }
            appQuickAdapter?.setOnItemClickListener(object : AppQuickAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int, data: HomeModule?) {
                    // For the "学么" entry, the clickAction installed by buildQuickApp is invoked
                    // with 65537; buildQuickApp itself invokes it with 65536 at build time.
                    if (data?.moduleName == "学么") {
                        data.clickAction?.invoke(65537)
                    }
                    // 最后一项为全部应用入口
                    if (position + 1 == appQuickAdapter?.itemCount) {
                        appAllModuleClickListener?.onAppAllClick(view)
                    }
                }
            })
        }
        // 骨架屏快速应用
        mSkeletonScreen = Skeleton.bind(rv_quick) //产生一个RecyclerViewSkeletonScreen接口
            .adapter(this.appQuickAdapter) //设置Adapter
            .load(R.layout.item_skeleton_app) //骨架屏View的layout
            .shimmer(true) //是否有微光效果
            .show()
        // The banner placeholder uses its own layout and shimmer color; getNotice hides it.
        mSkeletonBanner = Skeleton.bind(banner)
            .load(R.layout.item_skeleton_banner)
            .shimmer(true)
            .color(R.color.shimmer_color)
            .show()

        // The banner height is sized before the notice request can fill it with pages.
        setNotice()
        getNotice()
    }

    /**
     * All loading for this screen is started from execute.
     */
    override fun loadData() {
    }

    override fun onPageDidBackwardToMe() {
        // Records the lifecycle event before super runs. The grid is then rebuilt so it reflects
        // any change made to BizInfoManager's lists while another page was on top.
        CollectionGalleonAction.collectionPageLifecycle(this.javaClass.name, "onPageDidBackwardToMe")
        super.onPageDidBackwardToMe()
        refreshQuickApp()
    }

    /**
     * 刷新时间
     */
    public fun refreshTime() {
        DMLog.d("refreshTime")
        // Both labels read from a new getDisplayTimeInfo call, taking the month/day text and the
        // weekday text respectively.
        findViewById<TextView>(R.id.tv_data).text = DateUtils.getDisplayTimeInfo().mouthAndDay
        findViewById<TextView>(R.id.tv_week).text = DateUtils.getDisplayTimeInfo().weekString
    }

    /**
     * Only the avatar is refreshed on page data updates; the grid and the store name are left as
     * they are.
     */
    override fun updateDataByPage(paramsMap: Any?) {
        updateUserAvatar()
    }

    /**
     * 拉取用户信息
     */
    private fun updateUserInfoAsync() {
        // Asynchronous request; the result is handled only by UpdateUserInfoCallback or
        // UpdateUserInfoErrorCallback. In the shown code it is called only from the vendor-change
        // callback.
        OSNetWork.post<UserInfo> {
            bizType = OSNetWork.RequestType.POST
            bizUrl = NetMethod.getNessauUrl()
            bizPrefix = "/osApp/v1/getUser"
            onSuccess = UpdateUserInfoCallback
            onFailed = UpdateUserInfoErrorCallback
        }
    }

    private fun updateUserAvatar() {
        // A null or empty URL leaves the current image unchanged.
        val url = BizInfoManager.getInstance().userInfo?.userInfo?.userAvatar
        if (!url.isNullOrEmpty()) {
            // Draws the avatar as a circle with a white border of width 4.
            findViewById<GAImageView>(R.id.iv_head).setCircleImageUrl(url, "#FFFFFF", 4)
        }
    }

    /**
     * 刷新快捷应用
     */
    override fun update(o: Observable?, update: Any?) {
        // Observable callback; any notification rebuilds the grid from BizInfoManager.
        refreshQuickApp()
    }


    /**
     * 获取所有应用
     */
    private fun getAllAppModule() {
        // This is the asynchronous counterpart of the request in execute. On success it replaces
        // appAllList; on failure it keeps the old list. Both paths rebuild the grid and hide the
        // skeleton.
        OSNetWork.post<ArrayList<HomeModule>> {
            bizType = OSNetWork.RequestType.POST
            bizUrl = NetMethod.Open.getUrl()
            bizCode = "priberix-lighthouse-partner-PartnerAppModulesClient-queryModulesByUserIdAndStoreIdNewWithoutSys"
            bizMapParams = hashMapOf<String, Any>(
                    "appVersion" to AndroidUtil.getAppVersionName(),
                    "platform" to 0
            )
            onSuccess = {
                run {
                    BizInfoManager.getInstance().appAllList = it
                    //这里刷新下快捷应用
                    refreshQuickApp()
                    // The hide is queued with post, so it runs on this view's message queue after
                    // the callback returns.
                    post {
                        mSkeletonScreen?.hide()
                    }
                }
            }
            onFailed = { _, _ ->
                run {
                    refreshQuickApp()
                    post {
                        mSkeletonScreen?.hide()
                    }
                }
            }

        }
    }

    /**
     * 初始化 首页 快捷应用
     */
    private fun buildQuickApp(): ArrayList<HomeModule> {
        // Entries are added in order: message center, task center, then "学么" unless this is the
        // Adv version, then the picker, delivery and promoter entries allowed by the role flags,
        // then server modules. For example, in a non-Adv build with only the picker role, 4 local
        // entries come first and take(7) adds up to 7 server modules, for 11 in total.
        val homeModuleList = ArrayList<HomeModule>()
        val msgModule = HomeModule().apply {
            id = Constants.APP_MODULE_NAME_MSG_ID
            localModuleIcon = R.drawable.ic_app_msg // 图标
            moduleName = "消息中心" // 文案
            modulePath = "rn://messageCenter/messageCenter.jsbundle/HomePage" // 跳转地址
            // localStatus -1 marks an entry as built locally; refreshQuickApp keeps such entries
            // even when they are missing from appAllList, and refreshRoleModule never evicts them.
            localStatus = -1
            resourceCode = "customize_notification"
        }
        val missionModule = HomeModule().apply {
            id = Constants.APP_MODULE_NAME_MISSION_ID
            localModuleIcon = R.drawable.ic_app_mission // 图标
            moduleName = "任务中心" // 文案
            modulePath = "rn://TaskPlatform/TaskPlatform.jsbundle/Home" // 跳转地址
            localStatus = -1
            resourceCode = "customize_task"
        }
        val collegeModule = HomeModule().apply {
            id = Constants.APP_MODULE_NAME_COLLEGE_ID
            localModuleIcon = R.drawable.ic_app_college // 图标
            moduleName = "学么" // 文案
            modulePath = "" // 跳转地址
            localStatus = -1
            resourceCode = "customize_priberix_school"
            // The action is built with this screen and invoked once right away, even in the Adv
            // version where the entry is not added to the list.
            clickAction = BuildQuickAppCallback(this)
            clickAction?.invoke(65536)
        }
        homeModuleList.add(msgModule)
        homeModuleList.add(missionModule)
        // 非 Adv 版本才显示学么
        if (!NetMethod.isAdvVersion) {
            homeModuleList.add(collegeModule)
        }
        // 拣货员、配送、地推 添加到快捷应用
        val manager = BizInfoManager.getInstance()
        // The three role flags come from one call, destructured in the order picker, delivery
        // permission, promoter.
        val (isPicker, hasDMSchedulerPermission, isDMPromoter) = manager.getPickDistributeState()
        if (isPicker) { // 拣货员
           homeModuleList.add(HomeModule().apply {
                id = Constants.APP_MODULE_NAME_PICK_ID
                localModuleIcon = R.drawable.ic_app_picker // 图标
                moduleName = "拣货" // 文案
                modulePath = Config.PICK // 跳转地址
                localStatus = -1
                resourceCode = "customize_priberix_picking"
            })
        }
        if (hasDMSchedulerPermission) { // 配送员
           homeModuleList.add(HomeModule().apply {
                id = Constants.APP_MODULE_NAME_DMS_ID
                localModuleIcon = R.drawable.ic_app_dms // 图标
                moduleName = "配送" // 文案
                modulePath = Config.DMS // 跳转地址
                localStatus = -1
                resourceCode = "customize_priberix_distribution"
            })
        }
        if (isDMPromoter) { // 地推
            homeModuleList.add(HomeModule().apply {
                id = Constants.APP_MODULE_NAME_POP_ID
                localModuleIcon = R.drawable.ic_app_pop // 图标
                moduleName = "地推" // 文案
                modulePath = Config.POP // 跳转地址
                localStatus = -1
                resourceCode = "customize_priberix_pop"
            })
        }


        // If appAllList is null, no server modules are added and the grid shows only local
        // entries.
        manager.appAllList.takeIf {
            it != null
        }?.filter {
            // Modules with type 1 never appear in the quick grid.
            it.type != 1
        }?.take(11 - homeModuleList.size)?.let {
            // Entries are added through deepCopy, not as the appAllList elements themselves.
            homeModuleList.addAll(it.map { it.deepCopy() })
        };
        // The shared quickAppList is overwritten with the freshly built list on every build.
        manager.quickAppList = homeModuleList
        return homeModuleList
    }

    private fun refreshQuickApp() {
        // The editor flag chooses between reconciling the saved quickAppList and building a new
        // list from scratch. In the editor branch, quickAppList is written even when the method
        // returns early for a missing adapter; in the other branch, nothing is built at all.
        val homeModuleList: ArrayList<HomeModule> = if (BizInfoManager.getInstance().editor!!) {
            // Before each entry is tested, entries named "拣货" and "配送" get their role id
            // reassigned so the later id-based lookups match them. An entry is kept if appAllList
            // contains it by equals, or if it is local (localStatus -1).
            val homeModuleList: ArrayList<HomeModule>? = BizInfoManager.getInstance().quickAppList?.filter() {
                if (it.moduleName == "拣货") {
                    it.id = Constants.APP_MODULE_NAME_PICK_ID
                }
                if (it.moduleName == "配送") {
                    it.id = Constants.APP_MODULE_NAME_DMS_ID
                }
                return@filter if (BizInfoManager.getInstance().appAllList?.contains(it) == true || it.localStatus == -1) {
                    true
                } else {
                    false
                }
            } as ArrayList<HomeModule>?
            // 如果权限改变，修改配置
            val (isPicker, hasDMSchedulerPermission, isDMPromoter) = BizInfoManager.getInstance().getPickDistributeState()
            // Removal goes through equals against an instance that has only the id set, so it
            // depends on how HomeModule defines equality; the same holds for the role removals
            // below.
            homeModuleList?.remove(HomeModule(id = Constants.APP_MODULE_NAME_APPROVE_ID))
            // 如果为拣货员 添加拣货 到快捷应用
            val pickModule = HomeModule().apply {
                id = Constants.APP_MODULE_NAME_PICK_ID
                localModuleIcon = R.drawable.ic_app_picker // 图标
                moduleName = "拣货" // 文案
                modulePath = Config.PICK // 跳转地址
                localStatus = -1
                resourceCode = "customize_priberix_picking"
            }
            if (isPicker) { // 准备添加
                // Adds the picker entry only if no entry with its id exists, evicting a server
                // entry when the list is full.
                refreshRoleModule(homeModuleList, pickModule)
            } else { // 准备移除
                homeModuleList?.remove(HomeModule(id = Constants.APP_MODULE_NAME_PICK_ID))
            }
            val dmsModule = HomeModule().apply {
                id = Constants.APP_MODULE_NAME_DMS_ID
                localModuleIcon = R.drawable.ic_app_dms // 图标
                moduleName = "配送" // 文案
                modulePath = Config.DMS // 跳转地址
                localStatus = -1
                resourceCode = "customize_priberix_distribution"
            }
            if (hasDMSchedulerPermission) {
                refreshRoleModule(homeModuleList, dmsModule)
            } else {
                homeModuleList?.remove(HomeModule(id = Constants.APP_MODULE_NAME_DMS_ID))
            }
            val popModule = HomeModule().apply {
                id = Constants.APP_MODULE_NAME_POP_ID
                localModuleIcon = R.drawable.ic_app_pop // 图标
                moduleName = "地推" // 文案
                modulePath = Config.POP // 跳转地址
                localStatus = -1
                resourceCode = "customize_priberix_pop"
            }
            if (isDMPromoter) {
                refreshRoleModule(homeModuleList, popModule)
            } else {
                homeModuleList?.remove(HomeModule(id = Constants.APP_MODULE_NAME_POP_ID))
            }
            // Normalizes the names and icons of known entries, mapping older names to the current
            // name, icon and, for the task entry, the path.
            homeModuleList?.forEachIndexed() { index, value: HomeModule ->
                run {
                    when (value.moduleName) {
                        "拣货" -> {
                            value.localModuleIcon = R.drawable.ic_app_picker
                        }
                        "配送" -> value.localModuleIcon = R.drawable.ic_app_dms
                        "任务中心" -> value.localModuleIcon = R.drawable.ic_app_mission
                        "审批中心" -> value.localModuleIcon = R.drawable.ic_app_approve
                        "地推" -> value.localModuleIcon = R.drawable.ic_app_pop
                        "消息中心" -> value.localModuleIcon = R.drawable.ic_app_msg
                        "消息通知" -> {
                            value.localModuleIcon = R.drawable.ic_app_msg
                            value.moduleName = "消息中心"
                        }
                        "任务" -> {
                            value.localModuleIcon = R.drawable.ic_app_mission
                            value.moduleName = "任务中心"
                            value.modulePath = "rn://TaskPlatform/TaskPlatform.jsbundle/Home"
                        }
                        "多点大学" -> {
                            value.moduleName = "学么"
                            value.localModuleIcon = R.drawable.ic_app_college
                        }
                        "学么" -> {
                            value.moduleName = "学么"
                            value.localModuleIcon = R.drawable.ic_app_college
                        }
                    }
                    // Runs after the rename, so the lookup uses the updated fields. On a match, a
                    // copy of the server entry replaces the local one, letting server data
                    // override local fields. Setting an element by index does not change the
                    // list's size during iteration.
                    val position = BizInfoManager.getInstance().appAllList?.indexOf(value)
                    if (position != null && position >= 0) {
                        BizInfoManager.getInstance().appAllList?.get(position)?.let {
                            homeModuleList[index] = it.copy()
                        }
                    }

                }
            }
            // The reconciled list, including role additions and removals, becomes the shared
            // quickAppList.
            BizInfoManager.getInstance().quickAppList = homeModuleList

            DMLog.d("BizInfoManager.instance.quickAppList " + BizInfoManager.getInstance().quickAppList)
            if (null == appQuickAdapter) return
            BizInfoManager.getInstance().quickAppList!!
        } else {
            if (null == appQuickAdapter) return
            buildQuickApp()
        }

        // Both branches reach this point only when the adapter exists.
        appQuickAdapter?.setData(homeModuleList)

    }

    /**
     * If an entry with the role's id already exists, nothing changes. Otherwise, when the list has
     * 11 or more entries, it scans from the end and removes the first entry that is not local,
     * then appends the role. Example: with 11 entries whose last server entry is at index 10,
     * index 10 is removed and the role is added, keeping 11. If all 11 are local, nothing is
     * removed and the list grows to 12.
     */
    private fun refreshRoleModule(homeModuleList: ArrayList<HomeModule>?, roleModule: HomeModule) {
        homeModuleList?.find {
            it.id == roleModule.id
        } ?: homeModuleList!!.let { modules ->
            modules.size.takeIf { it >= 11 }?.let { size ->
                for (i in size downTo 1) {
                    if (modules[i - 1].localStatus != -1) {
                        // 已满时移除最后一个服务端配置的模块
                        modules.removeAt(i - 1)
                        break
                    }
                }
            }
            modules.add(roleModule)
        }
    }

    /*
    设置通告
     */
    private fun setNotice() {
        // Decodes the default notice image only to read its size.
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.notice)
        val width = bitmap.width
        val height = bitmap.height
        val screenWidth = AndroidUtil.getScreenWidth(context)
        // Keeps the image's aspect ratio at full screen width, using integer arithmetic. For
        // example, a 750×300 image on a 1080-pixel-wide screen gives 300*1080/750 = 432.
        val bannerScaleHeight = height * screenWidth / width
        val layoutParams = banner.layoutParams
        layoutParams.height = bannerScaleHeight
        banner!!.layoutParams = layoutParams
        // Adds a zoom-out page transformer for paging between notices.
        banner!!.addPageTransformer(ZoomOutPageTransformer())
    }


    /**
     * 拉取通告
     */
    private fun getNotice() {
        // Requests at most 5 notices, with the message type filters given in the parameters.
        OSNetWork.post<ArrayList<NoticeMsgInfo>> {
            bizType = OSNetWork.RequestType.POST
            bizUrl = NetMethod.Open.getUrl()
            bizCode = "message-hub-AppMsgDubboService-getWithoutUserMsgList"
            bizMapParams = hashMapOf<String, Any>(
                    "pageSize" to 5,
                    "msgType" to 102,
                    "subMsgType" to 2,
                    "appTypes" to listOf(3)
            )
            onSuccess = {
                it?.let { list ->
                    if (list.size > 0) {
                        // A non-empty list gets an adapter and a circle indicator; an empty or
                        // null list falls back to the single local banner, which gets no
                        // indicator.
                        val bannerAdapter = ImageTextAdapter(list)
                        (banner as Banner<NoticeMsgInfo, ImageTextAdapter>).setAdapter(bannerAdapter)
                        banner.setIndicator(CircleIndicator(context))

                    } else {
                        buildDefaultBanner();
                    }
                } ?: buildDefaultBanner()

                mSkeletonBanner?.hide()
            }
            // On failure, the default banner is shown and the skeleton is hidden.
            onFailed = { _, _ -> run { buildDefaultBanner() };mSkeletonBanner?.hide() }
        }
    }

    /**
     * 设置默认通告
     */
    private fun buildDefaultBanner() {
        // The default entry stores a LOCAL_IMAGE descriptor as JSON in the reserve field, so
        // ImageTextAdapter shows the bundled drawable. Its actionUrl comes from NetMethod.Notice.
        NoticeMsgInfoBanner(type = ImageTextAdapter.LOCAL_IMAGE, localRes = R.drawable.notice).let {
            NoticeMsgInfo(actionUrl = NetMethod.Notice.getUrl(), reserve = Gson().toJson(it))
        }.let {
            ImageTextAdapter(arrayListOf(it))
        }.let {
            (banner as Banner<NoticeMsgInfo, ImageTextAdapter>).setAdapter(it)
        }
    }

    /**
     * 处理 vendor 改变
     */
    private fun addVendorChangeListener(otherVerification: Boolean) {
        // Captured by the callback below, so its value persists across vendor changes.
        var useed = false
        // When otherVerification is false, every callback runs checkAPPVersion(3). Each callback
        // then reloads user info, sets the sapId cookie, reloads the notices, replaces
        // quickAppList with the result of resetCollege, and clears the store-switch caches.
        BizInfoManager.getInstance().addVenderStorage(this) { userInfo: UserInfo?, stores: Stores? ->
            if (!otherVerification || otherVerification && useed) {
                useed = true
                VersionManager.checkAPPVersion(3)
            }
            updateUserInfoAsync()
            WebCookieUtil.setCookie("sapId", stores?.sapId)
            getNotice()
            //重置学么
            BizInfoManager.getInstance().quickAppList = BizInfoManager.getInstance().resetCollege()
            //清除大管家有关缓存
            clearCacheWithSwitchStore()
        }
    }

    /**
     * 判断是否显示scm studio 入口请求接口
     */
    private fun addScmStudioScreenIfNeed() {
        // Posts only when appAllList is non-empty: true with the module path if an entry has
        // resourceCode "sss_scm_studio", otherwise false with an empty path. A null or empty list
        // posts nothing.
        if (BizInfoManager.getInstance().appAllList?.isNullOrEmpty() == false) {
            BizInfoManager.getInstance().appAllList?.find {
                "sss_scm_studio" == it.resourceCode
            }?.let {
                EventBus.getDefault().post(ScmStudioEvent(true, it.modulePath))
            } ?: EventBus.getDefault()
                .post(ScmStudioEvent(false, ""))
        }
    }

    /**
     * 门店信息展示
     */
    private fun actionStoreInfo() {
        // With an empty store name, the vendor name is shown instead. cmdVenderStore 4 swaps in an
        // error text whose tap retries initialization, and 3 swaps in a no-permission text whose
        // tap opens store selection. A click listener is only set in those two cases.
        BizInfoManager.getInstance().getVenderStorage(this) { userInfo: UserInfo?, stores: Stores? ->
            val text = if (TextUtils.isEmpty(stores?.storeName)) {
                var result = userInfo?.userInfo?.venderName
                if (userInfo?.userInfo?.cmdVenderStore == 4) {
                    result = resources.getString(R.string.net_error_store)
                    findViewById<TextView>(R.id.tv_store_name).setOnClickListener {
                        showLoading()
                        // Shows a loading indicator, then re-runs this method once the
                        // re-initialization calls back, so the label is recomputed.
                        VenderStoreInit.initPost { actionStoreInfo() }
                    }
                } else if (userInfo?.userInfo?.cmdVenderStore == 3) {
                    result = resources.getString(R.string.no_permission_vender)
                    findViewById<TextView>(R.id.tv_store_name).setOnClickListener {
                        GANavigator.getInstance()?.run {
                            forward("rn://personalcenter/personalcenter.jsbundle/PCStore?@animate=pushtop&barType=closeBar&changeVender=YES")
                        }
                    }
                }
                result
            } else {
                "HomeScreen  venderStoreUpate".let {
                    DMLog.d(it)
                }
                // The vendor and store names are joined with no separator; for example, "A" and
                // "B" become "AB".
                stores?.venderName + (stores?.storeName ?: "")
            }
            findViewById<TextView>(R.id.tv_store_name).text = text
        }
    }
}
