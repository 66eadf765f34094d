/*
 * Starts MainActivity under Robolectric against a local ShopServer whose start page and release
 * JSON the test edits between launches, and checks the popup or screen each launch shows. The
 * first test walks from the coupon dialog and its claim after login, to the campaign image, to the
 * update screen once a newer release is listed. The second test moves the server clock, and the
 * app's offset to it, to show that the daily coupon appears again on the next day.
 */
package com.branoro.mall.welcomedialog;

import static com.branoro.mall.message.JobSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.message.JobSupport;
import com.branoro.mall.server.MessageArea;
import com.branoro.mall.server.ShopServer;
import com.branoro.mall.update.UpdateActivity;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util2.AppUtils;

import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** On start the server's start page info picks the popup: the coupon (claimed after login), the campaign image, the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeDialogJobTest {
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
    public void couponThenCampaignThenUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A first start: no session is left over from earlier tests in this JVM.
        com.branoro.mall.App.getInstance().logout();
        ActivityController<MainActivity> first = start(app);
        MainActivity main = first.get();
        // The dialog appears only after the start page arrives from the server, so the test waits
        // with until instead of checking at once.
        until(() -> ShadowDialog.getLatestDialog() instanceof WelcomeDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog coupon = ShadowDialog.getLatestDialog();
        // These texts must match the coupon carried by the server's start page.
        assertEquals("30", ((TextView) coupon.findViewById(R.id.welcome_dialog_coupon_fee)).getText().toString());
        assertEquals("厨房电器满300减30", ((TextView) coupon.findViewById(R.id.welcome_dialog_coupon_desc)).getText().toString());
        // Tapping "get it" without a session leads to LoginActivity. The test logs in there, then
        // hands RESULT_OK back to MainActivity's pending request, after which GetCouponDialog must
        // replace the welcome dialog.
        coupon.findViewById(R.id.welcome_dialog_btn_getit).performClick();
        JobSupport.started(LoginActivity.class);
        JobSupport.login("13800000001", "secret1");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        until(() -> ShadowDialog.getLatestDialog() instanceof GetCouponDialog && !coupon.isShowing());

        // The JSON is edited in place, and the next launch is expected to read the changed values.
        JSONObject page = MessageArea.startPage(server.api);
        page.getJSONObject("activity").put("startDays", -1);
        // The first activity is torn down so that a fresh MainActivity runs its start checks
        // again.
        first.pause().stop().destroy();
        ActivityController<MainActivity> second = start(app);
        until(() -> ShadowDialog.getLatestDialog() instanceof WelcomeDialog && ShadowDialog.getLatestDialog().isShowing());
        // On this launch the welcome dialog must show the campaign image view.
        assertEquals(true, ShadowDialog.getLatestDialog().findViewById(R.id.welcome_dialog_img_content).isShown());

        // Both popups get new frequency and period values, and the listed newest release becomes
        // 1.2. The third launch must then open UpdateActivity.
        page.getJSONObject("activity").put("frequency", 3).put("period", "24");
        page.put("couponFrequency", 3).put("couponPeriod", "24");
        MessageArea.releases(server.api).put("newest", "1.2");
        second.pause().stop().destroy();
        start(app);
        JobSupport.started(UpdateActivity.class);
    }

    @Test
    public void dailyCouponShowsAgainNextMorningOnceEightOClockHasPassed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.branoro.mall.App.getInstance().logout();
        JSONObject page = MessageArea.startPage(server.api);
        page.getJSONObject("activity").put("startDays", 3);
        page.put("couponFrequency", 1);
        MessageArea.releases(server.api).put("newest", "1.0");
        // The finally block puts both clocks back so that later tests run on real time, even if an
        // assertion here fails.
        try {
            serverClockAt(0, 6); // shown at 6:00, then 23 hours later, before 8:00 of the next day
            ActivityController<MainActivity> first = start(app);
            until(() -> ShadowDialog.getLatestDialog() instanceof WelcomeDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog coupon = ShadowDialog.getLatestDialog();
            // The coupon is dismissed on the first day, and the activity is then torn down before
            // the clock moves on.
            coupon.dismiss();
            first.pause().stop().destroy();
            serverClockAt(1, 5);
            start(app);
            // Comparing against the old dialog ensures a new WelcomeDialog is showing, not the
            // earlier one still recorded as the latest.
            until(() -> ShadowDialog.getLatestDialog() != coupon && ShadowDialog.getLatestDialog() instanceof WelcomeDialog
                    && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.api.clockAhead = 0;
            AppUtils.setServerTimeOffset(0);
        }
    }

    /** Sets the server's clock (and the app's offset to it) to that hour of today plus the given days. */
    private static void serverClockAt(int days, int hour) {
        // Epoch milliseconds of hour:00 local time on today plus days. For example, days 1 and
        // hour 5 give 5:00 tomorrow.
        long at = LocalDate.now().plusDays(days).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The offset from the real clock can be negative when the hour is earlier today. The same
        // offset is given to the app so that the app and the server agree on the time.
        server.api.clockAhead = at - System.currentTimeMillis();
        AppUtils.setServerTimeOffset(server.api.clockAhead);
    }

    private static ActivityController<MainActivity> start(Application app) {
        // Each call builds a new MainActivity from its own intent factory and runs it up to
        // resumed with setup().
        return Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 5, false)).setup();
    }
}
