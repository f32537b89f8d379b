/*
 * Concrete TypeLiteral subclass whose superclass signature keeps UserInfo as its type argument.
 */
package com.priberix.partner.platform.page.home

import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.util.TypeLiteral

class VerifyLoginUserInfoLiteral : TypeLiteral<UserInfo>()
