// MDJSBridgeAPI: named calls on MDJSBridge; announces itself with a "MDJSBridgeReady" event.
(function () {
  if (!window.MDJSBridge || window.MDJSBridgeAPI) {
    return;
  }
  var bridge = window.MDJSBridge;
  window.MDJSBridgeAPI = {
    share: function (data, callback) { return bridge.invoke('sharePlugin', 'popupShareDialog', data, callback); },
    login: function (url, callback) { return bridge.invoke('loginPlugin', 'login', {url: url || window.location.href}, callback); },
    logout: function (callback) { return bridge.invoke('loginPlugin', 'logout', {}, callback); },
    pay: function (params, callback) { return bridge.invoke('wxPlugin', 'pay', params, callback); },
    getDeviceInfo: function (callback) { return bridge.invoke('devicePlugin', 'getDeviceInfo', {}, callback); },
    log: function (tag, message) { return bridge.invoke('logPlugin', 'log', {level: 2, tag: String(tag), message: String(message)}); }
  };
  var evt = document.createEvent('Event');
  evt.initEvent('MDJSBridgeReady', true, true);
  document.dispatchEvent(evt);
})();
