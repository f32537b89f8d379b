/*
 * Concrete TypeLiteral subclass that fixes the type argument to AladdinConfig.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.model.AladdinConfig
import com.priberix.partner.framework.util.TypeLiteral

class AladdinConfigTypeLiteral : TypeLiteral<AladdinConfig>() {

}
