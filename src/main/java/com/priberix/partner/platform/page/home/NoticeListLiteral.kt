/*
 * Subclass of TypeLiteral whose superclass signature keeps ArrayList<NoticeMsgInfo> as its type
 * argument.
 */
package com.priberix.partner.platform.page.home

import com.priberix.partner.framework.model.NoticeMsgInfo
import com.priberix.partner.framework.util.TypeLiteral

class NoticeListLiteral : TypeLiteral<ArrayList<NoticeMsgInfo>>()
