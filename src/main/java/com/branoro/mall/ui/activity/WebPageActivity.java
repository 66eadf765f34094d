/*
 * Hosts a WebFragment that shows a URL passed in the intent, together with an optional banner and
 * an outsite flag. onCreate reads the extras and configures the fragment: zoom only for outsite
 * pages, an error page only for URLs that are not inner, and JavaScript interfaces only for inner
 * URLs. It then adds the fragment. onStart takes the fragment's title bar and sets up both of its
 * buttons. All of the static start helpers build their intent through createIntent, and the back
 * key is offered to the fragment first.
 */
package com.branoro.mall.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.branoro.community.model.Banner;
import com.branoro.mall.App;
import com.branoro.mall.AppConfig;
import com.branoro.mall.R;
import com.branoro.mall.utils.AppUtils2;
import com.branoro.mall.utils.FileUtil;
import com.branoro.mall.utils.HashUtils;
import com.branoro.mall.utils.ScreenUtils;
import com.branoro.mall.social.weibo.api.WeiboListener;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.fragment.WebFragment;
import com.branoro.mall.ui.fragment.WebFragmentListener;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.wxsdk.callback.WxListener;
import com.tencent.tauth.IUiListener;

import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class WebPageActivity extends BaseActivity {
    private static final String TAG = WebPageActivity.class.getSimpleName();
    private static final String INTENT_URL = "INTENT_URL";
    private static final String INTENT_OUTSITE = "INTENT_OUTSITE";
    private static final String INTENT_BANNER = "INTENT_BANNER";

    protected WebFragment webFragment;
    protected TitleBarView titleBar;

    String url;

    boolean outsite = false;

    Banner banner;

    /**
     * 标题栏左侧按钮处理
     */
    private View.OnClickListener leftClickListener = new WebPageLeftClickListener(this);

    /**
     * 标题栏右侧按钮处理
     */
    private View.OnClickListener rightClickListener = new WebPageRightClickListener(this);

    /**
     * 微信事件回调
     */
    WxListener wxListener = new WebPageWxListener(this);

    /**
     * 微博事件回调
     */
    WeiboListener weiboListener = new WebPageWeiboListener(this);

    /**
     * QQ事件回调
     */
    IUiListener qqListener = new WebPageQqListener(this);

    /**
     * Web页面事件回调
     */
    private WebFragmentListener webFragmentListener = new WebPageFragmentListener(this);

    /**
     * Banner goes in as an extra and is read back with getSerializableExtra, so the keys here must
     * match the constants used in onCreate.
     */
    public static Intent createIntent(Context context, String url, boolean outsite, Banner banner) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("INTENT_URL", url);
        intent.putExtra("INTENT_OUTSITE", outsite);
        intent.putExtra("INTENT_BANNER", banner);
        return intent;
    }

    /**
     * Builds a local cache path for a share icon. Empty input gives "". A URL ending in .png or
     * .jpg with a slash keeps its last segment, so ".../img/b.png" becomes "b.png". Anything else
     * becomes "icon-<hash>.jpg", or a name based on a timestamp if hashing fails.
     */
    private String resolveShareIcon(String iconUrl) {
        String iconPath;
        if (TextUtils.isEmpty(iconUrl)) {
            iconPath = "";
        } else {
            String iconName = null;
            if (iconUrl.endsWith(".png") || iconUrl.endsWith(".jpg")) {
                int pos = iconUrl.lastIndexOf("/");
                if (pos != -1) {
                    iconName = iconUrl.substring(pos + 1);
                }
            }

            // 构造一个文件名
            if (iconName == null) {
                try {
                    iconName = String.format("icon-%s.jpg", HashUtils.hash(iconUrl));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    long now = System.currentTimeMillis();
                    // %04d zero-pads the random 0 to 999 value, so 7 becomes "0007"; the generator
                    // is seeded with the same timestamp used in the name.
                    iconName = String.format("icon-%s-%04d.jpg", now, new Random(now).nextInt(1000));
                }
            }

            // The chosen file name is joined onto the app cache directory.
            iconPath = FileUtil.joinPath(App.getInstance(), AppConfig.cacheDir, iconName);
        }
        return iconPath;
    }

    public static void start(Context context, String url) {
        context.startActivity(createUrlIntent(context, url));
    }

    public static void start(Context context, String url, Banner banner) {
        context.startActivity(createIntent(context, url, false, banner));
    }

    public static void startOutside(Context context, String url, boolean outsite) {
        context.startActivity(createIntent(context, url, outsite, null));
    }

    public static Intent createUrlIntent(Context context, String url) {
        return createIntent(context, url, false, null);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back key first, for example to go back in its own history; only if
        // it does not handle it does the default finish run.
        if (!webFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(INTENT_URL);
        outsite = intent.getBooleanExtra(INTENT_OUTSITE, false);
        banner = (Banner) intent.getSerializableExtra(INTENT_BANNER);
        setContentView(R.layout.activity_web_page);
        ScreenUtils.setImmersive(this);

        webFragment = new WebFragment();
        webFragment.setUrl(url);
        // Zoom is enabled only for outsite pages.
        webFragment.setZoomEnabled(outsite);
        // The fragment's error display is enabled only for URLs that are not inner.
        webFragment.setShowErrorOnFail(!AppUtils2.isInnerUrl(url));
        webFragment.setPageListener(webFragmentListener);
        if (AppUtils2.isInnerUrl(url)) {
            // Both JavaScript bridges, "javaJsInterface" and "APP", are exposed only to inner
            // URLs.
            webFragment.addJsInterface(new WebPageJavaJsInterface(this), "javaJsInterface");
            webFragment.addJsInterface(new WebPageAppJsInterface(this), "APP");
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.viewFragmentContainer, webFragment);
        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // titleBar is null only before the first onStart, so the right button is hidden once, and
        // later starts keep whatever visibility it has by then.
        boolean firstStart = titleBar == null;
        titleBar = webFragment.getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        // Outsite pages show a Close text label on the left instead of the back icon.
        if (outsite) {
            titleBar.setLeftButtonText(R.string.close);
        } else {
            titleBar.setLeftButtonIcon(R.drawable.icon_back);
        }
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(leftClickListener);
        // The share icon is set while the right button starts hidden; it is expected to be shown
        // later when sharing applies.
        if (firstStart) {
            titleBar.setRightButtonVisible(false);
        }
        titleBar.setRightButtonIcon(R.drawable.product_detail_share);
        titleBar.setOnRightButtonClickListener(rightClickListener);
    }
}
