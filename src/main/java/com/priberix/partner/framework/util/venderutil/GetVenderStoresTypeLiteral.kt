/*
 * Declares a TypeLiteral subclass fixed to the type MutableList<Stores>.
 */
package com.priberix.partner.framework.util.venderutil

import com.priberix.partner.framework.model.Stores
import com.priberix.partner.framework.util.TypeLiteral

class GetVenderStoresTypeLiteral : TypeLiteral<MutableList<Stores>>()
