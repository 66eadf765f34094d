// logPlugin: actions "log" {level, tag, message} (1 debug .. 4 error) and "changeLevel" {level}.
(function () {
  if (!window.midway) {
    return;
  }
  var log = function (level, tag, message) {
    window.midway.exec('logPlugin', 'log', {level: level, tag: String(tag), message: String(message)});
  };
  window.midway.log = {
    debug: function (tag, message) { log(1, tag, message); },
    info: function (tag, message) { log(2, tag, message); },
    warn: function (tag, message) { log(3, tag, message); },
    error: function (tag, message) { log(4, tag, message); },
    changeLevel: function (level, success, fail) {
      window.midway.exec('logPlugin', 'changeLevel', {level: level}, success, fail);
    }
  };
})();
