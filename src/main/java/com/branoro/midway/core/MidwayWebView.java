/*
 * Turns a WebView into a host for native plugins: construction enables JavaScript, installs the
 * midway chrome and view clients, registers default plugins and exposes the bridge. When the
 * chrome client reports a finished load, onLoaded injects the core asset scripts, then each
 * plugin's scripts, then calls onPageReady for subclasses. Plugins answer through runScript, which
 * moves itself onto the main thread because calls can arrive from the bridge thread.
 */
package com.branoro.midway.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoro.mall.util2.IoUtils;
import com.branoro.midway.plugin.DevicePlugin;
import com.branoro.midway.plugin.LogPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MidwayWebView extends WebView {
  private static final String TAG = MidwayWebView.class.getSimpleName();

  protected JsBridge jsBridge;
  protected PluginManager pluginManager;
  protected Handler handler = new Handler(Looper.getMainLooper());

  public MidwayWebView(Context context) {
    super(context);
    setup();
  }

  public MidwayWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup();
  }

  public MidwayWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup();
  }

  private void setup() {
    enableJavaScript();
    setWebChromeClient(createChromeClient());
    setWebViewClient(createViewClient());

    // The manager must exist before registerDefaultPlugins adds to it and before the bridge wraps
    // it.
    pluginManager = new PluginManager(this);
    registerDefaultPlugins();
    jsBridge = new JsBridge(pluginManager);
    registerJsBridge();
  }

  private void registerJsBridge() {

    int apiLevel = Build.VERSION.SDK_INT;
    // Below API 17 the bridge object is not exposed, so page calls reach plugins only through the
    // prompt route in the chrome client.
    if (apiLevel < 17 || (apiLevel < 11 && Build.MANUFACTURER.equals("unknown"))) {
      return;
    }
    this.addJavascriptInterface(this.jsBridge, "midwayApi");
  }

  private String readAssetScript(String fileName) throws IOException {
    InputStream is = null;
    InputStreamReader streamReader = null;
    BufferedReader bufferedReader = null;
    AssetManager assets = getContext().getAssets();
    try {
      is = assets.open(fileName);
      streamReader = new InputStreamReader(is, "UTF-8");
      bufferedReader = new BufferedReader(streamReader, 512);
      StringBuilder builder = new StringBuilder();
      // Each line is trimmed and whole-line // comments are dropped; lines are joined with no
      // separator, so a script must not rely on line breaks, e.g. a statement without a trailing
      // semicolon runs into the next line.
      for (String str = bufferedReader.readLine(); str != null; str = bufferedReader.readLine()) {
        str = str.trim();
        if (!str.startsWith("//")) {
          builder.append(str);
        }
      }
      return builder.toString();
    } finally {
      IoUtils.close(bufferedReader);
      IoUtils.close(streamReader);
      IoUtils.close(is);
    }
  }

  protected void postRunnable(Runnable runnable) {
    handler.post(runnable);
  }

  public void runScript(final String script) {

    // Off the main thread the call re-posts itself and returns, so the script runs later on the UI
    // thread.
    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
      postRunnable(new Runnable() {
        @Override public void run() {
          runScript(script);
        }
      });
      return;
    }

    // Adds the javascript: scheme only when missing, so a() and javascript:a() both load as
    // javascript:a().
    if (!script.startsWith("javascript:")) {
      loadUrl("javascript:" + script);
    } else {
      loadUrl(script);
    }
  }

  public void registerPlugin(String pluginName, Plugin plugin) {
    pluginManager.addPlugin(pluginName, plugin);
  }

  public void registerPlugin(String pluginName, Class<?> pluginClass) {
    pluginManager.addPlugin(pluginName, pluginClass);
  }

  protected void injectAssetScript(String path) {
    String script = null;
    try {
      script = readAssetScript(path);
    } catch (IOException e) {
      e.printStackTrace();
    }

    // A read failure leaves script null and an empty file yields an empty string; in both cases
    // nothing is loaded.
    if (!TextUtils.isEmpty(script)) {
      loadUrl("javascript:" + script);
    }
  }

  protected void enableJavaScript() {
    getSettings().setJavaScriptEnabled(true);
  }

  protected void registerDefaultPlugins() {
    registerPlugin("logPlugin", LogPlugin.class);
    registerPlugin("devicePlugin", DevicePlugin.class);
  }

  protected void onPageReady() {

  }

  protected MidwayChromeClient createChromeClient() {
    return new MidwayChromeClient();
  }

  protected MidwayViewClient createViewClient() {
    return new MidwayViewClient();
  }

  final void onLoaded() {
    // Core scripts go in before plugin scripts, and onPageReady runs only after all injection.
    injectAssetScript("js/midway.js");
    injectAssetScript("js/appNativeInterface.js");

    pluginManager.injectAll();
    onPageReady();
  }

  @Override public void setWebChromeClient(WebChromeClient client) {
    if (!(client instanceof MidwayChromeClient)) {
      throw new IllegalArgumentException("client is not an instance of MidwayWebChromeClient");
    }

    ((MidwayChromeClient) client).attachWebView(this);
    super.setWebChromeClient(client);
  }

  @Override public void setWebViewClient(WebViewClient client) {
    if (!(client instanceof MidwayViewClient)) {
      throw new IllegalArgumentException("client is not an instance of MidwayWebViewClient");
    }

    ((MidwayViewClient) client).attachWebView(this);
    super.setWebViewClient(client);
  }
}
