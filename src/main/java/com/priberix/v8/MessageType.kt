package com.priberix.v8

/**
 * NativeApi: a call of a native bridge method; PageMessage: from a page to the logic script;
 * LifecycleMessage: a page's lifecycle told to the logic script.
 */
enum class MessageType {
    /**
     * Gson reads these by name. An unknown name reads as null, which parseMessage turns into
     * NativeApi.
     */
    NativeApi, PageMessage, LifecycleMessage
}
