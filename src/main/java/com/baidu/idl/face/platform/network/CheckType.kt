package com.baidu.idl.face.platform.network

/**
 * Selected through FaceCheckSDK.getFaceCheckType(). CHECK_ONLY has no branch in postFaceCheck, so
 * no request is sent.
 */
enum class CheckType {
    CREATE, //创建
    UPDATE, //更新
    SEARCH, //搜索
    CHECK, //人脸比对

    CHECK_ONLY //人脸比对
}
