package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.util.TypeLiteral

/**
 * @description 读取发送验证码
 */
class MessageLoginCodeTypeLiteral : TypeLiteral<Any>() {

}
