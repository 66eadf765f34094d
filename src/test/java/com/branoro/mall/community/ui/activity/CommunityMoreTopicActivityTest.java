/*
 * Opens the all-topics screen against a local server, waits until both topic names are listed,
 * then taps a row and checks that the started intent targets the post list for that topic.
 */
package com.branoro.mall.community.ui.activity;

import static com.branoro.mall.community.Jobs.tap;
import static com.branoro.mall.community.Jobs.texts;
import static com.branoro.mall.community.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.branoro.mall.R;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.server.ShopServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** All topics; a tap opens that topic's posts. */
@RunWith(RobolectricTestRunner.class)
public class CommunityMoreTopicActivityTest {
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
    public void listsAllTopicsAndOpensOne() throws Exception {
        CommunityMoreTopicActivity activity = Robolectric.setupActivity(CommunityMoreTopicActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.viewTopicList);
        // texts() ends every text with '|', so this matches a text that ends with the name, not
        // one that only has it in the middle.
        waitFor("the topics", () -> texts(list).contains("晒单有礼|"));
        assertTrue(texts(list).contains("厨房达人|"));

        // The second row attached to the list; its intent is expected to carry topic id 2.
        tap(list.getChildAt(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunitySectionListActivity.class.getName(), next.getComponent().getClassName());
        // The topic travels as a Serializable extra under INTENT_TOPIC.
        assertEquals(2, ((Topic) next.getSerializableExtra("INTENT_TOPIC")).id);
    }
}
