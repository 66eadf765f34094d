// wxPlugin: action "pay" with the WeChat pay parameters; answers {result: code}.
(function () {
  if (!window.midway) {
    return;
  }
  window.midway.wxpay = {
    pay: function (params, success, fail) {
      window.midway.exec('wxPlugin', 'pay', params, success, fail);
    }
  };
})();
