/*
 * Shows orders under five text tabs, each with a cursor view, above a NoScrollViewPager filled by
 * OrderPagerAdapter. The tab click listener, the pager adapter and the page change listener all
 * receive this activity. The tabs, cursors, pager and five OrderListFragment fields are
 * package-visible so those helpers can reach them. onCreate sets the layout first, because both
 * init methods look views up in it, and then builds the tabs before the pager.
 */
package com.branoro.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.fragment.OrderListFragment;
import com.branoro.mall.ui.view.NoScrollViewPager;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.util.ScreenUtils;

public class MyOrderActivity extends BaseActivity {

    static final String TAG = MyOrderActivity.class.getSimpleName();

    private TitleBarView titleBar;

    TextView allOrderTab;
    TextView waitPayTab;
    TextView waitShipTab;
    TextView waitReceiveTab;
    TextView waitAppraiseTab;

    View allOrderCursor;
    View waitPayCursor;
    View waitShipCursor;
    View waitReceiveCursor;
    View waitAppraiseCursor;

    /**
     * One instance serves all five tabs, so it has to tell them apart by the clicked view.
     */
    private OrderTabClickListener tabClickListener;

    NoScrollViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;

    OrderListFragment allOrderFragment;
    OrderListFragment waitPayFragment;
    OrderListFragment waitShipFragment;
    OrderListFragment waitReceiveFragment;
    OrderListFragment waitAppraiseFragment;


    /**
     * Only the "all orders" tab starts selected, matching pager item 0 set in initPager.
     */
    private void initTitleBarAndTabs() {
        // title bar
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.title_my_order);

        // back button
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        // The back button is handled by OrderBackClickListener, which receives this activity.
        titleBar.setOnLeftButtonClickListener(new OrderBackClickListener(this));


        // tab
        allOrderTab = (TextView) findViewById(R.id.tabAllOrderText);
        waitPayTab = (TextView) findViewById(R.id.tabWaitPayText);
        waitShipTab = (TextView) findViewById(R.id.tabWaitShipText);
        waitReceiveTab = (TextView) findViewById(R.id.tabWaitReceiveText);
        waitAppraiseTab = (TextView) findViewById(R.id.tabWaitAppraiseText);

        // select first
        allOrderTab.setSelected(true);

        // cursor
        allOrderCursor = findViewById(R.id.tabAllOrderCursor);
        waitPayCursor = findViewById(R.id.tabWaitPayCursor);
        waitShipCursor = findViewById(R.id.tabWaitShipCursor);
        waitReceiveCursor = findViewById(R.id.tabWaitReceiveCursor);
        waitAppraiseCursor = findViewById(R.id.tabWaitAppraiseCursor);

        tabClickListener = new OrderTabClickListener(this);

        allOrderTab.setOnClickListener(tabClickListener);
        waitPayTab.setOnClickListener(tabClickListener);
        waitShipTab.setOnClickListener(tabClickListener);
        waitReceiveTab.setOnClickListener(tabClickListener);
        waitAppraiseTab.setOnClickListener(tabClickListener);
    }

    private void initPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.product_detail_pager);
        // Passing false here leaves swiping between pages enabled.
        viewPager.setNoScroll(false);
        int pageCount = 4;
        // With five pages, a limit of 4 keeps every other page within range of any position: from
        // page 0, pages 1 to 4 stay alive, so switching tabs keeps each page's loaded list.
        viewPager.setOffscreenPageLimit(pageCount);
        pagerAdapter = new OrderPagerAdapter(this, getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new OrderPageChangeListener(this));
        viewPager.setCurrentItem(0);
    }


    /**
     * Returns RESULT_OK with an empty Intent, so the caller gets no extras.
     */
    public void finishWithResult() {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        ScreenUtils.initWindow(this);

        initTitleBarAndTabs();

        initPager();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
