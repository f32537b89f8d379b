/*
 * Runs the face-liveness screen and, after a successful capture, either hands the best image
 * straight to FaceCheckSDK's callback in CHECK_ONLY mode or compresses it when large, optionally
 * encrypts it and posts it through FaceCheckNetwork. onCreate fills the request fields from intent
 * extras, and onLivenessCompletion and postBase64 read them later. On each handled outcome, the
 * shared FaceCheckSDK.faceCheckCallback is called once, set to null and the activity finishes.
 * imageSize and bytesToKB estimate and format image sizes for the threshold check and the logs.
 */
package com.baidu.idl.face.platform

import android.os.Bundle
import android.util.Log
import com.baidu.idl.face.platform.network.CheckType
import com.baidu.idl.face.platform.network.FaceCheckNetwork
import com.baidu.idl.face.platform.ui.FaceLivenessActivity
import com.baidu.idl.face.platform.ui.utils.CryptoUtil
import com.priberix.compress.image.config.impl.SimpleCompressConfig
import com.priberix.compress.image.config.impl.SimpleCompressOption
import com.priberix.compress.image.extend.compressBase64ToBase64
import com.priberix.gacommon.log.GALog
import java.math.BigDecimal

internal class FaceLivenessExpActivity : FaceLivenessActivity() {
    var checkType = CheckType.CREATE
    var appkey = ""
    var sceneKey = ""
    var vendorId = ""
    var storeId: String? = ""
    var bizUserId: String? = ""
    var personType: String = "STAFF"
    var personId: String? = ""
    var encryption = true
    var headers: HashMap<String, String> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // Extras are read only outside CHECK_ONLY. appKey, sceneKey and vendorId must then be
        // present or the !! throws, while storeId, bizUserId and personId may stay null.
        if (FaceCheckSDK.faceCheckType != CheckType.CHECK_ONLY) {
            appkey = intent!!.getStringExtra("appKey")!!
            sceneKey = intent!!.getStringExtra("sceneKey")!!
            vendorId = intent!!.getStringExtra("vendorId")!!
            storeId = intent!!.getStringExtra("storeId")
            bizUserId = intent!!.getStringExtra("bizUserId")
            personId = intent!!.getStringExtra("personId")
            // Extra headers are merged into the existing map, and a missing extra leaves it empty.
            val serializableExtra = intent.getSerializableExtra("faceCheckHeaders") as HashMap<String, String>?
            if (serializableExtra!=null){
                headers.putAll(serializableExtra)
            }
            // Encryption stays on when the extra is absent.
            encryption = intent.getBooleanExtra("encryption",true)
        }
    }

    override fun onLivenessCompletion(status: FaceStatusEnum, message: String, base64ImageMap: HashMap<String, String>?) {
        super.onLivenessCompletion(status, message, base64ImageMap)
        // The upload path runs only for OK with mIsCompletion set. Statuses other than OK and the
        // three timeouts get no handling here.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            if (FaceCheckSDK.faceCheckType == CheckType.CHECK_ONLY) {
                FaceCheckSDK.faceCheckCallback?.success(base64ImageMap?.get("bestImage0"))
                FaceCheckSDK.faceCheckCallback = null
                finish()
                return
            }
            if (base64ImageMap != null) {
                // A map without bestImage0 leads to no callback and no upload.
                base64ImageMap["bestImage0"]?.let { base64Str ->
                    // 图片过大时先压缩，再上传
                    GALog.Forest.d("压缩前大小：${bytesToKB(imageSize(base64Str))}")
                    Log.d("最佳图片", "length=${base64Str.length}")
                    val integer = imageSize(base64Str)!!
                    // The threshold applies to the estimated decoded size, 200 * 1024 = 204800
                    // bytes, not to the string length.
                    if (integer <= 200 * 1024) {
                        postBase64(base64Str)
                    } else {
                        // The data-URI prefix is added for the compressor, and its callback
                        // uploads the compressed result's base64.
                        compressBase64ToBase64("data:image/png;base64,$base64Str",
                            SimpleCompressConfig.Builder().setCompressOption(SimpleCompressOption(quality = 200)).build()) {
                            GALog.Forest.d("压缩后大小：${bytesToKB(imageSize(it.base64))}")
                            postBase64(it.base64)
                        }
                    }
                }
            }
        } else if (status == FaceStatusEnum.Error_DetectTimeout
            || status == FaceStatusEnum.Error_LivenessTimeout
            || status == FaceStatusEnum.Error_Timeout
        ) {
            // All three timeout statuses report the same failure message.
            FaceCheckSDK.faceCheckCallback?.fail("采集超时")
            FaceCheckSDK.faceCheckCallback = null
            finish()

        }
    }

    private fun postBase64(base64Str: String) {
        GALog.Forest.d("上传图片大小：${bytesToKB(imageSize(base64Str))}")
        GALog.Forest.d("加密图片")
        val imgBase64 = try {
            // Any exception from encryption ends the flow with a failure before any network
            // request is made.
            if (encryption) CryptoUtil.encrypt(base64Str, "YOUR_AES_KEY_16B") else base64Str
        } catch (e: Exception) {
            GALog.Forest.d("加密失败")
            FaceCheckSDK.faceCheckCallback?.fail("加密失败")
            FaceCheckSDK.faceCheckCallback = null
            finish()
            return
        }
        // personType is always STAFF here. Network success or failure is forwarded to the SDK
        // callback, which is then cleared so it fires at most once.
        FaceCheckNetwork.postFaceCheck(FaceCheckSDK.evnType, appkey, sceneKey, vendorId, storeId, personType, personId, imgBase64, bizUserId, false, headers, object : FaceCheckSDK.FaceCheckCallback {
            override fun success(result: Any?) {
                FaceCheckSDK.faceCheckCallback?.success(result)
                FaceCheckSDK.faceCheckCallback = null
                finish()
            }

            override fun fail(errorInfo: String?) {
                FaceCheckSDK.faceCheckCallback?.fail(errorInfo)
                FaceCheckSDK.faceCheckCallback = null
                finish()
            }

            // Cancel does nothing, so the callback is kept and the activity is not finished.
            override fun cancel() {}
        })
    }

    override fun finish() {
        super.finish()
    }

    /**
     * 计算图片大小
     * @param imageBase64Str 图片的Base64字符串
     * @return 估算的字节数
     */
    fun imageSize(imageBase64Str: String): Int? {
        // Padding is cut from the first '=' onward, but only when that '=' is not at index 0.
        val equalIndex = imageBase64Str.indexOf("=")
        var imageBase64Str = imageBase64Str
        if (imageBase64Str.indexOf("=") > 0) {
            imageBase64Str = imageBase64Str.substring(0, equalIndex)
        }
        val strLength = imageBase64Str.length
        println("imageBase64Str Length = $strLength")
        // Subtracting roughly a quarter of the length approximates the decoded bytes: 800
        // characters gives 800 - 100 * 2 = 600.
        return strLength - strLength / 8 * 2
    }

    /**
     * B转换成KB或MB，保留一位小数，其余直接舍去
     * @param bytes 字节数
     */
    fun bytesToKB(bytes: Int?): String {
        // A null argument throws here.
        val bigNum: BigDecimal = BigDecimal(bytes!!)
        val megabyte = BigDecimal(1024 * 1024)
        val megabytes: BigDecimal = bigNum.divide(megabyte, 1, BigDecimal.ROUND_DOWN)
        // Megabytes are truncated to one decimal before the test. So 1100000 bytes gives 1.0,
        // fails the > 1 check and prints as 1074.2KB, and only sizes from 1.1 MB print in MB.
        if (megabytes.toFloat() > 1) {
            return megabytes.toFloat().toString() + "MB"
        } else {
            val kilobyte = BigDecimal(1024)
            val kilobytes: BigDecimal = bigNum.divide(kilobyte, 1, BigDecimal.ROUND_DOWN)
            return kilobytes.toFloat().toString() + "KB"
        }
    }
}
