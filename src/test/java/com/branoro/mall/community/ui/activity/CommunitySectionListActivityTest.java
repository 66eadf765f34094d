/*
 * Tests a topic's post list against a local ShopServer. Tapping a one-picture post's picture opens
 * the post. Scrolling to the end pages in the next posts, and pull to refresh drops back to a
 * fresh first page. Extra posts are put straight into the server's CommunityArea, and the looper
 * and clock are stepped by hand where animations or the order of requests depend on them.
 */
package com.branoro.mall.community.ui.activity;

import static com.branoro.mall.community.Jobs.addPost;
import static com.branoro.mall.community.Jobs.find;
import static com.branoro.mall.community.Jobs.tap;
import static com.branoro.mall.community.Jobs.texts;
import static com.branoro.mall.community.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.server.CommunityArea;
import com.branoro.mall.server.ShopServer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** A topic's posts: first page, the next page on scrolling to the end, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySectionListActivityTest {
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private static CommunitySectionListActivity openTopic(long id, String name) {
        Topic topic = new Topic();
        topic.id = id;
        topic.name = name;
        return Robolectric.buildActivity(CommunitySectionListActivity.class,
                CommunitySectionListActivity.createIntent(App.getInstance(), topic)).setup().get();
    }

    @Test
    public void tappingAPostsOnlyPictureOpensThePost() throws Exception {
        CommunitySectionListActivity activity = openTopic(2, "晒单有礼");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.viewSectionList);
        waitFor("the one-picture post", () -> texts(list).contains("空调装好了"));
        tap(find(list, R.id.viewSinglePicture2)); // 120 x 120: the non-landscape view
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Comparing against null in place of the class name turns a missing intent into an
        // assertion failure instead of a NullPointerException.
        assertEquals(CommunitySectionDetailsActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void topicPostsPageOnScrollAndRefresh() throws Exception {
        CommunityArea area = CommunityArea.of(server.api);
        // Ids 301 to 312, 31 to 42 hours old, so 旧帖 12 is the oldest post.
        for (int i = 1; i <= 12; i++) addPost(area, 300 + i, 1, "旧帖 " + i, 30 + i); // 13 posts in topic 1
        CommunitySectionListActivity activity = openTopic(1, "厨房达人");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.viewSectionList);
        // The topic header plus ten posts, the size of the first page.
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 1 + 10);
        assertTrue(texts(list).contains("分享你的拿手菜|"));
        assertTrue(texts(list).contains("用新电饭煲做的煲仔饭，锅巴满分|"));

        synchronized (server.api) { // the server answers only after the cached page is shown, as a real network would
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            // At most 200 frames, 3.2 s of looper time; the loop ends early once the row count
            // changes.
            for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 1 + 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // frame by frame until the next page is asked for
            }
            // Then 300 ms of wall time idling without moving the clock, before the lock is
            // released.
            for (long until = System.currentTimeMillis() + 300; System.currentTimeMillis() < until; ) ShadowLooper.idleMainLooper();
        }
        // The header plus all 13 posts once the server may answer.
        waitFor("page 2", () -> list.getAdapter().getItemCount() >= 1 + 13);
        // Row 13 is the last one: the header at 0, then 13 posts.
        list.scrollToPosition(13);
        waitFor("the oldest post", () -> texts(list).contains("旧帖 12|"));

        // A post created now, which must come first after the refresh.
        addPost(area, 400, 1, "刚发的新帖", 0);
        PtrFrameLayout refresh = (PtrFrameLayout) activity.findViewById(R.id.viewRefreshLayout);
        refresh.autoRefresh();
        // frame by frame, since the header slides in and back on the clock, until its slide has ended
        for (int i = 0; i < 1000 && (refresh.isRefreshing() || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            // The sleep gives the network threads time; the clock then moves one 16 ms frame and
            // up to 100 due tasks run.
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int n = 0; n < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); n++) shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Refreshing drops the paged-in rows, down from 14 or more to at most the header, ten
        // posts and one more row.
        waitFor("the refreshed first page", () -> list.getAdapter().getItemCount() <= 1 + 10 + 1);
        list.scrollToPosition(0);
        waitFor("the new post on top", () -> texts(list).contains("刚发的新帖|"));
        // The title bar still shows the topic's name after the refresh.
        assertTrue(texts(activity.findViewById(R.id.viewTitleBar)).contains("厨房达人|"));
    }
}
