/*
 * Validates the identifiers a face check needs, records the environment and check type in
 * object-wide state, then takes one of two routes. A SEARCH goes straight to FaceCheckNetwork with
 * the caller's callback. Other types apply fixed liveness settings to FaceSDKManager and open
 * FaceLivenessExpActivity, passing the parameters as intent extras. evnType and faceCheckType are
 * lateinit, so reading them before the first startFaceCheck call throws. The setting URL, type and
 * environment are assigned before validation, so a rejected call still overwrites them.
 */
package com.baidu.idl.face.platform

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast

import com.baidu.idl.face.platform.network.CheckType
import com.baidu.idl.face.platform.network.Evn
import com.baidu.idl.face.platform.network.FaceCheckNetwork

object FaceCheckSDK {
    internal lateinit var evnType: Evn
    internal lateinit var faceCheckType: CheckType
    /**
     * Set only on the activity route, so a SEARCH call leaves whatever an earlier launch stored
     * here.
     */
    var faceCheckCallback: FaceCheckCallback? = null

    interface FaceCheckCallback {
        fun success(result: Any?)
        fun fail(errorInfo: String?)
        fun cancel()
    }


    @JvmOverloads
    fun startFaceCheck(
        context: Context,
        env: Evn,
        checkType: CheckType,
        appkey: String = "0",
        sceneKey: String? = "0",
        vendorId: String? = "0",
        storeId: String? = "0",
        bizUserId: String? = "0",
        personType: String? = "STAFF",
        personId: String? = "0",
        headers: HashMap<String, String>?,
        encryption: Boolean = true,
        callback: FaceCheckCallback,
        settingUrl: String = ""
    ) {
        // Runs before any validation, so omitting settingUrl resets it to the empty default on
        // every call.
        FaceCheckNetwork.setSettingUrl(settingUrl)
        faceCheckType = checkType
        evnType = env
        when (checkType) {
            CheckType.CREATE -> {
                // TextUtils.isEmpty is true for null and for an empty string, so passing null for
                // a defaulted field such as sceneKey fails here while the "0" defaults pass;
                // storeId and personType are never checked.
                if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(sceneKey) || TextUtils.isEmpty(
                        vendorId
                    ) || TextUtils.isEmpty(bizUserId)
                ) {
                    Toast.makeText(
                        context,
                        "人脸识别创建类型 appkey,sceneKey,vendorId,bizUserId 其中有为null",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
            }
            // UPDATE and CHECK need personId where CREATE needs bizUserId, and both then fall
            // through to the activity launch.
            CheckType.UPDATE, CheckType.CHECK -> {
                if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(sceneKey) || TextUtils.isEmpty(
                        vendorId
                    ) || TextUtils.isEmpty(personId)
                ) {
                    Toast.makeText(
                        context,
                        "人脸识别 appkey,sceneKey,vendorId,personId 其中有为null",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
            }
            // SEARCH checks the same fields as CREATE but never opens the camera screen.
            CheckType.SEARCH -> {
                if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(sceneKey) || TextUtils.isEmpty(
                        vendorId
                    ) || TextUtils.isEmpty(bizUserId)
                ) {
                    Toast.makeText(
                        context,
                        "人脸检测 appkey,sceneKey,vendorId,bizUserId 其中有为null",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                FaceCheckNetwork.postFaceCheck(
                    env,
                    appkey,
                    sceneKey,
                    vendorId,
                    "",
                    personType,
                    personId,
                    "",
                    bizUserId,
                    headers = headers,
                    callback = callback
                )
                // Skips setFaceConfig, the faceCheckCallback assignment and the activity start.
                return
            }
            else -> {}
        }
        // CHECK_ONLY, which no branch validates, also reaches this point.
        setFaceConfig()
        faceCheckCallback = callback
        val mIntent = Intent(context, FaceLivenessExpActivity::class.java)
        // A CHECK_ONLY launch carries no extras, so the activity gets none of the identifiers, the
        // environment or the encryption flag.
        if (checkType != CheckType.CHECK_ONLY) {
            mIntent.putExtra(FaceCheckSDKConfig.FaceCheckAppKey, appkey)
            mIntent.putExtra(FaceCheckSDKConfig.FaceCheckSceneKey, sceneKey)
            mIntent.putExtra(FaceCheckSDKConfig.FaceCheckVendorId, vendorId)
            mIntent.putExtra(FaceCheckSDKConfig.FaceCheckStoreId, storeId)
            mIntent.putExtra(FaceCheckSDKConfig.FaceCheckPersonType, personType)
            mIntent.putExtra(FaceCheckSDKConfig.FaceCheckPersonId, personId)
            mIntent.putExtra(FaceCheckSDKConfig.FaceCheckBizUserId, bizUserId)
            mIntent.putExtra(FaceCheckSDKConfig.FaceCheckEnv, env)
            mIntent.putExtra(FaceCheckSDKConfig.Encryption, encryption)
            mIntent.putExtra(FaceCheckSDKConfig.FaceCheckHeaders, headers)
        }
        context.startActivity(mIntent)
    }



    /**
     * Overwrites the shared FaceSDKManager config on every launch: three liveness actions listed
     * as Eye, Mouth, HeadLeftOrRight with randomisation off, plus fixed thresholds for blur,
     * brightness and head angles of 10 on each axis, a 200 minimum face size and 2 decode threads.
     */
    private fun setFaceConfig() {
        val config = FaceSDKManager.getInstance().faceConfig
        val livenesslList: MutableList<LivenessTypeEnum> = ArrayList()
        livenesslList.clear()
        livenesslList.add(LivenessTypeEnum.Eye)
        livenesslList.add(LivenessTypeEnum.Mouth)
        livenesslList.add(LivenessTypeEnum.HeadLeftOrRight)
        config.livenessTypeList = livenesslList
        config.livenessRandom = false
        config.blurnessValue = 0.5f
        config.brightnessValue = 40f
        config.cropFaceValue = 400
        config.headPitchValue = 10
        config.headRollValue = 10
        config.headYawValue = 10
        config.minFaceSize = 200
        config.notFaceValue = 0.6f
        config.occlusionValue = 0.5f
        config.isCheckFaceQuality = true
        config.faceDecodeNumberOfThreads = 2
        FaceSDKManager.getInstance().faceConfig = config
    }
}
