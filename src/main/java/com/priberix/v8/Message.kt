package com.priberix.v8

/**
 * A bridge message between a page, the logic script and native: the module (className) and
 * method it names, its data, where it comes from (meta) and, for an asynchronous call, the id its
 * answer is returned under.
 */
data class Message(
    var className: String?,
    var method: String?,
    var data: HashMap<String, Any?>?,
    var meta: MetaInfo?,
    var isAsync: Boolean,
    var asyncId: String?,
    var type: MessageType? = MessageType.NativeApi
)
