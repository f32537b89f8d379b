/*
 * Builds the Android-side JavaScript bridge script as one string. The script is a user-agent check
 * guarding a block that defines a result-coercion helper, a handler map and the window._dm object.
 * The _dm members come from fixed method snippets plus one entry per MethodInfo. generate sets the
 * order of output, rootNode and dmNode append their prefix and hand the body to
 * GenerBridgeMethod.methodBody, and generateMethodList joins the member snippets with commas. All
 * pieces write into one StringBuilder, so the append order is the order of the emitted script.
 */
package com.priberix.webview.ext

class Bridge2JsGeneratorImpl : Bridge2JsGenerator<MethodInfo> {

    /**
     * Calls create on each method with the shared builder and puts a comma only between entries,
     * so three methods give a,b,c with no trailing comma; an empty list appends nothing.
     */
    fun generateMethodList(sb: StringBuilder, methodList: List<JSBridgeMethod<*>>) {
        methodList.forEachIndexed { index, generBridgeMethod ->
            generBridgeMethod.create(sb)
            if (index < methodList.size - 1) {
                sb.append(",")
            }
        }
    }

    /**
     * Each call starts from a fresh builder, so repeated calls don't accumulate output.
     * _vervifyCallback and messageHandlers are written before the _dm assignment because the _dm
     * members refer to them by name.
     */
    override fun generate(dataList: List<MethodInfo>): String {
        val builder = StringBuilder()
        return rootNode(builder) {
            DefaultBridgeMethod(VERVIFY_METHOD).create(it)
            DefaultBridgeMethod(MESSAGE_HANDLERS).create(it)
            // The five fixed members come first, and each MethodInfo follows in list order as a
            // GenerBridgeMethod.
            dmNode(it) {
                var cacheMethodList = arrayListOf<JSBridgeMethod<*>>()
                cacheMethodList.add(DefaultBridgeMethod(REGISTER_METHOD))
                cacheMethodList.add(DefaultBridgeMethod(REQUEST_JS_METHOD))
                cacheMethodList.add(DefaultBridgeMethod(SENDMESSAGE_METHOD))
                cacheMethodList.add(DefaultBridgeMethod(SENDMESSAGESYNC_METHOD))
                // forward and backward call _dm._sendMessage, so they rely on _sendMessage being a
                // member of the same object.
                cacheMethodList.add(DefaultBridgeMethod(OTHER_METHOD_SHRINK))
                dataList.forEach { info ->
                    cacheMethodList.add(GenerBridgeMethod(info))
                }
                generateMethodList(it, cacheMethodList)
            }
            // Appended after the _dm body, so it ends the window._dm = _dm = ... assignment
            // statement inside the guarded block.
            it.append(";")
        }.toString()
    }

