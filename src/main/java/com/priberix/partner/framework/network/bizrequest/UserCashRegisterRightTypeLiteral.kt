/*
 * TypeLiteral subclass that fixes the type argument to UserWorkSceneData.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.model.UserWorkSceneData
import com.priberix.partner.framework.util.TypeLiteral

class UserCashRegisterRightTypeLiteral : TypeLiteral<UserWorkSceneData>() {

}
