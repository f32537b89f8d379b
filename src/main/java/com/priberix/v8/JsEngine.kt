package com.priberix.v8

/**
 * A place scripts run in: the logic engine's V8, or a page's web view.
 */
interface JsEngine {
    /**
     * Runs the script text in the engine; no result comes back.
     */
    fun executeScript(script: String)

    /**
     * Hands a message (Utils.wrapMessage) to the engine's script side.
     */
    fun sendMessageToJs(message: String)
}
