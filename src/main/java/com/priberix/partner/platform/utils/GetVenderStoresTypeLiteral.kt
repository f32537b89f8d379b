package com.priberix.partner.platform.utils

import com.priberix.partner.framework.model.Stores
import com.priberix.partner.framework.util.TypeLiteral

/**
 * getVenderStores 请求结果类型
 */
class GetVenderStoresTypeLiteral : TypeLiteral<List<Stores>>()
