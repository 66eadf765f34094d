/*
 * Drives the push pipeline from start to finish under Robolectric. A logged-in MainActivity starts
 * PushService, and each push JSON is then fed in through NativeWrapper.callback. The test waits on
 * the message table, the message icon, the notification manager and PushDialogActivity to see the
 * result. One ShopServer serves the whole class. The push helper builds the JSON that
 * PushObjectTest also parses, so both tests share one field set. The steps must run in order,
 * because the unread count builds up from 1 to 4 across the four pushes.
 */
package com.branoro.mall.push;

import static com.branoro.mall.message.JobSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.message.JobSupport;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.server.ShopServer;

import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowLooper;

/** Pushes handed in by the native link are stored, then shown as a red dot, a notification or a dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    /**
     * Static so the class-level start and close hooks can reach it.
     */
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
    public void pushIsStoredThenShownByItsType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobSupport.login("13800000001", "secret1");
        // The activity is set up before the service check because starting it is what queues the
        // PushService intent asserted next.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 5, false)).setup().get();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds PushService
        // from the captured intent and calls onStartCommand. The 4 s idle lets the service's
        // main-thread work finish before any push arrives.
        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        // The icon is read before the first push so its drawable can be watched as it changes.
        ImageView messageIcon = (ImageView) main.getFragmentManager().findFragmentByTag("tab5").getView().findViewById(R.id.messageCenterImage);
        // A showType 2 push must both land in the message table and switch this icon to the
        // has-messages drawable.
        NativeWrapper.callback(NativeWrapper.MSG_TYPE_RECEIVED_PUSH, new String[] {push("p1", 2, "社区有新回复")});
        // Storing happens away from the test's own call, so the count and the icon are awaited
        // rather than asserted at once.
        until(() -> App.getInstance().getDatabase().getMessageTable().getUnreadCount(1) == 1);
        until(() -> shadowOf(messageIcon.getDrawable()).getCreatedFromResId() == R.drawable.icon_message_center_has);

        // A showType 3 body with two lines; the assertion below shows that the notification text
        // keeps only the part before the newline.
        NativeWrapper.callback(NativeWrapper.MSG_TYPE_RECEIVED_PUSH, new String[] {push("p2", 3, "限时优惠\n第二行")});
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("限时优惠", shown.extras.getString(Notification.EXTRA_TEXT));
        // The count reaching 2 shows that a later push adds its own notification rather than
        // replacing the first one.
        NativeWrapper.callback(NativeWrapper.MSG_TYPE_RECEIVED_PUSH, new String[] {push("p4", 3, "新品预告")});
        until(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        shown.contentIntent.send(); // the earlier notification still opens its page
        // The extBody link points at a product detail page, so the earlier notification's intent
        // lands on ProductDetailsActivity.
        assertEquals(ProductDetailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        NativeWrapper.callback(NativeWrapper.MSG_TYPE_RECEIVED_PUSH, new String[] {push("p3", 1, "新品上架")});
        // A showType 1 push starts PushDialogActivity. Building it from the intent it was started
        // with shows the dialog whose sub text is the push body.
        ActivityController<PushDialogActivity> dialog = Robolectric.buildActivity(PushDialogActivity.class, JobSupport.started(PushDialogActivity.class)).setup();
        assertEquals("新品上架", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.viewSubText)).getText().toString());
        dialog.recreate(); // a rotation recreates the page, which starts no second copy
        // After the recreate, no further activity start is queued.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Each of the four pushes is stored as unread, whichever way it was displayed.
        until(() -> App.getInstance().getDatabase().getMessageTable().getUnreadCount(1) == 4);
    }

    /** A push as the push service sends it: showType 1 dialog, 2 red dot, 3 notification; the link url-encoded. */
    static String push(String id, int showType, String body) throws Exception {
        // The content carries action 4 and msgType 1, the button names in extra, and an extBody
        // whose head and body repeat the body. Its url is percent-encoded, and PushObjectTest
        // checks that it stays encoded after parsing.
        JSONObject content = new JSONObject().put("title", "商城消息").put("body", body).put("action", 4)
                .put("showType", showType).put("msgType", 1)
                .put("extra", new JSONObject().put("positiveBtnName", "查看").put("negativeBtnName", "关闭"))
                .put("extBody", new JSONObject().put("type", 1).put("head", body).put("body", body)
                        .put("url", "https%3A%2F%2Fw.shop.example%2Fdetail%2Findex%3Fitemid%3D1001"));
        // The envelope nests content as a JSON object, not as a string, and the whole push is
        // handed over as one serialized string.
        return new JSONObject().put("pushid", id).put("source", "mall").put("version", 1).put("appId", "7")
                .put("content", content).toString();
    }
}
