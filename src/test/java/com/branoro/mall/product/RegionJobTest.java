/*
 * Tests the delivery-area flow against a ShopServer that is started once for the class. Each test
 * first waits for the district file the app downloads at start. It then picks an area through
 * SelectProvinceActivity, from the search screen or the product page, or lets LocationHelper work
 * one out from system properties. The picker's result intent is handed back by hand with
 * receiveResult, and the tests check the codes SessionManager stores, the text on screen and the
 * ticks when the picker is reopened. Before each test, the stored address is blanked, so every
 * test starts from the app's default area.
 */
package com.branoro.mall.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.mall.AppConstants;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.SelectProvinceActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.utils.LocationHelper;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.product.ui.activity.SearchActivity;
import com.branoro.mall.server.ShopServer;
import com.branoro.mall.util2.FileUtils2;
import com.branoro.mall.util2.SessionManager;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The delivery region, picked from the server's district data (province, city and area) or located, handed back to the search and the detail page. */
@RunWith(RobolectricTestRunner.class)
public class RegionJobTest {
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

    @Before
    public void noAreaYet() {
        // With every field empty, the session reports the default area's codes, which the first
        // assertion of pickProvinceCityAndArea relies on.
        SessionManager.getInstance().setAddress("", "", "", "", "", ""); // the stored area outlives the test's App
    }

    /**
     * This is looked up again on each call, so it finds whichever level's list currently fills
     * bodyLayout after a click.
     */
    private static RecyclerView rows(Activity picker) {
        return (RecyclerView) picker.getFragmentManager().findFragmentById(R.id.bodyLayout).getView().findViewById(R.id.recyclerView);
    }

    private static void waitForDistricts() throws InterruptedException {
        // File.length() is 0 for a file that does not exist yet, so the wait also covers a
        // download that has not started.
        File districts = new File(FileUtils2.getExternalFilePath(AppConstants.APP_DIR, "districtData.js"));
        Ui.waitFor("the district data the app fetches at start", () -> districts.length() > 0);
    }

    /** Whether the row at that position shows the picker's tick. */
    private static boolean ticked(RecyclerView list, int position) {
        // Creates and binds a detached holder the way the adapter would, so the result does not
        // depend on which rows the list has laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.select_province_selected_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pickProvinceCityAndArea() throws Exception {
        waitForDistricts();
        assertEquals("44,4401,440106", SessionManager.getInstance().getAddress().getAddressIds()); // the default area's codes
        SearchActivity.startCategory(Ui.caller(), 11);
        SearchActivity search = Ui.follow(SearchActivity.class);

        search.findViewById(R.id.orderAreaText).performClick();
        SelectProvinceActivity picker = Ui.follow(SelectProvinceActivity.class);
        RecyclerView provinces = (RecyclerView) picker.findViewById(R.id.recyclerView);
        // One extra row at position 0 plus three provinces, so province rows start at 1 and row 2
        // is 广东.
        assertEquals(1 + 3, provinces.getAdapter().getItemCount());
        assertEquals("广东", Ui.text(Ui.clickRow(provinces, 2), R.id.districtNameText));
        assertEquals("佛山", Ui.text(Ui.clickRow(rows(picker), 1), R.id.districtNameText));
        assertEquals("顺德区", Ui.text(Ui.clickRow(rows(picker), 2), R.id.districtNameText));

        // Picking the last level finishes the picker with RESULT_OK and the chosen area in its
        // result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result to the search screen, as if the user had returned to it.
        shadowOf(search).receiveResult(new Intent(search, SelectProvinceActivity.class), Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
        assertEquals("44,4406,440606", SessionManager.getInstance().getAddress().getAddressIds());
        assertEquals("广东佛山顺德区", Ui.text(search, R.id.orderAreaText));

        // Reopening the picker should mark the stored area at every level.
        search.findViewById(R.id.orderAreaText).performClick();
        picker = Ui.follow(SelectProvinceActivity.class);
        provinces = (RecyclerView) picker.findViewById(R.id.recyclerView);
        // Row 2 (广东) carries the tick and row 1 does not.
        assertTrue(ticked(provinces, 2) && !ticked(provinces, 1));
        Ui.clickRow(provinces, 2);
        assertTrue(ticked(rows(picker), 1) && !ticked(rows(picker), 2));
        Ui.clickRow(rows(picker), 1);
        assertTrue(ticked(rows(picker), 2) && !ticked(rows(picker), 1));
    }

    @Test
    public void locationStoresTheRegionCodes() throws Exception {
        waitForDistricts();
        // Key/value pairs. The loop steps by two: i=0 sets province to 广东, i=2 sets city to 佛山,
        // i=4 sets district to 顺德区.
        String[] place = {"province", "广东", "city", "佛山", "district", "顺德区"};
        for (int i = 0; i < place.length; i += 2) System.setProperty("baidu.location." + place[i], place[i + 1]);
        try {
            new LocationHelper(RuntimeEnvironment.getApplication()).startLocation();
            // Locating must turn the three names into the same codes that picking 佛山顺德区 by hand
            // stores.
            Ui.waitFor("the located area", () -> "44,4406,440606".equals(SessionManager.getInstance().getAddress().getAddressIds()));
            assertEquals("广东佛山顺德区", SessionManager.getInstance().getAddress().getFullAddress(null));
        } finally {
            // Cleared in finally, so the located place does not leak into later tests even when an
            // assertion fails.
            for (int i = 0; i < place.length; i += 2) System.clearProperty("baidu.location." + place[i]);
        }
    }

    @Test
    public void pickTheDetailPagesDeliveryArea() throws Exception {
        waitForDistricts();
        ProductDetailsActivity page = ProductJobsTest.open("1001");
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.product_detail_content);
        // The first row of view type 3 on the detail page holds the send-to layout that opens the
        // picker.
        Ui.row(rows, 3).findViewById(R.id.product_detail_mode_sendtolayout).performClick();
        // Peeked rather than taken, because Ui.follow consumes the next started activity and
        // receiveResult needs this request intent.
        Intent asked = shadowOf(page).peekNextStartedActivityForResult().intent;
        SelectProvinceActivity picker = Ui.follow(SelectProvinceActivity.class);
        assertEquals("广东", Ui.text(Ui.clickRow((RecyclerView) picker.findViewById(R.id.recyclerView), 1), R.id.districtNameText)); // no "current address" row here
        Ui.clickRow(rows(picker), 1);
        Ui.clickRow(rows(picker), 0);

        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The row's state text changes only once the page has reloaded the product for the
        // returned area.
        Ui.waitFor("the product in that area", () -> Ui.text(Ui.row(rows, 3), R.id.product_detail_mode_sendto_state).equals("广东 广州 天河区 现货"));
        page.findViewById(R.id.product_detail_just_buy_btn).performClick();
        String checkout = Ui.follow(WebPageActivity.class).getIntent().getStringExtra("INTENT_URL");
        // The checkout URL is expected to carry 44,4401,440106, the codes the first test records
        // as the default area.
        assertTrue(checkout, checkout.contains("&addr_code=44,4401,440106&"));
    }
}
