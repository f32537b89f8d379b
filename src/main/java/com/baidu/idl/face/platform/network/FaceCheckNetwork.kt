/*
 * Builds and sends one face-record request, choosing the remote operation from
 * FaceCheckSDK.faceCheckType rather than from any argument. Body fields go into params, which is
 * turned into JSON and sent as the single form field "param". Headers start from fixed defaults
 * plus the stored user token, and the caller's headers are laid over them. The URL is the
 * environment's base address, or the value given to setSettingUrl, followed by the operation name,
 * which is also sent as the interfaceCode header. Each reply is parsed into that operation's type
 * and handed to callback.success, while errors pass only their message to callback.fail.
 */
package com.baidu.idl.face.platform.network

import android.text.TextUtils
import com.baidu.idl.face.platform.FaceCheckSDK
import com.priberix.ganetwork.GAHttpClient
import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.gastorage.GAStorage
import com.google.gson.Gson

object FaceCheckNetwork {
    const val MethodCreate =
        "priberix-face-recognition-api-FacePlatDubboService-addPersonnel" //创建实人档案
    const val MethodUpdate =
        "priberix-face-recognition-api-FacePlatDubboService-editPersonnel" //更新实人档案
    const val MethodSearch =
        "priberix-face-recognition-api-FacePlatDubboService-queryPersonnel" //查询用户人脸信息
    const val MethodCheck =
        "priberix-face-recognition-api-FacePlatDubboService-verifyPersonnel" //判断是否本人

    /**
     * An empty value means each environment uses its built-in base address. A non-empty value
     * replaces the base for both TEST and RELEASE.
     */
    private var settingUrl:String = ""

    /**
     * This is shared by every later request, so it must be set before postFaceCheck to take
     * effect.
     */
    fun setSettingUrl(url: String) {
        settingUrl = url
    }

    /**
     * The result is used as a plain prefix, so a custom base must end where the operation name can
     * be appended directly. A null env, or any value other than TEST or RELEASE, gives null.
     */
    private fun getDomain(env: Evn?): String? {
        var productHead: String? = null
        if (env != null) {
            when (env) {
                Evn.TEST -> productHead =
                    if (TextUtils.isEmpty(settingUrl)) "https://testopen.priberix.com/app/proxy/" else settingUrl
                Evn.RELEASE -> productHead =
                    if (TextUtils.isEmpty(settingUrl)) "https://open.priberix.com/app/proxy/" else settingUrl
                else -> {
                }
            }
        }
        return productHead
    }

    /**
     * Java callers get overloads that leave out defaulted parameters.
     */
    @JvmOverloads
    fun postFaceCheck(
        env: Evn = Evn.TEST,
        appkey: String,
        sceneKey: String?,
        vendorId: String?,
        storeId: String?,
        personType: String? = "STAFF",
        personId: String?,
        base64Str: String?,
        bizUserId: String?,
        encryption: Boolean = true,
        headers: HashMap<String, String>?,
        callback: FaceCheckSDK.FaceCheckCallback
    ) {
        // These fields are common to every operation. Each branch below adds its own fields before
        // serialising.
        var params = HashMap<String, String?>()
        // This holds only the "param" entry, whose value is the JSON of params.
        val methodParams = HashMap<String, String>()
        params["appKey"] = appkey
        params["sceneKey"] = sceneKey
        params["vendorId"] = vendorId
        params["personType"] = personType
        params["photoBase64Str"] = base64Str

        // The defaults are written first so that putAll lets caller headers with the same key,
        // token included, replace them.
        var newHeader = HashMap<String, String>()
        newHeader["overLayFlag"] = "1"
        newHeader["appTypeEnum"] = "1"
        newHeader["userAccountType"] = "2"
        newHeader["identifyType"] = "1"
        // The token is read from storage again on each call.
        newHeader["token"] = GAStorage.getInstance().get("user.token")
        if (headers != null) {
            newHeader.putAll(headers)
        }

        // Only the fields used by the chosen operation are sent. For example, storeId goes out
        // only for CREATE and is ignored for the others.
        when (FaceCheckSDK.faceCheckType) {
            CheckType.CREATE -> {
                // This is set after putAll, so a caller header cannot change it.
                newHeader["interfaceCode"] =
                    MethodCreate
                params["storeId"] = storeId
                params["bizUserId"] = bizUserId
                params["encryption"] = encryption.toString()
                // Serialising here, after all fields are added, is what puts storeId, bizUserId
                // and encryption into the body.
                methodParams["param"] = Gson().toJson(params)
                GAHttpClient.getHttpClient().post(
                    getDomain(env) + MethodCreate,
                    newHeader,
                    methodParams,
                    object : GAHttpListener<AddPersonnelResp>() {
                        // Loading progress is not reported to the caller.
                        override fun onLoading() {
                        }

                        override fun onSuccess(t: AddPersonnelResp?) {
                            callback.success(t)
                        }

                        // The error code is dropped; only the message reaches the caller.
                        override fun onError(code: String?, msg: String?) {
                            callback.fail(msg)
                        }
                    })
            }
            CheckType.UPDATE -> {
                newHeader["interfaceCode"] =
                    MethodUpdate
                // UPDATE targets an existing record by personId and sends no bizUserId.
                params["personId"] = personId
                params["encryption"] = encryption.toString()
                methodParams["param"] = Gson().toJson(params)
                GAHttpClient.getHttpClient().post(
                    getDomain(env) + MethodUpdate,
                    newHeader,
                    methodParams,
                    object : GAHttpListener<String>() {
                        override fun onLoading() {
                        }

                        override fun onSuccess(t: String?) {
                            callback.success(t)
                        }

                        override fun onError(code: String?, msg: String?) {
                            callback.fail(msg)
                        }
                    })
            }
            CheckType.SEARCH -> {
                newHeader["interfaceCode"] =
                    MethodSearch
                // SEARCH looks up by bizUserId and sends no encryption flag.
                params["bizUserId"] = bizUserId
                methodParams["param"] = Gson().toJson(params)
                GAHttpClient.getHttpClient().post(
                    getDomain(env) + MethodSearch,
                    newHeader,
                    methodParams,
                    object : GAHttpListener<QueryPersonnelResp>() {
                        override fun onLoading() {
                        }

                        override fun onSuccess(t: QueryPersonnelResp?) {
                            callback.success(t)
                        }

                        override fun onError(code: String?, msg: String?) {
                            callback.fail(msg)
                        }
                    })
            }
            CheckType.CHECK -> {
                newHeader["interfaceCode"] =
                    MethodCheck
                // CHECK compares the photo against the record named by personId. Its reply carries
                // the score and the matched flag.
                params["personId"] = personId
                params["encryption"] = encryption.toString()
                methodParams["param"] = Gson().toJson(params)
                GAHttpClient.getHttpClient().post(
                    getDomain(env) + MethodCheck,
                    newHeader,
                    methodParams,
                    object : GAHttpListener<VerifyPersonnelResp>() {
                        override fun onLoading() {
                        }

                        override fun onSuccess(t: VerifyPersonnelResp?) {
                            callback.success(t)
                        }

                        override fun onError(code: String?, msg: String?) {
                            callback.fail(msg)
                        }
                    })
            }
            // Nothing is sent here, so neither success nor fail is called.
            CheckType.CHECK_ONLY -> {
            }
        }
    }
}
