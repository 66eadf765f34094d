/*
 * Types console codes into a freshly built search screen and checks which debug screen starts and
 * what it shows. A ShopServer runs for the whole class. The tests cover the session uid, the
 * statistics log, loading hot-fix patches from a file and a URL, a crash log written by
 * CrashHandler, and the cache viewer. The searchBox helper builds a new SearchActivity for each
 * use. The console helper builds the screen that was just started, from the intent
 * JobSupport.started returns, and reads its console text.
 */
package com.branoro.mall.base.ui.activity;

import static com.branoro.mall.message.JobSupport.started;
import static com.branoro.mall.message.JobSupport.until;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.IndexConfigRequest;
import com.branoro.mall.base.datasource.utils.DataSourceDebugActivity;
import com.branoro.mall.hotfix.AndFixManager;
import com.branoro.mall.hotfix.HotFixActivity;
import com.branoro.mall.message.JobSupport;
import com.branoro.mall.product.ui.activity.SearchActivity;
import com.branoro.mall.server.MessageArea;
import com.branoro.mall.server.ShopServer;
import com.branoro.mall.util2.CrashHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Console codes typed in the search box open the debug screens; they show cookies, the statistics log, crash logs and the cache, and load hot-fix patches. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleJobTest {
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
    public void codesOpenConsoleScreens() throws Exception {
        // Logging in first is what makes the cookie console show uid 10002.
        JobSupport.login("13800000002", "secret2");
        EditText box = searchBox();
        // Setting the text alone is enough for a code; no editor action is needed.
        box.setText("*#010203");
        assertTrue(console(ConsoleHelperActivity.class).contains("uid: 10002"));
        box.setText("电饭煲");
        // A real search, so the statistics log opened by the next code has an entry naming
        // SearchActivity.SEARCH.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // a search, which the app logs
        box.setText("*#010206");
        assertTrue(console(ConsoleHelperActivity.class).contains("SearchActivity.SEARCH"));
        box.setText("*#010207");
        started(HotFixActivity.class);
        box.setText("*#010205");
        started(DataSourceDebugActivity.class);
    }

    @Test
    public void hotFixConsoleAddsAFileAndADownload() throws Exception {
        // Adds a patch entry for app version 1.0, patch 5, to the server's releases, to match the
        // download URL typed later.
        MessageArea.releases(server.api).put("patches", new JSONArray().put(new JSONObject().put("appVersion", "1.0").put("patchVersion", "5")));
        // The relative name typed into the hot-fix screen is expected to resolve under external
        // storage.
        File local = new File(Environment.getExternalStorageDirectory(), "patches/local.apatch");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "APATCH local".getBytes("UTF-8"));
        searchBox().setText("*#010207");
        Activity hotFix = Robolectric.buildActivity(HotFixActivity.class, started(HotFixActivity.class)).setup().get();
        EditText input = (EditText) hotFix.findViewById(R.id.fileName);
        // Reads the private patches list of AndFixManager's static patchManager by reflection. The
        // same list object is kept, so files added later show up in kept.
        List<File> kept = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AndFixManager.class, "patchManager"), "patches");
        input.setText("patches/local.apatch");
        // The same button takes either a file path or a download URL.
        hotFix.findViewById(R.id.viewBtn2).performClick();
        assertTrue(kept.stream().anyMatch(f -> f.getName().equals("local.apatch")));
        input.setText("https://static.shop.example/app/mall/android/1.0/patch/1.0_official_5.apatch");
        hotFix.findViewById(R.id.viewBtn2).performClick();
        // The download finishes on another thread, so this polls instead of asserting once.
        until(() -> kept.stream().anyMatch(f -> f.getName().equals("1.0_official_5.apatch")));
    }

    @Test
    public void crashLogWrittenByCrashHandlerIsShown() throws Exception {
        // The previous default handler is put back right after the crash, so CrashHandler does not
        // stay the JVM-wide handler for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.install();
        // Calls the handler directly instead of throwing, so the test thread keeps running while
        // the crash log is written.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("cart crashed"));
        Thread.setDefaultUncaughtExceptionHandler(before);
        searchBox().setText("*#010204");
        Activity logs = Robolectric.buildActivity(ConsoleHelperActivity.class, started(ConsoleHelperActivity.class)).setup().get();
        TextView text = (TextView) logs.findViewById(R.id.viewConsole);
        until(() -> text.getText().toString().contains("message:cart crashed"));
    }

    @Test
    public void cacheViewerShowsCachedAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A network load with no listener, only to leave a cached answer for the viewer to list.
        IndexConfigRequest home = new IndexConfigRequest(app, null);
        home.load(BaseDataSource.LoadType.Network);
        until(() -> home.getCategories() != null && !home.getCategories().isEmpty());
        searchBox().setText("*#010205");
        Activity viewer = Robolectric.buildActivity(DataSourceDebugActivity.class, started(DataSourceDebugActivity.class)).setup().get();
        ListView files = (ListView) viewer.findViewById(R.id.viewFiles);
        until(() -> files.getAdapter().getCount() > 0);
        // Opens the first cached file. Its content must show the first category's name from the
        // answer loaded above.
        files.performItemClick(null, 0, 0);
        TextView content = (TextView) viewer.findViewById(R.id.viewContent);
        until(() -> content.isShown() && content.getText().toString().contains(home.getCategories().get(0).name));
    }

    private static EditText searchBox() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call builds a new SearchActivity with categoryId 0, so every test types into a new
        // box.
        Activity search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("categoryId", 0))
                .setup().get();
        return (EditText) search.findViewById(R.id.viewSearchText);
    }

    private static String console(Class<? extends Activity> screen) throws Exception {
        Activity console = Robolectric.buildActivity(screen, started(screen)).setup().get();
        return ((TextView) console.findViewById(R.id.viewConsole)).getText().toString();
    }
}
