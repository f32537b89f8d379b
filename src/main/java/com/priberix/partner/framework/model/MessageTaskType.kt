/*
 * Holds one message record with content, read status, message type, store details and both action
 * and pc links.
 */
package com.priberix.partner.framework.model

/**
 * Only actionUrl is a var, so it alone can be swapped after construction; the other fields stay
 * fixed.
 */
data class MessageTaskType (
    var actionUrl: String,//跳转链接
    val appType: Int,
    val content: String,
    val createdTime: Long, //消息创建时间
    val importantStatus: Int, // 是否重要通知
    val msgDataId: Long,
    val msgRecordId: Long,//消息记录id
    val msgType: Int, // 消息类型
    val msgTypeName: String,
    val readStatus: Int,
    val templateCode: Int,
    val title: String,
    val venderId: Int,
    val storeId: Int,
    val storeName: String,
    val pcUrl: String,
)
