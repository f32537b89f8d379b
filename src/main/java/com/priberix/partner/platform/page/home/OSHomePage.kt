/*
 * Hosts the app's home page: a swipeable pager of dockers (an HN screen, the home workbench and
 * the task page) plus a React Native personal-center page attached to a root frame. onPageDidLoad
 * builds homeScreens, registers for EventBus, installs the pager adapter and opens on the
 * workbench. A data-permission callback and EventBus events then remove dockers and call
 * notifyDataSetChanged, so pager positions shift at runtime. Messages from React Native arrive
 * through sendMessages, which forwards them and handles store switches and push payloads.
 * onPageDestroy unregisters the EventBus subscriber and cancels the MainScope coroutine scope the
 * class delegates to.
 */
package com.priberix.partner.platform.page.home

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.priberix.burycode.CollectionGalleonAction
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.garouter.navigator.GANavigator
import com.priberix.gastorage.GAStorage
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.business.databury.BuryField
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.model.event.BaseEvent
import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.framework.page.rn.bundleshare.RnModuleManager
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.framework.util.unReadInfo.PullUnReadInfoMessage
import com.priberix.partner.platform.anim.FabAnimationUtils
import com.priberix.partner.platform.model.event.CCNoPermissionEvent
import com.priberix.partner.platform.model.event.MagicMoveHomeEvent
import com.priberix.partner.platform.model.event.ScmStudioEvent
import com.priberix.partner.platform.page.NavigationURL
import com.priberix.partner.platform.page.rnpage.RnHomePage
import com.priberix.partner.platform.page.task.OSTaskPage
import com.priberix.partner.platform.push.PushMessageHelper
import com.priberix.partner.platform.view.CircularRevealView
import com.priberix.partner.platform.view.CusScrollView
import com.priberix.partner.platform.view.ViewPagerFixed
import com.priberix.wm.os.R
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.rd.PageIndicatorView
import de.greenrobot.event.EventBus
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

