/*
 * Strategy reply: whether to upload, how (actionType), and which days.
 */
package com.priberix.sdk.holmes.biz

data class LogStrategyResponse(val enableUpload: Boolean,
                               val actionType: Int,
                               val limitDate: ArrayList<String>)
