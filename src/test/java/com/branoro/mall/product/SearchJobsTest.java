/*
 * Tests SearchActivity against a ShopServer started once for the class, reading results through
 * Ui's bound-row helpers and waiting on network replies with Ui.waitFor. A search starts either
 * from a category id through startCategory, or from id 0 followed by a keyword that is typed and
 * submitted as the keyboard's search action. Some tests change the server's data first:
 * searchTwentyThreePots adds products, and the link test switches the home search hint's type,
 * then sets it back in finally. The filter tests walk the panel's fragment back stack, confirming
 * with viewRightButton or cancelling with viewLeftButton.
 */
package com.branoro.mall.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.product.ui.activity.SearchActivity;
import com.branoro.mall.server.ShopServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search by keyword and by category, paging, the sorts, in-stock only, the filter panel and an empty result. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Shared by all tests: created before the first one runs and closed after the last.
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

    /**
     * Keyword tests pass 0 here and then type their word.
     */
    private static SearchActivity open(int categoryId) {
        SearchActivity.startCategory(Ui.caller(), categoryId);
        return Ui.follow(SearchActivity.class);
    }

    private static RecyclerView results(SearchActivity search) throws InterruptedException {
        RecyclerView list = (RecyclerView) search.findViewById(R.id.searchResultList);
        // The wait ends at the first row of any type, so callers that need a set number of
        // products check titles afterwards.
        Ui.waitFor("search results", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static void type(SearchActivity search, String keyword) {
        EditText box = (EditText) search.findViewById(R.id.viewSearchText);
        box.setText(keyword);
        // Fires the editor action as the keyboard's search key would, which is what submits the
        // search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Searches "测试锅" with 23 such products on the server, 20 of them to a page. */
    private static SearchActivity searchTwentyThreePots() throws Exception {
        // Product 1101 is the template. Each clone is a JSON round-trip copy, so changing one
        // clone does not change the template or the other clones.
        JSONObject model = server.api.products.get("1101");
        for (int i = 1; i <= 23; i++) {
            // Keys run from "91" to "923", and each fiid matches its key. For example, i=7 gives
            // key "97" with title "测试锅 7".
            server.api.products.put("9" + i, new JSONObject(model.toString()).put("fiid", "9" + i).put("title", "测试锅 " + i));
        }
        SearchActivity search = open(0);
        type(search, "测试锅");
        return search;
    }

    @Test
    public void keywordSearchPagesThroughResults() throws Exception {
        SearchActivity search = searchTwentyThreePots();
        RecyclerView list = results(search);
        // A page holds 20 rows, so only 20 of the 23 matches arrive first.
        assertEquals(20, Ui.titles(list).size());
        assertEquals("测试锅 1", Ui.titles(list).get(0));

        // Scrolling to the last loaded row makes the list ask for the next page, which holds the
        // remaining 3.
        list.smoothScrollToPosition(19);
        Ui.waitFor("the second page", () -> Ui.titles(list).size() == 23);
        assertEquals("测试锅 23", Ui.titles(list).get(22));
    }

    @Test
    public void filterAfterPagingStartsAtTheFirstPage() throws Exception {
        SearchActivity search = searchTwentyThreePots();
        RecyclerView list = results(search);
        list.smoothScrollToPosition(19);
        Ui.waitFor("the second page", () -> Ui.titles(list).size() == 23);

        // Once a second page has loaded, applying a filter must reset paging and show page one
        // again.
        search.findViewById(R.id.orderSelectText).performClick();
        Ui.waitFor("the filter panel", () -> search.findViewById(R.id.seeHasGoodsBtn) != null);
        search.findViewById(R.id.seeHasGoodsBtn).performClick();
        search.findViewById(R.id.viewRightButton).performClick();
        // Waiting for no running request keeps a late second-page reply from slipping in after the
        // count reaches 20.
        Ui.waitFor("the first page of in-stock results", () -> Ui.titles(list).size() == 20 && Ui.noRequestRunning());
        assertEquals("测试锅 1", Ui.titles(list).get(0));
    }

    @Test
    public void sortsOrderCategoryResults() throws Exception {
        SearchActivity search = open(11);
        RecyclerView list = results(search);
        // Parallel arrays: for sort i, first[i] and second[i] are the expected top two titles. For
        // example, i=1 (price up) gives 4L 白色 and then 4L 金色.
        int[] rows = {R.id.viewSalesVolume, R.id.viewPriceUp, R.id.viewPriceDown, R.id.viewSearchSynthesize};
        String[] first = {"智能IH电饭煲 4L 白色", "智能IH电饭煲 4L 白色", "智能IH电饭煲 5L 白色", "智能IH电饭煲 4L 白色"};
        String[] second = {"智能IH电饭煲 5L 白色", "智能IH电饭煲 4L 金色", "智能IH电饭煲 4L 金色", "智能IH电饭煲 4L 金色"};
        for (int i = 0; i < rows.length; i++) {
            search.findViewById(R.id.orderSortText).performClick();
            // The sort options live in a popup window, which is reached through the application
            // shadow's latest popup.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(rows[i]).performClick();
            // A copy of i that the lambda can capture, since i changes.
            int n = i;
            // The third title is read back from the list itself, so only the first two positions
            // are checked. The equals call still requires exactly three product rows.
            Ui.waitFor("sorted results", () -> Ui.titles(list).equals(List.of(first[n], second[n], Ui.titles(list).get(2))));
        }
    }

    @Test
    public void inStockOnlyHidesSoldOutGoods() throws Exception {
        // Category 2 holds both an in-stock product and the sold-out water purifier.
        SearchActivity search = open(2);
        RecyclerView list = results(search);
        assertTrue(Ui.titles(list).containsAll(List.of("直流变频落地扇", "RO反渗透净水器 400G")));

        search.findViewById(R.id.orderSelectText).performClick();
        Ui.waitFor("the filter panel", () -> search.findViewById(R.id.seeHasGoodsBtn) != null);
        search.findViewById(R.id.seeHasGoodsBtn).performClick();
        search.findViewById(R.id.viewRightButton).performClick();
        // Waits for the sold-out product to drop out, then checks that the in-stock one is still
        // there.
        Ui.waitFor("in-stock results", () -> !Ui.titles(list).contains("RO反渗透净水器 400G"));
        assertTrue(Ui.titles(list).contains("直流变频落地扇"));
    }

    /** Opens the filter panel and picks the rice-cooker category; returns its attribute list, once loaded. */
    private static ListView pickRiceCookers(SearchActivity search) throws Exception {
        // Each step opens a new view, so the method waits for it before clicking inside it.
        search.findViewById(R.id.orderSelectText).performClick();
        Ui.waitFor("the filter panel", () -> search.findViewById(R.id.vecAttrLayout) != null);
        search.findViewById(R.id.vecAttrLayout).performClick();
        Ui.waitFor("the category picker", () -> search.findViewById(R.id.expandableListView) != null);
        ExpandableListView categories = (ExpandableListView) search.findViewById(R.id.expandableListView);
        // With group 0 expanded, flat position 1 is that group's first child; position 0 is the
        // group header.
        categories.expandGroup(0);
        Ui.click(categories, 1);
        ListView attrs = (ListView) search.findViewById(R.id.vecAttrList);
        // The wait expects exactly one attribute for this category.
        Ui.waitFor("the category's attributes", () -> attrs.getAdapter().getCount() == 1);
        return attrs;
    }

    @Test
    public void filterPanelPicksCategoryAndAttribute() throws Exception {
        SearchActivity search = open(1);
        RecyclerView list = results(search);
        // Category 1 shows 4 products before filtering; the rice cookers alone are 3.
        assertEquals(4, Ui.titles(list).size());

        ListView attrs = pickRiceCookers(search);
        assertEquals("电饭煲", Ui.text(search, R.id.attrValueText));

        Ui.click(attrs, 0);
        Ui.waitFor("the options", () -> search.findViewById(R.id.listView) != null);
        ListView options = (ListView) search.findViewById(R.id.listView);
        // Binds option row 1 to check that it reads 5L before choosing it.
        assertEquals("5L", Ui.text(options.getAdapter().getView(1, null, options), R.id.itemNameText));
        Ui.click(options, 1);
        // The option list sits in its own fragment in bodyLayout, with its own confirm button.
        Fragment optionPanel = search.getFragmentManager().findFragmentById(R.id.bodyLayout);
        optionPanel.getView().findViewById(R.id.viewRightButton).performClick();
        // A back stack of one entry means the filter panel is showing again.
        Ui.waitFor("the panel again", () -> search.getFragmentManager().getBackStackEntryCount() == 1);
        search.getFragmentManager().findFragmentById(R.id.bodyLayout).getView().findViewById(R.id.viewRightButton).performClick();
        // Only the 5L rice cooker should remain after both confirmations.
        Ui.waitFor("filtered results", () -> Ui.titles(list).equals(List.of("智能IH电饭煲 5L 白色")));
    }

    @Test
    public void cancelledOptionsAreNotApplied() throws Exception {
        SearchActivity search = open(1);
        RecyclerView list = results(search);
        ListView attrs = pickRiceCookers(search);

        Ui.click(attrs, 0);
        Ui.waitFor("the options", () -> search.findViewById(R.id.listView) != null);
        Ui.click((ListView) search.findViewById(R.id.listView), 1);
        Fragment optionPanel = search.getFragmentManager().findFragmentById(R.id.bodyLayout);
        // The left button leaves the option panel without keeping the 5L choice.
        optionPanel.getView().findViewById(R.id.viewLeftButton).performClick();
        Ui.waitFor("the panel again", () -> search.getFragmentManager().getBackStackEntryCount() == 1);
        search.getFragmentManager().findFragmentById(R.id.bodyLayout).getView().findViewById(R.id.viewRightButton).performClick();
        // Three results means only the category applies and the cancelled option does not.
        Ui.waitFor("the category's results", () -> Ui.titles(list).size() == 3);
    }

    @Test
    public void searchWithoutHitsSaysSo() throws Exception {
        SearchActivity search = open(0);
        type(search, "洗衣机");
        // Both must hold: the tip is shown and the result list is gone.
        Ui.waitFor("the no-result tip", () -> search.findViewById(R.id.noResultLayout).getVisibility() == View.VISIBLE
                && search.findViewById(R.id.searchResultList).getVisibility() == View.GONE);
        assertTrue(Ui.text(search, R.id.noResultTipText).contains("洗衣机"));
    }

    @Test
    public void emptySearchWordSearchesTheServersDefaultWord() throws Exception {
        SearchActivity search = open(0);
        // Waits for the landing page, so the server's default word has arrived before an empty
        // search is submitted.
        Ui.waitFor("the search landing", () -> ((RecyclerView) search.findViewById(R.id.defaultResultList)).getAdapter().getItemCount() > 0);
        // Two spaces count as an empty word, so the box takes the server's default word and
        // searches it.
        type(search, "  ");
        assertEquals("电饭煲", Ui.text(search, R.id.viewSearchText));
        Ui.waitFor("the rice cookers", () -> Ui.titles((RecyclerView) search.findViewById(R.id.searchResultList)).size() == 3);
    }

    @Test
    public void emptySearchWordOpensTheServersLinkWhenItSaysSo() throws Exception {
        // With type 3, an empty search opens the hint's link instead of searching.
        JSONObject hint = server.api.data.getJSONObject("home").getJSONObject("search").put("type", 3);
        try {
            SearchActivity search = open(0);
            Ui.waitFor("the search landing", () -> ((RecyclerView) search.findViewById(R.id.defaultResultList)).getAdapter().getItemCount() > 0);
            type(search, "");
            assertEquals(hint.getString("link"), Ui.follow(WebPageActivity.class).getIntent().getStringExtra("INTENT_URL"));
        } finally {
            // Set back in finally, so the change does not outlive this test even when an assertion
            // fails.
            hint.put("type", 2);
        }
    }

    @Test
    public void hotWordOfTheSearchIndexSearchesIt() throws Exception {
        SearchActivity search = open(0);
        RecyclerView landing = (RecyclerView) search.findViewById(R.id.defaultResultList);
        // The hot words appear in the first row of view type 1; the wait also needs that row to
        // exist.
        Ui.waitFor("the search index", () -> landing.getAdapter().getItemCount() > 0 && Ui.row(landing, 1) != null);
        // Finds the word by its shown text rather than by position.
        Ui.withText(Ui.row(landing, 1), "空调").performClick();
        assertEquals("空调", Ui.text(search, R.id.viewSearchText));
        // The two air conditioners, in this order, are the expected results for 空调.
        Ui.waitFor("the air conditioners", () -> Ui.titles((RecyclerView) search.findViewById(R.id.searchResultList))
                .equals(List.of("变频冷暖壁挂式空调 1.5匹", "变频冷暖壁挂式空调 1匹")));
    }
}
