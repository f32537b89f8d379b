/*
 * Forwards a fetched AladdinConfig to the wrapped callback, dropping null results so the callback
 * never sees null.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.model.AladdinConfig

class AladdinConfigCallback(private val callback: (AladdinConfig) -> Unit) : (AladdinConfig?) -> Unit {
    override fun invoke(config: AladdinConfig?) {
        config?.let { callback.invoke(config) }
    }
}
