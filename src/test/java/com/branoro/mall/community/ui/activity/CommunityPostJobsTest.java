/*
 * Exercises the actions on a post's details screen against a local ShopServer, checking both what
 * the screen shows and what the server stored. Each test opens the screen with a hand-built
 * Section, waits for it to load, then drives taps and dialogs through the Jobs helpers. Screens
 * started by a tap are built from their recorded intents by next(). Login differs per test, and
 * all tests share one server whose posts, likes and reports they change.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.server.CommunityArea;
import com.branoro.mall.server.ShopServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** From a post's details: like / unlike, who liked it, report, share, the author's page. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPostJobsTest {
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Opens a post as the lists do, and waits for it. */
    private static Activity open(long sectionId, long topicId, long author) throws InterruptedException {
        // Only id, topic and author are set, with the author in time, the field the parser fills
        // from lCreatorUin.
        Section section = new Section();
        section.id = sectionId;
        section.topicId = topicId;
        section.time = author;
        Activity details = Robolectric.buildActivity(CommunitySectionDetailsActivity.class,
                CommunitySectionDetailsActivity.buildIntent(App.getInstance(), section)).setup().get();
        RecyclerView list = (RecyclerView) details.findViewById(R.id.viewSectionDetails);
        // Either topic name as a whole text shows that the post's row is bound; rows() scrolls
        // through the list and leaves it at its end.
        waitFor("the post", () -> rows(list).contains("|厨房达人|") || rows(list).contains("|晒单有礼|"));
        return details;
    }

    /** The screen the last tap started, built from its intent. */
    private static Activity next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity returns null when the last tap started nothing, and the next line
        // then throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void likesUnlikesAndListsWhoLiked() throws Exception {
        login("13800000001", "secret1");
        Activity details = open(102, 2, 10002);
        RecyclerView list = (RecyclerView) details.findViewById(R.id.viewSectionDetails);
        // A live reference into the server's state; the asserts below rely on the server changing
        // this object in place.
        JSONObject post = CommunityArea.of(server.api).posts.get(102L);
        // Each tap first waits 510 ms, so three taps in a row are not dropped as repeats.
        tap(find(list, R.id.buttonLike));
        waitFor("one like", () -> "1".equals(((TextView) find(list, R.id.viewTotalLike)).getText().toString()));
        assertEquals(10001, post.getJSONArray("likes").getLong(0));
        tap(find(list, R.id.buttonLike));
        // Unliking is judged by the count no longer reading 1, whatever it shows instead.
        waitFor("the like taken back", () -> !"1".equals(((TextView) find(list, R.id.viewTotalLike)).getText().toString()));
        assertEquals(0, post.getJSONArray("likes").length());
        tap(find(list, R.id.buttonLike));
        // The third tap is checked on the server's likes array instead of the count text.
        waitFor("the like again", () -> post.optJSONArray("likes").length() == 1);

        // Started directly with the post id instead of by a tap; next() then builds the recorded
        // intent.
        CommunityLikeActivity.start(details, 102);
        Activity likers = next(details);
        // Only member 10001 likes the post now, so 小美 is expected as that member's name.
        waitFor("the likers", () -> texts(likers.findViewById(R.id.viewLikeList)).contains("小美|"));
    }

    @Test
    public void reportsAPostWithAReason() throws Exception {
        login("13800000002", "secret2");
        Activity details = open(101, 1, 10001);
        // Opens the post's menu dialog; click() finds the report entry by its text in the dialog's
        // view tree.
        tap(details.findViewById(R.id.viewTitleBar).findViewById(R.id.viewRightImageButton));
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), details.getString(R.string.reportThisPost)));
        Activity report = next(details);
        tap(report.findViewById(R.id.viewOther));
        ((EditText) report.findViewById(R.id.viewEditor)).setText("广告链接");
        tap(report.findViewById(R.id.viewReportButton));
        waitFor("the report sent", report::isFinishing);
        assertEquals(report.getString(R.string.reportSuccess), ShadowToast.getTextOfLatestToast());
        // The first stored report; no other test in this class sends one.
        JSONObject sent = CommunityArea.of(server.api).reports.get(0);
        assertEquals(101, sent.getLong("post"));
        // 6 is the type expected after choosing viewOther.
        assertEquals(6, sent.getInt("type"));
        assertEquals("广告链接", sent.getString("info"));
        // The reporter is the logged-in member 10002, not the post's author 10001.
        assertEquals(10002, sent.getLong("user"));
    }

    @Test
    public void sharingWithoutTheQqAppReportsNoShare() throws Exception {
        Activity details = open(101, 1, 10001);
        tap(find((RecyclerView) details.findViewById(R.id.viewSectionDetails), R.id.buttonShare));
        // Taps the viewButtonQQ target in the dialog that buttonShare opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.viewButtonQQ));
        waitFor("the QQ answer", () -> "QQ is not installed".equals(ShadowToast.getTextOfLatestToast()));
        // optInt reads an absent shares field as 0, so this also holds when the server never set
        // it.
        assertEquals(0, CommunityArea.of(server.api).posts.get(101L).optInt("shares"));
    }

    @Test
    public void opensTheAuthorsPage() throws Exception {
        Activity details = open(102, 2, 10002);
        tap(find((RecyclerView) details.findViewById(R.id.viewSectionDetails), R.id.viewNickname));
        Activity page = next(details);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.viewSectionList);
        // The author's nickname in the header and the author's post text both show once the page
        // has loaded.
        waitFor("the member's header and posts", () -> rows(list).contains("阿强|") && rows(list).contains("空调装好了"));
        assertEquals("1", ((TextView) find(list, R.id.viewSectionTotal)).getText().toString()); // from the basic info
    }
}
