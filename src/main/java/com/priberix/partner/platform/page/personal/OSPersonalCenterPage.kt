/*
 * Shows the signed-in user's profile, current store and role-dependent menu rows, and routes taps
 * on them to other pages. onPageInit binds the click listeners first and then fills the views.
 * initUI reads user data from BizInfoManager, registers a store callback keyed by this page, and
 * launches updateUserRights on the page's MainScope. updateUserRights turns the role flags into
 * the performance and evaluation URLs, hides rows whose URL ends up empty, and may clear popRol
 * after reading the income config. onClick reads those URLs and popRol, so it depends on that
 * coroutine having finished. onPageDestroy undoes the store registration and cancels the scope.
 */
package com.priberix.partner.platform.page.personal

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.priberix.burycode.CollectionGalleonAction
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.galleon.env.PriberixEnvActivity
import com.priberix.garouter.navigator.GANavigator
import com.priberix.image.main.GAImageView
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.business.databury.BuryField
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.bizrequest.UserAccount
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.venderutil.VenderStoreInit
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.partner.framework.view.dialog.loading.showLoading
import com.priberix.partner.platform.page.NavigationURL
import com.priberix.wm.os.R
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Implements CoroutineScope through MainScope, so every launch here runs on the main thread and
 * can touch views directly.
 */
class OSPersonalCenterPage(context: Context) : BaseStatusBarPage(context), View.OnClickListener,CoroutineScope by MainScope() {
    private val tag = "OSPersonalCenterPage"

    /**
     * Role flags hold 0 or 1 and are set only by updateUserRights; onClick sees 0 for all of them
     * until that coroutine has run.
     */
    private var pickRole = 0
    private var distributeRole = 0
    var popRol = 0
    private var cashierRole = 0
    /**
     * These defaults are used if a row is tapped before updateUserRights replaces them.
     */
    private var performanceUrl = "rn://personalcenter/personalcenter.jsbundle/PCAchievement"
    private var evaluationUrl = "rn://dms/dms.jsbundle/DMEvaluation"

