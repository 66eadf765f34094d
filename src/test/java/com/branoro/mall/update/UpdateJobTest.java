/*
 * Walks AboutActivity's check-update item through three server answers: first before any release
 * is set, then a required release, then an optional newest release. The answers are set by editing
 * the object returned by MessageArea.releases(server.api) in place. Each answer is read after a
 * fresh tap, and dialogAfter builds the UpdateActivity that the tap started so its dialog can be
 * inspected. The last step taps update-now and waits for the installer's ACTION_VIEW intent,
 * checking its MIME type, file name, scheme and read grant.
 */
package com.branoro.mall.update;

import static com.branoro.mall.message.JobSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.AboutActivity;
import com.branoro.mall.message.JobSupport;
import com.branoro.mall.server.MessageArea;
import com.branoro.mall.server.ShopServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About → check update against the channel: none (toast), required (dialog can't be cancelled), newest (apk fetched, md5 checked, installer). */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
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
    public void noneRequiredAndNewestUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobSupport.wifiUp();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        View check = about.findViewById(R.id.viewMenuCheckUpdate);
        check.performClick();
        // With no release set, the check ends in the no-new-version toast instead of a dialog.
        until(() -> app.getString(R.string.noNewVersionAvailable).equals(ShadowToast.getTextOfLatestToast()));

        // With newest 1.2 and require 1.1, the dialog cannot be cancelled and hides its cancel
        // button.
        JSONObject release = MessageArea.releases(server.api).put("newest", "1.2").put("require", "1.1");
        Dialog forced = dialogAfter(check);
        assertEquals("1.2", ((TextView) forced.findViewById(R.id.viewVersion)).getText().toString());
        assertEquals("修复已知问题", ((TextView) forced.findViewById(R.id.viewUpdateTip)).getText().toString());
        assertFalse(shadowOf(forced).isCancelable());
        assertFalse(forced.findViewById(R.id.viewCancel).isShown());

        // Changing the same object lowers require to 1.0, which makes 1.2 optional, so the next
        // dialog shows cancel.
        release.put("require", "1.0");
        Dialog dialog = dialogAfter(check);
        assertTrue(dialog.findViewById(R.id.viewCancel).isShown());
        dialog.findViewById(R.id.viewUpdateNow).performClick();
        // The download and md5 check run before the installer is started, so the test waits for a
        // started ACTION_VIEW intent.
        Intent install = JobSupport.started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved apk is named after the newest version, ending in _1.2_official.apk.
        assertTrue(new File(install.getData().getPath()).getName().endsWith("_1.2_official.apk"));
        assertEquals("content", install.getData().getScheme()); // a file:// link would throw when handed to the installer
        // The read grant lets the installer open the content uri.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Taps "check update" and returns the dialog of the UpdateActivity it starts. */
    private static Dialog dialogAfter(View check) throws Exception {
        Thread.sleep(600);
        check.performClick();
        // Robolectric does not launch a started activity by itself, so UpdateActivity is built
        // from the intent the tap queued, and its dialog becomes the latest one.
        Robolectric.buildActivity(UpdateActivity.class, JobSupport.started(UpdateActivity.class)).setup();
        return ShadowDialog.getLatestDialog();
    }
}
