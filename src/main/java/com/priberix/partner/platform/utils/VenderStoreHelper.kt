/*
 * Moves the logged-in account to a target vender and store before running a navigation callback,
 * asking the user to confirm along the way. toggleVenderIdStoreId is the entry point. It resolves
 * the target store through checkHasStoreRight and getVenderStores. changeLoginVender then does one
 * of three things: nothing, a store-only switch, or a vender switch via checkAppLoginStatus,
 * switchBizSubType, getVenrderInfo and saveTargetVenderStoreinfo. Results come back as strings:
 * empty means success, cancelAction means the user declined, and any other text is toasted. The
 * loading indicator shown before the store lookup is closed either on the no-store path or inside
 * the changeLoginVender callback.
 */
package com.priberix.partner.platform.utils

import android.text.TextUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.model.Stores
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.network.generateJsonParams
import com.priberix.partner.framework.util.toastBottom
import com.priberix.partner.framework.util.toastCenter
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.framework.view.dialog.DialogHelper
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.partner.framework.view.dialog.loading.showLoading
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object VenderStoreHelper {

    /**
     * Sentinel result meaning the user declined a confirmation dialog. Callers compare it by
     * value, so it must stay distinct from every error message the helpers return.
     */
    const val cancelAction = "取消操作"
    const val messageStoreChange = "messageStoreChange"

    fun sameVenderId(venderId: String): Boolean {
        // 判断venderId是否与当前登录的venderId相同
        val requestVenderId = BizUtils.getVenderId();
        // An empty current id gives false even when venderId is also empty, because the emptiness
        // check runs first.
        return !TextUtils.isEmpty(requestVenderId) && venderId == requestVenderId;
    }

    fun isNormalPage(url: String): Boolean {
        // Matching is by prefix, so extra path or a query string after any of these entries still
        // counts as a match.
        var normalPages = arrayListOf("rn://personalcenter/personalcenter.jsbundle/PCMessageDetailPage",
                "rn://messageCenter/messageCenter.jsbundle/MessageDetail",
                "rn://personalcenter/personalcenter.jsbundle/PCApplyInfo",
                "rn://personalcenter/personalcenter.jsbundle/PCTaskDetailPage");
        return normalPages.any {
            // return@any leaves only the lambda, giving the predicate value instead of returning
            // from isNormalPage.
            return@any url.startsWith(it);
        }
    }


    /***
     * 切换租户和判断
     * venderId:目标商家
     * storeId:目标门店
     * actionUrl:跳转地址
     * function:后续执行回调
     *
     * 逻辑说明：
     * 1、如果当前登陆商家和目标商家一致，且目标商家不为0、目标门店为0，立即执行 function
     * 2、否则先检查门店权限，没有权限时 toast 提示；有权限时切换用户登陆租户和门店，
     *    切换结果通过回调处理
     */
    suspend fun toggleVenderIdStoreId(venderId: String, storeId: String, actionUrl: String, function: () -> Unit) {
        var userInfo = BizInfoManager.getInstance().getUserInfo();
        if (userInfo == null) {
            toastBottom("未登录!");
            return;
        }
        // 当前授权登陆账户的商家id
        var loginVenderId = userInfo.userInfo.venderId;
        // The logged-in id is compared through its string form, so a target of "007" does not
        // match a stored 7 and takes the switching branch.
        if (loginVenderId.toString() != venderId) {
            // 如果当前跳转的不是账户登陆到的商家
            var isNormalPage = isNormalPage(actionUrl);

            // The store lookup goes over the network, so loading is shown first, and every exit
            // below must close it.
            showLoading(false);
            var stores = checkHasStoreRight(venderId, storeId, isNormalPage);
            if (stores == null) {
                toastBottom("没有对应商家门店权限,请联系运营人员!");
                closeLoading();
                return;
            }

            // In this branch an empty result and cancelAction both run function, so declining the
            // switch still navigates. Any other text, such as a failure message, is only toasted.
            changeLoginVender(venderId, stores, userInfo) { result: String, u: UserInfo ->
                closeLoading();
                //取消按钮的情况
                if (result.isEmpty() || result == cancelAction) {
                    function();
                } else {
                    toastCenter(result)
                }
            }

        } else {
            //客户的venderId不为0 storeId为0 为商家的情况,不检查门店权限
            if (venderId != "0" && storeId == "0") {
                function();
                return;
            }
            showLoading(false);
            // 是否是正常跳转
            var isNormalPage = isNormalPage(actionUrl);
            var stores = checkHasStoreRight(venderId, storeId, isNormalPage);
            if (stores == null) {
                closeLoading();
                toastBottom("没有对应商家门店权限,请联系运营人员!")
                return;
            }

            changeLoginVender(venderId, stores, userInfo) { result: String, u: UserInfo ->
                closeLoading();
                // Unlike the cross-vender branch, cancelAction is toasted here and function is not
                // run.
                if ("" == result) {
                    //切换商家成功后执行跳转
                    function();
                } else {
                    toastCenter(result)
                }
            }
        }

    }

    //切换商户
    private suspend fun changeLoginVender(targetVenderId: String?, targetStoreInfo: Stores, userInfo: UserInfo, callback: (String, UserInfo) -> Unit) {
        // Branch order matters: a "0" target is rejected before the vender comparison, so it never
        // reaches the network calls.
        when {
            targetVenderId == "0" -> {
                //登录商家信息为空
                callback("商家信息为空!", userInfo);
            }
            userInfo.userInfo.venderId.toString() != targetVenderId -> {
                // checkAppLoginStatus returns false both when the dialog is declined and when the
                // request fails, and both cases are reported as cancelAction.
                val res = checkAppLoginStatus(userInfo);
                if (!res) {
                    callback(cancelAction, userInfo);
                } else {
                    val message = doChangeUserVenderStoreInfo(targetVenderId, targetStoreInfo, userInfo)
                    callback(message, userInfo);
                }
            }
            else -> {
                // With no saved store info the target store is saved as for a store change.
                val sInfo: Stores? = BizInfoManager.getInstance().getStoreInfo();
                // The target store is already the saved one, so success is reported with no
                // dialog.
                if (sInfo != null && targetStoreInfo.id == sInfo.id) {
                    callback("", userInfo);
                } else {
                    // 同一个商家下直接切换门店
                    val result = saveTargetVenderStoreinfo(userInfo, targetStoreInfo);
                    // 如果不能直接切换门店
                    if (result.isNotEmpty()) {
                        callback(result, userInfo);
                    } else {
                        callback("", userInfo);
                    }
                }
            }
        }
    }


    private suspend fun doChangeUserVenderStoreInfo(targetVenderId: String?, targetStoreInfo: Stores, userInfo: UserInfo): String {
        // The switch call runs before the detail fetch. Each failure returns its own message and
        // leaves userInfo unchanged.
        val loginSuccess = switchBizSubType(targetVenderId, userInfo);
        // 切换接口调用失败
        if (!loginSuccess) {
            return "切换商家门店失败！~"
        }
        // 查询商家信息
        val venrderRpcData: JSONObject = getVenrderInfo(targetVenderId, userInfo)
                ?: return "切换商家门店失败，后台数据返回不对！~";

        // 成功
        val venderId = venrderRpcData.optLong("venderId");
        val venderLogo = venrderRpcData.optString("venderLogo");
        val venderName = venrderRpcData.optString("venderName");

        userInfo.userInfo.venderId = venderId;
        userInfo.userInfo.venderLogo = venderLogo;
        userInfo.userInfo.venderName = venderName;
        // userInfo is persisted before the store dialog. As a result, the dialog text shows the
        // new vender name, and the vender stays changed even if the user then cancels.
        BizInfoManager.getInstance().setUserInfo(userInfo)
        // 保存要切换到的门店信息
        return saveTargetVenderStoreinfo(userInfo, targetStoreInfo);

    }

    // 确认后保存目标门店信息
    private suspend fun saveTargetVenderStoreinfo(userInfo: UserInfo, targetStoreInfo: Stores): String {
        val msg: String = "即将切换至:${userInfo.userInfo.venderName}  ${targetStoreInfo.storeName}"
        // 弹窗询问是否切换
        if (!DialogHelper.showAlert(content = msg)) {
            // 如果为取消
            return cancelAction;
        }
        // Inside the IO context the call resolves to the overload taking (Stores, UserInfo), not
        // to this method, because the argument order differs. Success is then signalled by an
        // empty string.
        return withContext(Dispatchers.IO) {
            saveTargetVenderStoreinfo(targetStoreInfo, userInfo);
            return@withContext ""
        }

    }

    //根据商家id获取商家信息
    suspend fun getVenrderInfo(targetVenderId: String?, userInfo: UserInfo): JSONObject? {
        // targetVenderId may be null. The map cast below is unchecked under type erasure, so it
        // does not reject null values.
        val params = HashMap<String, Any?>();
        params["venderId"] = targetVenderId;
        params["userId"] = userInfo.userInfo.userId;
        try {
            val responseData = withContext(Dispatchers.IO) {
                // Resolves to the overload that takes the parameter map. Any exception it throws
                // is recorded and turned into a null result.
                getVenrderInfo(params as HashMap<String, Any>);
            }

            return responseData;

        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
        return null;
    }


    // 检查登录状态，需要确认时弹窗询问是否切换商家
    private suspend fun checkAppLoginStatus(userInfo: UserInfo): Boolean {
        val params = generateJsonParams();
        params.put("loginToken", userInfo.token)
        try {
            val responseData = OSNetWork.postSync<MutableMap<String, Any>> {
                bizType = OSNetWork.RequestType.POST
                bizUrl = NetMethod.Open.getUrl()
                bizCode = "priberix-esc-ESCUserInfoService-checkAppLoginStatus"
                bizJsonParams = params
            };

            // A missing checkSuccess key makes the cast throw, and the catch turns that into
            // false. A false flag lets the switch go ahead without asking, while true asks through
            // confirmToToggleVender.
            if (!(responseData["checkSuccess"] as Boolean)) {
                return true;
            }
            return confirmToToggleVender();
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e);
            return false;
        }
    }

    //切换商户
    suspend fun switchBizSubType(venderId: String?, userInfo: UserInfo): Boolean {
        val params = generateJsonParams();
        // Both system types carry the same fixed value, so only the biz sub type changes, from the
        // logged-in vender to the target.
        params.put("preSysType", 5);
        params.put("preBizSubType", userInfo.userInfo.venderId);
        params.put("currSysType", 5);
        params.put("currBizSubType", venderId);
        params.put("source", 2);
        params.put("operatorId", userInfo.userInfo.userId);
        params.put("operatorName", userInfo.userInfo.userName);
        try {
            val responseData = OSNetWork.postSync<MutableMap<String, Any>> {
                bizType = OSNetWork.RequestType.POST
                bizUrl = NetMethod.Open.getUrl()
                bizCode = "priberix-esc-ESCUserInfoService-switchBizSubType"
                bizJsonParams = params
            }
            // A missing or non-Boolean switchSuccess value makes the cast throw, and the call then
            // reports false.
            return responseData["switchSuccess"] as Boolean;
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e);
            return false;
        }
    }


    private suspend fun confirmToToggleVender(): Boolean {
        // Shows the alert with its default content. True means the user confirmed, the same
        // reading saveTargetVenderStoreinfo uses.
        return DialogHelper.showAlert()
    }

    /***
     * 查询商家下有权限的门店列表，返回目标门店
     * venderId : 目标商家id
     * storeId : 目标门店id
     * normalPage : 是否是正常跳转页面
     * 目标门店不在列表中时：正常跳转页面或目标门店为0，返回列表中第一个门店；否则返回null
     */
    suspend fun checkHasStoreRight(venderId: String = "", storeId: String, normalPage: Boolean): Stores? {
        try {
            val storeList = getVenderStores(venderId)
            var targetStore: Stores? = storeList.find { TextUtils.equals(it.id.toString(), storeId) }
            if (targetStore == null) {
                // && binds tighter than ||. Examples with stores [A, B] and no match: normalPage
                // false with storeId "12" gives null, normalPage false with storeId "0" gives A,
                // and normalPage true gives A for any storeId. An empty list gives null.
                if (!normalPage && storeId != "0" || storeList.size <= 0) {
                    return null;
                }
                return storeList[0];
            }
            return targetStore;
        } catch (e: Exception) {
            // Network and parse errors are recorded and returned as null, which
            // toggleVenderIdStoreId shows as a missing-permission toast.
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            return null;
        }
    }

    // 查询商家下有权限的门店列表
    @Throws(JSONException::class)
    suspend fun getVenderStores(venderId: String = ""): List<Stores> {
        // An empty id returns an empty list without a request, which checkHasStoreRight then turns
        // into null.
        if (venderId.isEmpty()) {
            return ArrayList();
        }
        val params = generateJsonParams();
        if (!TextUtils.isEmpty(venderId)) {
            params.put("venderId", venderId);
        }
        // This request has no try/catch of its own, so its failures propagate to the caller, where
        // checkHasStoreRight catches them.
        return OSNetWork.postSync<MutableList<Stores>> {
            bizType = OSNetWork.RequestType.POST
            bizUrl = NetMethod.getNessauUrl()
            bizJsonParams = params
            bizPrefix = "/osApp/v1/getAuthStores"
        }
    }
}
