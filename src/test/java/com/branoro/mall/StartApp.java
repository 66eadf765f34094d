package com.branoro.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.fragment.HomePageFragment;
import com.branoro.mall.server.ShopServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program the way its host does: with the stand-in server up, launches the manifest's LAUNCHER activity,
 * follows it to MainActivity, runs the main looper until the home tab has loaded the server's data, and saves
 * target/screenshot.png of the window. Run: mvn -B test -Dtest=StartApp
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
        for (int i = 0; i < 100 && next == null; i++) {
            run(100);
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull("the launcher did not go on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        Fragment home = main.getFragmentManager().findFragmentByTag("tab1");
        assertTrue(home instanceof HomePageFragment);
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.viewHomepage);
        for (int i = 0; i < 150 && list.getAdapter().getItemCount() <= 1 + 3; i++) run(100);
        run(1500);
        System.out.println("home rows: " + list.getAdapter().getItemCount());
        assertTrue("the home list has no rows from the server", list.getAdapter().getItemCount() > 1 + 3);
        assertTrue(home.isVisible());

        View root = main.getWindow().getDecorView();
        dump(root, "");
        android.widget.GridView g = (android.widget.GridView) root.findViewById(R.id.category_gridview);
        System.out.println("grid forced=" + g.isLayoutRequested() + " parentReq=" + ((View) g.getParent()).isLayoutRequested() + " rv=" + list.isLayoutRequested() + " h=" + g.getHeight() + " childCount=" + g.getChildCount());
        g.requestLayout(); run(500);
        System.out.println("grid after requestLayout h=" + g.getHeight() + " childCount=" + g.getChildCount());
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screenshot.dir", "target"), "screenshot.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("screenshot: " + out.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    static void dump(View v, String ind) {
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        if (v instanceof android.widget.AdapterView) t += " count=" + ((android.widget.AdapterView) v).getCount() + " lp.h=" + v.getLayoutParams().height;
        if (v instanceof android.widget.ImageView) t += " d=" + ((android.widget.ImageView) v).getDrawable();
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "x" + v.getHeight() + t);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    /** Lets the network threads work for a while (real time), then runs what they posted to the main looper. */
    private static void run(long millis) throws InterruptedException {
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
