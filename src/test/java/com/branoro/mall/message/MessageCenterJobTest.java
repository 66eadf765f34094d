/*
 * Logs in a seed user and puts three messages straight into the MessageCenter: one in session 3
 * and two in session 1. It then walks the screens as a user would. The message icon in the
 * fragment tagged tab5 opens MessageCenterActivity, the first session opens MessageListActivity,
 * and a message there opens ProductDetailsActivity. Robolectric only records started intents, so
 * each screen is built from the intent that JobSupport.started returns. The checks cover ordering
 * by newest message, unread counts per session, the table's unread count dropping to zero, and the
 * item id carried by a link.
 */
package com.branoro.mall.message;

import static com.branoro.mall.message.JobSupport.until;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.message.model.Message2;
import com.branoro.mall.message.ui.activity.MessageCenterActivity;
import com.branoro.mall.message.ui.activity.MessageListActivity;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.server.ShopServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The message centre lists sessions with unread counts; a session's list marks it read; a message opens its link. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterJobTest {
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
    public void sessionsReadStateAndLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobSupport.login("13800000001", "secret1");
        MessageCenter center = MessageCenter.getInstance(app);
        // The age argument orders the messages: time is now minus 10 s plus age, so p2 (3000) is
        // newest, p1 (2000) next and n1 (1000) oldest.
        center.addMessage(3, message("n1", "社区回复", 1000, null));
        center.addMessage(1, message("p1", "新品上架", 2000, "https://w.shop.example/detail/index?itemid=1001"));
        center.addMessage(1, message("p2", "限时优惠", 3000, "https://w.shop.example/detail/index?itemid=1002"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 5, false)).setup().get();
        main.getFragmentManager().findFragmentByTag("tab5").getView().findViewById(R.id.messageCenterImage).performClick();
        ActivityController<MessageCenterActivity> centreScreen = Robolectric.buildActivity(MessageCenterActivity.class,
                JobSupport.started(MessageCenterActivity.class)).setup();
        MessageCenterActivity centre = centreScreen.get();
        RecyclerView sessions = (RecyclerView) centre.findViewById(R.id.recyclerView);
        // Session 1 comes first because it holds the newest message, 限时优惠; its count of 2 is its
        // two messages, and session 3 has one.
        until(() -> sessions.getChildCount() == 2);
        assertEquals("限时优惠", text(sessions, 0, R.id.messageTitleText));
        assertEquals("2", text(sessions, 0, R.id.unreadNumText));
        assertEquals("1", text(sessions, 1, R.id.unreadNumText));

        sessions.getChildAt(0).performClick();
        ActivityController<MessageListActivity> listScreen = Robolectric.buildActivity(MessageListActivity.class,
                JobSupport.started(MessageListActivity.class)).setup();
        MessageListActivity list = listScreen.get();
        RecyclerView messages = (RecyclerView) list.findViewById(R.id.recyclerView);
        until(() -> messages.getChildCount() == 2);
        assertEquals("限时优惠", text(messages, 0, R.id.msgTitleText));
        // Opening the session must mark its messages read; the check reads the app's database
        // rather than the screen and waits, since the update may land after the list shows.
        until(() -> App.getInstance().getDatabase().getMessageTable().getUnreadCount(1) == 0);

        // Row 1 is p1, older than p2, and its link has itemid=1001; the product screen must
        // receive that id as an extra.
        messages.getChildAt(1).performClick();
        Intent link = JobSupport.started(ProductDetailsActivity.class);
        assertEquals("1001", link.getStringExtra("INTENT_PRODUCT_ITEM_ID"));
        listScreen.pause().stop().destroy(); // the user leaves: the screens stop listening to the message centre
        centreScreen.pause().stop().destroy();
    }

    /**
     * Builds a message with id 0 and the given push id; the content is the title plus a fixed
     * suffix, and extra holds the link, or null when there is none.
     */
    private static Message2 message(String pushId, String title, long age, String link) {
        Message2 m = new Message2(0, pushId);
        m.title = title;
        m.content = title + "：点击查看";
        m.time = System.currentTimeMillis() - 10000 + age;
        m.extra = link;
        return m;
    }

    /**
     * A view that is not shown reads as an empty string, so a hidden unread badge cannot pass with
     * stale text.
     */
    private static String text(RecyclerView list, int row, int id) {
        TextView view = (TextView) list.getChildAt(row).findViewById(id);
        return view.isShown() ? view.getText().toString() : "";
    }
}
