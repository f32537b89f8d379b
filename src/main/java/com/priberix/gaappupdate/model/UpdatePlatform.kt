/*
 * Enumerates update platforms, each tagged with an integer code from 0 to 5.
 */
package com.priberix.gaappupdate.model

/**
 * 更新平台
 * */
enum class UpdatePlatform(code: Int) {
    ANDROID(0), IOS(1), PC(2), WECHAT(3), WINDOWS(4), WINDOWS_XP(5)
}
