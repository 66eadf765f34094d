/*
 * Shows the service agreement page in a WebView under a title bar, with a tips view for retrying.
 * loadAgreement clears the error flag, hides the tips, shows the WebView and a loading dialog,
 * then loads a fixed page. A click listener, two WebView clients and a timeout runnable are all
 * built with this activity. The WebView is paused and resumed with the activity and destroyed when
 * it ends.
 */
package com.branoro.mall.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoro.mall.R;
import com.branoro.mall.utils.ScreenUtils;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;

public class ServiceAgreementActivity extends BaseActivity {
    private TitleBarView titleBar;

    View tipsView;

    WebView webView;

    boolean loadError;

    private View.OnClickListener tipsClickListener = new ProtocolClickListener(this);

    private WebViewClient webViewClient = new ProtocolWebViewClient(this);

    private WebChromeClient webChromeClient = new ProtocolWebChromeClient(this);

    Runnable retryRunnable = new ProtocolTimeoutRunnable(this);

    /**
     * Resets loadError and the view visibility before every load, so a repeated load does not
     * start with the previous failure on screen.
     */
    final void loadAgreement() {
        loadError = false;
        tipsView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        showLoadingDialog("", true);
        webView.loadUrl("http://st.mall.example/h5/html/app/mall_shop/protocol.html");
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ServiceAgreementActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        ScreenUtils.setImmersive(this);

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.serviceAgreement);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new ProtocolBackListener(this));
        titleBar.setRightButtonVisible(false);

        tipsView = findViewById(R.id.viewTips);
        tipsView.setOnClickListener(tipsClickListener);

        webView = (WebView) findViewById(R.id.viewContent);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Turns off zoom and its controls, uses a single-column layout fitted to the screen width,
        // and decodes text as UTF-8.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Runs last, so both clients are attached before the first page load begins.
        loadAgreement();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Guards against the WebView field being null when the activity is destroyed.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();
    }
}
