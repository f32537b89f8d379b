/*
 * Writes one JavaScript object member for a MethodInfo, in the form name: function name(message)
 * {body}. It appends to a passed builder and returns the full text. The body depends on two facts:
 * whether the method is async and whether it has parameters. Async methods call _dm._sendMessage
 * with the callback pulled out of message, while sync methods return the result of
 * _dm._sendMessageSync passed through _vervifyCallback. The companion object supplies the string
 * pieces.
 */
package com.priberix.webview.ext

class GenerBridgeMethod(override val data: MethodInfo) : JSBridgeMethod<MethodInfo> {


    /**
     * 组装JS方法声明，包括同步和异步函数，都是这里声明
     */
    override fun create(jsString: StringBuilder?): String {
        return (jsString ?: StringBuilder())
            .also {
                /**
                 * method name
                 */
                it.append(data.name)
                it.append(JSBridgeMethod.COLON)
                it.append(JSBridgeMethod.BLANK)
                it.append(JSBridgeMethod.FUNCTION)
                it.append(JSBridgeMethod.BLANK)
                /**
                 * method name again
                 */
                it.append(data.name)

                /**
                 * method params expression
                 */
                it.append(paramsExp(data))

                it.append(JSBridgeMethod.BLANK)

                methodBody(it) {
                    if (data.isAsync) {
                        if (data.params.isNotEmpty()) {
                            // A caller may pass nothing, null or an empty string; this turns
                            // message into an object so that the property read and the delete
                            // below don't fail.
                            it.append(MESSAGE_IS_NULL)
                            /**
                             * var callback = message.callback;
                             */
                            it.append(CALLBACK_DECLARE)
                            /**
                             * delete message.callback;
                             */
                            it.append(CALLBACK_DELETE)
                        }
                        it.append(endExpOfAsync(data))
                    } else {
                        // The callback is removed here too so that it is not sent as data, but
                        // sync calls never use it.
                        if (data.params.isNotEmpty()) {
                            it.append(MESSAGE_IS_NULL)
                            /**
                             * delete message.callback;
                             */
                            it.append(CALLBACK_DELETE)
                        }
                        // For a method getName with no parameters, this adds
                        // return\t_vervifyCallback(_dm._sendMessageSync({method:"getName",data:{}}),Object
                        // or String);.
                        it.append(endExpOfSync(data))
                    }

                }
            }.toString()
    }


    companion object {

        const val MESSAGE = "message"
        const val MESSAGE_IS_NULL = "if(typeof message==\"undefined\"||message==null||message==\"\"){message={}}"
        const val CALLBACK_DECLARE = "var callback = message.callback;"
        const val CALLBACK_DELETE = "delete message.callback;"


        /**
         * 函数体
         */
        @JvmStatic
        fun methodBody(sb: StringBuilder, transform: StringBuilder.() -> Unit): StringBuilder {
            return sb.also {
                //函数体括号
                it.append("{")
                it.transform()
                it.append("}")
            }
        }

        /**
         * 参数表达式
         */
        @JvmStatic
        fun paramsExp(data: MethodInfo): String {
            // With no parameters the JS function takes no argument, and the body then sends {}
            // instead of message.
            return "(${if (data.params.isEmpty()) "" else MESSAGE})"
        }

        /**
         * 同步方法-执行体声明
         * return _vervifyCallback(_dm._sendMessageSync({method: 'name',data: message}), String);
         */
        fun endExpOfSync(data: MethodInfo): String {
            // Only a String return type is tagged String; every other type, primitives included,
            // is tagged Object.
            return "return\t_vervifyCallback(_dm._sendMessageSync({method:\"${data.name}\",data:${if (data.params.isEmpty()) "{}" else MESSAGE}})," +
                    "${if (data.returnType == String::class.java) "String" else "Object"}" +
                    ");"
        }

        /**
         * 异步方法-执行体声明
         * _dm._sendMessage({method: 'methodName',data: message}, callback);
         */
        fun endExpOfAsync(data: MethodInfo): String {
            // Without parameters there is no message to hold a callback, so null is sent in its
            // place.
            return "_dm._sendMessage({method:\"${data.name}\",data:${if (data.params.isEmpty()) "{}" else MESSAGE}},${if (data.params.isEmpty()) "null" else "callback"});"
        }
    }
}
