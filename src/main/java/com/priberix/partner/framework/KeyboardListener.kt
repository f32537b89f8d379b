package com.priberix.partner.framework

/**
 * A page that wants to know when the soft keyboard shows or hides implements this; the shell
 * hands the event to the page on top.
 */
interface KeyboardListener {
    fun keyboardDidShow(params: java.util.HashMap<String, Any>)

    fun keyboardDidHide(params: java.util.HashMap<String, Any>)
}
