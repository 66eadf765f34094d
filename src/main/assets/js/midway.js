// Midway bridge: page -> native via midwayApi.execute (or prompt "midway:[plugin,action,callbackId]"),
// native -> page via midway.callbackFromNative(callbackId, statusJson, dataJson, keepCallback).
// Lines are joined without newlines when injected: end every statement with a semicolon.
(function () {
  if (window.midway) {
    return;
  }
  var callbacks = {};
  var seq = 0;
  window.midway = {
    exec: function (plugin, action, args, success, fail) {
      seq = seq + 1;
      var callbackId = plugin + '_' + seq;
      if (success || fail) {
        callbacks[callbackId] = {success: success, fail: fail};
      }
      var argsJson = JSON.stringify(args || {});
      if (window.midwayApi && window.midwayApi.execute) {
        window.midwayApi.execute(plugin, action, argsJson, callbackId);
      } else {
        prompt(argsJson, 'midway:' + JSON.stringify([plugin, action, callbackId]));
      }
      return callbackId;
    },
    callbackFromNative: function (callbackId, status, data, keepCallback) {
      var cb = callbacks[callbackId];
      var code = JSON.parse(status).code;
      var result;
      try {
        result = JSON.parse(data);
      } catch (e) {
        result = data;
      }
      if (!cb || code === 0) {
        return;
      }
      if (!keepCallback) {
        delete callbacks[callbackId];
      }
      if (code === 1) {
        if (cb.success) {
          cb.success(result);
        }
      } else if (cb.fail) {
        cb.fail(JSON.parse(status), result);
      }
    }
  };
})();
