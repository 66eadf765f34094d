/*
 * Drives posting from a topic's list against a local ShopServer. After login, the compose screen
 * is reached from the list's title bar. It refuses a send with neither text nor pictures, takes
 * two generated PNGs through a faked picker result, and closes at once on send while the upload
 * runs in the background. The stored post's text, author and picture sizes are then checked, along
 * with a pending row in the list during sending and the sent post afterwards.
 */
package com.branoro.mall.community.ui.activity;

import static com.branoro.mall.community.Jobs.login;
import static com.branoro.mall.community.Jobs.tap;
import static com.branoro.mall.community.Jobs.texts;
import static com.branoro.mall.community.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.model.NamedItem;
import com.branoro.mall.base.ui.activity.ImagePickerActivity;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.server.CommunityArea;
import com.branoro.mall.server.ShopServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Create a post with text and photos from a topic's list; an empty post is refused. */
@RunWith(RobolectricTestRunner.class)
public class CommunityCreateSectionActivityTest {
    /**
     * One server for the class, started before its test and closed after it; the assertions read
     * its CommunityArea state.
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
    public void postsTextAndPhotosInTheBackgroundShowingThePendingItem() throws Exception {
        // This member's posts are stored with author 10001, as asserted below.
        login("13800000001", "secret1");
        Topic topic = new Topic();
        topic.id = 1;
        topic.name = "厨房达人";
        CommunitySectionListActivity list = Robolectric.buildActivity(CommunitySectionListActivity.class,
                CommunitySectionListActivity.createIntent(App.getInstance(), topic)).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.viewSectionList);
        // Two rows: the topic header and the one post topic 1 starts with.
        waitFor("the topic's post", () -> rows.getAdapter().getItemCount() == 2);
        tap(list.findViewById(R.id.viewTitleBar).findViewById(R.id.viewRightImageButton));
        // Under Robolectric the tap only records the intent, so the compose screen is built from
        // it by hand.
        Intent compose = shadowOf(list).getNextStartedActivity();
        Activity create = Robolectric.buildActivity(CommunityCreateSectionActivity.class, compose).setup().get();

        tap(create.findViewById(R.id.viewTitleBar).findViewById(R.id.viewRightButton));
        // An empty send only shows this toast and keeps the screen open.
        assertEquals(create.getString(R.string.pleaseInputTextOrSelectPicture), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        tap(create.findViewById(R.id.viewImage1));
        Intent picker = shadowOf(create).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<NamedItem> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = new File(create.getCacheDir(), "photo" + i + ".png");
            // Widths 40 and 60 by 30 px let the second picture's stored size be told apart, and
            // the differing first pixel keeps the two files' contents unequal.
            BufferedImage img = new BufferedImage(40 + i * 20, 30, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, 0xff0000 + i);
            ImageIO.write(img, "png", f);
            picked.add(new NamedItem(i, f.getPath()));
        }
        // Delivers the picker's answer as if ImagePickerActivity had returned the two files under
        // DATA_IMAGES.
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("DATA_IMAGES", picked));
        ((EditText) create.findViewById(R.id.viewEditor)).setText("  今天的红烧肉  ");
        // An array, so the anonymous observer can set it; each onChanged records whether row 0 was
        // ever of type 1.
        boolean[] pendingShown = {false};
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                pendingShown[0] |= rows.getAdapter().getItemViewType(0) == 1; // a sending row on top
            }
        });
        tap(create.findViewById(R.id.viewTitleBar).findViewById(R.id.viewRightButton));
        // The screen closes right after the send, before the server has the post, which is why the
        // server and the list are polled below.
        assertTrue(create.isFinishing());

        CommunityArea area = CommunityArea.of(server.api);
        waitFor("the post on the server", () -> {
            // Three stored posts once the new one arrives, so the server starts with two.
            return area.posts.size() == 3;
        });
        assertTrue("no pending item while sending", pendingShown[0]);
        // The new post is taken to be the one with the highest id.
        JSONObject post = area.posts.get(area.posts.keySet().stream().max(Long::compare).get());
        // The spaces around the editor text are trimmed before sending.
        assertEquals("今天的红烧肉", post.getString("text"));
        assertEquals(10001, post.getLong("author"));
        assertEquals(2, post.getJSONArray("pics").length());
        // Index 1 is the second generated image: 40 + 1 × 20 = 60 px wide and 30 px high.
        assertEquals(60, post.getJSONArray("pics").getJSONObject(1).getInt("width"));
        assertEquals(30, post.getJSONArray("pics").getJSONObject(1).getInt("height"));
        // no pending item left (type 2 = the topic's header on top), the sent post below it
        waitFor("the sent post in the list", () -> rows.getAdapter().getItemViewType(0) == 2 && rows.getAdapter().getItemCount() == 3
                && texts(rows).contains("今天的红烧肉|"));
    }
}
