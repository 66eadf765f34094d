/*
 * Routes page JavaScript prompts tagged with the midway: prefix to plugins, and fires the web
 * view's load hook once per load when progress reaches 100. A web view must be attached first,
 * since both paths use it.
 */
package com.branoro.midway.core;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

public class MidwayChromeClient extends WebChromeClient {

  protected MidwayWebView webView;
  protected boolean pageLoaded;

  public MidwayChromeClient() {
  }

  public void attachWebView(MidwayWebView webView) {
    this.webView = webView;
  }

  @Override
  public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
    if (Config.debugEnabled) {
      Log.i(getClass().getSimpleName(), "onJsPrompt : ");
    }

    boolean handled = true;
    // The default value carries the routing and the message carries the args; e.g.
    // midway:["logPlugin","log","cb1"] yields plugin logPlugin, action log and callback id cb1.
    if (defaultValue != null && defaultValue.startsWith("midway:")) {
      try {
        JSONArray array = new JSONArray(defaultValue.substring("midway:".length()));
        String pluginName = array.getString(0);
        String action = array.getString(1);
        String callbackId = array.getString(2);
        webView.jsBridge.execute(pluginName, action, message, callbackId);

        // Answers the prompt with an empty string; the plugin's real result reaches the page later
        // through its callback script.
        result.confirm("");
      } catch (JSONException e) {
        e.printStackTrace();
        // Returning false on malformed JSON hands the prompt back to the WebView's default
        // handling.
        handled = false;
      }
    } else {
      handled = super.onJsPrompt(view, url, message, defaultValue, result);
    }
    return handled;
  }

  @Override public void onProgressChanged(WebView view, int newProgress) {
    if (Config.debugEnabled) {
      Log.i(getClass().getSimpleName(), "onProgressChanged : ");
    }

    super.onProgressChanged(view, newProgress);
    // Progress below 25 marks a new load, so the next 100 runs onLoaded again; repeated 100
    // reports within one load call it only once.
    if (newProgress < 25) {
      pageLoaded = false;
    } else if (newProgress >= 100 && !pageLoaded) {
      pageLoaded = true;
      webView.onLoaded();
    }
  }
}
