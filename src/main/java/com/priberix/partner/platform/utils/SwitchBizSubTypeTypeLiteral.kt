package com.priberix.partner.platform.utils

import com.priberix.partner.framework.util.TypeLiteral

/**
 * switchBizSubType 请求结果类型
 */
class SwitchBizSubTypeTypeLiteral : TypeLiteral<Map<String, Any>>()
