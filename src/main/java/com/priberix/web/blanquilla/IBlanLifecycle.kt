/*
 * Lifecycle callbacks: two receive the Blanquilla instance and two receive the PageImpl whose
 * module is loading.
 */
package com.priberix.web.blanquilla

import com.priberix.web.blanquilla.common.PageImpl

interface IBlanLifecycle {
    fun onBlanCreate(blanquilla: Blanquilla)
    fun onBlanStart(blanquilla: Blanquilla)
    fun onModuleLoad(pageImpl: PageImpl)
    fun onModuleLoadFinish(pageImpl: PageImpl)
}
