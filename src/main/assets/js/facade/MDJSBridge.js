// MDJSBridge: page-facing facade, invoke(plugin, action, args, callback(result)).
(function () {
  if (!window.midway || window.MDJSBridge) {
    return;
  }
  window.MDJSBridge = {
    invoke: function (plugin, action, args, callback) {
      return window.midway.exec(plugin, action, args, function (result) {
        if (callback) { callback(result); }
      }, function (status, result) {
        if (callback) { callback({error: status, data: result}); }
      });
    }
  };
})();
