/*
 * Appends fixed text to the given builder, or to a new one, and returns all of its text.
 */
package com.priberix.webview.ext

class DefaultBridgeMethod(override val data: String) : JSBridgeMethod<String> {
    override fun create(jsString: StringBuilder?): String {

        return (jsString ?: StringBuilder())
            .also {
                it.append(data)
            }.toString()
    }
}
