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
        until(() -> ShadowDialog.getLatestDialog() instanceof WelcomeDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog coupon = ShadowDialog.getLatestDialog();
        assertEquals("30", ((TextView) coupon.findViewById(R.id.welcome_dialog_coupon_fee)).getText().toString());
        assertEquals("厨房电器满300减30", ((TextView) coupon.findViewById(R.id.welcome_dialog_coupon_desc)).getText().toString());
        coupon.findViewById(R.id.welcome_dialog_btn_getit).performClick();
        JobSupport.started(LoginActivity.class);
        JobSupport.login("13800000001", "secret1");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        until(() -> ShadowDialog.getLatestDialog() instanceof GetCouponDialog && !coupon.isShowing());

        JSONObject page = MessageArea.startPage(server.api);
        page.getJSONObject("activity").put("startDays", -1);
        first.pause().stop().destroy();
        ActivityController<MainActivity> second = start(app);
        until(() -> ShadowDialog.getLatestDialog() instanceof WelcomeDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(true, ShadowDialog.getLatestDialog().findViewById(R.id.welcome_dialog_img_content).isShown());

        page.getJSONObject("activity").put("frequency", 3).put("period", "24");
        page.put("couponFrequency", 3).put("couponPeriod", "24");
        MessageArea.releases(server.api).put("newest", "1.2");
        second.pause().stop().destroy();
        start(app);
        JobSupport.started(UpdateActivity.class);
    }

    private static ActivityController<MainActivity> start(Application app) {
        return Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 5, false)).setup();
    }
}
