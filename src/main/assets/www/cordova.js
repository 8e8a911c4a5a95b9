// The page's side of the plugin bridge: cordova.exec(success, fail, service, action, args)
// asks the app through prompt(); the app answers through cordova.callbackFromNative.
(function () {
    var callbacks = {};
    var nextId = 1;
    var cordova = window.cordova = {
        exec: function (success, fail, service, action, args) {
            var callbackId = service + nextId++;
            callbacks[callbackId] = { success: success, fail: fail };
            prompt(JSON.stringify(args || []), 'gap:' + JSON.stringify([service, action, callbackId]));
        },
        callbackFromNative: function (callbackId, isSuccess, status, message, keepCallback) {
            var callback = callbacks[callbackId];
            if (!callback) {
                return;
            }
            var fn = isSuccess ? callback.success : callback.fail;
            if (status !== 0 && typeof fn === 'function') {
                fn(message);
            }
            if (!keepCallback) {
                delete callbacks[callbackId];
            }
        },
        fireDocumentEvent: function (type) {
            var event = document.createEvent('Events');
            event.initEvent(type, false, false);
            document.dispatchEvent(event);
        }
    };
})();
