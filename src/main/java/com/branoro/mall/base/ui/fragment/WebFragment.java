/*
 * Hosts a MideaWebView with a hidden title bar, a progress bar and an error view, and handles page
 * events in its own clients before forwarding them to an optional WebPageListener. Each navigation
 * goes through handleUrlOverride: the listener may claim the URL, then the login URL goes to
 * LoginActivity, links UrlRouter can open go there, and some others open in an outside-site page.
 * Login and routed results come back in onActivityResult, which syncs cookies and reloads.
 * Settings and JS interfaces given before onCreateView are held in fields and applied when the
 * view is created, which also loads the URL from setUrl.
 */
package com.branoro.mall.base.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.dialog.ShareSelectDialog;
import com.branoro.mall.base.ui.view.LoadErrorView;
import com.branoro.mall.base.ui.view.MideaWebView;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.jsplugin.JsBridge;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.Session;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.UrlRouter;
import com.branoro.midway.core.Plugin;

import java.util.ArrayList;
import java.util.List;

public class WebFragment extends BaseFragment implements JsBridge.LoginPluginCallback {
    private static final String TAG = WebFragment.class.getSimpleName();
    protected MideaWebView webView;
    protected TitleBarView titleBar;
    protected ProgressBar progressBar;
    private LoadErrorView errorView;
    private String url;
    private boolean progressEnabled = true;
    /**
     * Delay for hideProgressTask: every time the bar is shown it is hidden again after 3000 ms,
     * even if progress never reaches 100.
     */
    private long progressDelayMillis = 3000;
    private boolean supportZoom;

    /**
     * Set by onReceivedError and cleared by reload and by non-javascript loads; onPageFinished
     * shows the web view only while this is false, so the error view stays in front.
     */
    private boolean loadFailed;

    private WebPageListener pageListener;

    /**
     * Interfaces added before the web view exists are queued here and attached in onCreateView.
     */
    private List<JsInterfaceEntry> pendingJsInterfaces;

