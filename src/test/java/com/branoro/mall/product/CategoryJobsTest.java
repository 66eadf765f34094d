/*
 * Opens MainActivity's category tab without a login and waits until the left menu shows the
 * server's three top categories with nothing loading. It then picks the third category. The right
 * side must show three second-level types, the first being 壁挂式空调, and two hot products. Tapping
 * the first type opens SearchActivity, whose results must be exactly two named products in that
 * order. The Ui helpers do the waiting, clicking, reading and following of started activities.
 */
package com.branoro.mall.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.product.ui.activity.SearchActivity;
import com.branoro.mall.server.ShopServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The category tab's tree, from the server's catalogue, and a category's goods opened from it. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {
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
    public void browseCategoryTreeAndOpenCategoryGoods() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.viewTabCategory).performClick();
        ListView menu = (ListView) main.findViewById(R.id.category_left_menus);
        // The menu shows first from the cache; the server's reply then selects the first category again.
        Object tab = main.getFragmentManager().findFragmentByTag("tab2");
        // Three entries alone can come from the cache. The wait also reads the data source's
        // private loading flag and requires no request in flight, so the server's reply cannot
        // reselect the first category after the click below.
        Ui.waitFor("the category menu", () -> menu.getAdapter().getCount() == 3
                && !(boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(tab, "categoryDataSource"), "loading")
                && Ui.noRequestRunning());

        Ui.click(menu, 2);
        GridView types = (GridView) main.findViewById(R.id.category_type1_grid);
        ListView hot = (ListView) main.findViewById(R.id.category_hotones_list);
        // getView with no convertView builds a fresh row straight from the adapter, so the grid's
        // content is read whether or not it has been laid out.
        View type = types.getAdapter().getView(0, null, types);
        assertEquals("壁挂式空调", Ui.text(type, R.id.category_hottype_item_text));
        assertEquals(3, types.getAdapter().getCount());
        assertEquals(2, hot.getAdapter().getCount());
        assertTrue(Ui.text(hot.getAdapter().getView(0, null, hot), R.id.category_hotones_item_dsc).startsWith("变频冷暖壁挂式空调"));

        Ui.click(types, 0);
        SearchActivity search = Ui.follow(SearchActivity.class);
        RecyclerView goods = (RecyclerView) search.findViewById(R.id.searchResultList);
        Ui.waitFor("the category's goods", () -> goods.getAdapter().getItemCount() > 0);
        assertEquals(List.of("变频冷暖壁挂式空调 1.5匹", "变频冷暖壁挂式空调 1匹"), Ui.titles(goods));
    }
}
