/*
 * Reply to a comparison: the similarity score and whether a record matched.
 */
package com.baidu.idl.face.platform.network

data class VerifyPersonnelResp(
    val score: Float, //人脸比对分数
    val matched: Boolean //是否已经成功匹配到人脸档案
)
