/*
 * Empty TypeLiteral subclass that fixes the type argument to BaseData.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.model.BaseData
import com.priberix.partner.framework.util.TypeLiteral

class VerifyUserPassStateType : TypeLiteral<BaseData>()