    private JsBridge sharePlugin;

    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.GONE);
        }
    };

    private MideaWebView.MideaWebViewClient pageClient = new MideaWebView.MideaWebViewClient() {
        @Override
        public boolean handleUrlOverride(MideaWebView webView, String url, boolean interceptable) {
            // true means the URL is consumed here; only the last branch defers to the base client.
            boolean result = true;
            //若WebFragment所在activity决定拦截url，那应该拦截，不向下传递
            if (!(pageListener != null &&
                    pageListener.shouldOverrideUrl(WebFragment.this, url, interceptable))) {

                //自定义登陆页
                if (url.startsWith("https://mall.example/mlogin/ecc_login")) {
                    LoginActivity.startFromFragment(WebFragment.this, 4000, url);
                } else if (UrlRouter.openLinkForResult(WebFragment.this, url, 3)) {
                } else {
                    // Without zoom support, a URL failing the AppUtils.isUrlContainingAll check
                    // opens in an outside-site WebPageActivity instead of this view.
                    if (!supportZoom && (!AppUtils.isUrlContainingAll(url))) {
                        WebPageActivity.startOutSite(getActivity(), url, true);
                    } else {
                        result = super.handleUrlOverride(webView, url, interceptable);
                    }
                }
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            hideProgress();
            if (!loadFailed) {
                WebFragment.this.webView.setVisibility(View.VISIBLE);
            }
            if (pageListener != null) {
                pageListener.onPageFinished2(WebFragment.this, url);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            if (pageListener != null) {
                pageListener.onPageStarted2(WebFragment.this, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // The error view is shown and the page hidden before loadFailed is set, so the
            // onPageFinished that follows leaves the page hidden.
            errorView.showError(errorRetryListener);
            WebFragment.this.webView.setVisibility(View.GONE);
            hideProgress();
            loadFailed = true;
            super.onReceivedError(webView, errorCode, description, failingUrl);
            if (pageListener != null) {
                pageListener.onReceivedError2(WebFragment.this, errorCode, description, failingUrl);
            }
        }
    };

    private LoadErrorView.OnReloadListener errorRetryListener = new LoadErrorView.OnReloadListener() {
        @Override
        public void onReload() {
            reload();
        }
    };

    private MideaWebView.MideaWebChromeClient chromeClient = new MideaWebView.MideaWebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar is shown only when it is not already visible, so the 3000 ms hide task is
            // posted once per showing rather than on every progress step.
            if (newProgress >= 100) { // 加载完成之后进度条消失
                hideProgress();
            } else if (AppUtils.isExcludedPrefix(webView.getUrl())) {
                hideProgress();
            } else if (progressEnabled && (progressBar.getVisibility() != View.VISIBLE)) {
                progressBar.setVisibility(View.VISIBLE);
                postDelayed(hideProgressTask, progressDelayMillis);
            }
            if (pageListener != null) {
                pageListener.onProgressChanged2(WebFragment.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (pageListener != null) {
                pageListener.onReceivedTitle2(WebFragment.this, title);
            }
        }
    };

    /**
     * Called after each new load and reload. An excluded URL hides the bar; otherwise, if progress
     * is enabled, it clears the error view, shows the bar and schedules the timed hide.
     */
    private void refreshProgressState() {
        boolean excludeUrl = AppUtils.isExcludedPrefix(webView.getUrl());
        if (excludeUrl) {
            hideProgress();
        } else if (progressEnabled && (!excludeUrl)) {
            errorView.hide();
            progressBar.setVisibility(View.VISIBLE);
            postDelayed(hideProgressTask, progressDelayMillis);
        }
    }

    /**
     * Hides at once and removes the pending timed hide.
     */
    private void hideProgress() {
        hideProgressTask.run();
        removeCallback(hideProgressTask);
    }

    /**
     * 显示分享选择界面，用于js调用
     */
    @Override
    public void showShareDialog(final ShareSelectDialog.ShareSelectListener listener) {
        // JS interface calls arrive off the UI thread; the dialog needs it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareSelectDialog dialog = new ShareSelectDialog(getActivity());
                dialog.setShareSelectListener(listener);
                dialog.show();
            }
        });
    }

    public void setPageListener(WebPageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Before onCreateView the web view is null, so the pair is queued instead of attached.
     */
    public void addJsInterface(Object object, String name) {
        if (this.webView != null) {
            this.webView.addJavascriptInterface(object, name);
        } else {
            if (pendingJsInterfaces == null) {
                pendingJsInterfaces = new ArrayList<>();
            }
            pendingJsInterfaces.add(new JsInterfaceEntry(object, name));
        }
    }

    /**
     * Needs the web view to exist, so only call it after onCreateView; onResume registers
     * sharePlugin this way.
     */
    public void callJs(String method, Plugin param) {
        this.webView.registerPlugin(method, param);
    }

    public void saveUserSession(String id, String sukey) {
        AppUtils.syncCookies(getActivity(), id, sukey);
    }

    public void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
        if (this.webView != null) {
            this.webView.setSupportZoom(supportZoom);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    // interface LoginPluginCallback
    @Override
    public boolean isLoginRequired() {
        //如果能回退则直接回退，不需要登录
        return goBack();
    }

    /**
     * A javascript: URL runs script in the current page, so it leaves loadFailed, visibility and
     * the progress bar as they are.
     */
    public void loadUrl(String url) {
        if (!url.startsWith("javascript:")) {
            loadFailed = false;
            webView.setVisibility(View.VISIBLE);
        }
        webView.loadUrl(url);
        if (!url.startsWith("javascript:")) {
            refreshProgressState();
        }
    }

    public TitleBarView getTitleBar() {
        return titleBar;
    }

    /**
     * Also gives isLoginRequired its answer: true only when the page could go back and did, so no
     * login is needed.
     */
    public boolean goBack() {
        boolean result = false;
        if (webView.canGoBack()) {
            webView.goBack();
            result = true;
        }
        return result;
    }

    /**
     * Clears the failure state first so the reloaded page can become visible again in
     * onPageFinished.
     */
    public void reload() {
        loadFailed = false;
        errorView.hide();
        webView.reload();
        refreshProgressState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4000 is the request code handleUrlOverride uses when starting LoginActivity for the
        // login URL.
        if (requestCode == 4000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String url = data.getStringExtra("DATA_CALLBACK_URL");
                String userId = data.getStringExtra("DATA_UID");
                String sukey = data.getStringExtra("DATA_SUKEY");
                saveUserSession(userId, sukey);
                //如果跳转地址与当前地址相同，就只做一次刷新就行了
                boolean needLoadUrl = !TextUtils.isEmpty(url) && !url.equalsIgnoreCase(webView.getUrl());
                reload();

                if (needLoadUrl) {
                    loadUrl(url);
                }
            } else {
                //如果不是异常情况而进入这里，说明是用户没成功登录。
                if (webView.getUrl() == null) {
                    //如果用户登陆不成功的情况下，说明是第一次访问此页面，那在退出去
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            }
        } else {
            // 3 is the request code passed to UrlRouter.openLinkForResult; a successful result
            // reloads this page.
            if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                reload();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
        titleBar.setVisibility(View.GONE);
        webView = (MideaWebView) rootView.findViewById(R.id.viewBrowser);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        // Applies a zoom setting made through setSupportZoom before the view existed.
        webView.setSupportZoom(supportZoom);

        // The queued entries are attached but the list is not cleared.
        if (pendingJsInterfaces != null && !pendingJsInterfaces.isEmpty()) {
            for (JsInterfaceEntry entry : pendingJsInterfaces) {
                webView.addJavascriptInterface(entry.jsObject, entry.interfaceName);
            }
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.viewLoading);
        progressBar.setVisibility(View.GONE);
        errorView = (LoadErrorView) rootView.findViewById(R.id.loadErrorView);

        sharePlugin = new JsBridge(this);

        // Cookies are synced from a valid session before the first load so the page starts with
        // that session.
        Session session = UserManager.getSession();
        if (session != null && session.isValid()) {
            saveUserSession(session.userId, session.accessToken);
        }

        // 加载链接
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.setup();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cookies are synced again on pause so the web view holds the latest session token.
        Session session = UserManager.getSession();
        if (session != null && session.isValid()) {
            saveUserSession(session.userId, session.accessToken);
        }
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        //如果页面源码有绑定，会根据绑定再走一次，如果没有，在这里绑定
        callJs("sharePlugin", sharePlugin);
    }

    /**
     * One queued addJavascriptInterface call: the object and the name it is exposed under.
     */
    private class JsInterfaceEntry {
        public Object jsObject;
        public String interfaceName;

        public JsInterfaceEntry(Object jsObject, String interfaceName) {
            this.jsObject = jsObject;
            this.interfaceName = interfaceName;
        }
    }

    /**
     * Callbacks run after the fragment's own handling of each page event, except
     * shouldOverrideUrl, which runs first and can stop the fragment's routing.
     */
    public interface WebPageListener {
        void onProgressChanged2(WebFragment fragment, int progress);

        void onReceivedError2(WebFragment fragment, int errorCode, String description, String failingUrl);

        void onPageFinished2(WebFragment fragment, String url);

        void onPageStarted2(WebFragment fragment, String url, Bitmap favicon);

        /**
         * url拦截
         * @return true:交给WebFragment拦截处理，false：不做任何拦截
         */
        boolean shouldOverrideUrl(WebFragment fragment, String url, boolean interceptable);

        void onReceivedTitle2(WebFragment fragment, String title);
    }

    /**
     * No-op base for listeners; shouldOverrideUrl returns false, so the fragment's own URL routing
     * always applies unless overridden.
     */
    public static class WebPageListenerAdapter implements WebPageListener {

        @Override
        public void onProgressChanged2(WebFragment fragment, int progress) {
        }

        @Override
        public void onReceivedError2(WebFragment fragment, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageFinished2(WebFragment fragment, String url) {
        }

        @Override
        public void onPageStarted2(WebFragment fragment, String url, Bitmap favicon) {
        }


        @Override
        public boolean shouldOverrideUrl(WebFragment fragment, String url, boolean interceptable) {
            return false;
        }

        @Override
        public void onReceivedTitle2(WebFragment fragment, String title) {
        }
    }
}