class OSHomePage(context: Context) : BasePage(context),
        ViewPager.OnPageChangeListener, View.OnTouchListener, CoroutineScope by MainScope() {
    /**
     * Backing list the adapter reads on every call; its order is the pager order, so removing an
     * entry shifts every later docker down one position.
     */
    private val homeScreens: MutableList<DesktopDocker> = ArrayList()
    /**
     * Created with the page; scan results and React Native messages are forwarded to it, and
     * onPageDidLoad attaches it to the rnRoot frame.
     */
    var rnContent: RnHomePage = RnHomePage.createPage(context, "rn://personalcenter/personalcenter.jsbundle/PCHome")
    private var dataScreen: DataScreen? = null
    private var homeScreen: HomeScreen? = null
    private var hnScreen: HNScreen? = null
    private var osTaskPage: OSTaskPage? = null
    /**
     * Returned by magicMoveSet; replaced only by a MagicMoveHomeEvent received while this page is
     * on top.
     */
    private var mapSet: Map<String, Any> = emptyMap()
    /**
     * This flag and the next are null until their signal arrives. Whichever of the permission
     * denial and the ScmStudioEvent comes second sees the other flag set and removes the data
     * screen.
     */
    private var hasDenyDataPermission: Boolean? = null
    private var hasReceiveScmStudioEvent: Boolean? = null
    /**
     * Centre of the all-apps icon in reveal-view coordinates, set by startAnimation and read with
     * !! in dismissCrv, so dismissCrv needs startAnimation to have run first.
     */
    private var allAppPoint: Point? = null
    var vAllICon: View? = null;


    /**
     * Scan results are handed straight to the React Native page.
     */
    override fun PDAscan(result: String?) {
        Log.d("BasePage", "PDAscan_BasePage")
        rnContent.PDAscan(result)
    }

    override fun magicMoveSet(): Map<String, Any> {
        return mapSet
    }

    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.home.OSHomePage", "onPageInit")
        super.onPageInit()
    }

    override fun onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.home.OSHomePage", "onPageDidLoad")
        super.onPageDidLoad()
        // The React Native page is attached only when the layout has an rnRoot frame.
        val rootView = findViewById<FrameLayout>(R.id.rnRoot)
        if (rootView != null) {
            rnContent.attachTo(rootView)
        }


        //页面加载
        hnScreen = HNScreen(context)
        dataScreen = DataScreen(context)
        homeScreen = HomeScreen(context)
        osTaskPage = OSTaskPage(context)
        // Adding in this order puts HN at 0, the workbench at 1 and tasks at 2, which matches
        // currentItem = 1 and the initial currentPosition of 1.
        homeScreens.add(hnScreen!!)
        homeScreens.add(homeScreen!!)
        homeScreens.add(osTaskPage!!)

        //注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        //初始化个推
        PushMessageHelper.registerPush()
        //上报采集点 apm
        SuperApplication.buildApmBizData()

        findViewById<ViewPagerFixed>(R.id.vp).adapter = ViewPagerAdapter()
        findViewById<ViewPagerFixed>(R.id.vp).addOnPageChangeListener(this)
        // Opens on index 1, the workbench.
        findViewById<ViewPagerFixed>(R.id.vp).currentItem = 1
        findViewById<ViewPagerFixed>(R.id.vp).setOnTouchListener(this)
        findViewById<PageIndicatorView>(R.id.piv).setDynamicCount(true)


        // The scroll view reports its intercepted touch x into lastX, so a touch it swallows still
        // sets the baseline onTouch measures offsetX from; a null x throws.
        dataScreen?.setTouchSrcollInterceptListener(object : CusScrollView.TouchInterceptListener {
            override fun intercept(x: Float?, y: Float?) {
                lastX = x!!
            }
        })

        //数据授权监听
        dataScreen?.mDataPermissionListener = object : DataScreen.DataPermissionListener {
            // Runs on the UI thread because it changes the pager. A denial sets the flag. If the
            // ScmStudioEvent has already come, the flag is cleared, the data screen is removed and
            // the adapter rebuilds. The pager first jumps to page 0 when the HN screen has no
            // module path.
            override fun permission(isPermission: Boolean) {
                ThreadUtils.postOnUIThread {
                    if (!isPermission) {
                        if (!isPermission) {
                            hasDenyDataPermission = true
                            if (hasReceiveScmStudioEvent == true) {
                                hasDenyDataPermission = false
                                if (hnScreen?.mModulePath?.isNotBlank() != true) {
                                    findViewById<ViewPagerFixed>(R.id.vp).setCurrentItem(0)
                                }
                                homeScreens.remove(dataScreen!!)

                                (findViewById<ViewPagerFixed>(R.id.vp).adapter as ViewPagerAdapter).notifyDataSetChanged()
                            }
                        }
                    }
                }

            }

        }

        //全部应用点击
        homeScreen?.appAllModuleClickListener = object : HomeScreen.AppAllClickListener {
            // Plays the circular reveal from the tapped icon, then records the all-applications
            // click.
            override fun onAppAllClick(v: View?) {
                startAnimation(v)
                BuryFuc.onElementClick(NavigationURL.APP_ALL_URL + "?@animate=pushtop", BuryField.mElementClickReg["os_app_home_all_application"])
            }

        }


        //从桌面快捷方式进入应用--打开对应的页面
        val addToDeskTopUrl = GAStorage.getInstance().get("com.priberix.sss.addToDeskTop")
        ThreadUtils.postOnUIThread({
            if (addToDeskTopUrl.isNotEmpty()) {
                GANavigator.getInstance().forward(addToDeskTopUrl)
                GAStorage.getInstance().remove("com.priberix.sss.addToDeskTop")
            }
        }, 2000)


        //点击消息通知跳转
        var applinkUrl = GAStorage.getInstance().get("com.priberix.sss.applink_url")
        ThreadUtils.postOnUIThread({
            if (applinkUrl.isNotEmpty()) {
                GANavigator.rootNavigator?.forward(applinkUrl)
                GAStorage.getInstance().remove("com.priberix.sss.applink_url")
            }
        }, 2000)

        //拉取最新数据
        PullUnReadInfoMessage.refreshUnReadInfo()
    }


    override fun onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.home.OSHomePage", "onPageDidShown")
        DMLog.d("onPageDidShown")
        super.onPageDidShown()

        // Clears the business temp cache each time the page becomes visible again.
        BizInfoManager.getInstance().clearPageBizTempCache()
    }

    override fun onPageDidBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.home.OSHomePage", "onPageDidBackwardToMe")
        DMLog.d("OSHomePage onPageDidBackwardToMe")
        super.onPageDidBackwardToMe()

        // Only dockers that implement DockerLifeCycle get the back-navigation callback.
        for (desktopDocker in homeScreens) {
            if (desktopDocker is DockerLifeCycle) {
                desktopDocker.onPageDidBackwardToMe()
            }
        }

        //刷新门店时间
        homeScreen?.apply {
            homeScreen?.refreshTime()
        }

        osTaskPage?.apply {
            osTaskPage?.refreshTime()
        }
    }

    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.home.OSHomePage", "onPageDestroy")
        super.onPageDestroy()
        EventBus.getDefault().unregister(this)
        BizInfoManager.getInstance().removeAllListener()
        cancel()
    }

    //处理 RN 发往原生的消息
    override fun sendMessages(urls: WritableArray?, content: WritableMap?, topPageUrl: String, name: String?) {
        DMLog.e("OSHomePage", "sendMessages() called with: urls = $urls, content = $content, topPageUrl = $topPageUrl, name = $name")
        super.sendMessages(urls, content, topPageUrl, name)
        rnContent.sendMessages(urls, content, topPageUrl, name)
        when (name) {
            "taskMsgRefresh" -> {
                Log.d("===>TAG", "sendMessages() called${content?.toHashMap()}")

            }
            "action_user_update" -> {
                homeScreen?.let {
                    it.updateDataByPage(Unit)
                }
            }

            "messageStoreChange" -> {
                // needClearCache is true when BizUtils has no store, when no store is current, or
                // when the ids differ. Current "A" and incoming "A" gives false and logs
                // storeNotChanged; incoming "B" gives true. The current store is read before
                // setStoreInfo overwrites it, otherwise the compare would always see equal ids.
                val info = BizUtils.getStoreInfo()
                val needClearCache = if (info != null) {
                    val currentStore = BizInfoManager.getInstance().getStoreInfo()
                    val curId = currentStore?.id
                    val nextId = info!!.id
                    val changed = curId == null || curId != nextId
                    BizInfoManager.getInstance().setStoreInfo(info)
                    changed
                } else true
                val userInfo = BizUtils.getUserInfo()
                if (userInfo != null) {
                    BizInfoManager.getInstance().setUserInfo(userInfo)
                }
                BizInfoManager.getInstance().updateVenderStorage()
                switchStoreClearCache(needClearCache)
            }

            "getGetuiMsg" -> {
                // A push payload is recorded, then the task page messages and the unread counts
                // are refreshed; a null payload is ignored.
                if (content != null) {
                    PushMessageHelper.receivePushMessage(content.toHashMap())
                    osTaskPage?.refreshMessage()
                    PullUnReadInfoMessage.refreshUnReadInfo()
                }
            }

            "getTuiInitSucc" -> {
                PushMessageHelper.registerPush()
            }
        }
    }

    /**
     * 切换门店，则清理那些与门店相关的的缓存页面
     * @param storeChanging 门店是否发生变化
     */
    private fun switchStoreClearCache(storeChanging: Boolean = true) {
        // Posted to the UI thread. It clears React Native modules through RnModuleManager, passing
        // the personal-center protocol, only when the store changed. Any exception is reported and
        // swallowed so the message handler is not broken.
        ThreadUtils.postOnUIThread({
            try {
                val message = if (storeChanging) {
                    DMLog.d("startClearCache...")
                    RnModuleManager.clearManagerWithoutAlive(*arrayOf(Config.PERSONAL_CENTER_PROTOCOL))
                    "endClearCache..."
                } else {
                    "storeNotChanged!"
                }
                DMLog.d(message)
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
        })

    }

    /**
     * getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes ViewPager destroy and
     * re-instantiate every page. That is needed because a removal moves the remaining dockers to
     * new indices.
     */
    inner class ViewPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return homeScreens.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return ""
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val desktopDocker = homeScreens[position]
            // The docker itself is returned as the page key, which isViewFromObject compares by
            // identity.
            container.addView(desktopDocker)
            return desktopDocker
        }

        /**
         * The key here is the docker view returned by instantiateItem, so it can be removed
         * directly.
         */
        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }
    }

    var scrollState = 0
    override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
    /**
     * When scrolling settles, the settled index is saved and the task page's messages are
     * refreshed if that index holds the task page.
     */
    override fun onPageScrollStateChanged(i: Int) {
        scrollState = i
        if (i == ViewPager.SCROLL_STATE_IDLE) {
            scrollStopCurrentPosition = currentPosition
            foundOSTaskPage(scrollStopCurrentPosition)?.refreshMessage()
        }
    }

    /**
     * Updated in onPageSelected; starts at 1 to match the initial currentItem.
     */
    var currentPosition = 1
    var scrollStopCurrentPosition = 1

    /**
     * Returns the task page only if the docker at position is an OSTaskPage. With [HN, Home,
     * Task], 2 returns it and 1 returns null. After HN is removed the task page is at 1. An empty
     * list or an out-of-range position gives null.
     */
    private fun foundOSTaskPage(position: Int): OSTaskPage? {
        var osTaskPage: OSTaskPage? = null
        var count = homeScreens.size
        if (count > 0) {
            var i = 0
            do {
                var docker = homeScreens[i]
                when (docker) {
                    is OSTaskPage -> {
                        if (position == i) {
                            osTaskPage = docker
                            break
                        }
                    }
                }
                i++
            } while (i < count)
        }
        return osTaskPage
    }

    /**
     * Positions mean different screens depending on how many dockers remain, so the branch is
     * chosen by list size. The indicator shows only on the workbench. Any size other than 3 or 2
     * only records currentPosition.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
        when (homeScreens.size) {
            3 -> { //数据权限放开状态
                if (position == 0) { //- HN | 数据
                    findViewById<PageIndicatorView>(R.id.piv).visibility = View.GONE
                    BuryFuc.onElementClick("", BuryField.mElementClickReg["os_app_data_page"])
                    hnScreen?.onResume()
                } else if (position == 1) { //- 工作台
                    findViewById<PageIndicatorView>(R.id.piv).visibility = View.VISIBLE
                    BuryFuc.onElementClick("", BuryField.mElementClickReg["os_app_home_page"])
                } else if (position == 2) { //- 工作任务
                    findViewById<PageIndicatorView>(R.id.piv).visibility = View.GONE
                    BuryFuc.onElementClick("", BuryField.mElementClickReg["os_app_mission_page"])
                }
            }
            2 -> {//数据权限关闭状态
                if (position == 0) { //- 工作台
                    findViewById<PageIndicatorView>(R.id.piv).visibility = View.VISIBLE
                    BuryFuc.onElementClick("", BuryField.mElementClickReg["os_app_home_page"])
                } else if (position == 1) { //- 工作任务
                    findViewById<PageIndicatorView>(R.id.piv).visibility = View.GONE
                    BuryFuc.onElementClick("", BuryField.mElementClickReg["os_app_mission_page"])
                }
            }
        }
    }

    var offsetX: Float = 0F
    /**
     * Reset to 0 on ACTION_UP; onTouch and the scroll-view listener both write it.
     */
    var lastX: Float = 0F //当前点第一次的x坐标
    val ratio: Int = 3
    private fun dismissCrv(v: View) {
        dismissCrv(v, true)
    }

    /**
     * After 80 ms the reveal is collapsed back to the point stored by startAnimation, and the icon
     * is scaled out. When isRun is true it is scaled back in at the end.
     */
    private fun dismissCrv(v: View, isRun: Boolean) {
        val crv = findViewById<CircularRevealView>(R.id.crv)
        getLocationInView(crv, v)
        ThreadUtils.postOnUIThread(Runnable {
            val crv = findViewById<CircularRevealView>(R.id.crv)
            crv.hide(allAppPoint!!.x, allAppPoint!!.y, Color.parseColor("#11303030"), 0, 240, null)
            FabAnimationUtils.scaleOut(v, object : FabAnimationUtils.ScaleCallback {
                override fun onAnimationStart() {}
                override fun onAnimationEnd() {
                    if (isRun) {
                        FabAnimationUtils.scaleIn(v)
                    }

                }
            })
        }, 80)

    }

    /**
     * Tracks horizontal drag distance from ACTION_DOWN (for example down at 100 and move to 160
     * gives offsetX 60) and returns the page's own super.onTouchEvent result. A null event throws.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val x = event!!.x
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = x
                DMLog.d("onTouch onPageSelected ACTION_DOWN x = $lastX")
            }
            MotionEvent.ACTION_MOVE -> {
                offsetX = x - lastX
                DMLog.d("onTouch onPageSelected ACTION_MOVE offsetX = $offsetX")
            }
            MotionEvent.ACTION_UP -> {
                lastX = 0f
                DMLog.d("onTouch onPageSelected ACTION_UP lastX = $lastX")
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        DMLog.d("onTouchEvent $event")
        return super.onTouchEvent(event)
    }

    /**
     * Delivered on the main thread by EventBus. Only the three event types below change state;
     * other events are just logged.
     */
    fun onEventMainThread(event: BaseEvent?) {
        DMLog.d("onEventMainThread event=$event")
        if (event is MagicMoveHomeEvent) {
            val topPage = navigator.topPage
            // Magic-move views are accepted only while this page is the navigator's top page.
            if (this == topPage) { //非本页面忽略
                mapSet = event.magicViewSet ?: emptyMap()
            }
        } else if (event is ScmStudioEvent) {
            hasReceiveScmStudioEvent = true
            if (hasDenyDataPermission == true) { //- 数据授权拒绝
                hasReceiveScmStudioEvent = false
                if (!event.isHasScmStudio) {
                    findViewById<ViewPagerFixed>(R.id.vp).setCurrentItem(0)
                }
                homeScreens.remove(dataScreen!!)
            }
            if (!event.isHasScmStudio) {
                homeScreens.remove(hnScreen!!)
            }
            (findViewById<ViewPagerFixed>(R.id.vp).adapter as ViewPagerAdapter).notifyDataSetChanged()
        } else if (event is CCNoPermissionEvent) {
            // Removing an entry that is not in the list is a no-op, so repeated events are
            // harmless to the list.
            homeScreens.remove(dataScreen!!)
            (findViewById<ViewPagerFixed>(R.id.vp).adapter as ViewPagerAdapter).notifyDataSetChanged()
        }
    }

    /**
     * Waits 500 ms, then restyles the status bar only if the top page is an OSHomePage and a
     * helper exists.
     */
    private fun ensureStatusBar() {
        postDelayed(object : Runnable {
            override fun run() {
                val topPage = GANavigator.getInstance()?.topPage
                if (topPage is OSHomePage) {
                    if (mStatusBarHelper != null) {
                        mStatusBarHelper.setDefaultColor()
                        mStatusBarHelper.setTranslucent(true)
                        mStatusBarHelper.setBarDarkStyle()
                    }
                }
            }
        }, 500)
    }

    /**
     * Stores the icon for a later dismissCrv, starts the reveal at the icon centre with a starting
     * radius of half the icon height, and navigates 380 ms later, after the 300 ms reveal has
     * played.
     */
    private fun startAnimation(v: View?) {
        vAllICon = v
        var revealColor = context.resources
                .getColor(R.color.color_page_background_f0f0f0)


        val crv = findViewById<CircularRevealView>(R.id.crv)
        allAppPoint = getLocationInView(crv, v!!)
        crv.reveal(allAppPoint!!.x, allAppPoint!!.y, revealColor, v!!.height / 2, 300, null)
        //启动页面
        postDelayed({
            GANavigator.getInstance().forward(NavigationURL.APP_ALL_URL + "?@animate=pushtop") { }
        }, 380)
    }

    /**
     * Gives the target's centre relative to src. With src on screen at (0,100) and an 80x60 target
     * at (40,300), the result is (40+40, 200+30) = (80,230).
     */
    private fun getLocationInView(src: View, target: View): Point {
        val location = IntArray(2)
        src.getLocationOnScreen(location)
        val loc = IntArray(2)
        target.getLocationOnScreen(loc)
        loc[0] = loc[0] - location[0] + target.width / 2
        loc[1] = loc[1] - location[1] + target.height / 2
        return Point(loc[0], loc[1])
    }

    /**
     * Undoes the reveal once for the icon stored by startAnimation, then clears it so later
     * reloads skip the dismissal.
     */
    override fun pageReload() {
        super.pageReload()
        vAllICon?.run {
            dismissCrv(this)
            vAllICon = null
        }
    }

    val screenWidthOneThird = AndroidUtil.getScreenWidth(context) / 3
    /**
     * Each size change re-applies the status bar style after the delayed top-page check.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        ensureStatusBar()
    }

}
