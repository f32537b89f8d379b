/*
 * TypeLiteral subclass that fixes the type argument to Boolean.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.util.TypeLiteral

class CheckTxVerifyTypeLiteral : TypeLiteral<Boolean>() {
}
