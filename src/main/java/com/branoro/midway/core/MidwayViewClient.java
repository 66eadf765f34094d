/*
 * Logs page start, page finish, request interception and URL override events when
 * Config.debugEnabled is set, and keeps WebViewClient's default behavior for each. The attached
 * web view is stored for subclasses; none of these callbacks use it.
 */
package com.branoro.midway.core;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MidwayViewClient extends WebViewClient {
  protected MidwayWebView webView;

  public void attachWebView(MidwayWebView me) {
    this.webView = me;
  }

  @Override public void onPageFinished(WebView view, String url) {
    if (Config.debugEnabled) {
      Log.i(getClass().getSimpleName(), "onPageFinished : " + url);
    }
    super.onPageFinished(view, url);
  }

  @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
    if (Config.debugEnabled) {
      Log.i(getClass().getSimpleName(), "onPageStarted : " + url);
    }
    super.onPageStarted(view, url, favicon);
  }

  @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    if (Config.debugEnabled) {
      Log.i(getClass().getSimpleName(), "shouldInterceptRequest : ");
    }

    // The superclass result lets the WebView fetch the resource itself.
    return super.shouldInterceptRequest(view, request);
  }

  @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (Config.debugEnabled) {
      Log.i(getClass().getSimpleName(), "shouldOverrideUrlLoading : " + url);
    }

    // Deferring to the superclass keeps the URL loading inside this web view.
    return super.shouldOverrideUrlLoading(view, url);
  }
}
