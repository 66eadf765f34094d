/*
 * Hosts a WebFragment that shows one URL and wires it to the app's title bar, share dialog and
 * tracking. Static helpers put the URL, an outside-site flag and an optional banner into intent
 * extras. onCreate reads those extras to configure the fragment and register two JavaScript
 * bridges before adding it. onStart sets up the fragment's title bar, and the page listener keeps
 * the title and the share button's visibility in step with navigation. A share tap either builds
 * ShareData from the banner or asks the page for its share config through the bridge. Either way
 * ShareSelectHandler sends the chosen target to WeChat, Weibo or QQ, whose listeners report the
 * outcome as toasts.
 */
package com.branoro.mall.base.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.branoro.mall.App;
import com.branoro.mall.AppConstants;
import com.branoro.mall.R;
import com.branoro.mall.base.data.ShareData;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.dialog.ShareSelectDialog;
import com.branoro.mall.base.ui.fragment.WebFragment;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.community.model.SliderItem;
import com.branoro.mall.social.weibo.WeiboShare;
import com.branoro.mall.social.weibo.api.ShareCallback;
import com.branoro.mall.social.wechat.WechatShare;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.FileUtils2;
import com.branoro.mall.util2.Md5Utils;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.wxsdk.share.WxShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web页面类Activity
 */
public class WebPageActivity extends BaseActivity {

    private static final String TAG = WebPageActivity.class.getSimpleName();
    /**
     * Taken from the fragment in onStart, so it stays null until the first onStart; that null is
     * how onStart tells a first start from a restart.
     */
    protected TitleBarView titleBar;
    protected WebFragment webFragment;
    /**
     * Read from the intent in onCreate. When true it enables zoom, labels the left button "close"
     * and makes that button finish the activity outright.
     */
    private boolean outSite = false;
    /**
     * Last title reported by the page, used as the share summary on the banner path when it is
     * non-empty.
     */
    private String pageTitle;
    /**
     * Optional fixed share content. When present it takes priority over the page's own share
     * config and limits the share button to the banner's link.
     */
    private SliderItem banner;

