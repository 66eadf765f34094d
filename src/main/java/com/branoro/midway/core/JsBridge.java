/*
 * Exposes the plugin manager to page JavaScript as a single execute method; Android invokes such
 * interface methods on a background thread, not the UI thread.
 */
package com.branoro.midway.core;

import android.webkit.JavascriptInterface;

public class JsBridge {
  private PluginManager manager;

  public JsBridge(PluginManager manager) {
    this.manager = manager;
  }

  @JavascriptInterface public void execute(String pluginName, String action, String args,
      String callbackId) {
    manager.execute(pluginName, action, args, callbackId);
  }
}
