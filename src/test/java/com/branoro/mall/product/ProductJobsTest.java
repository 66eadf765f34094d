/*
 * Opens ProductDetailsActivity for seeded items as a product list would, then checks what each
 * section shows and what it sends to the server. The sections cover title and price, the notice,
 * presell and flash sale, model and quantity, cart and buy-now, and stock notices. They also cover
 * delivery region, the trial report, favourites, sharing, promotions, recommendations, service
 * terms and the pull-up to detail pictures. Rows are found by fixed positions in
 * product_detail_content, for example 2 for product info, 3 for the model, 5 for service, 7 for
 * recommendations, 8 for the trial and 9 for the notice. The api's maps record carts, favourites,
 * claims and stock registrations. @After logs out and clears the region, so neither carries over
 * to the next test.
 */
package com.branoro.mall.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.view.PtrLoadMoreMideaLayout;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.server.ShopServer;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Collecting from the home list, and the product detail page and what it does with the server. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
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
        SessionManager.getInstance().setAddress("", "", "", "", "", ""); // the region lives in a process-wide SessionManager
    }

    /** The detail page of the item as a product list opens it, once its product rows have loaded. */
    static ProductDetailsActivity open(String itemId) throws InterruptedException {
        // Uses the NORMAL show type; the false last argument opens the page on its product rows,
        // whereas CommentJobsTest passes true to open the reviews.
        return open(itemId, ProductDetailsActivity.ShowType.NORMAL);
    }

    static ProductDetailsActivity open(String itemId, ProductDetailsActivity.ShowType type) throws InterruptedException {
        ProductDetailsActivity.start(Ui.caller(), itemId, type, false);
        ProductDetailsActivity page = Ui.follow(ProductDetailsActivity.class);
        // Returns only once getProductGroup is non-null, so callers can read the product rows
        // straight away.
        Ui.waitFor("the product", () -> page.getProductGroup() != null);
        return page;
    }

    static View info(ProductDetailsActivity page) {
        // Row 2 of the detail list is the product info row, holding title, prices, promotions,
        // sell point and the coupon row.
        return Ui.row((RecyclerView) page.findViewById(R.id.product_detail_content), 2);
    }

    @Test
    public void viewProductDetail() throws Exception {
        ProductDetailsActivity page = open("1001");
        assertEquals("智能IH电饭煲 4L 白色", Ui.text(info(page), R.id.product_detail_product_title));
        assertTrue(Ui.text(info(page), R.id.product_detail_saleprice).contains("299"));
    }

    @Test
    public void aFooterLayoutSetLaterReplacesTheDefault() throws Exception {
        PtrLoadMoreMideaLayout refresh = (PtrLoadMoreMideaLayout) open("1001").findViewById(R.id.viewRefreshLayout);
        // Swapping the footer after the page exists must inflate the new layout into the view
        // tree; viewLineTop is an id found inside layout_block_divider.
        refresh.setFooterViewLayoutResource(R.layout.layout_block_divider);
        assertTrue(refresh.findViewById(R.id.viewLineTop) != null);
    }

    @Test
    public void noticeShowsItsWordsAndOpensItsLink() throws Exception {
        // Item 2202 has a notice row at position 9; tapping it must start another detail page for
        // item 1001, read from the shadow's recorded starts.
        ProductDetailsActivity page = open("2202");
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.product_detail_content);
        Ui.waitFor("the notice", () -> Ui.row(rows, 9) != null);
        View notice = Ui.row(rows, 9);
        assertEquals("夏季大促：全场满300减30", Ui.text(notice, R.id.viewNoticeText));
        notice.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("INTENT_PRODUCT_ITEM_ID"));
    }

    @Test
    public void presellAndFlashSaleAsTheServerSays() throws Exception {
        // Item 3102 is in presell on the server, so the presell button shows the pay-earnest label
        // and the info row carries the 1999 presell price.
        ProductDetailsActivity presell = open("3102", ProductDetailsActivity.ShowType.PRE_SELL);
        assertEquals(View.VISIBLE, presell.findViewById(R.id.product_detail_presell_buy_btn).getVisibility());
        assertEquals(presell.getString(R.string.product_detail_floatlable_presell_pay_earnest), Ui.text(presell, R.id.product_detail_presell_buy_btn_name));
        assertTrue(Ui.text(info(presell), R.id.product_detail_presell_price).contains("1999"));

        server.api.clockAhead = 3_600_000; // the server's clock an hour ahead: the home takes its time at start
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // The home screen takes its offset from the server at start. Waiting for more than
            // 3,500,000 ms leaves slack below the 3,600,000 set ahead for request time, and the
            // home is then closed.
            Ui.waitFor("the server's time", () -> AppUtils.currentServerTime() - System.currentTimeMillis() > 3_500_000);
            main.pause().stop().destroy();
            ProductDetailsActivity flash = open("1101", ProductDetailsActivity.ShowType.BUY_IT_NOW); // starts in 90 minutes
            assertEquals(flash.getString(R.string.product_detail_buy_it_now_coming_soon), Ui.text(flash, R.id.product_detail_buy_it_now_just_text));
            // Ninety minutes to go shows as hour 01 and minute 30, or 29 once a second has ticked,
            // so both are accepted; the buy button stays disabled before the start.
            Ui.waitFor("the countdown to the start", () -> Ui.text(flash, R.id.product_detail_buy_it_now_hour).equals("01"));
            assertTrue(Ui.text(flash, R.id.product_detail_buy_it_now_minute).matches("29|30"));
            assertFalse(flash.findViewById(R.id.product_detail_buy_it_now_buy_btn).isEnabled());
        } finally {
            // The finally block resets both the server's clock and the app's stored offset, so a
            // failure here does not shift the times seen by later tests.
            server.api.clockAhead = 0;
            AppUtils.setServerTimeOffset(0);
        }

        ProductDetailsActivity none = open("1001", ProductDetailsActivity.ShowType.PRE_SELL); // the server has no presell for it
        assertEquals(View.GONE, none.findViewById(R.id.product_detail_presell_buy_btn).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.product_detail_just_buy_btn).getVisibility());
    }

    @Test
    public void chooseModelAndQuantity() throws Exception {
        ProductDetailsActivity page = open("1001");
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.product_detail_content);
        // Row 3 is the model row; its layout opens the chooser dialog, which is then taken as the
        // latest dialog.
        Ui.row(rows, 3).findViewById(R.id.product_detail_choose_modle_molelayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking 金色, pressing plus once from the default of 1 and confirming must reload the page
        // as that model, with 2 pieces in the summary.
        Ui.withText(dialog.findViewById(R.id.product_detail_choose_modle_color), "金色").performClick();
        dialog.findViewById(R.id.product_detail_buy_plus).performClick();
        dialog.findViewById(R.id.product_detail_choose_okbtn).performClick();

        Ui.waitFor("the other model", () -> Ui.text(info(page), R.id.product_detail_product_title).equals("智能IH电饭煲 4L 金色"));
        assertEquals("金色 / 4L / 2件", Ui.text(Ui.row(rows, 3), R.id.product_detail_mode_mode));
    }

    @Test
    public void quantityPastTheQuotaIsCapped() throws Exception {
        ProductDetailsActivity page = open("1001"); // 50 in stock, at most 5 a buyer
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.product_detail_content);
        Ui.row(rows, 3).findViewById(R.id.product_detail_choose_modle_molelayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.product_detail_buy_num)).setText("9");
        assertEquals("5", Ui.text(dialog.findViewById(android.R.id.content), R.id.product_detail_buy_num));
        assertFalse(dialog.findViewById(R.id.product_detail_buy_plus).isEnabled());
        dialog.findViewById(R.id.product_detail_choose_okbtn).performClick();
        Ui.waitFor("the capped quantity", () -> Ui.text(Ui.row(rows, 3), R.id.product_detail_mode_mode).equals("白色 / 4L / 5件"));
    }

    @Test
    public void addToCartAfterLogin() throws Exception {
        ProductDetailsActivity page = open("1003");
        page.findViewById(R.id.product_detail_add_cart_btn).performClick();
        // Without a login the click starts an activity for result with request code 258. The test
        // then logs in and returns RESULT_OK for that same intent, which must carry the add
        // through to the server.
        assertEquals(258, shadowOf(page).getNextStartedActivityForResult().requestCode);

        Ui.login("13800000001", "secret1");
        shadowOf(page).receiveResult(shadowOf(page).peekNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        Ui.waitFor("the cart", () -> server.api.carts.getOrDefault(10001L, java.util.Map.of()).containsKey("1003"));
        // The server's cart for user 10001 maps item 1003 to an array whose first element must be
        // 1, for the single piece added.
        assertEquals(1, server.api.carts.get(10001L).get("1003")[0]);
    }

    @Test
    public void buyNowOpensCheckoutPage() throws Exception {
        ProductDetailsActivity page = open("1001");
        page.findViewById(R.id.product_detail_just_buy_btn).performClick();
        WebPageActivity web = Ui.follow(WebPageActivity.class);
        // The URL is passed as the assertion message, so a failure prints it; it must begin with
        // the checkout path for item 1001 and one piece, and may carry further query after that.
        assertTrue(web.getIntent().getStringExtra("INTENT_URL"), web.getIntent().getStringExtra("INTENT_URL")
                .startsWith("https://shop.example/wxorder/buyer/confirmorder?itemid=1001&buynum=1"));
    }

    @Test
    public void registerOutOfStockNotice() throws Exception {
        Ui.login("13800000002", "secret2");
        ProductDetailsActivity page = open("2201");
        // For item 2201 the buy button leads to a stock registration; the server's record must
        // begin with the item id and end with user 10002 after '#'.
        page.findViewById(R.id.product_detail_just_buy_btn).performClick();
        Ui.waitFor("the notice", () -> !server.api.stockRegisters.isEmpty());
        assertTrue(server.api.stockRegisters.get(0).startsWith("2201@"));
        assertTrue(server.api.stockRegisters.get(0).endsWith("#10002"));
    }

    @Test
    public void noDeliveryOrNoStockInTheChosenArea() throws Exception {
        SessionManager.getInstance().setAddress("65", "新疆", "6540", "伊犁哈萨克自治州", "654004", "霍尔果斯市"); // as the region picker leaves it
        ProductDetailsActivity page = open("2202");
        // The joined region names 伊犁哈萨克自治州 and 霍尔果斯市 come to 13 characters; they are cut to their
        // first 10, 8 plus 霍尔, with "..." before the no-delivery text.
        assertEquals("伊犁哈萨克自治州霍尔..." + page.getString(R.string.product_detail_no_delivery), Ui.text(page, R.id.product_detail_no_product_message_note));
        assertFalse(page.findViewById(R.id.product_detail_just_buy_btn).isEnabled());
        // In the same region, item 2101 gives the no-shopping note instead, and its buy button is
        // disabled too.
        ProductDetailsActivity other = open("2101");
        assertEquals(other.getString(R.string.product_detail_no_shopping), Ui.text(other, R.id.product_detail_no_product_message_note));
        assertFalse(other.findViewById(R.id.product_detail_just_buy_btn).isEnabled());
    }

    @Test
    public void readTheTrialReport() throws Exception {
        ProductDetailsActivity page = open("3101");
        // Serializing the loaded product group must not throw, so a field in it that cannot be
        // serialized fails the test here.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(page.getProductGroup()); // with its trial and promotions
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.product_detail_content);
        Ui.waitFor("the trial report", () -> Ui.row(rows, 8) != null);
        View trial = Ui.row(rows, 8);
        assertEquals("静音空调试用报告", Ui.text(trial, R.id.product_detail_trial_reporttitle));
        assertEquals("阿强", Ui.text(trial, R.id.product_detail_trial_username));
        trial.findViewById(R.id.product_detail_trial_content).performClick();
        // The trial content opens a web page whose URL ends with the report id 8101.
        assertTrue(Ui.follow(WebPageActivity.class).getIntent().getStringExtra("INTENT_URL").endsWith("?f_id_report=8101"));
    }

    @Test
    public void collectAndUncollect() throws Exception {
        Ui.login("13800000001", "secret1");
        ProductDetailsActivity page = open("2101");
        page.findViewById(R.id.product_detail_collection).performClick();
        Ui.waitFor("the favourite", () -> server.api.favourites.getOrDefault(10001L, Set.of()).contains("2101"));
        Thread.sleep(500);
        page.findViewById(R.id.product_detail_collection).performClick();
        // A second tap on the same button must remove the item again from user 10001's set on the
        // server.
        Ui.waitFor("the favourite gone", () -> !server.api.favourites.get(10001L).contains("2101"));
    }

    @Test
    public void collectFromTheHomeList() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View home = main.get().getFragmentManager().findFragmentByTag("tab1").getView();
            RecyclerView list = (RecyclerView) home.findViewById(R.id.viewHomepage);
            Ui.waitFor("a product card", () -> { // further down the home list
                // Each poll scrolls 200 px further, so the wait ends at the first product card
                // bound anywhere in the list.
                list.scrollBy(0, 200);
                return home.findViewById(R.id.favoriteNumText) != null;
            });
            // A "not logged in" reply logs out, so the login waits for the replies to the logged-out requests.
            Ui.waitFor("the home's replies", Ui::noRequestRunning);
            Ui.login("13800000003", "secret3");
            home.findViewById(R.id.favoriteNumText).performClick();
            // Only the count is checked, since the product that the first card holds comes from
            // the home list's data.
            Ui.waitFor("the favourite", () -> server.api.favourites.getOrDefault(10003L, Set.of()).size() == 1);
        } finally {
            main.pause().stop().destroy(); // the banner gallery scrolls on its own while shown
        }
    }

    @Test
    public void shareWithoutWeChatSaysSo() throws Exception {
        ProductDetailsActivity page = open("1001");
        page.findViewById(R.id.viewShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.viewButtonWeChatSession).performClick();
        // The share dialog's WeChat session button must show the not-installed toast when the app
        // is absent on the test device.
        assertEquals(page.getString(R.string.wechatIsNotInstalledCannotShare), Ui.toast());
    }

    @Test
    public void seePromotionsAndOpenOne() throws Exception {
        ProductDetailsActivity page = open("3101");
        View promotions = info(page).findViewById(R.id.promotionContentLayout);
        assertEquals(View.VISIBLE, promotions.getVisibility());
        promotions.performClick();

        RecyclerView rows = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount()); // the server's gift promotion and the points
        // clickRow returns the row it clicked; row 0 is the gift promotion, which opens the
        // activity page for act 7001.
        View first = Ui.clickRow(rows, 0);
        assertEquals("满2000元赠电磁炉或落地扇", Ui.text(first, R.id.activeNameText));
        WebPageActivity web = Ui.follow(WebPageActivity.class);
        assertEquals("https://shop.example/act/index?actid=7001", web.getIntent().getStringExtra("INTENT_URL"));

        // The sell point text is built from the same promotion, and its layout opens the same
        // activity page.
        assertEquals("买空调满2000元赠电磁炉或落地扇，点此查看", Ui.text(info(page), R.id.product_detail_sell_point));
        info(page).findViewById(R.id.product_detail_sell_point_layout).performClick(); // the sell point's promotion link
        assertEquals("https://shop.example/act/index?actid=7001", Ui.follow(WebPageActivity.class).getIntent().getStringExtra("INTENT_URL"));
    }

    @Test
    public void openRecommendedProduct() throws Exception {
        ProductDetailsActivity page = open("1001");
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.product_detail_content);
        Ui.waitFor("the recommendations", () -> Ui.row(rows, 7) != null);
        ViewPager gallery = (ViewPager) Ui.row(rows, 7).findViewById(R.id.product_detail_maybe_like_gallery);
        // instantiateItem builds page 0 of the gallery directly; each page pairs two products, the
        // first named in viewItemName1.
        View pair = (View) gallery.getAdapter().instantiateItem(gallery, 0);
        assertEquals("家用电磁炉 2200W", Ui.text(pair, R.id.viewItemName1));
        pair.findViewById(R.id.viewItem1).performClick();

        ProductDetailsActivity other = Ui.follow(ProductDetailsActivity.class);
        Ui.waitFor("the recommended product", () -> other.getProductGroup() != null);
        assertEquals("家用电磁炉 2200W", Ui.text(info(other), R.id.product_detail_product_title));
    }

    @Test
    public void readServiceSupport() throws Exception {
        ProductDetailsActivity page = open("1001");
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.product_detail_content);
        // The reply reaches the page's adapter through the main looper; a row bound before that has no text.
        Ui.waitFor("the service text", () -> page.getCartSource().createRequest() != null && Ui.noRequestRunning());
        Ui.settle();
        View service = Ui.row(rows, 5);
        TextView content = (TextView) service.findViewById(R.id.product_detail_service_content);
        // The service content starts collapsed and tapping the title expands it; the delivery
        // terms may arrive after that, hence the wait.
        assertEquals(View.GONE, content.getVisibility());
        service.findViewById(R.id.product_detail_service_title_layout).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        Ui.waitFor("the delivery terms", () -> content.getText().toString().contains("全国联保，7天无理由退货"));
    }

    @Test
    public void pullUpToDetailPictures() throws Exception {
        ProductDetailsActivity page = open("1001");
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.product_detail_content);
        Ui.waitFor("the end of the page", () -> { // once the reviews and recommendations rows are in
            // The end is reached once rows 6 and 7 exist and the list cannot scroll further down;
            // each poll also jumps to the last item to bring those rows in.
            boolean end = Ui.row(rows, 6) != null && Ui.row(rows, 7) != null && !rows.canScrollVertically(1);
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return end;
        });
        View frame = page.findViewById(R.id.viewRefreshLayout);
        long t = android.os.SystemClock.uptimeMillis();
        // A drag at x = 100: down at y 400, a move to 300, a move to -600 and a lift there, 1000
        // px upward in all, with every event stamped at the same time t.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, -600}, {MotionEvent.ACTION_UP, -600}}) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }

        // The drag must turn the page's pager to its second page, whose list must show the item's
        // three detail pictures.
        Ui.waitFor("the detail page", () -> page.getPager().getCurrentItem() == 1);
        ListView pictures = (ListView) page.findViewById(R.id.product_detail_pic);
        Ui.waitFor("the pictures", () -> pictures.getAdapter().getCount() == 3);
    }
}
