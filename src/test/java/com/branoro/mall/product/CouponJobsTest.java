/*
 * Logs in the first seed user, opens a product's detail page through ProductJobsTest.open, waits
 * for the coupon row to be visible and taps it to reach GetCouponActivity. One test claims coupon
 * 501 on item 1001 and checks the row's claimed mark, the success toast and the server's claim
 * list. The other fills coupon 502 with two other users before opening item 3101, then expects the
 * all-claimed toast with the claim button still shown.
 */
package com.branoro.mall.product;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.product.ui.activity.GetCouponActivity;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.server.ShopServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A product's coupons listed from its detail page and claimed. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {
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

    /** The coupon list as the detail page's coupon row opens it, logged in as the first seed user. */
    private static RecyclerView coupons(String itemId) throws InterruptedException {
        Ui.login("13800000001", "secret1");
        ProductDetailsActivity page = ProductJobsTest.open(itemId);
        // info gives row 2 of the detail list; the click waits until the coupon layout inside it
        // has become visible.
        Ui.waitFor("the coupon row", () -> ProductJobsTest.info(page).findViewById(R.id.product_detail_price_couponslayout)
                .getVisibility() == View.VISIBLE);
        ProductJobsTest.info(page).findViewById(R.id.product_detail_price_couponslayout).performClick();
        GetCouponActivity list = Ui.follow(GetCouponActivity.class);
        Thread.sleep(2000); // the list takes no claim within 2 s of the app's last click (ClickUtils.isRepeatWithin)
        return (RecyclerView) list.findViewById(R.id.recyclerView);
    }

    @Test
    public void claimCoupon() throws Exception {
        RecyclerView list = coupons("1001");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("30", Ui.text(Ui.clickRow(list, 0), R.id.couponPriceText));

        Ui.waitFor("the claim", () -> Ui.row(list, 0).findViewById(R.id.hasGetText).getVisibility() == View.VISIBLE);
        assertEquals(list.getContext().getString(R.string.get_coupon_tip_success), Ui.toast());
        // The server's claim list for coupon 501 must hold exactly user 10001, and no duplicate.
        assertEquals(List.of(10001L), server.api.claims.get(501L));
    }

    @Test
    public void claimAllClaimedCouponSaysSo() throws Exception {
        // Wrapped in an ArrayList because List.of is immutable and a claim appends to this list;
        // with users 10002 and 10003 already in, the coupon counts as used up.
        server.api.claims.put(502L, new ArrayList<>(List.of(10002L, 10003L)));
        RecyclerView list = coupons("3101");
        Ui.clickRow(list, 0);
        Ui.waitFor("the refusal", () -> list.getContext().getString(R.string.get_coupon_tip_over).equals(Ui.toast()));
        // After the refusal the claim button stays visible, where a successful claim shows
        // hasGetText instead.
        assertEquals(View.VISIBLE, Ui.row(list, 0).findViewById(R.id.getCouponText).getVisibility());
    }
}
