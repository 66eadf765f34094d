/*
 * Tests commenting on and deleting from a post's details screen against a local ShopServer. open()
 * builds the screen from a hand-made Section without waiting. send() fills the comment editor once
 * it has appeared and taps send. Each test then polls both the list rows and the server's
 * CommunityArea. The first test comments, replies to another member's comment and deletes its own;
 * the second deletes its own post and opens it again.
 */
package com.branoro.mall.community.ui.activity;

import static com.branoro.mall.community.Jobs.click;
import static com.branoro.mall.community.Jobs.find;
import static com.branoro.mall.community.Jobs.login;
import static com.branoro.mall.community.Jobs.rows;
import static com.branoro.mall.community.Jobs.tap;
import static com.branoro.mall.community.Jobs.texts;
import static com.branoro.mall.community.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.server.CommunityArea;
import com.branoro.mall.server.ShopServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A post's details with comments; comment, reply and delete an own comment; delete an own post. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySectionDetailsActivityTest {
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Opens a post as the lists do, with the post's id, topic and author. */
    private static Activity open(long sectionId, long topicId, long author) {
        Section section = new Section();
        // Only id, topic and author are set; the author goes in time.
        section.time = author;
        section.id = sectionId;
        section.topicId = topicId;
        return Robolectric.buildActivity(CommunitySectionDetailsActivity.class,
                CommunitySectionDetailsActivity.buildIntent(App.getInstance(), section)).setup().get();
    }

    private static void send(Activity details, String text) throws InterruptedException {
        // idleFor moves the looper's clock and runs the tasks that become due, which plain idling
        // would not reach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the editor opens after 400 ms
        ((EditText) details.findViewById(R.id.viewCommunityEditor).findViewById(R.id.viewEditor)).setText(text);
        TextView sendButton = (TextView) details.findViewById(R.id.buttonSend);
        // Checks that the button is in its send state before tapping it.
        assertEquals(details.getString(R.string.send), sendButton.getText().toString());
        tap(sendButton);
    }

    @Test
    public void commentsRepliesAndDeletesOwnComment() throws Exception {
        login("13800000001", "secret1");
        // Post 101 in topic 1 belongs to the logged-in member 10001.
        Activity details = open(101, 1, 10001);
        RecyclerView list = (RecyclerView) details.findViewById(R.id.viewSectionDetails);
        waitFor("the post and its comment", () -> rows(list).contains("锅巴满分") && rows(list).contains("看着就好吃！"));

        // rows() left the list at its end; back at the top, find() starts from the post's own row.
        list.scrollToPosition(0);
        tap(find(list, R.id.buttonComment));
        send(details, "真香");
        waitFor("the new comment", () -> rows(list).contains("真香|"));
        CommunityArea area = CommunityArea.of(server.api);
        JSONObject mine = area.comments.values().stream().filter(c -> c.optString("text").equals("真香")).findFirst().get();
        assertEquals(10001, mine.getLong("author"));
        // A comment on the post itself is stored with to 0, while the reply below carries the
        // member it answers.
        assertEquals(0, mine.getLong("to"));

        // Scrolls through to the end so the comment rows are attached; click() only searches
        // attached views.
        rows(list);
        assertTrue(click(list, "看着就好吃！")); // another's comment: reply
        send(details, "谢谢");
        waitFor("the reply", () -> rows(list).contains("谢谢|"));
        // The reply is stored with to 10002, the author of the comment it answers.
        assertTrue(area.comments.values().stream().anyMatch(c -> c.optString("text").equals("谢谢") && c.optLong("to") == 10002));

        rows(list);
        assertTrue(click(list, "真香")); // own comment: delete menu
        // The delete entry is found by its text in the menu dialog's view tree.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), details.getString(R.string.delete)));
        waitFor("the comment gone", () -> !rows(list).contains("真香|"));
        assertFalse(area.comments.containsKey(mine.getLong("id")));
    }

    @Test
    public void deletesOwnPostThenShowsItDeleted() throws Exception {
        // Member 10002 owns post 102, so its menu offers delete.
        login("13800000002", "secret2");
        Activity details = open(102, 2, 10002);
        waitFor("the post", () -> texts(details.findViewById(R.id.viewSectionDetails)).contains("空调装好了"));
        tap(details.findViewById(R.id.viewTitleBar).findViewById(R.id.viewRightImageButton));
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), details.getString(R.string.delete)));
        // Here the negative button is the one that confirms the delete.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        waitFor("the screen to close", details::isFinishing);
        // Post 102 is gone from the shared server; the other test uses only post 101, so the order
        // of the two does not matter.
        assertFalse(CommunityArea.of(server.api).posts.containsKey(102L));

        Activity again = open(102, 2, 10002);
        // Opening the deleted post again closes the screen with a toast instead of showing the
        // post.
        waitFor("the deleted post's screen to close", again::isFinishing);
        assertEquals("帖子已删除", ShadowToast.getTextOfLatestToast());
    }
}
