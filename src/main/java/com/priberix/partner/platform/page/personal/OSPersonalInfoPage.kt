/*
 * Shows the signed-in user's profile and lets them replace their avatar. Listeners are wired first
 * and the fields are then filled from the cached user info. Each station row is hidden or shown by
 * a three-flag state. Tapping the avatar row opens a bottom dialog; choosing camera or gallery
 * leads to a 500x500 crop, a file upload, and a POST of the returned URL to the avatar-change
 * endpoint. On success the stored user info is updated, the avatar view refreshed and
 * "action_user_update" broadcast, and every outcome after the loading indicator appears closes it
 * again.
 */
package com.priberix.partner.platform.page.personal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.priberix.burycode.CollectionGalleonAction
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.image.main.GAImageView
import com.priberix.media.picker.config.impl.CropImageConfigImpl
import com.priberix.media.picker.image.extend.imageCrop
import com.priberix.media.picker.image.extend.takePhoto
import com.priberix.partner.framework.business.databury.BuryField
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.model.FileFormat
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.model.FileResponse
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.page.rn.GlobalMessageUtils
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.extensionkit.hideIdCard
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.partner.framework.view.dialog.loading.showLoading
import com.priberix.wm.os.R
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class OSPersonalInfoPage(context: Context) : BaseStatusBarPage(context), View.OnClickListener, CoroutineScope {

    /**
     * Coroutines started from this page run on the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    // 当前用户info
    private val userInfo: UserInfo? by lazy { BizInfoManager.getInstance().getUserInfo() }

    /**
     * The dialog views are replaced by new instances each time showPicDialog runs.
     */
    private var pickLayout: View? = null
    private var picDialog: OSDialog? = null
    private var llCancel: LinearLayout? = null
    private var llCamera: LinearLayout? = null
    private var llPhoto: LinearLayout? = null

    private var userAvatarUpdate = "userAvatarUpdate"


    override fun onEnableBackPressed(): Boolean {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.personal.OSPersonalInfoPage",
            "onEnableBackPressed")
        // Goes back with the same animation the title back button uses.
        navigator.backward("@animate=magicmove")
        return false
    }


    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.personal.OSPersonalInfoPage",
            "onPageInit")
        super.onPageInit()
        initListener()
        initUI()
    }

    override fun onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.personal.OSPersonalInfoPage",
            "onPageDidLoad")
        super.onPageDidLoad()
    }

    override fun magicMoveSet(): Map<String, Any> {
        // A new map is built on each call, exposing the avatar view under the key "home_head".
        return mutableMapOf<String, Any>("home_head" to findViewById<GAImageView>(R.id.iv_info_photo))
    }

    /**
     * Every listener is this page, so onClick tells the views apart by id, and iv_title_back and
     * ll_title_back share one branch.
     */
    private fun initListener() {
        findViewById<RelativeLayout>(R.id.rl_edit_pic).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_title_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_change_phone).setOnClickListener(this)
        // 拣货站信息
        findViewById<RelativeLayout>(R.id.rl_pick_station).setOnClickListener(this)
        // 配送网点
        findViewById<RelativeLayout>(R.id.rl_ps_station).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.ll_title_back).setOnClickListener(this)
    }

    /**
     * Must run after initListener, because setOnClickListener makes rl_edit_pic clickable again
     * and would undo the isClickable = false set below.
     */
    private fun initUI() {
        findViewById<TextView>(R.id.tv_title_name).text = "个人信息"
        // If either the cached info or its inner userInfo is null, only the title is set.
        userInfo?.userInfo?.apply {
            findViewById<TextView>(R.id.tv_info_username).text = this.userName
            findViewById<TextView>(R.id.tv_info_id).text = this.badgeNo
            findViewById<TextView>(R.id.tv_info_phone).text = this.phoneNo
            // 头像
            findViewById<GAImageView>(R.id.iv_info_photo).setCircleImageUrl(this.userAvatar)
            // With no hrs account the ID text is cleared and the avatar row stops reacting to
            // taps, with its right-side arrow hidden.
            if (BizInfoManager.getInstance().hasNoHrsAccount()) {
                //无hrs账号
                findViewById<TextView>(R.id.tv_info_passport).text = ""
                findViewById<RelativeLayout>(R.id.rl_edit_pic).isClickable = false
                findViewById<LinearLayout>(R.id.ll_pic_right).visibility = View.INVISIBLE
            } else {
                // The ID number is shown masked by hideIdCard, and a null idCard gives an empty
                // string.
                findViewById<TextView>(R.id.tv_info_passport).text =
                    this.idCard?.hideIdCard() ?: ""
                findViewById<RelativeLayout>(R.id.rl_edit_pic).isClickable = true
                findViewById<LinearLayout>(R.id.ll_pic_right).visibility = View.VISIBLE
            }
            // 隶属组织
            findViewById<TextView>(R.id.tv_info_belong).text = this.orgNamePath ?: ""
            // 站点信息
            val (showPickStation, showPsStation, showPopStation) = BizInfoManager.getInstance()
                .getPickDistributeState2(this@OSPersonalInfoPage.userInfo)
            // Each false flag hides both the row and its divider line, and nothing here shows them
            // again.
            if (showPickStation.not()) {
                findViewById<RelativeLayout>(R.id.rl_pick_station).visibility = View.GONE
                findViewById<View>(R.id.line_pick_station).visibility = View.GONE
            }
            if (showPsStation.not()) {
                findViewById<RelativeLayout>(R.id.rl_ps_station).visibility = View.GONE
                findViewById<View>(R.id.line_ps_station).visibility = View.GONE
            }
            if (showPopStation.not()) {
                findViewById<RelativeLayout>(R.id.rl_pop_station).visibility = View.GONE
                findViewById<View>(R.id.line_pop_station).visibility = View.GONE
            }
            // Entries are matched by accountDictId and need a positive store or station id, and a
            // later match overwrites an earlier one. For example, two entries with id 3 and
            // storeIds 5 ("A") then 7 ("B") leave tv_pick_station showing "B".
            this.userStationRoleList?.forEach {
                if (it.accountDictId == 3 && it.storeId > 0) {
                    //拣货
                    findViewById<TextView>(R.id.tv_pick_station).text = it.storeName
                }
                if (it.accountDictId == 2 && it.stationId > 0) {
                    //配送
                    findViewById<TextView>(R.id.tv_ps_station).text = it.siteName
                }
                if (it.accountDictId == 4 && it.storeId > 0) {
                    //pop门店
                    findViewById<TextView>(R.id.tv_pop_station).text = it.storeName
                }
            }
        }
    }

    // 头像更新并刷新本地记录
    fun resultPhotoUpdate(photo: String) {
        // 更新userInfo
        var userInfo = BizInfoManager.getInstance().getUserInfo()
        // If no user info is stored, nothing is saved or shown and no toast appears. The caller
        // still closes the loading indicator.
        userInfo?.let {
            DMLog.d("UpdateUserPhoto:$photo")
            // Mutates the stored object's avatar and then saves it back through setUserInfo.
            it.userInfo.userAvatar = photo
            BizInfoManager.getInstance().setUserInfo(it)
            // The toast, the view refresh and the global message are posted to the UI thread.
            ThreadUtils.postOnUIThread {
                "头像更新成功".toast()
                findViewById<GAImageView>(R.id.iv_info_photo).setCircleImageUrl(photo)
                GlobalMessageUtils.globalSendMessage(null, null, "action_user_update")
            }

        }
    }

    private fun showPicDialog() {
        // A fresh layout is inflated on every call, and its three buttons report back to this
        // page's onClick.
        pickLayout = LayoutInflater.from(context).inflate(R.layout.pic_chhoose_layout, null)

        llCancel = pickLayout!!.findViewById<View>(R.id.ll_bottom_cancel) as LinearLayout
        llCamera = pickLayout!!.findViewById<View>(R.id.ll_camera_layout) as LinearLayout
        llPhoto = pickLayout!!.findViewById<View>(R.id.ll_photo_layout) as LinearLayout

        llCancel!!.setOnClickListener(this)
        llCamera!!.setOnClickListener(this)
        llPhoto!!.setOnClickListener(this)
        picDialog = OSDialog.OSDBuilder().run {
            setCustomWholeView(pickLayout)
            setAppearStyle(OSDialog.AppearStyle.BOTTOM)
            // Tapping outside the dialog dismisses it.
            setOutCancel(true)
            dialogBuild()
        }
        picDialog!!.show(context)
    }

    private fun takeCamera() {
        try {
            // A null photo file ends the flow quietly, with no toast and no upload.
            takePhoto(context) { file ->
                file?.let {
                    // Aspect 500:500 with output 500x500 gives a square 500-pixel avatar.
                    imageCrop(context, it.path, CropImageConfigImpl(aspectX = 500, aspectY = 500, outputX = 500, outputY = 500)) {
                        val photoPath = it?.path
                        DMLog.d("path: " + photoPath)
                        // Only exceptions thrown while starting the upload land here. Upload and
                        // network failures arrive through its callbacks instead.
                        try {
                            photoPath?.let {
                                uploadImgToQNY(it)
                            }
                        } catch (e: Exception) {
                            CollectionTryCatchInfo.collectCatchException(e)
                            e.printStackTrace()
                            "拍照获取图片失败".toast()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Catches exceptions thrown while launching the camera itself.
            CollectionTryCatchInfo.collectCatchException(e)
            "拍照获取图片失败".toast()
        }
    }

    private fun choosePhoto() {
        // Uses the imageCrop overload without a source path, and the cropped result goes through
        // the same upload as the camera path.
        imageCrop(context, CropImageConfigImpl(aspectX = 500, aspectY = 500, outputX = 500, outputY = 500)) {
            val photoPath = it?.path
            DMLog.d("path: " + photoPath)
            photoPath?.let {
                uploadImgToQNY(it)
            }
        }

    }

    private fun uploadImgToQNY(photoPath: String) {
        val file = File(photoPath)
        // A missing file returns before showLoading, so there is no indicator to close.
        if (!file.exists()) {
            "上传图片异常，图片不存在！".toast()
            return

        } else {
            showLoading(false)
            // The name "image.png" must match the key looked up in fileMap below.
            val body = FileFormat("img", "image.png", listOf(file))
            try {
                OSNetWork.upload<Any>(body) {
                    // The cast assumes upload delivers a FileResponse.
                    onFileSuccess = { fileResponse ->
                        val response = fileResponse as FileResponse
                        if (response.code == "0000") {
                            // 获取网络头像地址
                            val netPhotoPath: String? = response.data?.fileMap?.get("image.png")
                            DMLog.d("netPhotoPath:" + netPhotoPath)
                            // A null URL, a non-"0000" code and an upload failure each toast and
                            // close loading without touching the stored info.
                            if (netPhotoPath != null) {
                                //更新至用户中心个人信息
                                val jsonParam =
                                    JSONObject()
                                val userInfo = BizInfoManager.getInstance().getUserInfo()
                                jsonParam.put("token", userInfo?.token)
                                jsonParam.put("userAvatar", netPhotoPath)
                                // companyId is read from the manager a second time, while
                                // hrsUserId comes from the local userInfo.
                                val companyId = BizInfoManager.getInstance().getUserInfo()?.userInfo?.companyId
                                val hrsUserId = userInfo?.userInfo?.hrsUserId
                                try {
                                    // Values pass through toFloat().toInt(), so 12.0 becomes 12.
                                    // If companyId throws, hrsId is skipped as well and the
                                    // request goes out without those keys.
                                    companyId?.let { jsonParam.put("companyId", companyId.toFloat().toInt()) }
                                    hrsUserId?.let { jsonParam.put("hrsId", hrsUserId.toFloat().toInt()) }
                                } catch (e: Exception) {
                                    CollectionTryCatchInfo.collectCatchException(e)
                                    e.printStackTrace()
                                }
                                // The avatar change is sent only after the file upload succeeds,
                                // using the URL returned by the server.
                                OSNetWork.post<Any> {
                                    bizType = OSNetWork.RequestType.POST
                                    bizUrl = NetMethod.nessauUrl
                                    bizJsonParams = jsonParam
                                    bizPrefix = "/osApp/v1/changeUserAvatar"
                                    // resultPhotoUpdate runs before closeLoading, so the success
                                    // toast is queued while the indicator is still up.
                                    onSuccess = {
                                        resultPhotoUpdate(netPhotoPath)
                                        closeLoading()
                                    }
                                    // A null server message falls back to a generic text before
                                    // loading closes.
                                    onFailed = { errCode, errMsg ->
                                        (errMsg ?: "上传头像异常").toast()
                                        closeLoading()
                                    }

                                }

                            } else {
                                "头像地址为空".toast()
                                closeLoading()
                            }
                        } else {
                            (response.message ?: "上传头像异常").toast()
                            closeLoading()
                        }
                    }
                    onFailed = { errCode, errMsg ->
                        (errMsg ?: "上传图片异常").toast()
                        closeLoading()
                    }
                }
                // After a normal start the return skips the fallback toast below, which is reached
                // only when starting the upload throws.
                return
            } catch (e: NetException) {
                e.printStackTrace()
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
            "上传头像异常".toast()
            closeLoading()
        }
    }

    override fun onClick(v: View?) {
        // A null view or an unlisted id matches no branch and does nothing.
        when (v?.id){
            R.id.ll_bottom_cancel   ->{
                picDialog?.close()
            }
            R.id.iv_title_back, R.id.ll_title_back -> {
                navigator.backward("@animate=magicmove")
            }
            R.id.rl_change_phone   ->{
                navigator.forward("rn://personalcenter/personalcenter.jsbundle/PCChangePhonePage")
            }
            R.id.rl_edit_pic   ->{
                showPicDialog()
                // Records the avatar click event after the dialog has been shown.
                BuryFuc.onElementClick(null, BuryField.mElementClickReg["os_app_head"])
            }
            R.id.ll_camera_layout   ->{
                // The capture flow starts first, and the dialog is then closed.
                takeCamera()
                picDialog?.close()
            }
            R.id.ll_photo_layout   ->{
                choosePhoto()
                picDialog?.close()
            }
        }
    }
}
