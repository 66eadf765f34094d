/*
 * Seeds the server's release profile with one patch entry for app version 1.0 and patch version 3,
 * then starts MainActivity. It waits until the patch manager held statically by AndFixManager
 * lists a file named 1.0_official.apatch. The file's text must begin with a header line naming the
 * app version and patch version. The list is read by reflection from static state, which is why it
 * can be polled across the activity's start.
 */
package com.branoro.mall.hotfix;

import static com.branoro.mall.message.JobSupport.until;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.server.MessageArea;
import com.branoro.mall.server.ShopServer;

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

/** A patch the profile lists for this version is fetched on start, md5-checked and handed to AndFix's PatchManager (read from AndFixManager, whose manager outlives each test's App). */
@RunWith(RobolectricTestRunner.class)
public class HotFixJobTest {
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
    public void listedPatchIsFetchedAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // JSONObject.put replaces any existing "patches" entry, so this single patch is the only
        // one offered.
        MessageArea.releases(server.api).put("patches", new JSONArray().put(new JSONObject().put("appVersion", "1.0").put("patchVersion", "3")));
        Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 5, false)).setup();
        // The private patches list is fetched once and then polled, which relies on the manager
        // adding to that same list object rather than replacing it.
        List<File> kept = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AndFixManager.class, "patchManager"), "patches");
        until(() -> kept.stream().anyMatch(f -> f.getName().equals("1.0_official.apatch")));
        File patch = kept.stream().filter(f -> f.getName().equals("1.0_official.apatch")).findFirst().get();
        assertTrue(new String(Files.readAllBytes(patch.toPath()), "UTF-8").startsWith("APATCH 1.0 official 3\n"));
    }
}
