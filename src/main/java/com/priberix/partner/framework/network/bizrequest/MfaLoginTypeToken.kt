/*
 * Fixes BaseData as the type that mfaLoginData reads to choose its branch.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.model.BaseData
import com.priberix.partner.framework.util.TypeLiteral

class MfaLoginTypeToken : TypeLiteral<BaseData>()
