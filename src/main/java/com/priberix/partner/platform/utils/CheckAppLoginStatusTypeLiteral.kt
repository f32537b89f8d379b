package com.priberix.partner.platform.utils

import com.priberix.partner.framework.util.TypeLiteral

/**
 * checkAppLoginStatus 请求结果类型
 */
class CheckAppLoginStatusTypeLiteral : TypeLiteral<Map<String, Any>>()
