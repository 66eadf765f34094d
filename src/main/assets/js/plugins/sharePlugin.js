// sharePlugin: action "popupShareDialog" {title, desc, link, imgUrl, type, dataUrl}; answers the share outcome.
(function () {
  if (!window.midway) {
    return;
  }
  window.midway.share = {
    popupShareDialog: function (data, success, fail) {
      window.midway.exec('sharePlugin', 'popupShareDialog', data, success, fail);
    }
  };
})();
