/*
 * TypeLiteral subclass that fixes the type argument to Any.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.util.TypeLiteral

class ResetPwdCodeTypeLiteral : TypeLiteral<Any>() {
}