    /**
     * Builds the launch intent with the three extras that onCreate reads back; the keys must match
     * on both sides, and the banner may be null.
     */
    public static Intent createIntent(Context context, String url, boolean outSite, SliderItem banner) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("INTENT_URL", url);
        intent.putExtra("INTENT_OUTSITE", outSite);
        intent.putExtra("INTENT_BANNER", banner);
        return intent;
    }

    private String resolveShareIcon(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }
        String fileName = null;
        // 得到文件名称, 用作缓存文件名
        if (imageUrl.endsWith(".png") || imageUrl.endsWith(".jpg")) {
            int p = imageUrl.lastIndexOf("/");
            if (p != -1) {
                fileName = imageUrl.substring(p + 1);
            }
        }
        // Also reached when a .png/.jpg URL has no slash, so such a URL gets the hashed name too.
        if (fileName == null) {
            try {
                fileName = String.format("icon-%s.jpg", Md5Utils.md5(imageUrl));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                long timestamp = System.currentTimeMillis();
                // Fallback when MD5 is unavailable: the timestamp plus a number from 0 to 999,
                // zero-padded to four digits (e.g. 7 gives "0007").
                fileName = String.format("icon-%s-%04d.jpg", timestamp, new Random(timestamp).nextInt(1000));
            }
        }
        return FileUtils2.getFilePath(App.getInstance(), AppConstants.APP_DIR, fileName);
    }

    /**
     * Plain launch: not an outside site and no banner.
     */
    public static void start(Context context, String url) {
        context.startActivity(createDefaultIntent(context, url));
    }

    public static void startWithBanner(Context context, String url, SliderItem banner) {
        context.startActivity(createIntent(context, url, false, banner));
    }

    public static void startOutSite(Context context, String url, boolean outSite) {
        context.startActivity(createIntent(context, url, outSite, null));
    }

    public static Intent createDefaultIntent(Context context, String url) {
        return createIntent(context, url, false, null);
    }

    @Override
    public void onBackPressed() {
        // While the fragment reports that login is required, the back press is swallowed and the
        // activity stays open.
        if (!webFragment.isLoginRequired()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String url = intent.getStringExtra("INTENT_URL");
        outSite = intent.getBooleanExtra("INTENT_OUTSITE", false);
        banner = (SliderItem) intent.getSerializableExtra("INTENT_BANNER");

        setContentView(R.layout.activity_web_page);
        ScreenUtils.setDefaultStatusBarColor(this);

        // 创建WebFragment
        webFragment = new WebFragment();
        // All fragment settings are applied before the transaction below is committed, so they are
        // set before the fragment's own lifecycle begins.
        webFragment.setUrl(url);
        webFragment.setSupportZoom(outSite);

        // The progress bar is turned off for URLs that AppUtils.isExcludedPrefix matches.
        boolean showProgress = !AppUtils.isExcludedPrefix(url);
        webFragment.setProgressEnabled(showProgress);
        webFragment.setPageListener(webFragmentListener);

        // 添加JavaScript回调接口
        webFragment.addJsInterface(new JavaScriptBridge(), "javaJsInterface");
        webFragment.addJsInterface(new AppBridge(), "APP");

        // 添加Fragment到布局
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.viewFragmentContainer, webFragment);
        ft.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs again on every return to the activity, so the share button is hidden only
        // on the first start. On later starts its visibility stays as onPageStarted2 last set it.
        boolean firstStart = titleBar == null;
        titleBar = webFragment.getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        if (outSite) {
            titleBar.setLeftButtonText(R.string.close);
        } else {
            titleBar.setLeftButtonIcon(R.drawable.icon_back);
        }
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(backListener);
        if (firstStart) {
            titleBar.setRightButtonVisible(false);
        }
        titleBar.setRightButtonIcon(R.drawable.product_detail_share);
        titleBar.setOnRightButtonClickListener(shareListener);
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The double-click guard drops rapid repeat taps. An outside site closes the activity
            // directly; otherwise the tap goes through onBackPressed, so the login-required check
            // still applies.
            if (!ClickUtils.isDoubleClick()) {
                if (outSite) {
                    finish();
                } else {
                    onBackPressed();
                }
            }
        }
    };

    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtils.isDoubleClick()) {
                // 有固定的轮播图数据, 优先使用
                if (banner != null) {
                    ShareData data = new ShareData();
                    data.title = banner.text;
                    data.summary = TextUtils.isEmpty(pageTitle) ? banner.text : pageTitle;
                    data.targetUrl = banner.link;
                    data.imageUrl = banner.pic;
                    data.icon = resolveShareIcon(banner.pic);
                    webFragment.showShareDialog(new ShareSelectHandler(data));
                } else {
                    // 尝试从H5获取分享信息
                    webFragment.loadUrl("javascript:window.javaJsInterface.onGetShareConfig(JSON.stringify(window._md_share_config));");
                }
            }
        }
    };

    /**
     * Any WeChat error code produces the same generic toast.
     */
    private WxShareListener wxShareListener = new WxShareListener() {

        @Override
        public void onSuccess() {
            ToastUtils.showToastRes(WebPageActivity.this, R.string.shareSuccess);
        }

        @Override
        public void onCancel() {
            ToastUtils.showToastRes(WebPageActivity.this, R.string.shareCancel);
        }

        @Override
        public void onError(int errCode, String errMessage) {
            ToastUtils.showToastRes(WebPageActivity.this, R.string.shareErrCodeUnknown);
        }
    };

    private ShareCallback weiboShareListener = new ShareCallback() {

        @Override
        public void onSuccess() {
            ToastUtils.showToastRes(WebPageActivity.this, R.string.shareSuccess);
        }

        @Override
        public void onFailure(int errCode, String errMessage) {
            // Shows Weibo's own message when it sent one, else the generic failure text.
            String message = TextUtils.isEmpty(errMessage) ? getString(R.string.shareFailed) : errMessage;
            ToastUtils.showToast(WebPageActivity.this, message);
        }

        @Override
        public void onCancel() {
            ToastUtils.showToastRes(WebPageActivity.this, R.string.shareCancel);
        }
    };

    private IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onCancel() {
            ToastUtils.showToastRes(WebPageActivity.this, R.string.shareCancel);
        }

        @Override
        public void onComplete(Object response) {
            // Success is toasted only when "ret" is 0; a missing "ret" reads as -1, so nothing is
            // shown.
            JSONObject obj = (JSONObject) response;
            int shareCode = obj.optInt("ret", -1);
            if (shareCode == 0) {
                ToastUtils.showToastRes(WebPageActivity.this, R.string.shareSuccess);
            }
        }

        @Override
        public void onError(UiError e) {
            String errorMessage = e.errorMessage;
            ToastUtils.showToast(WebPageActivity.this, errorMessage);
        }
    };

    /**
     * Web页面分享对话框数据辅助类
     */
    private class ShareSelectHandler implements ShareSelectDialog.ShareSelectListener {

        /**
         * Each handler is bound to one ShareData built for one tap, so every target in a dialog
         * shares the same content.
         */
        private ShareData shareData;

        public ShareSelectHandler(ShareData shareData) {
            this.shareData = shareData;
        }

        @Override
        public void onWeChatSessionClick(ShareSelectDialog dialog) {
            // Only the two WeChat paths set keyboardHidePending before dismissing; the Weibo and
            // QQ paths do not.
            keyboardHidePending = true;
            dialog.dismiss();
            WechatShare wechatShare = App.getInstance().getSocialManager();
            if (wechatShare.checkInstalledOrToast(WebPageActivity.this)) {
                wechatShare.shareDataToSession(shareData, wxShareListener);
            }
        }

        @Override
        public void onWeChatTimelineClick(ShareSelectDialog dialog) {
            keyboardHidePending = true;
            dialog.dismiss();
            WechatShare wechatShare = App.getInstance().getSocialManager();
            if (wechatShare.checkInstalledOrToast(WebPageActivity.this)) {
                // Timeline sharing needs both checks to pass; each check shows its own toast when
                // it fails.
                if (wechatShare.checkTimelineOrToast(WebPageActivity.this)) {
                    wechatShare.shareDataToTimeline(shareData, wxShareListener);
                }
            }
        }

        @Override
        public void onSinaWeiboClick(ShareSelectDialog dialog) {
            dialog.dismiss();
            WeiboShare weiboShare = App.getInstance().getWeiboManager();
            if (weiboShare.checkInstalledOrToast(WebPageActivity.this)) {
                weiboShare.shareData(WebPageActivity.this, shareData, weiboShareListener);
            }
        }

        @Override
        public void onQQClick(ShareSelectDialog dialog) {
            dialog.dismiss();
            // No install check is made here; QQ and QZone both report through qqShareListener.
            App.getInstance().getShareManager().shareToQqByData(WebPageActivity.this, shareData, qqShareListener);
        }

        @Override
        public void onQZoneClick(ShareSelectDialog dialog) {
            dialog.dismiss();
            App.getInstance().getShareManager().shareToQzoneByData(WebPageActivity.this, shareData, qqShareListener);
        }

        /**
         * Cancelling the dialog does nothing.
         */
        @Override
        public void onCancel() {
        }
    }

    /**
     * 提供Web页面给APP调用的功能
     */
    public class AppBridge {

        /**
         * Called from page script as APP.app_click_stat() and records one buy click with both
         * trackers.
         */
        @JavascriptInterface
        public void app_click_stat() {
            Analytics.onBuyClick((Context) WebPageActivity.this);
            StatisticManager.logEvent(WebPageActivity.class, "H5_BUY_CLICK");
        }
    }

    /**
     * 提供APP给Web页面调用的功能
     */
    public class JavaScriptBridge {

        /**
         * 解析HTML页面分享对象
         */
        private ShareData parseShareData(String json) {
            // optString gives "" for missing keys, so each field falls back in turn: title to
            // text, summary to title, image to img_url. Example: {"text":"Sale","url":"u"} yields
            // title and summary "Sale", an empty imageUrl and icon "".
            try {
                JSONObject jsonObject = new JSONObject(json);
                String title = jsonObject.optString("title");
                String text = jsonObject.optString("text");
                String desc = jsonObject.optString("desc");
                String url = jsonObject.optString("url");
                String image = jsonObject.optString("image");
                String img_url = jsonObject.optString("img_url");

                ShareData data = new ShareData();
                data.title = TextUtils.isEmpty(title) ? text : title;
                data.summary = TextUtils.isEmpty(desc) ? data.title : desc;
                data.targetUrl = AppUtils.removeAppViewParam(url);
                data.imageUrl = TextUtils.isEmpty(image) ? img_url : image;
                data.icon = resolveShareIcon(data.imageUrl);
                return data;
            } catch (JSONException e) {
                return null;
            }
        }

        @JavascriptInterface
        public void onGetShareConfig(String json) {
            ShareData shareData = parseShareData(json);
            if (shareData != null) {
                webFragment.showShareDialog(new ShareSelectHandler(shareData));
            }
        }

        @JavascriptInterface
        public void onGetTitle(final String title) {
            // JavascriptInterface methods run on a WebView background thread, so the title bar is
            // only touched from a posted UI-thread task.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleBar.setTitleText(title);
                }
            });
        }
    }

    /**
     * Web页面处理逻辑
     */
    private WebFragment.WebPageListenerAdapter webFragmentListener = new WebFragment.WebPageListenerAdapter() {

        @Override
        public void onPageFinished2(WebFragment fragment, String url) {
            // 获取网页标题
            fragment.loadUrl("javascript:window.javaJsInterface.onGetTitle(document.title);");
        }

        @Override
        public void onPageStarted2(WebFragment fragment, String url, Bitmap favicon) {
            // With a banner, sharing is offered only on the banner's own page, compared
            // case-insensitively after the app-view parameter is removed from both URLs. Without a
            // banner, it depends on AppUtils.startsWithKnownPrefix.
            if (banner != null) {
                String p1 = AppUtils.removeAppViewParam(url);
                String p2 = AppUtils.removeAppViewParam(banner.link);
                boolean equals = p1.equalsIgnoreCase(p2);
                titleBar.setRightButtonVisible(equals);
            } else if (AppUtils.startsWithKnownPrefix(url)) {
                titleBar.setRightButtonVisible(true);
            } else {
                titleBar.setRightButtonVisible(false);
            }
        }

        @Override
        public boolean shouldOverrideUrl(WebFragment fragment, String url, boolean isRedirect) {
            // Never claims a URL, so every navigation is left to the fragment's default handling.
            return false;
        }

        @Override
        public void onReceivedTitle2(WebFragment fragment, String title) {
            titleBar.setTitleText(title);
            // Kept so a later banner share can use the page title as its summary.
            pageTitle = title;
        }
    };
}
