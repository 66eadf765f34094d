/*
 * Drives UrlRouter under Robolectric against a local ShopServer that is started once for the
 * class. The first test follows three ways into a native screen: a link the web view client
 * intercepts in a WebPageActivity, an app link passed to openLink, and a browser VIEW intent that
 * is resolved through the manifest and traced until MainActivity starts. The second test walks a
 * table of URLs and checks which activity each intent from uriToIntent targets, a few of the
 * extras it sets, and that unsupported hosts, paths and schemes give null.
 */
package com.branoro.mall.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.aftersale.ui.ApplyAfterSaleActivity;
import com.branoro.mall.aftersale.ui.SendBackProductActivity;
import com.branoro.mall.base.ui.activity.LauncherFromBrowserActivity;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.activity.SettingsActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.view.MideaWebView;
import com.branoro.mall.community.ui.activity.CommunitySectionDetailsActivity;
import com.branoro.mall.community.ui.activity.CommunitySectionListActivity;
import com.branoro.mall.community.ui.activity.CommunityUserHomepageActivity;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.server.ShopServer;
import com.branoro.mall.shoppingcart.ui.activity.ShoppingCartActivity;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Deep links to the app's screens, and opening the app from a browser link. */
@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {
    private static ShopServer server;

    @BeforeClass public static void up() throws Exception { server = ShopServer.start(); }

    @AfterClass public static void down() { server.close(); }

    @Test
    public void linksOpenNativeScreensFromPagesBannersAndTheBrowser() throws Exception {
        // a native link in a web page (the after-sale link of an order) opens the native screen, for result 3
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, WebPageActivity.createDefaultIntent(App.getInstance(),
                "https://shop.example/my/order/orderlist")).setup().get();
        MideaWebView web = page.findViewById(R.id.viewBrowser);
        // Calls the web view client's hook directly, as if the page had navigated to this link.
        // The activity it starts is then read back from the page's shadow.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://w.shop.example/service/after_sale/application?deal_id=80001");
        ShadowActivity.IntentForResult apply = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ApplyAfterSaleActivity.class.getName(), apply.intent.getComponent().getClassName());
        assertEquals("80001", apply.intent.getStringExtra("deal_id"));
        // The link must be started for a result with request code 3, not with a plain
        // startActivity.
        assertEquals(3, apply.requestCode);

        // an app link from a banner, menu or message
        assertTrue(UrlRouter.openLink(page, "MDAPP://nativeview/mall/productdetailview?itemid=1001&flag=1"));
        Intent product = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(ProductDetailsActivity.ShowType.PRE_SELL, product.getSerializableExtra("INTENT_PRODUCT_SHOW_TYPE"));

        // a browser link: the manifest's VIEW filter starts the app, which goes on to the main screen
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mdapp://nativeview/community/channelview?topicid=1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager proves the manifest's intent filter picks
        // LauncherFromBrowserActivity, not only that the activity works when it is started
        // directly.
        assertEquals(LauncherFromBrowserActivity.class.getName(),
                App.getInstance().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityController<LauncherFromBrowserActivity> launcher = Robolectric.buildActivity(LauncherFromBrowserActivity.class, view).setup();
        String next = "";
        // The launcher may reach MainActivity only after posted delays or work off the main
        // thread. Each round therefore advances the main looper by 100 ms and also sleeps 20 ms in
        // real time, for up to 100 rounds. The loop stops as soon as MainActivity is seen.
        for (int i = 0; i < 100 && !next.equals(MainActivity.class.getName()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent started = shadowOf(launcher.get()).getNextStartedActivity(); // the app's queue: earlier starts come first
            // A null intent means nothing new was started this round, so the last class seen is
            // kept.
            next = started == null ? next : started.getComponent().getClassName();
        }
        assertEquals(MainActivity.class.getName(), next);
        // After it hands off to the main screen, the launcher must finish itself.
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void routesTheLinkTable() {
        // Each row pairs a link with the activity its intent must target. Both http and https
        // work, the bare root and /index both reach MainActivity, and the upper-case last row
        // shows that host and path match regardless of case.
        Object[][] table = {
                {"mdapp://nativeview/community/channelview?topicid=1", CommunitySectionListActivity.class},
                {"mdapp://nativeview/community/postdetailview?topicid=1&sectionid=101", CommunitySectionDetailsActivity.class},
                {"https://w.shop.example/", MainActivity.class},
                {"http://w.shop.example/index", MainActivity.class},
                {"https://w.shop.example/detail/index/miao?itemid=1001", ProductDetailsActivity.class},
                {"https://w.shop.example/community/index", MainActivity.class},
                {"https://w.shop.example/community/index/get_section_list?topicid=1", CommunitySectionListActivity.class},
                {"https://w.shop.example/community/index/homepage?queryuin=10001", CommunityUserHomepageActivity.class},
                {"https://w.shop.example/community/index/share_detail?sectionid=101&topicid=1&tocomment=1", CommunitySectionDetailsActivity.class},
                {"https://w.shop.example/my/index/userinfo", SettingsActivity.class},
                {"https://w.shop.example/service/after_sale/get_after_sale_info?deal_id=80002&after_sale_id=5", ApplyAfterSaleActivity.class},
                {"https://w.shop.example/service/after_sale/change_refund?deal_id=80002&after_sale_id=5", ApplyAfterSaleActivity.class},
                {"https://w.shop.example/service/after_sale/express?deal_id=80002&after_sale_id=5", SendBackProductActivity.class},
                {"https://W.SHOP.EXAMPLE/CART?fsid=3", ShoppingCartActivity.class},
        };
        for (Object[] row : table) {
            Intent intent = UrlRouter.uriToIntent(App.getInstance(), Uri.parse((String) row[0]));
            // The URL is the assertion message, so a failure names the row that broke.
            assertEquals((String) row[0], ((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
        }
        // /community/index opens MainActivity on tab 3. The default of 0 makes a missing extra
        // fail the check.
        assertEquals(3, UrlRouter.uriToIntent(App.getInstance(), Uri.parse("https://w.shop.example/community/index")).getIntExtra("INTENT_TAB", 0));
        // table[11] is the change_refund row: its intent must carry applyPageType 22 and
        // isChangeRefund true.
        assertEquals(22, UrlRouter.uriToIntent(App.getInstance(), Uri.parse((String) table[11][0])).getIntExtra("applyPageType", 0));
        assertTrue(UrlRouter.uriToIntent(App.getInstance(), Uri.parse((String) table[11][0])).getBooleanExtra("isChangeRefund", false));
        // A host without the w. prefix, an unknown path on the right host, and an app-scheme host
        // other than nativeview each give null rather than a fallback intent.
        assertNull(UrlRouter.uriToIntent(App.getInstance(), Uri.parse("https://shop.example/detail/index?itemid=1001")));
        assertNull(UrlRouter.uriToIntent(App.getInstance(), Uri.parse("https://w.shop.example/coupon/get_coupon_list")));
        assertNull(UrlRouter.uriToIntent(App.getInstance(), Uri.parse("mdapp://other/mall/productdetailview?itemid=1")));
    }
}
