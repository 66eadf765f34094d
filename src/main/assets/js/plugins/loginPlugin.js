// loginPlugin: action "login" {url} opens the native login screen; "logout".
(function () {
  if (!window.midway) {
    return;
  }
  window.midway.login = {
    login: function (url, success, fail) {
      window.midway.exec('loginPlugin', 'login', {url: url || window.location.href}, success, fail);
    },
    logout: function (success, fail) {
      window.midway.exec('loginPlugin', 'logout', {}, success, fail);
    }
  };
})();
