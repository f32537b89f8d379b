package com.priberix.gaauthentication.callback

import java.util.HashMap

/**
 * Result of an authorised call: failed carries "code" and "message".
 */
interface AuthCallback<T> {
    fun failed(hashMap: HashMap<String, String>)
    /**
     * invokeAladdinApi never passes null here; it replaces a null result with an empty map.
     */
    fun success(o: T)
}
