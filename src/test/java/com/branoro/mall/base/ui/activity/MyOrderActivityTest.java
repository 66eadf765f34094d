/*
 * Opens the orders screen with no intent and checks its pager. The tests click status tabs, run
 * the main looper after each click, and look up each page's fragment by the tag a
 * FragmentPagerAdapter gives it. The first two pages have seven rows each. The wait-receive page
 * shows the empty view, whose button finishes the screen with RESULT_OK.
 */
package com.branoro.mall.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.mall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** My orders (orphan screen): five status tabs, each a page of placeholder rows or the empty view. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    @Test
    public void tabsOpenTheirPagesOfOrders() throws Exception {
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        // Running the looper lets the pager attach its page fragments before they are looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView all = page(orders, 0).findViewById(R.id.recyclerView);
        assertEquals(7, all.getAdapter().getItemCount());
        assertTrue(all.getChildCount() > 0);

        orders.findViewById(R.id.tabWaitPayText).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(orders.findViewById(R.id.tabWaitPayText).isSelected());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.tabWaitPayCursor).getVisibility());
        assertEquals(7, ((RecyclerView) page(orders, 1).findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        orders.findViewById(R.id.tabWaitReceiveText).performClick();
        ShadowLooper.idleMainLooper();
        // The wait-receive tab shows page 3: its empty view is visible and its list is gone.
        assertEquals(View.VISIBLE, page(orders, 3).findViewById(R.id.noOrderLayout).getVisibility());
        assertEquals(View.GONE, page(orders, 3).findViewById(R.id.viewRefreshLayout).getVisibility());

        page(orders, 3).findViewById(R.id.noOrderBtn).performClick();
        assertTrue(orders.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(orders).getResultCode());
    }

    private static View page(MyOrderActivity orders, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
        // page. A page that was never created has no fragment, and the lookup then fails with a
        // NullPointerException.
        return orders.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.product_detail_pager + ":" + position).getView();
    }
}
