/*
 * Opens a product's detail page straight on its review list and checks what the server's seeded
 * comments give. The tests cover the first review's text and praise count, and a first praise that
 * counts while a second is refused. They also cover the review's two photos in
 * PhotoDisplayActivity, the tag counts, and paging to the end. Each test ends with a logout so one
 * test's login does not carry into the next, while the server and the praises it records last for
 * the whole class.
 */
package com.branoro.mall.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.PhotoDisplayActivity;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.server.ShopServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A product's reviews on the detail page's comment tab, praising one, and its photos full screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void logout() {
        App.getInstance().logout();
    }

    /** The review list of the item, opened as "see all reviews" opens it. */
    private static RecyclerView reviews(String itemId) throws InterruptedException {
        // Passing true as the last argument opens the review list, where ProductJobsTest.open
        // passes false. Waiting for at least three items means rows up to the first review, at
        // position 2, exist.
        ProductDetailsActivity.start(Ui.caller(), itemId, ProductDetailsActivity.ShowType.NORMAL, true);
        ProductDetailsActivity page = Ui.follow(ProductDetailsActivity.class);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        Ui.waitFor("the reviews", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        return list;
    }

    @Test
    public void readAndPraiseReviews() throws Exception {
        Ui.login("13800000002", "secret2");
        RecyclerView list = reviews("1001");
        View first = Ui.row(list, 2);
        assertEquals("煮饭很香，预约功能好用", Ui.text(first, R.id.commentContentText));
        assertEquals("0", Ui.text(first, R.id.commentLikeBtn));

        first.findViewById(R.id.commentLikeBtn).performClick();
        Ui.waitFor("the praise", () -> Ui.text(Ui.row(list, 2), R.id.commentLikeBtn).equals("1"));
        // The server records a praise as comment id and user id joined by '#': comment 7001 by
        // user 10002.
        assertTrue(server.api.praised.contains("7001#10002"));

        Thread.sleep(500);
        Ui.row(list, 2).findViewById(R.id.commentLikeBtn).performClick();
        Ui.waitFor("the refusal", () -> list.getContext().getString(R.string.product_comment_re_praise).equals(Ui.toast()));
        // The refused second praise must leave the count at 1 on the rebound row.
        assertEquals("1", Ui.text(Ui.row(list, 2), R.id.commentLikeBtn));
    }

    @Test
    public void viewReviewPhotosFullScreen() throws Exception {
        RecyclerView list = reviews("1001");
        ViewGroup photos = (ViewGroup) Ui.row(list, 2).findViewById(R.id.commentImageLayout);
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(1).performClick();

        PhotoDisplayActivity viewer = Ui.follow(PhotoDisplayActivity.class);
        // The viewer opens on the clicked photo, the second of two, and its counter follows the
        // pager when it moves back to the first.
        assertEquals("2/2", Ui.text(viewer, R.id.product_detail_photo_show_num));
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertEquals("1/2", Ui.text(viewer, R.id.product_detail_photo_show_num));
    }

    @Test
    public void reviewTagsWithTheirCounts() throws Exception {
        RecyclerView list = reviews("1001");
        Ui.waitFor("the tags", () -> Ui.withText(Ui.row(list, 1), "煮饭香(2)") != null);
        assertTrue(Ui.withText(Ui.row(list, 1), "外观好看(1)") != null);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // The 23 extra comments for item 1002 make one full page of 20 and a second page of 3. The
        // item count therefore goes from 21 to 24 with the header row.
        for (int i = 1; i <= 23; i++) {
            server.api.data.getJSONArray("comments").put(new JSONObject().put("id", 8000 + i).put("fiid", "1002")
                    .put("user", 10001).put("score", 5).put("text", "第" + i + "条评价").put("hoursAgo", i));
        }
        RecyclerView list = reviews("1002");
        assertEquals(21, list.getAdapter().getItemCount()); // the header and the first 20
        list.fling(0, 20000);
        Ui.waitFor("page 2", () -> list.getAdapter().getItemCount() == 24);
        // With the header at 0 and comment i at position i, the list runs newest first by
        // hoursAgo, and position 23 holds the oldest, 第23条评价.
        assertEquals("第23条评价", Ui.text(Ui.clickRow(list, 23), R.id.commentContentText));

        list.fling(0, 20000);
        // A further fling finds no more pages; the wait ends when the last item's view type is 4,
        // the type the adapter gives its end-of-list row.
        Ui.waitFor("the end of the list", () -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 4);
    }
}
