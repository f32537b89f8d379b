package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.model.UserVersionData
import com.priberix.partner.framework.util.TypeLiteral

/**
 * @description 读取用户版本信息
 */
class UserVersionInfoTypeLiteral : TypeLiteral<List<UserVersionData>>() {
}
