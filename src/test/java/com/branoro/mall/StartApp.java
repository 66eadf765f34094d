package com.branoro.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.fragment.HomePageFragment;
import com.branoro.mall.server.ShopServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the program the way its host does (README, "Start": mvn -B test -Dtest=StartApp): with the server stand-in
 * up, launches the manifest's LAUNCHER activity, follows it to MainActivity, lets the main looper run until the home
 * tab shows the server's banners, categories and goods, and saves target/screenshot.png of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertNotNull("no LAUNCHER activity in manifest", intent);
        Activity launcher = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            run(200);
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull("the launcher did not go on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        Activity main = controller.get();

        Fragment home = main.getFragmentManager().findFragmentByTag("tab1");
        assertTrue(home instanceof HomePageFragment);
        View page = home.getView();
        List<String> titles = new ArrayList<>();
        for (JSONObject p : server.api.products.values()) titles.add(p.getString("title"));
        for (int i = 0; i < 100 && !(shows(page, titles) && count(page, R.id.main_gallery) > 0
                && count(page, R.id.category_gridview) > 0); i++) {
            run(200);
        }
        run(1000);
        assertTrue("no goods of the server on the home tab", shows(page, titles));
        assertTrue("no banners", count(page, R.id.main_gallery) > 0);
        assertTrue("no categories", count(page, R.id.category_gridview) > 0);
        assertFalse("error view shown", page.findViewById(R.id.loadErrorView).isShown());

        View root = main.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp)); // a first frame starts the pictures' fade-in
        run(1000);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screenshot.dir", "target"), "screenshot.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("screenshot: " + out.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());

        // further down the page: the pool goods
        RecyclerView list = (RecyclerView) page.findViewById(R.id.viewHomepage);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run(1000);
        assertTrue("no pool goods", count(page, R.id.selections_gridview) > 0
                && shows(page.findViewById(R.id.selections_gridview), titles));
        controller.pause().stop().destroy(); // the banner gallery scrolls on its own while shown
    }

    /** Whether a shown text view of the page holds one of the given texts. */
    private static boolean shows(View v, List<String> texts) {
        if (v instanceof TextView && v.isShown() && texts.contains(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), texts)) return true;
        }
        return false;
    }

    /** How many items the shown list view with that id lays out (0 when it is not on screen). */
    private static int count(View page, int id) {
        View v = page.findViewById(id);
        return v != null && v.isShown() && v.getHeight() > 0 ? ((AdapterView<?>) v).getChildCount() : 0;
    }

    /**
     * Lets the app run for that long, 10 ms at a time: the network threads work in real time, and the main looper's
     * clock moves as far, running what is due (at most 100 tasks a step, so that animations which post themselves
     * again at once still see time pass).
     */
    private static void run(long millis) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long step = 0; step < millis; step += 10) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int n = 0; n < 100 && !looper.isIdle(); n++) looper.runOneTask();
        }
    }
}
