/*
 * Two tests open WebPageActivity against a ShopServer. Since Robolectric's WebView does not load
 * pages, the tests fetch the HTML themselves and call the page's WebViewClient, WebChromeClient
 * and JavaScript bridge by hand. The first logs a user in through the app's own data sources, then
 * checks the URL the orders page loads, its cookies, the title taken from the HTML, SSL error
 * handling and the interception of a login link. The second opens the share dialog for a banner, a
 * product page and a community post. None of the share apps is installed, so each target ends in a
 * toast or closes without one. The helpers load, fetch, click and idle are package-visible for
 * reuse.
 */
package com.branoro.mall.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.view.MideaWebView;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.SliderItem;
import com.branoro.mall.community.ui.helper.PostActions;
import com.branoro.mall.server.ShopServer;
import com.branoro.mall.user.remote.LoginByPasswordTask;
import com.branoro.mall.user.remote.NonceIdSource;
import com.branoro.mall.user.ui.activity.LoginActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Open an in-app web page and share it. Robolectric's WebView loads nothing: the test fetches the page as the WebView would. */
@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {
    private static ShopServer server;

    @BeforeClass public static void up() throws Exception { server = ShopServer.start(); }

    @AfterClass public static void down() { server.close(); }

    @Test
    public void ordersPageOpensWithSessionCookiesAndPageTitle() throws Exception {
        // The login comes before the page is built, so its session cookies exist when the URL
        // loads.
        login("13800000001", "secret1");
        String url = "https://shop.example/my/order/orderlist?state=2";
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                WebPageActivity.createDefaultIntent(App.getInstance(), url)).setup().get();
        MideaWebView web = page.findViewById(R.id.viewBrowser);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The activity adds appview=1 and keeps the page's own state=2.
        assertEquals("1", android.net.Uri.parse(loaded).getQueryParameter("appview"));
        assertEquals("2", android.net.Uri.parse(loaded).getQueryParameter("state"));
        String cookies = CookieManager.getInstance().getCookie(loaded);
        assertTrue(cookies, cookies.contains("uid=10001") && cookies.contains("sukey="));

        String html = fetch(loaded, cookies);
        // The regex picks out the title text and passes it to the chrome client, as a loaded page
        // would. For state=2 the screen title becomes "待发货".
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        assertEquals("待发货", ((TextView) page.findViewById(R.id.viewTitleText)).getText().toString());
        // The state filter must leave one order's item in the page and drop the other's.
        assertTrue(html, html.contains("家用电磁炉 2200W ×1") && !html.contains("智能IH电饭煲"));

        boolean[] cancelled = {false};
        // The handler only records cancel(). The activity must cancel on an SSL error, and a null
        // error is enough to trigger that.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);

        // The login link carries the page URL, encoded, as its url parameter. The activity must
        // hand the whole link to LoginActivity as the callback.
        String loginLink = "https://mall.example/mlogin/ecc_login?url=" + java.net.URLEncoder.encode(url, "UTF-8");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, loginLink);
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(loginLink, login.getStringExtra("DATA_CALLBACK_URL"));
    }

    @Test
    public void pageProductAndPostShareToEachTargetWithoutTheApps() throws Exception {
        SliderItem banner = new SliderItem();
        banner.text = "夏季大促";
        banner.link = "https://w.shop.example/coupon/get_coupon_list?nState=7";
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                WebPageActivity.createIntent(App.getInstance(), banner.link, false, banner)).setup().get();
        MideaWebView web = page.findViewById(R.id.viewBrowser);
        // onPageStarted is what makes the share button appear for this page.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        View share = page.findViewById(R.id.viewRightImageButton);
        assertEquals(View.VISIBLE, page.findViewById(R.id.viewRightButtonContainer).getVisibility());

        // Each row pairs a share button with its expected toast string. A 0 means the literal "QQ
        // is not installed" is expected instead.
        int[][] targets = {{R.id.viewButtonWeChatSession, R.string.wechatIsNotInstalledCannotShare},
                {R.id.viewButtonSinaWeibo, R.string.weiboIsNotInstalled}, {R.id.viewButtonQQ, 0}, {R.id.viewButtonQZone, 0}};
        for (int[] target : targets) {
            click(share);
            // Every round opens the dialog again, since picking a target closes it.
            click(ShadowDialog.getLatestDialog().findViewById(target[0]));
            idle(() -> ShadowToast.getLatestToast() != null);
            assertEquals(target[1] == 0 ? "QQ is not installed" : page.getString(target[1]), ShadowToast.getTextOfLatestToast());
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
            // Resetting makes the next round wait for a toast of its own.
            ShadowToast.reset();
        }

        // a product page without banner data: its share config comes from the page's window._md_share_config
        String url = "https://w.shop.example/detail/index?itemid=1001";
        page = Robolectric.buildActivity(WebPageActivity.class, WebPageActivity.createDefaultIntent(App.getInstance(), url)).setup().get();
        web = page.findViewById(R.id.viewBrowser);
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        click(page.findViewById(R.id.viewRightImageButton));
        // Without banner data, the share button asks the page for its config through a javascript:
        // URL that calls the bridge.
        assertEquals("javascript:window.javaJsInterface.onGetShareConfig(JSON.stringify(window._md_share_config));", shadowOf(web).getLastLoadedUrl());
        // A non-greedy match takes the object literal from the served HTML. No cookies are sent.
        String config = fetch(url, "").replaceAll("(?s).*window._md_share_config = (\\{.*?\\});.*", "$1");
        Object bridge = shadowOf(web).getJavascriptInterface("javaJsInterface");
        // The bridge is called from a separate thread, the way WebView calls JavaScript
        // interfaces. The dialog it posts to the main thread is awaited below.
        Thread js = new Thread(() -> ((WebPageActivity.JavaScriptBridge) bridge).onGetShareConfig(config));
        js.start();
        js.join();
        idle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.viewButtonQZone));
        idle(() -> ShadowToast.getLatestToast() != null);
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast());

        // a community post: WeChat not installed ends silently; the share count is reported only after a share succeeds
        Section post = new Section();
        post.id = 101;
        post.topicId = 1;
        post.title = "煲仔饭";
        ShadowToast.reset();
        PostActions.showShareDialog(page, post, null, null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.viewButtonWeChatSession));
        // Without WeChat the dialog closes and no toast appears.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getLatestToast() == null);
        PostActions.showShareDialog(page, post, null, null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.viewButtonQQ));
        idle(() -> ShadowToast.getLatestToast() != null);
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast());
    }

    /** Logs a seed user in through the app's own login requests (nonce, then password). */
    static void login(String mobile, String password) {
        // The nonce must finish loading first, because its id goes into the password login.
        NonceIdSource nonce = load(l -> new NonceIdSource(App.getInstance(), l));
        load(l -> new LoginByPasswordTask(App.getInstance(), mobile, password, nonce.getNonceId(), l));
    }

    /**
     * make receives the listener, so the source is built already wired to it. Any onError fails
     * the test with its code. Otherwise this waits up to 10 s for onDataChanged and returns the
     * loaded source.
     */
    static <T extends BaseDataSource> T load(Function<DataSourceListener, T> make) {
        boolean[] done = {false};
        T source = make.apply(new DataSourceListener() {
            @Override public void onDataChanged(BaseDataSource s, BaseDataSource.LoadType t) { done[0] = true; }
            @Override public void onError(BaseDataSource s, BaseDataSource.LoadType t, int code) { throw new AssertionError("error " + code); }
        });
        source.load(BaseDataSource.LoadType.Network);
        idle(() -> done[0]);
        return source;
    }

    static String fetch(String url, String cookies) throws Exception {
        // A plain connection with the given Cookie header, reading the whole body as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", cookies);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void click(View view) throws InterruptedException {
        Thread.sleep(510); // ClickUtils ignores a second click within 500 ms
        view.performClick();
    }

    static void idle(BooleanSupplier until) {
        // Each turn runs the main looper's pending tasks and then sleeps 50 ms of real time. The
        // assert afterwards checks again, so a condition that turns true at the deadline still
        // passes.
        long end = System.currentTimeMillis() + 10000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue("timed out", until.getAsBoolean());
    }
}