    companion object {

        /**
         * indexOf > -1 means the substring occurs, so the block runs when the user agent contains
         * either Android or Adr; the generated body follows this condition directly.
         */
        const val BRIDGE_HEADER = "if ((window.navigator.userAgent.indexOf('Android') > -1 || window.navigator.userAgent.indexOf('Adr') > -1))"
        /**
         * With type String, an object result is stringified ({a:1} becomes '{"a":1}') and strings
         * pass through. With any other type, a string is parsed if it is valid JSON ('{"a":1}'
         * becomes {a:1}) and is otherwise returned unchanged, and non-strings pass through.
         */
        const val VERVIFY_METHOD = "function _vervifyCallback(result,type){if(type===String){if(typeof result===\"string\"){return result}else{result=JSON.stringify(result);return result}}else{if(typeof result===\"string\"){try{result=JSON.parse(result)}catch(e){}return result}else{return result}}};"
        /**
         * Written with no value after the last equals sign; dmNode follows it with the member
         * body, and generate adds the closing semicolon.
         */
        const val DMFIELD = "window._dm = _dm ="
        const val MESSAGE_HANDLERS = "var messageHandlers = {};"
        /**
         * Stores handler under methodName in messageHandlers; registering the same name again
         * replaces the earlier handler.
         */
        const val REGISTER_METHOD = "_registerMethod:function _registerMethod(methodName,handler){messageHandlers[methodName]=handler;}"
        /**
         * Expects JSON text with method and data. For example,
         * '{"method":"onShow","data":{"x":1}}' calls the handler registered as onShow with {x:1}.
         * An unregistered method is silently ignored, while malformed text makes JSON.parse throw.
         */
        const val REQUEST_JS_METHOD = "requestJsMethod:function requestJsMethod(messageText){" +
                "dLog(\"requestJsMethod: \"+messageText);" +
                "var message=JSON.parse(messageText);" +
                "var methodName=message.method;" +
                "var messageHandler=messageHandlers[methodName];" +
                "if(messageHandler){" +
                "messageHandler(message.data);" +
                "}" +
                "}"
        /**
         * Splits message.method at its last dot into the two name arguments: "ui.toast" gives "ui"
         * and "toast". For "forward", dotPos is -1, so the first part is empty and the second is
         * "forward". The leading true is passed along with the callback.
         */
        const val SENDMESSAGE_METHOD = "_sendMessage:function _sendMessage(message,callback){" +
                "var dotPos=message.method.lastIndexOf('.');" +
                "window._galleonJs.bridge(true,message.method.substring(0,dotPos),message.method.substring(dotPos===0?0:dotPos+1,message.method.length),message.data,message.meta,callback);" +
                "}"
        /**
         * Same name split as _sendMessage, but passes false and no callback, and returns whatever
         * bridge returns.
         */
        const val SENDMESSAGESYNC_METHOD = "_sendMessageSync:function _sendMessageSync(message){" +
                "var dotPos=message.method.lastIndexOf('.');" +
                "return window._galleonJs.bridge(false,message.method.substring(0,dotPos),message.method.substring(dotPos===0?0:dotPos+1,message.method.length),message.data,message.meta);" +
                "}"
        /**
         * Each wrapper deletes callback from the message before sending it as data, so the
         * callback travels only as the separate argument; anchor does nothing.
         */
        const val OTHER_METHOD_SHRINK = "forward:function forward(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"forward\",data:message},callback)" +
                "},backward:function backward(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"backward\",data:message},callback)" +
                "},anchor:function anchor(){}"
        const val OTHER_METHOD = "chooseFile:function chooseFile(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"chooseFile\",data:message},callback)" +
                "},chooseImage:function chooseImage(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"chooseImage\",data:message},callback)" +
                "},chooseVideo:function chooseVideo(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"chooseVideo\",data:message},callback)" +
                "},forward:function forward(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"forward\",data:message},callback)" +
                "},backward:function backward(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"backward\",data:message},callback)" +
                "},get:function get(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"get\",data:message},callback)" +
                "},set:function set(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"set\",data:message},callback)" +
                "},remove:function remove(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"remove\",data:message},callback)" +
                "},getSync:function getSync(message){" +
                "delete message.callback;" +
                "return _vervifyCallback(_dm._sendMessageSync({method:\"getSync\",data:message}),String)" +
                "},setSync:function setSync(message){" +
                "delete message.callback;" +
                "return _vervifyCallback(_dm._sendMessageSync({method:\"setSync\",data:message}),String)" +
                "},removeSync:function removeSync(message){" +
                "delete message.callback;" +
                "return _vervifyCallback(_dm._sendMessageSync({method:\"removeSync\",data:message}),String)" +
                "},request:function request(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"request\",data:message},callback)" +
                "},uploadFile:function uploadFile(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"uploadFile\",data:message},callback)" +
                "},getLocation:function getLocation(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"getLocation\",data:message},callback)" +
                "},getEnvSync:function getEnvSync(){" +
                "return _vervifyCallback(_dm._sendMessageSync({method:\"getEnvSync\",data:{}}),String)" +
                "},getHnRootPathSync:function getHnRootPathSync(){" +
                "return _vervifyCallback(_dm._sendMessageSync({method:\"getHnRootPathSync\",data:{}}),String)" +
                "},previewFile:function previewFile(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"previewFile\",data:message},callback)" +
                "},anchor:function anchor(){}," +
                "setPageConfig:function setPageConfig(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "_dm._sendMessage({method:\"setPageConfig\",data:message},callback)" +
                "},getPageConfig:function getPageConfig(message){" +
                "var callback=message.callback;" +
                "delete message.callback;" +
                "return _dm._sendMessage({method:\"getPageConfig\",data:message},callback)" +
                "}," +
                "getDeviceInfoSync:function getDeviceInfoSync(){return _vervifyCallback(_dm._sendMessageSync({method:\"getDeviceInfoSync\",data:{}}),Object)}," +
                "updateApp:function updateApp(message){" +
                "return _dm._sendMessage({method:\"updateApp\",data:message})}"

        /**
         * Appends the user-agent condition, then lets GenerBridgeMethod.methodBody write the
         * transform's output as its body, and returns what methodBody returns.
         */
        fun rootNode(sb: StringBuilder, transform: (StringBuilder) -> Unit): StringBuilder {
            sb.append(BRIDGE_HEADER)
            return GenerBridgeMethod.methodBody(sb, transform)
        }

        /**
         * Same pattern as rootNode with the _dm assignment prefix. generate calls it inside the
         * rootNode transform, so the assignment lands inside the guarded block.
         */
        fun dmNode(sb: StringBuilder, transform: (StringBuilder) -> Unit): StringBuilder {
            sb.append(DMFIELD)
            return GenerBridgeMethod.methodBody(sb, transform)
        }
    }
}
