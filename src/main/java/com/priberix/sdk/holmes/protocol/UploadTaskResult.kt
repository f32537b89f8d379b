/*
 * Holds the outcome of one upload: a date string, a failure flag and a description.
 */
package com.priberix.sdk.holmes.protocol

/**
 * @file:   上传状态结果返回
 */
data class UploadTaskResult(
    val date: String,
    val fail: Boolean,//是否失败
    val info: String//失效描述
) {
    /**
     * Unlike the generated data-class form, this quotes the date and info values.
     */
    override fun toString(): String {
        return "UploadTaskResult(date='$date', fail=$fail, info='$info')"
    }
}
