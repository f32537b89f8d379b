package com.priberix.partner.framework.model

/**
 * 验证码信息
 * @param customVerifyCodeUsed 是否使用自己生成的验证码
 * @param captchaTicket 生成验证码的id
 * @param captchaRandstr 生成验证码的random
 * @param customVerifyCode 自己图形验证码的内容
 */
data class CaptchaInfo(
    var captchaTicket: String? = null,
    var captchaRandstr: String? = null,
    var customVerifyCode: String? = null,
    var randomVerifyKey: String? = null,
    var customVerifyCodeUsed: Boolean = false
)
