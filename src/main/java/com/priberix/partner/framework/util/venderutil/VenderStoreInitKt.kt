/*
 * Result codes that VenderStoreInit.initPost passes to its callback.
 */
package com.priberix.partner.framework.util.venderutil

const val STORE_INIT_FAIL = 4
const val STORE_READY = 5
