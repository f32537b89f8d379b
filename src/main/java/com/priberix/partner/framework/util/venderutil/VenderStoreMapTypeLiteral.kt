/*
 * Subclasses TypeLiteral with the type argument MutableMap<String, Any>.
 */
package com.priberix.partner.framework.util.venderutil

import com.priberix.partner.framework.util.TypeLiteral

class VenderStoreMapTypeLiteral : TypeLiteral<MutableMap<String, Any>>()
