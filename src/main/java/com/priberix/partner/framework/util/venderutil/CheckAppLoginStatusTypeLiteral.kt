/*
 * Declares a TypeLiteral subclass fixed to the type Map<String, Any>.
 */
package com.priberix.partner.framework.util.venderutil

import com.priberix.partner.framework.util.TypeLiteral

class CheckAppLoginStatusTypeLiteral : TypeLiteral<Map<String, Any>>()
