(function() {
    if (window.AlipayJSBridge) {
        return;
    }
    console.log("begin load AlipayJSBridge");
    var callbacks = {};
    var nextId = 0;
    var AlipayJSBridge = {
        call: function(func, param, callback) {
            if (typeof param === 'function') {
                callback = param;
                param = {};
            }
            var clientId = '' + new Date().getTime() + '_' + (nextId++);
            if (typeof callback === 'function') {
                callbacks[clientId] = callback;
            }
            console.log('{bridge_token}h5container.message: ' + JSON.stringify({
                clientId: clientId, func: func, param: param || {}
            }));
        },
        _invokeJS: function(text) {
            var msg = typeof text === 'string' ? JSON.parse(text) : text;
            if (msg.msgType === 'callback') {
                var callback = callbacks[msg.clientId];
                if (!msg.keepCallback) {
                    delete callbacks[msg.clientId];
                }
                if (callback) {
                    callback(msg.param);
                }
            } else {
                var event = document.createEvent('Events');
                event.initEvent(msg.func, false, true);
                event.data = msg.param;
                document.dispatchEvent(event);
                // the page's answer to the event: whether a listener prevented it (closeWindow: keep the app open)
                console.log('{bridge_token}h5container.message: ' + JSON.stringify({
                    clientId: msg.clientId, func: msg.func, msgType: 'callback', param: {prevent: event.defaultPrevented}
                }));
            }
        }
    };
    window.AlipayJSBridge = AlipayJSBridge;
    AlipayJSBridge.viewId = '{APVIEWID}';
    AlipayJSBridge.startupParams='{startupParams}';
    var ready = document.createEvent('Events');
    ready.initEvent('AlipayJSBridgeReady', false, false);
    document.dispatchEvent(ready);
})();