    override fun magicMoveSet(): MutableMap<String, Any> {
        return mutableMapOf(Pair("home_head", findViewById<GAImageView>(R.id.iv_center_photo)))
    }

    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.personal.OSPersonalCenterPage", "onPageInit")
        super.onPageInit()
        // Listeners are bound before initUI, so taps work even while updateUserRights is still
        // pending.
        initListener()
        initUI()
    }

    override fun onEnableBackPressed(): Boolean {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.personal.OSPersonalCenterPage", "onEnableBackPressed")
        // Performs the back navigation itself with the same magicmove animation as the title back
        // button, then returns false.
        navigator.backward("@animate=magicmove")
        return false
    }

    private fun initUI() {

        findViewById<TextView>(R.id.tv_title_name).text = "个人中心"
        val userInfo = BizInfoManager.getInstance().getUserInfo()
        // Both the account object and its nested userInfo must be non-null; otherwise the profile
        // texts keep their layout defaults.
        userInfo?.let {
            userInfo.userInfo?.let {
                val userInfo = userInfo.userInfo!!
                findViewById<TextView>(R.id.tv_center_name).text = userInfo.userName
                findViewById<TextView>(R.id.tv_center_phone).text = userInfo.phoneNo
                findViewById<TextView>(R.id.tv_center_id).text = userInfo.badgeNo
                // When hasNoHrsAccount is true the role line is blank; otherwise it shows
                // orgNamePath, or blank when that is null.
                findViewById<TextView>(R.id.tv_center_role).text = if (BizInfoManager.getInstance().hasNoHrsAccount())  "" else  userInfo.orgNamePath ?: ""
                findViewById<GAImageView>(R.id.iv_center_photo).setCircleImageUrl(userInfo.userAvatar)
            }
        }

        // The callback is registered with this page as its key, and onPageDestroy removes it with
        // the same key; the label text is the value of the if/else below.
        BizInfoManager.getInstance().getVenderStorage(this){ userData, data ->
            findViewById<TextView>(R.id.tv_store_name).text =  if (data?.storeName.isNullOrEmpty()) {
                var msg = userData?.userInfo?.venderName
                // With no store name, cmdVenderStore picks the fallback text and also attaches a
                // tap action to the label.
                when (userData?.userInfo?.cmdVenderStore) {
                    4 -> {
                        msg = resources.getString(R.string.net_error_store)
                        findViewById<TextView>(R.id.tv_store_name).setOnClickListener {
                            // Tapping the label retries the store setup behind a loading overlay,
                            // and the overlay is closed as soon as initPost reports a result id.
                            showLoading()
                            VenderStoreInit.initPost { id ->
                                closeLoading()
                                when(id){
                                    // Result id 1 shows the no-vender-permission text and id 3 the
                                    // no-store-permission text.
                                    1 ->{
                                        findViewById<TextView>(R.id.tv_store_name).text = resources.getString(R.string.no_permission_vender)
                                    }
                                    3 ->{
                                        findViewById<TextView>(R.id.tv_store_name).text = resources.getString(R.string.no_permission_store)
                                    }
                                    4  ->{
                                            findViewById<TextView>(R.id.tv_store_name).resources.getString(R.string.net_error_store)
                                    }
                                }
                            }
                        }
                    }
                    // Case 3 shows the no-vender-permission text, and a tap opens the same store
                    // picker URL as the store-switch row.
                    3 -> {
                        msg = resources.getString(R.string.no_permission_vender)
                        findViewById<TextView>(R.id.tv_store_name).setOnClickListener {
                            GANavigator.getInstance()?.forward("rn://personalcenter/personalcenter.jsbundle/PCStore?@animate=pushtop&barType=closeBar&changeVender=YES")
                        }
                    }
                }
                // Any other cmdVenderStore value leaves msg as venderName, which can be null.
                msg
            }else{
                DMLog.d("PersonalCenter  venderStoreUpate")
                // With a store name present the label is vender and store joined by a dash, e.g.
                // venderName "A" and storeName "B" give "A-B".
                data?.venderName + "-" + data?.storeName
            }
        }
        // Runs on the main dispatcher; onPageDestroy cancels it if the page closes first.
        launch { updateUserRights()}
    }

    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.personal.OSPersonalCenterPage", "onPageDestroy")
        super.onPageDestroy()
        BizInfoManager.getInstance().removeVenderStorageKey(this)
        // Cancels the MainScope, which stops a still-running updateUserRights.
        cancel()
    }


    private fun initListener() {
        findViewById<RelativeLayout>(R.id.ll_info).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_store_switch).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_personal_performance).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_help_center).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_setting).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_top_qr_code).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_evaluation).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_title_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_title_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_center_top).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_qr_code).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_income).setOnClickListener(this)

        // The environment-switch entry appears only in non-release builds; there, tapping it opens
        // PriberixEnvActivity.
        if(Config.isRelease()){
            findViewById<View>(R.id.lay_priberix_env).visibility = View.GONE
        }else{
            findViewById<View>(R.id.lay_item_priberix_env).setOnClickListener {
                PriberixEnvActivity.start(context)
            }
        }
    }


    override fun onClick(v: View?) {
        // Branches that fall through record url and bruryName for the click report at the end;
        // branches that return are not reported.
        var url = ""
        var bruryName = ""
        when (v?.id) {
            R.id.ll_info -> {
                url  = NavigationURL.personalInfoUrl + "?@animate=magicmove"
                bruryName = "os_app_userinfo"
                navigator.forward(url)
            }
            // 切换仓库
            R.id.rl_store_switch -> {
                url  = "rn://personalcenter/personalcenter.jsbundle/PCStore?@animate=pushtop&barType=closeBar&changeVender=YES"
                bruryName = "os_app_storechange"
                navigator.forward(url)
            }
            // 个人绩效
            R.id.rl_personal_performance -> {
                url  = performanceUrl
                bruryName = "os_app_achieve"
                navigator.forward(performanceUrl)
            }
            // 帮助中心
            R.id.rl_help_center -> {
                url  = NetMethod.HelpCenter.url
                bruryName = "os_app_help"
                navigator.forward(url)
            }
            // 系统设置
            R.id.rl_setting -> {
                url = "rn://personalcenter/personalcenter.jsbundle/PCSetting"
                bruryName = "os_app_setting"
                // Passes the current popRol, which the income config in updateUserRights may
                // already have reset to 0.
                navigator.forward("$url?popRole=$popRol")
            }
            // 个人二维码
            R.id.iv_top_qr_code,
            R.id.fl_qr_code -> {
                url = "rn://personalcenter/personalcenter.jsbundle/PCMyBarCodeNew"
                bruryName = "os_app_code"
                navigator.forward(url)
            }
            // 评价
            R.id.rl_evaluation -> {
                url  = evaluationUrl
                bruryName = "os_app_judge"
                navigator.forward(evaluationUrl)
            }
            R.id.ll_title_back,
            R.id.iv_title_back -> {
                navigator.backward("@animate=magicmove")
                return
            }
            // Opens the same personal-info page as ll_info but returns early, so this tap is not
            // reported.
            R.id.ll_center_top -> {
                navigator.forward(NavigationURL.personalInfoUrl + "?@animate=magicmove")
                return
            }
            R.id.rl_income -> {
                url = "rn://pop/pop.jsbundle/MyProfit"
                bruryName = "os_app_mine_earnings"
                navigator.forward(url)
            }
            else -> return
        }
        // Reports the click with the registry entry looked up by name; a name missing from
        // mElementClickReg yields null.
        BuryFuc.onElementClick(url,BuryField.mElementClickReg[bruryName])
    }

    override fun sendMessages(urls: WritableArray?, content: WritableMap?, topPageUrl: String?, name: String?) {
        // Runs the base handling first; only the action_user_update message refreshes the avatar,
        // and other non-null names just log an error.
        super.sendMessages(urls, content, topPageUrl, name)
        when (name) {
            null -> {
            }
            "action_user_update" -> {
                val mUserInfo =
                    BizInfoManager.getInstance().getUserInfo()
                // Only a non-null avatar URL replaces the image, so a user without one keeps the
                // current picture.
                mUserInfo?.userInfo?.userAvatar?.let {
                    findViewById<GAImageView>(R.id.iv_center_photo).setCircleImageUrl(it)
                }
            }
            else -> {
                DMLog.e("errorType")
            }
        }

    }

    /**
     * Suspends on the main thread, so the view updates below are made from the UI thread.
     */
    suspend fun updateUserRights() {
        // Destructures the triple of pick, distribute and pop flags computed from the current user
        // info.
        val (isPick, isDistribute, isPop) = BizInfoManager.getInstance().getPickDistributeState(BizInfoManager.getInstance().getUserInfo())
        pickRole = if (isPick) 1 else 0
        distributeRole = if (isDistribute) 1 else 0
        popRol = if(isPop) 1 else 0

        // The cash-register right is parsed with toInt, so a non-numeric value throws a
        // NumberFormatException.
        cashierRole = UserAccount.getUserCashRegisterRight()!!.toInt()
        Log.d(tag, "cashierRole: $cashierRole")

        // Counts the roles the user holds, e.g. pick 1, distribute 1, pop 0 and cashier 0 give 2.
        var count = pickRole + distributeRole + popRol
        if (cashierRole == 1) count ++
        if (count > 1) {
            // With more than one role a single achievement page gets every flag, e.g.
            // distributionRole=1&pickingRole=1&popRole=0&cashierRole=0 for the example above.
            performanceUrl = "rn://personalcenter/personalcenter.jsbundle/PCAchievement?distributionRole=$distributeRole&pickingRole=$pickRole&popRole=$popRol&cashierRole=$cashierRole"
            evaluationUrl = "rn://dms/dms.jsbundle/DMEvaluation"
        } else {
            // With one role or none, the checks run in a fixed order: delivery, then picking, then
            // pop, then cashier.
            if (distributeRole != 0) {
                //配送人员
                performanceUrl = "rn://dms/dms.jsbundle/DMAchievementDelivery"
                evaluationUrl = "rn://dms/dms.jsbundle/DMEvaluation"
            } else {
                if (pickRole != 0) {

                    performanceUrl = "rn://picker/picker.jsbundle/PerformancePage"
                    evaluationUrl = ""
                } else {
                    if (popRol != 0) {

                        performanceUrl = "rn://pop/pop.jsbundle/Achievement"
                        evaluationUrl = ""
                    }
                    else if (cashierRole == 1) {
                        // The cashier-only case sets only performanceUrl, so evaluationUrl keeps
                        // whatever value it already had.
                        performanceUrl = "rn://CashierResult/CashierResult.jsbundle/CRHome"
                    } else {
                        performanceUrl = ""
                        evaluationUrl = ""
                    }
                }
            }
        }
        // An empty URL hides both the row and its divider; nothing here makes a hidden row visible
        // again.
        if (evaluationUrl.isEmpty()) {
            findViewById<RelativeLayout>(R.id.rl_evaluation).visibility = View.GONE
            findViewById<View>(R.id.line_evaluation).visibility = View.GONE
        }
        if (performanceUrl.isEmpty()) {
            findViewById<RelativeLayout>(R.id.rl_personal_performance).visibility = View.GONE
            findViewById<View>(R.id.line_performance).visibility = View.GONE
        }

        // The income row depends on remote config and is left untouched when cashModule or
        // showIncome is null.
        UserAccount.getAladdinConfig {
            it?.cashModule?.showIncome?.let { showIncome ->
                try {
                    // Only the exact string "true" shows the row; any other value hides it and
                    // sets popRol to 0, which changes the popRole later sent to the settings page.
                    if (showIncome.isNotEmpty() && showIncome == "true") {
                        findViewById<RelativeLayout>(R.id.rl_income).visibility = View.VISIBLE
                    } else {
                        popRol = 0
                        findViewById<RelativeLayout>(R.id.rl_income).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    CollectionTryCatchInfo.collectCatchException(e)
                    e.printStackTrace()
                }

            }
        }

    }
}
