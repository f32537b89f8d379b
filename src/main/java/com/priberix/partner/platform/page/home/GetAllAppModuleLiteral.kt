/*
 * Subclass of TypeLiteral whose superclass signature keeps ArrayList<HomeModule> as its type
 * argument.
 */
package com.priberix.partner.platform.page.home

import com.priberix.partner.framework.util.TypeLiteral
import com.priberix.partner.framework.util.biz.HomeModule

class GetAllAppModuleLiteral : TypeLiteral<ArrayList<HomeModule>>()
