// App-level helpers on top of midway; announces the bridge with a "midwayReady" event.
(function () {
  if (!window.midway || window.appNativeInterface) {
    return;
  }
  window.appNativeInterface = {
    exec: function (plugin, action, args, success, fail) {
      return window.midway.exec(plugin, action, args, success, fail);
    }
  };
  var evt = document.createEvent('Event');
  evt.initEvent('midwayReady', true, true);
  document.dispatchEvent(evt);
})();
