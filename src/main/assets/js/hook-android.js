/*
 * The page's end of the Android bridge (JsBridge): a call goes to native through prompt() as
 * {className, method, data, meta, asyncId}. A synchronous call puts "jscb_sync:" before it and
 * gets the answer as prompt()'s value; an asynchronous call keeps its callback under its asyncId
 * until native answers through _dm.onJsCallback (js/hook-galleon-base.js).
 */
function dLog(text) {
    if (window.console) {
        window.console.log(text);
    }
}

window._galleonJs = {
    callbacks: {},
    nextId: 0,
    bridge: function (isAsync, module, name, data, meta, callback) {
        var message = {className: module, method: name, data: data || {}, meta: meta};
        if (!isAsync) {
            return prompt('jscb_sync:' + JSON.stringify(message));
        }
        message.asyncId = 'cb_' + (++this.nextId) + '_' + new Date().getTime();
        if (typeof callback === 'function') {
            this.callbacks[message.asyncId] = callback;
        }
        prompt(JSON.stringify(message));
    }
};
