/*
 * Base for native plugins: subclasses list asset scripts in init via addScript, and the manager
 * injects them into the page after each load. execute returns whether the action was recognized.
 */
package com.branoro.midway.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class Plugin {
  protected List<String> scripts;

  protected Plugin() {
  }

  final void injectScripts(MidwayWebView webView) {
    if (this.scripts != null && !this.scripts.isEmpty()) {
      for (String script : this.scripts) {
        webView.injectAssetScript(script);
      }
    }
  }

  protected void init() {
  }

  protected void addScript(String scriptPath) {
    if (this.scripts == null) {
      this.scripts = new ArrayList<>();
    }

    this.scripts.add(scriptPath);
  }

  public abstract boolean execute(PluginCall call, String action, String args) throws JSONException;
}
