/*
 * Holds the string keys FaceCheckSDK uses to put each startFaceCheck parameter into the liveness
 * activity's intent, plus a key for network requests; code reading those extras must use these
 * same constants.
 */
package com.baidu.idl.face.platform

/**
 * @description: 存放常量
 */
object FaceCheckSDKConfig {
    //网络请求key
    const val key="YOUR_16_CHAR_KEY"

    //网络请求Request内容
    const val FaceCheckEnv = "env"
    const val Encryption = "encryption"
    const val FaceCheckAppKey = "appKey"
    const val FaceCheckSceneKey = "sceneKey"
    const val FaceCheckVendorId = "vendorId"
    const val FaceCheckPersonType = "personType"
    const val FaceCheckStoreId = "storeId"
    const val FaceCheckPersonId = "personId"
    const val FaceCheckBizUserId = "bizUserId"
    const val FaceCheckBase64Str = "photoBase64Str"
    const val FaceCheckHeaders = "faceCheckHeaders"
}
