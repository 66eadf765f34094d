/*
 * Shows the service agreement web page in a WebView with a loading overlay from BaseActivity. A
 * 5-second task also hides the overlay if the page has not finished by then. The loadFailed flag
 * is shared by the start of each load, the error callback and the page-finished callback, and
 * decides whether the WebView is shown. When a load fails, a tips view replaces the page, and
 * tapping it starts the load again.
 */
package com.branoro.mall.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ScreenUtils;

/** 用户交易协议 **/
public class ServiceAgreementActivity extends BaseActivity {

    private TitleBarView titleBarView;

    private View tipsView;

    private WebView webView;
    /**
     * Cleared at the start of every load and set by onReceivedError. onPageFinished reads it so
     * that a failed load, which still finishes, does not bring the WebView back.
     */
    private boolean loadFailed;

    /**
     * Tapping the error tips retries the load; double clicks are ignored.
     */
    private View.OnClickListener tipsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtils.isDoubleClick()) {
                switch(v.getId()){
                    case R.id.viewTips:
                        loadAgreementPage();
                        break;
                }
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        // Runs for failed loads too, so the WebView is shown only if no error was reported for
        // this load.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissLoading();
            if (!loadFailed) {
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailed = true;
            tipsView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // Loads an empty document so the failed page's content is not kept in the view.
            webView.loadData("", "text/html", "UTF-8");
            dismissLoading();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.loadUrl(url);
            return true;
        }

    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress >= 100) {
                dismissLoading();
            } else {
                if (!isLoading()) {
                    showLoadingMessage("", true);
                    postDelayed2(reloadTimeoutTask, 5000L);
                }
            }
        }
    };

    /**
     * Hides the overlay after the 5000 ms delay even when the page is still loading.
     */
    private Runnable reloadTimeoutTask = new Runnable() {

        @Override
        public void run() {
            dismissLoading();
        }
    };

    /**
     * Resets the failure state and the visible views before loading, so a retry after an error
     * starts from the same state as the first load.
     */
    private void loadAgreementPage() {
        loadFailed = false;
        tipsView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        showLoadingMessage("", true);
        postDelayed2(reloadTimeoutTask, 5000L);
        webView.loadUrl("https://static.mall.example/h5/html/app/shop/protocol.html");
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ServiceAgreementActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        
        ScreenUtils.setTranslucentStatus(this);
        
        titleBarView = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBarView.setTitleText(R.string.serviceAgreement);

        titleBarView.setLeftButtonIcon(R.drawable.icon_back);
        titleBarView.setLeftButtonVisible(true);
        titleBarView.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isDoubleClick()) {
                    finish();
                }
            }
        });

        titleBarView.setRightButtonVisible(false);

        tipsView = findViewById(R.id.viewTips);
        tipsView.setOnClickListener(tipsClickListener);

        webView = (WebView) findViewById(R.id.viewContent);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Disables zoom and its buttons, lays text out in a single column, opens zoomed out to fit
        // the content, and uses UTF-8 as the default text encoding.
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        // 不显示webview缩放按钮
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        loadAgreementPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources once the activity is destroyed; the null check covers a
        // view that was never bound.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the WebView so its processing is paused with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the WebView to undo the pause.
        webView.onResume();
    }

}
