/*
 * Reply to a search: the matching record id and external user id.
 */
package com.baidu.idl.face.platform.network

data class QueryPersonnelResp(
    val personId: String?, //人脸唯一标识
    val bizUserId: String? //外部用户标识
)
