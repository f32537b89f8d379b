/*
 * The logic bundle's end of the bridge in the logic engine (LogicEngine). Native hands it
 * _dm.onJavaRequest('{"<asyncId>": message}'), a page's or the app's message, to the handler
 * registered for its method, and _dm.onJsCallback('{"<asyncId>": answer}'), the answer to a native
 * call. The bundle calls native through prompt() with a message {className, method, data, meta,
 * isAsync, asyncId, type} (MessageDispatcher): a synchronous call gets the answer as prompt()'s
 * value, an asynchronous one later in its callback (parsed where it is JSON).
 */
var _dm = {
    callbacks: {},
    handlers: {},
    nextId: 0,
    _registerMethod: function (methodName, handler) {
        this.handlers[methodName] = handler;
    },
    _sendMessage: function (message, callback) {
        message.isAsync = true;
        message.asyncId = 'logic_' + (++this.nextId);
        if (typeof callback === 'function') {
            this.callbacks[message.asyncId] = callback;
        }
        prompt(JSON.stringify(message));
    },
    _sendMessageSync: function (message) {
        message.isAsync = false;
        return prompt(JSON.stringify(message));
    },
    onJavaRequest: function (text) {
        var messages = JSON.parse(text);
        for (var asyncId in messages) {
            var handler = this.handlers[messages[asyncId].method];
            if (handler) {
                handler(messages[asyncId]);
            }
        }
    },
    onJsCallback: function (text) {
        var answers = JSON.parse(text);
        for (var asyncId in answers) {
            var callback = this.callbacks[asyncId];
            delete this.callbacks[asyncId];
            if (callback) {
                var answer = answers[asyncId];
                try {
                    answer = JSON.parse(answer);
                } catch (e) {
                    // not JSON: the callback gets the text
                }
                callback(answer);
            }
        }
    }
};
