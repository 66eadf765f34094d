/*
 * A WebView built on MidwayWebView that restricts and tags the URLs it loads and sets up its
 * bridge. Every load goes through loadUrl, including in-page navigation caught by
 * MideaWebViewClient. loadUrl drops addresses that fail the prefix check and appends an app
 * parameter to http and https ones. enableJavaScript configures the settings and extends the user
 * agent, registerDefaultPlugins adds the pay plugin, and onPageReady injects the bridge scripts.
 * The two client setters accept only the nested client types, and the first constructed instance
 * clears the shared WebView cache once.
 */
package com.branoro.mall.base.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoro.mall.AppConstants;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.FileUtils2;
import com.branoro.midway.core.MidwayChromeClient;
import com.branoro.midway.core.MidwayViewClient;
import com.branoro.midway.core.MidwayWebView;
import com.branoro.midway.wxpay.WxPayPlugin;

public class MideaWebView extends MidwayWebView {
    private static final String TAG2 = MideaWebView.class.getSimpleName();

    /**
     * Static, so all instances share it. registerJsBridge sets it to false inside the lock, so the
     * cache wipe happens at most once per process.
     */
    private static boolean needsCacheClear = true;
    private static final Object cacheLock = new Object();


    public static class MideaWebViewClient extends MidwayViewClient {
        /**
         * Always returns true, so the WebView never navigates on its own. The URL goes to
         * MideaWebView.loadUrl instead, which applies the prefix filter and the app parameter. If
         * a subclass returns true from handleUrlOverride, it has taken over the navigation and
         * nothing is loaded here.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Any other WebView type throws an exception rather than being loaded.
            if (!(webView instanceof MideaWebView)) {
                throw new IllegalStateException("view isn't a MideaWebView instance");
            }
            MideaWebView midewayWebView = (MideaWebView)webView;
            if (!handleUrlOverride(midewayWebView, url, false)) {
                midewayWebView.loadUrl(url);
            }
            return true;
        }

        /**
         * Hook for subclasses; the default never handles a URL. Here it is only ever called with
         * clicked set to false.
         */
        protected boolean handleUrlOverride(MideaWebView view, String url, boolean clicked) {
            return false;
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (handler != null) {
                // 证书校验失败时取消加载
                handler.cancel();
            }
        }
    }

    public static class MideaWebChromeClient extends MidwayChromeClient {
    }

    /**
     * Builds the AppCache directory path under AppConstants.APP_DIR through FileUtils2. Only
     * enableJavaScript uses it, for the settings.
     */
    private String getAppCachePath() {
        return FileUtils2.getFilePath(getContext(), AppConstants.APP_DIR + "/WebBrowser/AppCache", "");
    }

    // 仅加载以 AppConstants.SCHEMES 中前缀开头的地址
    private boolean readAssetScript(String url) {
        // Null and empty URLs are refused. Otherwise the first matching prefix wins, and because
        // startsWith is case-sensitive, a prefix matches only with the same letter case.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String urlPattern : AppConstants.SCHEMES) {
            if (url.startsWith(urlPattern)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Every constructor runs this after the base constructor, so each new instance passes through
     * the one-time cache clear.
     */
    private void initialize() {
        registerJsBridge();
    }
    /**
     * Removes the child views and then destroys the WebView, so the instance can't load pages
     * afterwards.
     */
    public void setup() {
        removeAllViews();
        destroy();
    }

    protected void registerJsBridge() {
        // 首个实例创建时清理一次缓存
        if (needsCacheClear) {
            // The outer test skips the lock once the wipe is done. The inner test stops a second
            // instance that was waiting on the lock from clearing again. The flag is set before
            // clearing, so an exception from the clear calls won't make a later instance retry.
            synchronized (cacheLock) {
                if (needsCacheClear) {
                    needsCacheClear = false;
                    clearCache(true);
                    clearHistory();
                    destroyDrawingCache();
                }
            }
        }
    }

    /**
     * Factory behind createViewClient. Override it to supply a MideaWebViewClient subclass, since
     * setWebViewClient accepts no other type.
     */
    protected MideaWebViewClient createWebViewClient() {
        return new MideaWebViewClient();
    }

    /**
     * Factory behind createChromeClient, overridable in the same way to supply
     * MideaWebChromeClient subclasses.
     */
    protected MideaWebChromeClient createChromeClient2() {
        return new MideaWebChromeClient();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void enableJavaScript() {
        // The base setup runs first, so the settings below override whatever it set.
        super.enableJavaScript();

        String appCachePath = getAppCachePath();

        WebSettings webSettings = getSettings();
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false); // hide zoom buttons
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // If the settings report no user agent, API 17 and up fall back to the platform default;
        // on older versions the agent stays empty and is left untouched. The app string is
        // appended directly, with no separator added here.
        String ua = webSettings.getUserAgentString();
        if (TextUtils.isEmpty(ua)) {
            if (Build.VERSION.SDK_INT >= 17) {
                // Android平台4.2版本以来通过getDefaultUserAgent(Context)获取
                ua = WebSettings.getDefaultUserAgent(getContext());
            }
        }
        if (!TextUtils.isEmpty(ua)) {
            webSettings.setUserAgentString(ua + AppUtils.getUserAgent(getContext()));
        }
    }



    @Override
    protected void registerDefaultPlugins() {
        super.registerDefaultPlugins();

        // Registered under the name wxPlugin, after the base plugins.
        WxPayPlugin wxPlugin = new WxPayPlugin();
        wxPlugin.setAppId("YOUR_WX_APP_ID");
        registerPlugin("wxPlugin", wxPlugin);
    }


    @Override
    protected void onPageReady() {
        // Both scripts are injected in this order on each onPageReady call: the bridge file before
        // the API file.
        injectAssetScript("js/facade/MDJSBridge.js");
        injectAssetScript("js/facade/MDJSBridgeAPI.js");
    }

    @Override
    protected MidwayChromeClient createChromeClient() {
        return createChromeClient2();
    }

    @Override
    protected MidwayViewClient createViewClient() {
        return createWebViewClient();
    }

    /**
     * A null, empty or non-matching URL is dropped silently. Only URLs starting with lower-case
     * http: or https: get the app parameter, and other accepted prefixes load unchanged. For
     * example, an accepted https address is rewritten by AppUtils.addAppViewParam and then passed
     * to the base loadUrl.
     */
    @Override
    public void loadUrl(String url) {
        if (!readAssetScript(url)) {
            return;
        }
        if(url.startsWith("http:") || url.startsWith("https:") ) {
            url = AppUtils.addAppViewParam(url);
        }

        super.loadUrl(url);
    }

    /**
     * Overrides the zoom support that enableJavaScript turns off.
     */
    public void setSupportZoom(boolean useZoom) {
        getSettings().setSupportZoom(useZoom);
    }


    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        // A null client also fails the instanceof test and is rejected.
        if (!(webChromeClient instanceof MideaWebChromeClient)) {
            throw new IllegalArgumentException("please use MideaWebChromeClient");
        }
        super.setWebChromeClient(webChromeClient);
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        // The same rule applies to the view client: null and foreign types throw.
        if (!(webViewClient instanceof MideaWebViewClient)) {
            throw new IllegalArgumentException("please use MideaWebViewClient");
        }
        super.setWebViewClient(webViewClient);
    }

    public MideaWebView(Context context) {
        super(context);
        initialize();
    }

    public MideaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MideaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
}
