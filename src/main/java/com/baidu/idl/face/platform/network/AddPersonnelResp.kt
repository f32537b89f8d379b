/*
 * Response to a create-record request: the record's id and whether it already existed.
 */
package com.baidu.idl.face.platform.network

data class AddPersonnelResp constructor(
    val personId: String, //人脸唯一标识
    val personExist: Boolean //该人员是否已经存在
)
