// devicePlugin: action "getDeviceInfo" answers the device, view and screen info.
(function () {
  if (!window.midway) {
    return;
  }
  window.midway.device = {
    getDeviceInfo: function (success, fail) {
      window.midway.exec('devicePlugin', 'getDeviceInfo', {}, success, fail);
    }
  };
})();
