/*
 * Drives MainActivity's community tab under Robolectric against a ShopServer started once for the
 * class. It logs in a seed user, opens the tab, scrolls the home list row by row to collect its
 * text, then taps the sign button twice. The first tap must show ShowSignSuccessDialog with a +5
 * tip and raise the member's stored score from 120 to 125. The second tap must open a different
 * dialog saying the user has already signed, and leave the score unchanged. Static helpers from
 * Jobs do the login, the taps, the waiting and the text collection.
 */
package com.branoro.mall.community.ui.fragment;

import static com.branoro.mall.community.Jobs.holdBanners;
import static com.branoro.mall.community.Jobs.login;
import static com.branoro.mall.community.Jobs.tap;
import static com.branoro.mall.community.Jobs.texts;
import static com.branoro.mall.community.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.community.ui.view.ShowSignSuccessDialog;
import com.branoro.mall.server.CommunityArea;
import com.branoro.mall.server.ShopServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The community tab and the daily sign-in, from MainActivity's community tab. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {
    /**
     * Started once before the class's test and closed after it; its api is read directly to check
     * the member's stored score, not only what the screen shows.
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
    public void tabShowsSliderTopicsHotPostsAndScoreThenSignsInOncePerDay() throws Exception {
        login("13800000001", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(App.getInstance(), 1, false))
                .setup().get();
        tap(main.findViewById(R.id.viewTabCommunity));
        // The community tab's fragment is looked up by the tag "tab3", and its list reuses the
        // viewHomepage id.
        RecyclerView list = (RecyclerView) main.getFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.viewHomepage);
        // user row, slider row, topic title + 2 topics, hot title + 2 posts
        waitFor("the community home rows", () -> list.getAdapter().getItemCount() == 8);
        holdBanners(main.getWindow().getDecorView());
        StringBuilder shown = new StringBuilder();
        // A RecyclerView binds only rows near the visible area, so each of the 8 rows is scrolled
        // into view before texts collects what is bound; the joined text is then searched for both
        // topic names and the hot post.
        for (int i = 0; i < 8; i++) {
            list.scrollToPosition(i);
            waitFor("row " + i, () -> true);
            shown.append(texts(list));
        }
        assertTrue(shown.toString(), shown.toString().contains("厨房达人|") && shown.toString().contains("晒单有礼|"));
        assertTrue(shown.toString(), shown.toString().contains("用新电饭煲做的煲仔饭，锅巴满分"));
        list.scrollToPosition(0);
        // Scrolling back to position 0 rebinds the user row so its score view can be read; text
        // returns null while the view is absent, and null never equals "120", so the wait keeps
        // polling.
        waitFor("the score 120", () -> "120".equals(text(list, R.id.viewScore)));

        tap(list.findViewById(R.id.viewSign));
        waitFor("the sign-in dialog", () -> ShadowDialog.getLatestDialog() instanceof ShowSignSuccessDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both checks are needed: the dialog tip must carry +5, and member 10001's record on the
        // server must have gone from 120 to 125.
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.signSuccessTip).contains("+5"));
        assertEquals(125, CommunityArea.of(server.api).member(10001).optInt("score"));
        waitFor("the new score", () -> "125".equals(text(list, R.id.viewScore)));
        dialog.dismiss();

        tap(list.findViewById(R.id.viewSign));
        // Both tips use the signSuccessTip id, so the second dialog is told apart from the first
        // by comparing against the first dialog object.
        waitFor("the already-signed dialog", () -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.signSuccessTip).contains("已签到"));
        // The score stays at 125, so a second sign-in on the same day adds nothing.
        assertEquals(125, CommunityArea.of(server.api).member(10001).optInt("score"));
    }

    /**
     * Searches under any root, so the same helper serves the list and a dialog's decor view; it
     * returns null when the id is absent, and the cast means the id must name a TextView.
     */
    private static String text(android.view.View root, int id) {
        android.view.View v = root.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }
}
