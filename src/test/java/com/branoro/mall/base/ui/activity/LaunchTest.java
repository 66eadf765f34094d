/*
 * Runs the app from launch to the home tab against a ShopServer, under fixed 360x640 dp
 * qualifiers. The launcher must start MainActivity and finish. The home fragment tagged "tab1"
 * must then show a server product's name and price, open the links of two banners and of the
 * notice, and reload the notice after a pull gesture. Network work runs on real threads while the
 * main looper is paused, so the pass helper both sleeps and advances the looper's clock.
 */
package com.branoro.mall.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.server.ShopServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The splash, then the home tab: the launcher goes on to MainActivity, whose home tab shows the server's banners, notice and goods; a pull reloads them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchTest {
    private static ShopServer server;

    @BeforeClass public static void up() throws Exception { server = ShopServer.start(); }

    @AfterClass public static void down() { server.close(); }

    @Test
    public void launcherOpensHomeWithServerGoods() throws Exception {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // Within 1.2 s the launcher is expected to have started MainActivity and be finishing.
        pass(1200);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        try {
            View home = main.get().getFragmentManager().findFragmentByTag("tab1").getView();
            // Waits up to 50 × 200 ms = 10 s for the first product name to appear.
            for (int i = 0; i < 50 && !shows(home.findViewById(R.id.nameText)); i++) pass(200);
            assertTrue(home.isShown());
            assertFalse(home.findViewById(R.id.loadErrorView).isShown());
            String name = ((TextView) home.findViewById(R.id.nameText)).getText().toString();
            JSONObject shown = null;
            // Finds the server product whose title is shown. If several titles match, the last one
            // wins.
            for (JSONObject p : server.api.products.values()) if (p.getString("title").equals(name)) shown = p;
            assertTrue("not a product of the server: " + name, shown != null);
            // Price is kept in hundredths and integer division drops the remainder: 259900 shows
            // as "¥2599", and 199950 as "¥1999".
            assertEquals("¥" + shown.getInt("price") / 100, ((TextView) home.findViewById(R.id.priceText)).getText().toString());

            AdapterView<?> banners = (AdapterView<?>) home.findViewById(R.id.main_gallery);
            // Gallery positions 1 and 2 hold the keyword banner and the link banner.
            banners.performItemClick(null, 1, 0); // a keyword banner and a link banner open their links
            assertEquals("https://w.shop.example/search?keyword=空调", shadowOf(main.get()).getNextStartedActivity().getStringExtra("INTENT_URL"));
            banners.performItemClick(null, 2, 0);
            assertEquals("https://shop.example/act/index?actid=7001", shadowOf(main.get()).getNextStartedActivity().getStringExtra("INTENT_URL"));

            // getJSONObject returns the object held in the server's data, so changing it below
            // changes what the next home request returns.
            JSONObject notice = server.api.data.getJSONObject("home").getJSONObject("notice");
            TextView noticeText = (TextView) home.findViewById(R.id.viewNoticeText);
            assertEquals(notice.getString("content"), noticeText.getText().toString());
            ((View) noticeText.getParent().getParent()).performClick(); // the notice's link is a product page
            Intent product = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
            assertEquals("1001", product.getStringExtra("INTENT_PRODUCT_ITEM_ID"));

            notice.put("content", "周末特惠：满500减80");
            View frame = home.findViewById(R.id.viewRefreshLayout);
            long t = SystemClock.uptimeMillis();
            // A drag from y 50 down to 600 in 50 px steps at x 100, all with the same timestamp,
            // acts as the pull-to-refresh gesture.
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
            for (int y = 100; y <= 600; y += 50) frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
            // Waits up to 10 s for the reloaded notice.
            for (int i = 0; i < 50 && !"周末特惠：满500减80".equals(noticeText.getText().toString()); i++) pass(200);
            assertEquals("周末特惠：满500减80", noticeText.getText().toString());
        } finally {
            main.pause().stop().destroy(); // the banner gallery scrolls on its own while shown
        }
    }

    private static boolean shows(View text) {
        // Null-safe; true only for a non-empty text.
        return text != null && ((TextView) text).getText().length() > 0;
    }

    /** Lets that much time pass in 10 ms steps: real time for the network threads, and the main looper's clock. */
    private static void pass(long millis) throws InterruptedException {
        // For 1200 ms this runs 120 steps. Each step sleeps 10 ms of real time for the network
        // threads and moves the main clock 10 ms so delayed messages fall due. It then runs up to
        // 100 queued tasks, a cap that stops a task which keeps reposting itself from looping
        // forever.
        for (long step = 0; step < millis; step += 10) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int n = 0; n < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); n++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }
}
