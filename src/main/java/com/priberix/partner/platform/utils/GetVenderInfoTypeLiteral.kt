package com.priberix.partner.platform.utils

import com.priberix.partner.framework.util.TypeLiteral

/**
 * getVenrderInfo 请求结果类型
 */
class GetVenderInfoTypeLiteral : TypeLiteral<String>()
