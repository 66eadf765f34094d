/*
 * Hosts a web view that loads a page, accepts JavaScript interfaces and reports page and JS events
 * through helper client and handler objects that hold this fragment. A URL set with setUrl loads
 * when the view is created, and interfaces added before that are queued and attached then. Each
 * real page load or reload shows the progress bar and posts a timeout task unless the page is
 * already ready. The signed-in user's session is saved when the view is created, on pause and
 * after a returning result, and Back steps through the web view's history first.
 */
package com.branoro.mall.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.branoro.mall.R;
import com.branoro.mall.plugin.share.BackPressHandler;
import com.branoro.mall.plugin.share.SharePlugin;
import com.branoro.mall.util.AppUtils2;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.mall.ui.dialog.ShareItem;
import com.branoro.mall.ui.dialog.ShareSelectDialog;
import com.branoro.mall.ui.view.MideaWebChromeClient;
import com.branoro.mall.ui.view.MideaWebView;
import com.branoro.mall.ui.view.MideaWebViewClient;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.midway.core.ResultCallback;
import com.branoro.user.UserManager;
import com.branoro.user.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class WebFragment extends BaseFragment implements BackPressHandler{

    private static final String TAG = WebFragment.class.getSimpleName();

    protected MideaWebView webView;
    protected TitleBarView titleBar;
    protected ProgressBar progressBar;

    private MideaWebViewClient webViewClient;
    private MideaWebChromeClient webChromeClient;

    /**
     * Interfaces added before the view exists wait here as JsInterfaceEntry items until
     * onCreateView attaches them.
     */
    private List jsInterfaces;
    private String url;
    boolean zoomEnabled;

    /**
     * Cleared whenever a page load or reload starts through loadUrl or reload.
     */
    boolean reloadPending;
    CartFragmentListener pageListener;
    JsHandler jsHandler;//JS handler

    private SharePlugin sharePlugin;

    /**
     * When false, a load whose URL is not ready does nothing here: no progress bar and no timeout
     * task.
     */
    boolean showErrorOnFail = true;
    /**
     * The delay handed to postDelayed for timeoutTask in checkLoadResult.
     */
    long timeout = 3000L;
    Runnable timeoutTask;

    public WebFragment(){
        webViewClient = new WebPageViewClient(this);
        jsHandler = new JsBridgeHandler(this);
        webChromeClient = new WebChromeHandler(this);
        timeoutTask = new LoadTimeoutTask(this);
    }

    /**
     * Checks the URL the web view holds now. When it is ready, the timeout work runs at once. When
     * it is not and errors are enabled, any error screen is dismissed, the progress bar is shown
     * and timeoutTask is posted after timeout.
     */
    private void checkLoadResult() {
        boolean isSuccess = AppUtils2.isUrlReady(webView.getUrl());
        if (isSuccess) {
            onLoadSuccess();
        } else if (showErrorOnFail && !isSuccess) {
            LoadErrorFragment.dismiss(getActivity());
            progressBar.setVisibility(View.VISIBLE);
            postDelayed(timeoutTask, timeout);
        }
    }

    /**
     * Runs the timeout task right away and then removes any posted copy, so it does not run a
     * second time after the delay.
     */
    final void onLoadSuccess() {
        timeoutTask.run();
        removeCallbacks(timeoutTask);
    }

    public TitleBarView getTitleBar() {
        return titleBar;
    }

    /**
     * js分享按钮分享事件
     * @param shareItem
     */
    @Override
    public void showShareDialog(ShareItem shareItem) {
        ShareSelectDialog shareDlg = new ShareSelectDialog(getActivity());
        shareDlg.setShareListener(shareItem);
        shareDlg.show();
    }

    /**
     * Attaches at once when the view exists; otherwise the pair is queued for onCreateView.
     */
    public void addJsInterface(Object object, String name) {
        if (webView != null) {
            webView.addJavascriptInterface(object, name);
        } else {
            // kept until the web view is created
            if (jsInterfaces == null) {
                jsInterfaces = new ArrayList();
            }
            jsInterfaces.add(new JsInterfaceEntry(this, object, name));
        }
    }

    /**
     * webView must already exist; this runs only after onCreateView.
     */
    public void evaluateJs(final String js, ResultCallback callback) {
        webView.executeJs(js, callback);
    }

    public void saveUserSession(final String uid, final String sukey) {
        AppUtils2.saveUserSession(getActivity(), uid, sukey);
    }

    /**
     * The value is stored as well, so a view created later gets it in onCreateView.
     */
    public void setZoomEnabled(final boolean enable) {
        this.zoomEnabled = enable;
        if (webView != null) {
            webView.setSupportZoom(enable);
        }
    }

    public void setPageListener(final CartFragmentListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Returns an empty string before the view is created, not null.
     */
    public String getCurrentUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return "";
    }

    /**
     * Only stored; the page loads in onCreateView when this is non-empty. After the view exists,
     * use loadUrl.
     */
    public void setUrl(final String url) {
        this.url = url;
    }

    public void setShowErrorOnFail(final boolean value) {
        this.showErrorOnFail = value;
    }

    public void loadUrl(final String url) {
        // "javascript:" URLs go straight to the web view, keeping reloadPending, visibility and
        // the progress timeout as they were.
        if (!url.startsWith("javascript:")) {
            reloadPending = false;
            webView.setVisibility(View.VISIBLE);
        }
        webView.loadUrl(url);
        if (!url.startsWith("javascript:")) {
            checkLoadResult();
        }
    }

    public void setContentVisible(final boolean visible) {
        if (visible) {
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Back-press hook: returns true only when the web view had history and went back, so the
     * caller can handle Back itself otherwise.
     */
    @Override
    public boolean isLoadingEnabled() {
        return tryGoBack();
    }

    public boolean tryGoBack() {
        boolean goBack = false;
        if (webView.canGoBack()) {
            webView.goBack();
            goBack = true;
        }
        return goBack;
    }

    /**
     * The error screen is dismissed before the reload starts, and the readiness check then shows
     * progress and posts the timeout as needed.
     */
    public void reload() {
        reloadPending = false;
        LoadErrorFragment.dismiss(getActivity());
        webView.reload();
        checkLoadResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // login result: store the session and reload the page
        if (requestCode == 4000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String url = data.getStringExtra("DATA_CALLBACK_URL");
                final String uid = data.getStringExtra("DATA_UID");
                final String sukey = data.getStringExtra("DATA_SUKEY");
                saveUserSession(uid, sukey);
                // This is decided before reload, against the current URL. A callback URL equal to
                // it, ignoring case, gets only a reload; a different one is loaded after the
                // reload.
                boolean loadUrl = !TextUtils.isEmpty(url) && !url.equalsIgnoreCase(webView.getUrl());
                reload();
                if (loadUrl) {
                    loadUrl(url);
                }
            } else if (webView.getUrl() == null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    getActivity().finish();
                }
            }
        } else {
            // Result code 3 with RESULT_OK reloads the page. Results other than 4000 are always
            // passed on to super, while 4000 is handled only here.
            if (requestCode == 3
                    && resultCode == Activity.RESULT_OK) {
                reload();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_web, container, false);

        titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
        titleBar.setVisibility(View.GONE);

        webView = (MideaWebView) rootView.findViewById(R.id.viewBrowser);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setSupportZoom(zoomEnabled);
        // Interfaces queued by addJsInterface are attached before any page loads, so the first
        // page can already use them.
        if (jsInterfaces != null && !jsInterfaces.isEmpty()) {
            for (Object entryCollection : jsInterfaces) {
                JsInterfaceEntry entry = (JsInterfaceEntry) entryCollection;
                webView.addJavascriptInterface(entry.target, entry.name);
            }
        }
        progressBar = (ProgressBar) rootView.findViewById(R.id.viewLoading);
        progressBar.setVisibility(View.GONE);

        sharePlugin = new SharePlugin(this);

        // The current user's session is saved before the first load.
        UserInfo userinfo = UserManager.getCurrentUser();
        if (userinfo != null && userinfo.isLoggedIn()) {
            saveUserSession(userinfo.uid, userinfo.sukey);
        }

        // An empty or null URL leaves the view blank until loadUrl is called.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UserInfo userinfo = UserManager.getCurrentUser();

        if(userinfo != null && userinfo.isLoggedIn()) {
            this.saveUserSession(userinfo.uid, userinfo.sukey);
        }
        // The session is saved again before the web view pauses.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // sharePlugin is passed as the ResultCallback, so the result of this script call goes to
        // it each time the fragment resumes.
        evaluateJs("sharePlugin", sharePlugin);
    }
}
