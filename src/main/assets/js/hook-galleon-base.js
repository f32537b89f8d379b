/*
 * _dm.onJsCallback('{"<asyncId>": answer}'): native's answers to asynchronous calls, each handed
 * to the callback that window._galleonJs.bridge keeps under its asyncId. The bridge script that
 * follows sets window._dm = _dm = {...}; every object set as _dm gets onJsCallback too.
 */
(function (galleon) {
    function onJsCallback(text) {
        var answers = JSON.parse(text);
        for (var asyncId in answers) {
            var callback = galleon.callbacks[asyncId];
            delete galleon.callbacks[asyncId];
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

    var dm;
    function setDm(value) {
        if (value) {
            value.onJsCallback = onJsCallback;
        }
        dm = value;
    }
    setDm(window._dm || {});
    Object.defineProperty(window, '_dm', {
        configurable: true,
        get: function () {
            return dm;
        },
        set: setDm
    });
})(window._galleonJs);
